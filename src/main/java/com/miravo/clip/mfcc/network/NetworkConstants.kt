/*
 * Holds the predictive model base URL and the two endpoint paths appended to it.
 */
package com.miravo.clip.mfcc.network

class NetworkConstants {
    companion object {
        val predictiveModelBaseUrl = "https://api.example/predictive/forecasters/"
        const val predictiveModelTernaryEndpoint = "current"
        const val predictiveModelBinaryEndpoint = "binary"
    }

}
