/*
 * Track-list reply whose payload is a nullable Data; code, message and status are non-null.
 */
package com.miravo.cfr.utility.network.responses

data class ArtistTrackResponse (
	val code : Int,
	val data :Data?,
	val message : String,
	val status : Boolean
)
