package com.miravo.cfr.utility.network.responses

/**
 * ReactionType is a data class that represents reaction flags for an audio item.
 *
 * @property dislike Boolean dislike flag.
 * @property like Boolean like flag.
 * @property undislike Boolean undislike flag.
 * @property unlike Boolean unlike flag.
 */
data class ReactionType(
    val dislike: Boolean,
    val like: Boolean,
    val undislike: Boolean,
    val unlike: Boolean
)
