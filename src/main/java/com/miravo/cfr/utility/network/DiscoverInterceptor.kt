package com.miravo.cfr.utility.network

import com.miravo.cfr.utility.AppPreferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Headers of the discover (account) API, as its raw callers send them: account_type android and,
 * when one is saved, the login token as a bearer token.
 */
class DiscoverInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().header("account_type", "android")
        val token = AppPreferences.getLoginToken()
        if (token.isNotBlank()) {
            builder.header("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}
