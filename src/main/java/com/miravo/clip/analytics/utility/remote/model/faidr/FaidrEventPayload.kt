/*
 * Turns each analytics event the app can report into a typed value that carries its event name and
 * can render its parameters as an org.json JSONObject. Each subclass of the sealed
 * FaidrEventPayload fixes one FaidrEventName and keys its fields by FaidrEventParameter constants.
 * Enum-typed fields are written as their firebaseValue, while String, Long, Int and Boolean fields
 * are written as they are. Nullable fields pass null to JSONObject.put, which drops the key, so
 * optional parameters are absent rather than null in the output. Nothing is shared between
 * instances: every toJson call builds a fresh object, and there is no required call order.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

import org.json.JSONObject

/**
 * Being sealed, every payload kind is listed here, so a Kotlin when over FaidrEventPayload can be
 * exhaustive and a new event means adding one more subclass below.
 */
sealed class FaidrEventPayload {
    /**
     * Each subclass sets this to a fixed constant in its body, not in its constructor, so it is
     * left out of the data-class equals, hashCode, copy and toString.
     */
    abstract val eventName: FaidrEventName

    /**
     * Builds a new JSONObject on each call from the current constructor values; keys whose value
     * is null are left out rather than stored as JSON null.
     */
    abstract fun toJson(): JSONObject

    /**
     * With the default sessionId of null, toJson returns an empty object, because the only put
     * receives null.
     */
    data class AppOpen(
        val sessionId: String? = null,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.APP_OPEN

        override fun toJson() = JSONObject().apply {
            // A String? argument resolves to put(String, Object), and org.json removes the key
            // when that value is null instead of storing a null entry.
            put(FaidrEventParameter.SESSION_ID, sessionId)
        }
    }

