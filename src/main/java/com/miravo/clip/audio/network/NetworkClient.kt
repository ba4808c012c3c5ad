/*
 * Builds a Retrofit client that fetches the audio list as an RxJava 2 Observable and parses the
 * body with Gson. create takes the OkHttp builder from prepHeaders, which already has a
 * pass-through interceptor and a disk cache. It then adds a logging interceptor before building
 * the client.
 */
package com.miravo.clip.audio.network

import android.content.Context
import io.reactivex.Observable
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import com.miravo.cfr.utility.network.NetworkConstants

interface NetworkClient {

    @GET("faidr_dj_audios_v2.json")
    @Headers("Content-Type: application/json")
    fun getDJAudios(): Observable<DJAudiosCallResponse.DJAudiosResponse>

    companion object {
        // The baseUrl passed in goes through rebase from the imported utility NetworkConstants,
        // not from the local class of the same name. Retrofit rejects a base URL that does not end
        // in a slash, and the relative GET path is resolved against it.
        fun create(baseUrl: String, context: Context): NetworkClient {
            val okHttpClient = prepHeaders(context)
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logging)

            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .baseUrl(NetworkConstants.rebase(baseUrl))
                .build()
                .create(NetworkClient::class.java)
        }

        private fun prepHeaders(context: Context): OkHttpClient.Builder {

            val cacheDirectory = context.getCacheDir()

            val cache = Cache(cacheDirectory, cacheSize)

            val okHttpClient = OkHttpClient.Builder()

            okHttpClient.addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .build()
                )
            }

            okHttpClient.cache(cache)

            return okHttpClient
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes, the size cap of the response cache in the app cache
        // directory.
        val cacheSize = (10 * 1024 * 1024).toLong()
    }
}
