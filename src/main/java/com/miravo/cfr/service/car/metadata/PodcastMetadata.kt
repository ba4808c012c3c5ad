/*
 * Holds the string keys for podcast fields: the podcast id plus the episode's title, links, image,
 * GUID, date and duration. The keys are plain strings, so none may repeat another key in the same
 * metadata.
 */
package com.miravo.cfr.service.car.metadata

object PodcastMetadata {
    const val METADATA_KEY_PODCAST_ID = "podcast_id"
    const val METADATA_KEY_PODCAST_EPISODE_TITLE = "podcast_episode_title"
    const val METADATA_KEY_PODCAST_EPISODE_URL = "podcast_episode_url"
    const val METADATA_KEY_PODCAST_EPISODE_IMAGE_URL = "podcast_episode_image_url"
    const val METADATA_KEY_PODCAST_EPISODE_DESCRIPTION = "podcast_episode_description"
    const val METADATA_KEY_PODCAST_EPISODE_LINK = "podcast_episode_link"
    const val METADATA_KEY_PODCAST_EPISODE_GUID = "podcast_episode_guid"
    const val METADATA_KEY_PODCAST_EPISODE_PUB_DATE = "podcast_episode_pub_date"
    const val METADATA_KEY_PODCAST_EPISODE_DURATION = "podcast_episode_duration"
}
