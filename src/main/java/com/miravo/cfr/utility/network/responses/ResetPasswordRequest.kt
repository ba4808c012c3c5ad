package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * ResetPasswordRequest is a data class that represents a request to reset a user's password.
 *
 * @property email The email address of the user.
 * @property token The token for resetting the password.
 * @property password The new password.
 */
data class ResetPasswordRequest(
    @SerializedName("email") val email: String,
    @SerializedName("token") val token: String,
    @SerializedName("password") val password: String,
)
