/*
 * Retrofit GET that sends months as a query parameter and returns the raw body string.
 */
package app.secret.remote.api

import retrofit2.http.GET
import retrofit2.http.Query

interface SecretApi {

    @GET("getSsecret.php")
    suspend fun getSecret(@Query("months") number: Int): String
}
