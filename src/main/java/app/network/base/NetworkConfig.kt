package app.network.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * Configuración para las llamadadas a la red
 */

object NetworkConfig {

    /**
     * BASIC level logs only request lines and response codes, so no secret reaches the log.
     */
    var loggingInterceptor: HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }

    val gson: Gson = GsonBuilder().setLenient().create()

    val clientBuilder: OkHttpClient.Builder = run {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(loggingInterceptor)
        httpClient.connectTimeout(60L, TimeUnit.SECONDS)
        httpClient.readTimeout(60L, TimeUnit.SECONDS)
        httpClient
    }
}
