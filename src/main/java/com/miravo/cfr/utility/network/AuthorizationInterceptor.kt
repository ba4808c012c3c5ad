package com.miravo.cfr.utility.network

import com.miravo.cfr.utility.AppPreferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the saved login token (device-auth or sign-in) as a bearer token. Read on every request,
 * so a new token applies without rebuilding the client; with no token the header is left out.
 */
class AuthorizationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = AppPreferences.getLoginToken()
        val request = chain.request()
        if (token.isBlank()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
