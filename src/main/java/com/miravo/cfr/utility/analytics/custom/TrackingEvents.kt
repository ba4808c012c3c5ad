/*
 * Builds Gson JSON payloads for analytics events. Each TrackingEvents subclass fixes an
 * event_type, and sometimes an action_type. Its buildPayload takes the base object from the
 * parent, then adds its own fields. The TrackingContext passed in supplies the shared artist id
 * and the timestamp. Null fields are left out rather than written as JSON null.
 */
package com.miravo.cfr.utility.analytics.custom

import com.google.gson.JsonObject

sealed class TrackingEvents(
    private val eventType: String,
    private val actionType: String? = null
) {
    /**
     * Always writes event_type and timestamp, and writes action_type and artist_id only when they
     * are non-null. timestampProvider is invoked on every build, so two payloads built from one
     * context can carry different timestamps.
     */
    open fun buildPayload(context: TrackingContext): JsonObject =
        JsonObject().apply {
            addProperty("event_type", eventType)
            actionType?.let { addProperty("action_type", it) }
            context.artistId?.let { addProperty("artist_id", it) }
            addProperty("timestamp", context.timestampProvider())
        }

    // Play Track
    class PlayTrack(
        private val trackId: String? = null,
        private val artistId: Long? = null
    ) : TrackingEvents("play_track") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            trackId?.let { json.addProperty("track_id", it) }
            // A non-null artistId replaces the artist_id already copied from the context, because
            // JsonObject.addProperty overwrites an existing key. For example, a context artistId
            // of 3 with PlayTrack(artistId = 7) yields artist_id 7, while a null artistId keeps 3.
            artistId?.let { json.addProperty("artist_id", it) }
            return json
        }
    }

    // Pause Track
    class PauseTrack(
        private val trackId: String? = null,
        private val artistId: Long? = null,
        private val duration: String? = "0"
    ) : TrackingEvents("pause_track") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            trackId?.let { json.addProperty("track_id", it) }
            artistId?.let { json.addProperty("artist_id", it) }
            // duration defaults to the string "0", so the key is written unless a caller passes
            // null explicitly.
            duration?.let { json.addProperty("duration", it) }
            return json
        }
    }

    // Follow
    class Follow : TrackingEvents("follow") {
        /**
         * Follow and Unfollow only delegate to the base payload and set no action_type.
         */
        override fun buildPayload(context: TrackingContext) = super.buildPayload(context)
    }

    // Unfollow
    class Unfollow : TrackingEvents("unfollow") {
        override fun buildPayload(context: TrackingContext) = super.buildPayload(context)
    }

    // Profile View
    class ProfileView : TrackingEvents("profile_view", "view") {
        override fun buildPayload(context: TrackingContext) = super.buildPayload(context)
    }

    // External Link Click
    class ExternalLinkClick(
        private val linkType: String,
        private val platformName: String? = null,
        private val linkUrl: String? = null
    ) : TrackingEvents("external_link_click", "tap") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            // link_type is non-nullable and always written, while platform_name and link_url
            // appear only when given.
            json.addProperty("link_type", linkType)
            platformName?.let { json.addProperty("platform_name", it) }
            linkUrl?.let { json.addProperty("link_url", it) }
            return json
        }
    }

    // Section Interaction
    class SectionInteraction(
        private val sectionName: String,
        private val interactionType: String
    ) : TrackingEvents("section_interaction") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            json.addProperty("section_name", sectionName)
            json.addProperty("interaction_type", interactionType)
            return json
        }
    }

    // Time Spent
    class TimeSpent(
        private val timeSpentSeconds: Long
    ) : TrackingEvents("time_spent") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            // This is stored as a JSON number, unlike PauseTrack's duration, which is a string.
            json.addProperty("time_spent_seconds", timeSpentSeconds)
            return json
        }
    }

    // Similar Artist Navigation
    class SimilarArtistNavigation(
        private val targetArtistId: Long?,
        private val sourceArtistId: Long? = null
    ) : TrackingEvents("similar_artist_navigation", "navigate") {
        override fun buildPayload(context: TrackingContext): JsonObject {
            val json = super.buildPayload(context)
            // These ids sit beside the context's artist_id rather than replacing it.
            // targetArtistId has no default, so callers must pass it even when it is null.
            targetArtistId?.let { json.addProperty("target_artist_id", it) }
            sourceArtistId?.let { json.addProperty("source_artist_id", it) }
            return json
        }
    }
}
