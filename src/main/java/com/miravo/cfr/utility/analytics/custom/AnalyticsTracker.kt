/*
 * Turns app interactions into analytics requests sent through NetworkClient. The profile,
 * navigation, section, time and play/pause calls each wrap a TrackingEvents value and go through
 * track, which pairs it with a fresh TrackingContext from contextProvider and sends the built
 * payload with trackAnalyticsEvent. The three trackAudioEvent overloads skip that context and send
 * an AudioEventModel straight to trackAudioAnalyticsEvent. Every call returns the network
 * Observable to the caller.
 */
package com.miravo.cfr.utility.analytics.custom

import com.miravo.cfr.model.AudioEventModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.AnalyticsTrackEventResponse

import io.reactivex.Observable

/**
 * contextProvider is a function, not a value, so context changes made between calls show up in
 * later events.
 */
class AnalyticsTracker(
    private val networkClient: NetworkClient,
    private val contextProvider: () -> TrackingContext
) {

    // Profile interactions
    fun trackProfileView(): Observable<AnalyticsTrackEventResponse> = track(TrackingEvents.ProfileView())

    fun trackFollow(sourceContext: String? = null): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.Follow())

    fun trackUnfollow(sourceContext: String? = null): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.Unfollow())

    /**
     * platformName and linkUrl are optional and are passed into the event as given, null included.
     */
    fun trackExternalLinkClick(
        linkType: String,
        platformName: String? = null,
        linkUrl: String? = null
    ): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.ExternalLinkClick(linkType, platformName, linkUrl))

    /**
     * Both artist ids are passed by name, so their order in the event constructor does not matter.
     */
    fun trackSimilarArtistNavigation(
        targetArtistId: Long?,
        sourceContext: String? = null,
        sourceArtistId: Long? = null
    ): Observable<AnalyticsTrackEventResponse> =
        track(
            TrackingEvents.SimilarArtistNavigation(
                targetArtistId = targetArtistId,
                sourceArtistId = sourceArtistId
            )
        )

    fun trackSectionInteraction(
        sectionName: String,
        interactionType: String
    ): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.SectionInteraction(sectionName, interactionType))

    /**
     * Takes a whole-second count, so any millisecond total must be divided before the call.
     */
    fun trackTimeSpent(seconds: Long): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.TimeSpent(seconds))

    fun trackPlayTack(
        entryPoint: String? = null,
        trackId: String,
        artistId: Long? = null
    ): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.PlayTrack(trackId, artistId))

    /**
     * duration is a string and defaults to "0" when the caller gives none.
     */
    fun trackPauseTrack(
        entryPoint: String? = null,
        trackId: String,
        artistId: Long? = null,
        duration: String? = "0"
    ): Observable<AnalyticsTrackEventResponse> =
        track(TrackingEvents.PauseTrack(trackId, artistId, duration))

    /**
     * timestamp defaults to the wall clock at the moment of the call, when the model is built.
     * playType is required even though it follows defaulted parameters, so callers pass it by
     * name.
     */
    fun trackAudioEvent(
        playLocation: String,
        timestamp: Long = System.currentTimeMillis(),
        uuid: String?,
        trackId: String,
        artistId: String,
        totalTrackDuration: String,
        userId: String? = null,
        previousListeningState: String? = null,
        playType: String,
        isContinuousPlay: Boolean = false,
    ): Observable<AnalyticsTrackEventResponse> = networkClient.trackAudioAnalyticsEvent(
        AudioEventModel(
            playLocation = playLocation,
            timestamp = timestamp,
            uuid = uuid,
            trackId = trackId,
            artistId = artistId,
            userId = userId,
            previousListeningState = previousListeningState,
            playType = playType,
            totalTrackDuration = totalTrackDuration,
            isContinuousPlay = isContinuousPlay
        )
    )

    /**
     * Same as the overload above, but it also carries the queue position and queue size; both stay
     * null unless given.
     */
    fun trackAudioEvent(
        playLocation: String,
        timestamp: Long = System.currentTimeMillis(),
        uuid: String?,
        trackId: String,
        artistId: String,
        totalTrackDuration: String,
        userId: String? = null,
        previousListeningState: String? = null,
        queuePosition: Int? = null,
        queueTotalSize: Int? = null,
        playType: String,
        isContinuousPlay: Boolean = false,
    ): Observable<AnalyticsTrackEventResponse> = networkClient.trackAudioAnalyticsEvent(
        AudioEventModel(
            playLocation = playLocation,
            timestamp = timestamp,
            uuid = uuid,
            trackId = trackId,
            artistId = artistId,
            userId = userId,
            previousListeningState = previousListeningState,
            queuePosition = queuePosition,
            queueTotalSize = queueTotalSize,
            totalTrackDuration = totalTrackDuration,
            playType = playType,
            isContinuousPlay = isContinuousPlay
        )
    )

    /**
     * Radio variant: uuid must be non-null and insertion_reason is required, so calls that name
     * insertion_reason resolve here. The station id and name map to the camel-case model fields.
     */
    fun trackAudioEvent(
        playLocation: String,
        timestamp: Long = System.currentTimeMillis(),
        uuid: String,
        trackId: String,
        artistId: String,
        totalTrackDuration: String,
        userId: String? = null,
        previousListeningState: String? = null,
        radio_station_id: String? = null,
        radio_station_name: String? = null,
        insertion_reason: String,
        playType: String,
        isContinuousPlay: Boolean = false,
    ): Observable<AnalyticsTrackEventResponse> = networkClient.trackAudioAnalyticsEvent(
        AudioEventModel(
            playLocation = playLocation,
            timestamp = timestamp,
            uuid = uuid,
            trackId = trackId,
            artistId = artistId,
            userId = userId,
            previousListeningState = previousListeningState,
            playType = playType,
            totalTrackDuration = totalTrackDuration,
            radioStationId = radio_station_id,
            radioStationName = radio_station_name,
            insertionReason = insertion_reason,
            isContinuousPlay = isContinuousPlay
        )
    )

    /**
     * The payload is built before the network call, so buildPayload sees the context as it is at
     * this moment.
     */
    private fun track(event: TrackingEvents): Observable<AnalyticsTrackEventResponse> {
        val payload = event.buildPayload(contextProvider())
        return networkClient.trackAnalyticsEvent(payload)
    }
}
