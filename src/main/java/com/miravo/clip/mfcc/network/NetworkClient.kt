/*
 * Defines the Retrofit API for fetching predictive model metadata and raw asset files, and builds
 * an instance of it. create wraps an OkHttp client that carries a 10 MB disk cache and a logging
 * interceptor, then gives it to Retrofit with Gson parsing and RxJava 2 adapters. Both calls
 * return Response, so HTTP error statuses are emitted as values rather than as errors.
 */
package com.miravo.clip.mfcc.network

import android.content.Context
import io.reactivex.Observable
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import com.miravo.cfr.utility.network.NetworkConstants

interface NetworkClient {

    /**
     * The endpoint is placed under the base URL. A null feedCode drops the feed_code query
     * parameter, while key is always sent.
     */
    @Headers("Content-Type: application/json")
    @GET("{endpoint}")
    fun getPredictiveModel(
        @Path("endpoint") endpoint: String,
        @Query("feed_code") feedCode: String? = null,
        @Query("key") key: String
    ): Observable<Response<PredictiveModel>>

    /**
     * The target comes from url, resolved against the base URL, and the body is returned raw
     * rather than parsed by Gson.
     */
    @GET
    fun getPredictiveModelAsset(@Url url: String): Observable<Response<ResponseBody>>

    companion object {

        //10MB
        private const val cacheSize: Long = 10485760

        private fun prepHeaders(context: Context): OkHttpClient.Builder {

            val cacheInterceptor = Interceptor { chain ->
                val request = chain.request().newBuilder().build()
                chain.proceed(request)
            }

            val cache = Cache(context.cacheDir, cacheSize)

            val client = OkHttpClient.Builder()

            client.addInterceptor(cacheInterceptor)
            client.cache(cache)

            return client
        }

        fun create(baseUrl: String, context: Context): NetworkClient {

            val client = prepHeaders(context)
            val logging = HttpLoggingInterceptor()
            // Level NONE keeps the logger silent; raise it to HEADERS or BODY to see traffic.
            logging.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .baseUrl(NetworkConstants.rebase(baseUrl))
                .build()

            return retrofit.create(NetworkClient::class.java)
        }
    }
}
