package com.miravo.cfr.utility.network.responses

/**
 * ReactionData is a data class that holds the data of a reaction response.
 *
 * @property audios List of AudioItem objects.
 * @property pagination LikedPagination object that contains pagination data.
 */
data class ReactionData(
    val audios: List<AudioItem>,
    val pagination: LikedPagination
)
