/*
 * Gson reads the verification reply into VerifyEmailResponse; the JSON "status" flag lands in
 * token, and "data" reuses SignInResponse.SignInData.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class VerifyEmailResponse(
    @SerializedName("status") val token: Boolean?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("code") val code: Int?,
    @SerializedName("data") val data: SignInResponse.SignInData?,
    @SerializedName("message") val message: String?
) {

}
