package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * The Platform data class represents the details of a specific platform on which a content is available.
 *
 * @property platform The name of the platform.
 * @property platformId The ID of the platform.
 * @property url The URL for the content on the platform.
 * @property iconUrl The URL for the icon representing the platform.
 * @property displayOrder The order in which this platform should be displayed.
 */
data class Platform(

	val platform: String? = null,

	@SerializedName("platform_id")
	val platformId: String? = null,

	val url: String? = null,

	@SerializedName("icon_url")
	val iconUrl: String? = null,

	@SerializedName("display_order")
	val displayOrder: Int? = null

)
