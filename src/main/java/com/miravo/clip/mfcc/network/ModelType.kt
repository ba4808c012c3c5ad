/*
 * Two model kinds, each with a lowercase name and two-letter short code.
 */
package com.miravo.clip.mfcc.network

enum class ModelType(val typeName: String, val shortName: String) {
    BINARY_MODEL("binary", "BN"),
    TERNARY_MODEL("ternary", "TN")
}
