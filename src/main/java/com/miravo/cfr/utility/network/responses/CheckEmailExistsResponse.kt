/*
 * Reply to an email-existence check; the JSON "status" boolean is bound to the property named
 * token.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class CheckEmailExistsResponse(
        @SerializedName("status")
        val token: Boolean?,
        @SerializedName("code")
        val code: Int?,
        @SerializedName("message")
        val message: String?

)
