@file:JvmName("ChannelODEpisodeModelKt")

package com.miravo.cfr.utility.database.models

/**
 * Marks an episode as played to the end, distinct from 0 for never played.
 */
const val CURRENT_POSITION_FINISHED_OD_EPISODE = -1
//Indicates that the OD Episode is new and has never been played before
const val CURRENT_POSITION_NEW_OD_EPISODE = 0
