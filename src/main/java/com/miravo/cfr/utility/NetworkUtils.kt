/*
 * Reports whether the active network declares internet capability, returning false when the
 * connectivity service, active network or capabilities are missing. The capability is declared,
 * not verified, so actual traffic may still fail.
 */
package com.miravo.cfr.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    fun isInternetAvailable(context: Context): Boolean {

        val connectivityManager =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return if (connectivityManager != null) {
            val network = connectivityManager.activeNetwork

            (network != null && connectivityManager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        } else {
            false
        }
    }
}
