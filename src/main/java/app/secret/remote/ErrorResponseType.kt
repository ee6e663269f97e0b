/*
 * Gives Gson the SecretResponse type for parsing HTTP error bodies.
 */
package app.secret.remote

import app.secret.remote.model.SecretResponse
import com.google.gson.reflect.TypeToken

class ErrorResponseType : TypeToken<SecretResponse>()
