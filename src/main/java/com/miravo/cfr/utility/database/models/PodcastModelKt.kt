/*
 * Lists the allowed playback speeds from 0.5x to 2.0x in 0.1 steps as float constants. @JvmName
 * makes Java callers reach them through PodcastModelKt.
 */
@file:JvmName("PodcastModelKt")

package com.miravo.cfr.utility.database.models

const val PLAYBACK_SPEED_0_5X = 0.5f
const val PLAYBACK_SPEED_0_6X = 0.6f
const val PLAYBACK_SPEED_0_7X = 0.7f
const val PLAYBACK_SPEED_0_8X = 0.8f
const val PLAYBACK_SPEED_0_9X = 0.9f
/**
 * 1.0f plays at normal speed, so each value is a multiplier on it.
 */
const val PLAYBACK_SPEED_1_0X = 1.0f
const val PLAYBACK_SPEED_1_1X = 1.1f
const val PLAYBACK_SPEED_1_2X = 1.2f
const val PLAYBACK_SPEED_1_3X = 1.3f
const val PLAYBACK_SPEED_1_4X = 1.4f
const val PLAYBACK_SPEED_1_5X = 1.5f
const val PLAYBACK_SPEED_1_6X = 1.6f
const val PLAYBACK_SPEED_1_7X = 1.7f
const val PLAYBACK_SPEED_1_8X = 1.8f
const val PLAYBACK_SPEED_1_9X = 1.9f
const val PLAYBACK_SPEED_2_0X = 2.0f
