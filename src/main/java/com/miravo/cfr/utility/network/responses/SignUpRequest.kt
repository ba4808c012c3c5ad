package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Body of auth/signup. Location fields are empty strings when unknown.
 */
data class SignUpRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("date_of_birth") val date_of_birth: String,
    @SerializedName("gender") val gender: String,
    @SerializedName("latitude") val latitude: String,
    @SerializedName("longitude") val longitude: String,
    @SerializedName("zip_code") val zip_code: String
)
