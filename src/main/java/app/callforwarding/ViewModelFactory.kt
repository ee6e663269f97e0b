/*
 * Builds a new SecretViewModel by direct construction on each call.
 */
package app.callforwarding

import app.secret.viewmodel.SecretViewModel

object ViewModelFactory : () -> SecretViewModel {
    override fun invoke(): SecretViewModel = SecretViewModel()
}
