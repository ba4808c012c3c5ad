package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * The Location data class represents location details.
 *
 * @property city The city of the location.
 * @property state The state of the location.
 * @property formatted A formatted string of the location.
 * @property displayText A text string that can be used to display the location in the UI.
 */
data class Location(

	val city: String? = null,

	val state: String? = null,

	val formatted: String? = null,

	@SerializedName("display_text")
	val displayText: String? = null

)