    /**
     * linkType is written as its firebaseValue, so the JSON carries that value and not the Kotlin
     * enum name.
     */
    data class ArtistExternalLinkClick(
        val artistId: String,
        val linkType: LinkTypeValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ARTIST_EXTERNAL_LINK_CLICK

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.LINK_TYPE, linkType.firebaseValue)
        }
    }

    /**
     * ArtistFollow and ArtistUnfollow have the same fields and keys; only eventName tells the two
     * apart in the output.
     */
    data class ArtistFollow(
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ARTIST_FOLLOW

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    /**
     * Pairs with ArtistProfileViewStart; durationSeconds comes from the caller, and nothing here
     * checks that a start was sent first or that the value is non-negative.
     */
    data class ArtistProfileViewEnd(
        val artistId: String,
        val durationSeconds: Long,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ARTIST_PROFILE_VIEW_END

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.ARTIST_ID, artistId)
            // A Long goes through put(String, long) and is stored as a JSON number, not a string.
            put(FaidrEventParameter.DURATION_SECONDS, durationSeconds)
        }
    }

    /**
     * Carries the source of the visit, while the matching end event carries only the duration.
     */
    data class ArtistProfileViewStart(
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ARTIST_PROFILE_VIEW_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    /**
     * Same shape as ArtistFollow, so a change to one of their key sets should usually be made to
     * the other as well.
     */
    data class ArtistUnfollow(
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ARTIST_UNFOLLOW

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    /**
     * DiscovrTrackDislike, DiscovrTrackLike, DiscovrTrackUndislike and DiscovrTrackUnlike all
     * write the same three keys in the same order and differ only in eventName.
     */
    data class DiscovrTrackDislike(
        val trackId: String,
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_DISLIKE

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    data class DiscovrTrackLike(
        val trackId: String,
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_LIKE

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    /**
     * Unlike the like and dislike events, this one records stationId and has no source.
     */
    data class DiscovrTrackListen30s(
        val trackId: String,
        val artistId: String,
        val stationId: String,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_LISTEN_30S

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.STATION_ID, stationId)
        }
    }

    /**
     * All six fields are required, so every instance writes six keys; the three enums are each
     * reduced to their firebaseValue.
     */
    data class DiscovrTrackPlayStart(
        val trackId: String,
        val artistId: String,
        val stationId: String,
        val insertionReason: InsertionReasonValue,
        val playType: PlayTypeValue,
        val entryPoint: EntryPointValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_PLAY_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.INSERTION_REASON, insertionReason.firebaseValue)
            put(FaidrEventParameter.PLAY_TYPE, playType.firebaseValue)
            put(FaidrEventParameter.ENTRY_POINT, entryPoint.firebaseValue)
        }
    }

    /**
     * skipCountClass is a free String with no enum behind it, so any value, including an empty
     * one, is written unchanged.
     */
    data class DiscovrTrackSkip(
        val trackId: String,
        val artistId: String,
        val skipTimeSeconds: Long,
        val skipCountClass: String,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_SKIP

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SKIP_TIME_SECONDS, skipTimeSeconds)
            // skipTimeSeconds above goes in as a number, while this class is stored as text.
            put(FaidrEventParameter.SKIP_COUNT_CLASS, skipCountClass)
        }
    }

    data class DiscovrTrackUndislike(
        val trackId: String,
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_UNDISLIKE

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    data class DiscovrTrackUnlike(
        val trackId: String,
        val artistId: String,
        val source: SourceValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.DISCOVR_TRACK_UNLIKE

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
        }
    }

    /**
     * listeningState is optional free text; when it is null the object holds only the three id
     * keys.
     */
    data class LikedTracksContinuousPlay(
        val trackId: String,
        val artistId: String,
        val stationId: String,
        val listeningState: String? = null,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.LIKED_TRACKS_CONTINUOUS_PLAY

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.LISTENING_STATE, listeningState)
        }
    }

    /**
     * platform defaults to PlatformValue.ANDROID, so callers usually leave it out, yet it is still
     * written on every call.
     */
    data class LocationServicesEnabled(
        val locationPermissionLevel: LocationPermissionLevelValue,
        val enablementSource: EnablementSourceValue,
        val secondsSinceAppOpen: Long,
        val platform: PlatformValue = PlatformValue.ANDROID,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.LOCATION_SERVICES_ENABLED

        override fun toJson() = JSONObject().apply {
            // Although platform is the last constructor parameter, it is put first; each key is
            // separate, so the order of these calls does not change which keys appear.
            put(FaidrEventParameter.PLATFORM, platform.firebaseValue)
            put(FaidrEventParameter.LOCATION_PERMISSION_LEVEL, locationPermissionLevel.firebaseValue)
            put(FaidrEventParameter.ENABLEMENT_SOURCE, enablementSource.firebaseValue)
            put(FaidrEventParameter.SECONDS_SINCE_APP_OPEN, secondsSinceAppOpen)
        }
    }

    /**
     * OfflineErrorInvalid and OfflineErrorValid share fields and keys and are told apart only by
     * eventName.
     */
    data class OfflineErrorInvalid(
        val stationId: String,
        val source: SourceValue,
        val previousStateValue: PreviousStateValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.OFFLINE_ERROR_INVALID

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
            // The property is named previousStateValue, but its value is stored under the
            // PREVIOUS_LISTENING_STATE key.
            put(FaidrEventParameter.PREVIOUS_LISTENING_STATE, previousStateValue.firebaseValue)
        }
    }

    data class OfflineErrorValid(
        val stationId: String,
        val source: SourceValue,
        val previousStateValue: PreviousStateValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.OFFLINE_ERROR_VALID

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.SOURCE, source.firebaseValue)
            // Same mapping as in OfflineErrorInvalid; renaming a key in one without the other
            // would make the two events disagree.
            put(FaidrEventParameter.PREVIOUS_LISTENING_STATE, previousStateValue.firebaseValue)
        }
    }

    /**
     * playType defaults to PlayTypeValue.ON_DEMAND, while DiscovrTrackPlayStart requires callers
     * to pass a play type.
     */
    data class OnDemandPlayStart(
        val trackId: String,
        val artistId: String,
        val stationId: String,
        val entryPoint: EntryPointValue,
        val playType: PlayTypeValue = PlayTypeValue.ON_DEMAND,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.ON_DEMAND_PLAY_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.TRACK_ID, trackId)
            put(FaidrEventParameter.ARTIST_ID, artistId)
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.ENTRY_POINT, entryPoint.firebaseValue)
            put(FaidrEventParameter.PLAY_TYPE, playType.firebaseValue)
        }
    }

    /**
     * The first five fields are required and the last four are optional. For example,
     * OtpRadioPlayStart built with only stationId, entryPoint, secondsSinceAppOpen, stationFormat
     * and stationBand yields five keys, since the four nullable values reach put as null and are
     * dropped.
     */
    data class OtpRadioPlayStart(
        val stationId: String,
        val entryPoint: EntryPointValue,
        val secondsSinceAppOpen: Long,
        val stationFormat: String,
        val stationBand: StationBandValue,
        val entryModule: EntryModuleValue? = null,
        val contentType: ContentTypeValue? = null,
        val discovrInventoryAvailable: Boolean? = null,
        val fallbackReason: FallbackReasonValue? = null,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.OTP_RADIO_PLAY_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.ENTRY_POINT, entryPoint.firebaseValue)
            put(FaidrEventParameter.SECONDS_SINCE_APP_OPEN, secondsSinceAppOpen)
            put(FaidrEventParameter.STATION_FORMAT, stationFormat)
            put(FaidrEventParameter.STATION_BAND, stationBand.firebaseValue)
            // The safe call turns a null enum into a null value, which removes the key, rather
            // than throwing.
            put(FaidrEventParameter.ENTRY_MODULE, entryModule?.firebaseValue)
            put(FaidrEventParameter.CONTENT_TYPE, contentType?.firebaseValue)
            // Boolean? maps to the Object overload: null drops the key, while false is stored as
            // false, so "not known" and "not available" stay distinct.
            put(FaidrEventParameter.DISCOVR_INVENTORY_AVAILABLE, discovrInventoryAvailable)
            put(FaidrEventParameter.FALLBACK_REASON, fallbackReason?.firebaseValue)
        }
    }

    /**
     * Pairs with PlayerStateStart through the shared playerState; the duration is measured by the
     * caller.
     */
    data class PlayerStateEnd(
        val durationSeconds: Long,
        val playerState: PlayerStateValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.PLAYER_STATE_END

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.DURATION_SECONDS, durationSeconds)
            put(FaidrEventParameter.PLAYER_STATE, playerState.firebaseValue)
        }
    }

    /**
     * Writes a single key: the firebaseValue of the player state that just began.
     */
    data class PlayerStateStart(
        val playerState: PlayerStateValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.PLAYER_STATE_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.PLAYER_STATE, playerState.firebaseValue)
        }
    }

    /**
     * permissionStatus defaults to PermissionStatusValue.GRANTED, so most callers pass only the
     * source and elapsed seconds.
     */
    data class PushNotificationsEnabled(
        val enablementSource: EnablementSourceValue,
        val secondsSinceAppOpen: Long,
        val permissionStatus: PermissionStatusValue = PermissionStatusValue.GRANTED,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.PUSH_NOTIFICATIONS_ENABLED

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.PERMISSION_STATUS, permissionStatus.firebaseValue)
            put(FaidrEventParameter.ENABLEMENT_SOURCE, enablementSource.firebaseValue)
            put(FaidrEventParameter.SECONDS_SINCE_APP_OPEN, secondsSinceAppOpen)
        }
    }

    /**
     * Unlike its start counterpart, the end event carries no trackId, only the station, duration
     * and content type.
     */
    data class RadioAudioSegmentEnd(
        val stationId: String,
        val durationSeconds: Long,
        val contentType: ContentTypeValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_AUDIO_SEGMENT_END

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.DURATION_SECONDS, durationSeconds)
            put(FaidrEventParameter.CONTENT_TYPE, contentType.firebaseValue)
        }
    }

    /**
     * trackId is optional, so segments without a track produce just stationId and contentType.
     */
    data class RadioAudioSegmentStart(
        val stationId: String,
        val contentType: ContentTypeValue,
        val trackId: String? = null,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_AUDIO_SEGMENT_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.CONTENT_TYPE, contentType.firebaseValue)
            put(FaidrEventParameter.TRACK_ID, trackId)
        }
    }

    /**
     * Every field is required, so all five keys are written; stationFormat is a free String like
     * the one in OtpRadioPlayStart.
     */
    data class RadioListeningSessionEnd(
        val stationId: String,
        val stationFormat: String,
        val stationBand: StationBandValue,
        val listeningDurationSeconds: Long,
        val endedReason: EndedReasonValue,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_LISTENING_SESSION_END

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.STATION_FORMAT, stationFormat)
            put(FaidrEventParameter.STATION_BAND, stationBand.firebaseValue)
            put(FaidrEventParameter.LISTENING_DURATION_SECONDS, listeningDurationSeconds)
            put(FaidrEventParameter.ENDED_REASON, endedReason.firebaseValue)
        }
    }

    /**
     * retryCount is an Int and goes through put(String, int), so it is stored as a JSON integer.
     */
    data class RadioStationUnresponsive(
        val stationId: String,
        val retryCount: Int,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_STATION_UNRESPONSIVE

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.RETRY_COUNT, retryCount)
        }
    }

    /**
     * Records the player state when buffering ran long, along with the buffering time in seconds.
     */
    data class RadioStreamBufferingLong(
        val stationId: String,
        val playerState: PlayerStateValue,
        val bufferingDurationSeconds: Long,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_STREAM_BUFFERING_LONG

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.PLAYER_STATE, playerState.firebaseValue)
            put(FaidrEventParameter.BUFFERING_DURATION_SECONDS, bufferingDurationSeconds)
        }
    }

    /**
     * secondsSincePlayStart is taken from the caller as given and stored as a number.
     */
    data class RadioStreamError(
        val stationId: String,
        val errorType: ErrorTypeValue,
        val secondsSincePlayStart: Long,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.RADIO_STREAM_ERROR

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.STATION_ID, stationId)
            put(FaidrEventParameter.ERROR_TYPE, errorType.firebaseValue)
            put(FaidrEventParameter.SECONDS_SINCE_PLAY_START, secondsSincePlayStart)
        }
    }

    /**
     * The screen is identified by its ScreenNameValue firebaseValue, so start and end events for
     * one screen share that key value.
     */
    data class ScreenViewEnd(
        val screenName: ScreenNameValue,
        val durationSeconds: Long,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.SCREEN_VIEW_END

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.SCREEN_NAME, screenName.firebaseValue)
            put(FaidrEventParameter.DURATION_SECONDS, durationSeconds)
        }
    }

    /**
     * isNewUser defaults to false and, being a non-null Boolean, is written on every call, unlike
     * nullable flags such as discovrInventoryAvailable.
     */
    data class ScreenViewStart(
        val screenName: ScreenNameValue,
        val isNewUser: Boolean = false,
    ) : FaidrEventPayload() {
        override val eventName = FaidrEventName.SCREEN_VIEW_START

        override fun toJson() = JSONObject().apply {
            put(FaidrEventParameter.SCREEN_NAME, screenName.firebaseValue)
            put(FaidrEventParameter.IS_NEW_USER, isNewUser)
        }
    }
}
