package com.miravo.cfr.utility.network.responses

/**
 * ReactionResponse is a data class that represents a reaction response.
 *
 * @property code Integer code of the response.
 * @property data ReactionData object that contains the data of the response.
 * @property message String message of the response.
 * @property status Boolean status of the response.
 */
data class ReactionResponse(
    val code: Int,
    val data: ReactionData?,
    val message: String,
    val status: Boolean
)
