/*
 * Reports whether groups of runtime permissions are already granted, without requesting any. Each
 * method checks its permissions with ActivityCompat.checkSelfPermission, collects the ones not
 * granted into a list, and returns true only when that list is empty.
 */
package app.callforwarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import java.util.ArrayList

class PermissionChecker {
    /**
     * Returns true only if CALL_PHONE, READ_CONTACTS and READ_PHONE_STATE are all granted;
     * ForwardingDialer's calls need CALL_PHONE.
     */
    fun hasPhonePermissions(context: Context): Boolean {
        val phonePermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.CALL_PHONE
        )
        val contactsPermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_CONTACTS
        )
        val readPhoneState = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE
        )
        val permissions: MutableList<String> = ArrayList()
        if (phonePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE)
        }
        if (contactsPermission != PackageManager.PERMISSION_GRANTED) {

            permissions.add(Manifest.permission.READ_CONTACTS)
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {

            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        // Only the list's emptiness is returned, so callers cannot tell which permission is
        // missing.
        return permissions.isEmpty()
    }

    /**
     * Returns true only if SEND_SMS and READ_CALL_LOG are both granted.
     */
    fun hasSmsPermissions(context: Context): Boolean {
        val sendPermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.SEND_SMS
        )
        val readCallLogPermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_CALL_LOG
        )


        val permissions: MutableList<String> = ArrayList()
        if (sendPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.SEND_SMS)
        }
        if (readCallLogPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG)
        }
        return permissions.isEmpty()
    }
}
