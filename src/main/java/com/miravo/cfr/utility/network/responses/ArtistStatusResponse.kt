/*
 * Holds an artist status reply; every field is nullable and defaults to null.
 */
package com.miravo.cfr.utility.network.responses

data class ArtistStatusResponse(
    val status: Boolean? = null,
    val message: String? = null,
    val code: Int? = null,
    val data: ArtistStatusData? = null
)
