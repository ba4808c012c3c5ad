/*
 * Wraps an artist profile with the response status, message and code.
 */
package com.miravo.cfr.utility.network.responses

data class ArtistProfileResponse(
    val status: Boolean? = null,
    val message: String? = null,
    val code: Int? = null,
    val data: ArtistProfileData? = null
)
