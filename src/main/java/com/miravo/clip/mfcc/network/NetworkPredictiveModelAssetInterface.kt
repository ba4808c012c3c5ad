/*
 * Callbacks for asset downloads: success gets the response body and failure gets the error, both
 * tagged with model type, feed code and filename.
 */
package com.miravo.clip.mfcc.network

import okhttp3.ResponseBody

interface NetworkPredictiveModelAssetInterface {
    fun onPredictiveModelAssetResult(
        modelType: ModelType,
        feedCode: String,
        filename: String,
        response: ResponseBody
    )

    fun onPredictiveModelAssetResultException(
        modelType: ModelType,
        feedCode: String,
        filename: String,
        error: Throwable
    )
}
