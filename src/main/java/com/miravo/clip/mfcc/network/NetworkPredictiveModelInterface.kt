/*
 * Callbacks for model fetches: the parsed model on success, or the error on failure.
 */
package com.miravo.clip.mfcc.network

interface NetworkPredictiveModelInterface {
    fun onPredictiveModelResult(modelType: ModelType, feedCode: String, predictiveModel: PredictiveModel)
    fun onPredictiveModelResultException(modelType: ModelType, feedCode: String, error: Throwable)
}
