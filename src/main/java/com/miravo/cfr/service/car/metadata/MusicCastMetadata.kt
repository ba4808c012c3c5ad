/*
 * Holds the string keys for music-cast fields: a show id plus episode fields such as type, title,
 * URL, duration and publish dates. The keys are plain strings, so each must stay distinct from any
 * other key stored in the same metadata.
 */
package com.miravo.cfr.service.car.metadata

object MusicCastMetadata {
    const val METADATA_KEY_MUSIC_CAST_ID = "music_cast_id"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_TYPE = "music_cast_episode_type"

    const val METADATA_KEY_MUSIC_CAST_EPISODE_PUBLISHED = "music_cast_episode_published"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_ID = "music_cast_episode_id"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_URL = "music_cast_episode_url"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_TITLE = "music_cast_episode_title"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_SUBTITLE = "music_cast_episode_subtitle"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_EXPLICIT = "music_cast_episode_explicit"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_DESCRIPTION = "music_cast_episode_description"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_PUB_DATE = "music_cast_episode_pub_date"
    const val METADATA_KEY_MUSIC_CAST_EPISODE_DURATION = "music_cast_episode_duration"
}
