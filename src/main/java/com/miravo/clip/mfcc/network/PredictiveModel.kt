package com.miravo.clip.mfcc.network

import com.google.gson.annotations.SerializedName

/**
 * Predictive Model that contains the CoreML model file url, emissions matrix, transitions matrix, hmm related attributes
 * directly read from JSON
 */
data class PredictiveModel(
    val version:                        Int                 = 0,
    @SerializedName("emissions_music")
    val emissionsMusic:                 List<List<Double>>  = listOf(),
    @SerializedName("emissions_nts")
    val emissionsNts:                   List<List<Double>>  = listOf(),
    @SerializedName("transitions_music")
    val transitionsMusic:               List<List<Double>>  = listOf(),
    @SerializedName("transitions_nts")
    val transitionsNts:                 List<List<Double>>  = listOf(),
    @SerializedName("min_playable_music")
    val minPlayableMusic:               Int                 = 0,
    @SerializedName("min_non_playable_music")
    val minNonPlayableMusic:            Int                 = 0,
    @SerializedName("non_playable_percent_music")
    val nonPlayablePercentMusic:        Int                 = 0,
    @SerializedName("min_playable_nts")
    val minPlayableNts:                 Int                 = 0,
    @SerializedName("min_non_playable_nts")
    val minNonPlayableNts:              Int                 = 0,
    @SerializedName("non_playable_percent_nts")
    val nonPlayablePercentNts:          Int                 = 0,
    @SerializedName("coreml_model_url")
    val coremlModelUrl:                 String              = "",
    @SerializedName("tflite_model_url")
    val tfliteModelUrl:                 String              = "",
    @SerializedName("mean_url")
    val meanUrl:                        String              = "",
    @SerializedName("std_url")
    val stdUrl:                         String              = "",
    @SerializedName("coreml_crc32")
    val coremlCrc32:                    String              = "",
    @SerializedName("tflite_crc32")
    val tfliteCrc32:                    String              = "",
    var lastModified:                   String              = ""
)
