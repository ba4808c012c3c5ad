/*
 * Rebuilds database episode models from the string entries of a MediaMetadataCompat, with one
 * converter for podcast episodes and one for music cast episodes. Each reads keys by fixed names
 * and substitutes empty strings, or "0" for durations, where a key is absent. It passes literal
 * 0L, 0, false and null for the remaining constructor positions, so the result is a fresh model
 * built only from metadata.
 */
package com.miravo.cfr.service.car.utility

import android.support.v4.media.MediaMetadataCompat
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.EpisodeModel

class MediaModelConverter {

    fun convertPodcastEpisodeMetadataToModel(
        mediaMetadata: MediaMetadataCompat
    ): EpisodeModel {
        // Link and image URL are the only values passed through as possibly null; every other
        // string falls back to a default.
        return EpisodeModel(
            0L,
            mediaMetadata.getString("podcast_episode_guid") ?: "",
            mediaMetadata.getString("podcast_id") ?: "",
            mediaMetadata.getString("podcast_episode_title") ?: "",
            mediaMetadata.getString("podcast_episode_description") ?: "",
            mediaMetadata.getString("podcast_episode_pub_date") ?: "",
            mediaMetadata.getString("podcast_episode_duration") ?: "0",
            0,
            0,
            mediaMetadata.getString("podcast_episode_link"),
            mediaMetadata.getString("podcast_episode_url") ?: "",
            mediaMetadata.getString("podcast_episode_image_url"),
            false,
            false,
            null
        )
    }

    fun convertMusicCastEpisodeMetadataToModel(
        mediaMetadata: MediaMetadataCompat
    ): ChannelODEpisodeModel {
        // Explicit and published flags are read as strings: "true" in any letter case gives true,
        // and any other text or a missing key gives false.
        return ChannelODEpisodeModel(
            0L,
            mediaMetadata.getString("music_cast_episode_id") ?: "",
            mediaMetadata.getString("music_cast_episode_title") ?: "",
            mediaMetadata.getString("music_cast_episode_subtitle") ?: "",
            mediaMetadata.getString("music_cast_episode_description") ?: "",
            mediaMetadata.getString("music_cast_episode_explicit")?.toBoolean() ?: false,
            mediaMetadata.getString("music_cast_episode_url") ?: "",
            mediaMetadata.getString("music_cast_episode_duration") ?: "0",
            0,
            0,
            mediaMetadata.getString("music_cast_episode_type") ?: "",
            mediaMetadata.getString("music_cast_episode_pub_date") ?: "",
            mediaMetadata.getString("music_cast_episode_published")?.toBoolean() ?: false,
            false,
            null
        )
    }
}
