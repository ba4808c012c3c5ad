/*
 * Declares the contract an analytics backend implements, with one method per user or app event,
 * each taking that event's fields as plain values. Many playback and navigation events come in
 * pairs, one without and one with a leading car flag, so the caller picks an overload rather than
 * passing a default. Most positions, durations and counts are passed as text, while artist ids in
 * the track and artist events are Long. postFaidrEvent takes a prebuilt payload instead of
 * separate fields, and flush takes a flag saying whether the caller is finishing.
 */
package com.miravo.clip.analytics.utility.remote.model.adapter

import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload

interface IEventModel
{
    // Each car overload takes the flag first, ahead of the fields it shares with its partner.
    fun eventAppStart()
    fun eventAppStart(car:Boolean)
    fun eventAppStop()
    fun eventAppStop(car:Boolean)
    fun eventAppStartFocus()
    fun eventAppStartFocus(car:Boolean)
    fun eventAppStopFocus()
    fun eventAppStopFocus(car:Boolean)
    // failureCode and failureReason are both required text, and no Throwable is passed.
    fun eventAppError(failureCode:String, failureReason:String)
    fun eventAppError(car:Boolean,failureCode:String, failureReason:String)

    // secondsBehindLive is text rather than a number, so the caller formats it.
    fun eventStreamStart(secondsBehindLive:String, station:String)
    fun eventStreamStart(car:Boolean,secondsBehindLive:String, station:String)
    fun eventStreamStop(secondsBehindLive:String, station:String)
    fun eventStreamStop(car:Boolean,secondsBehindLive:String, station:String)
    // Start requires showId, while the matching stop also lets showId be null; channelId and
    // playHead are nullable in both.
    fun eventChannelAudioStart(channelId:String?, showId:String, playHead:String?)
    fun eventChannelAudioStart(car:Boolean,channelId:String?, showId:String, playHead:String?)
    fun eventChannelAudioStop(channelId:String?, showId:String?, playHead:String?)
    fun eventChannelAudioStop(car:Boolean,channelId:String?, showId:String?, playHead:String?)
    // episodeId may be null here and in the start and play variants, but pause, download, bookmark
    // and reset require it.
    fun eventEpisodeAudioStop(paused:Boolean, podcastId:String, episodeGuid:String, episodeId:String?)
    fun eventEpisodeAudioStop(car:Boolean,paused:Boolean, podcastId:String, episodeGuid:String, episodeId:String?)
    fun eventLocalAudioStart(audioId:String,source:String, subscribed:Boolean)
    fun eventLocalAudioStart(car:Boolean,audioId:String,source:String, subscribed:Boolean)
    // Unlike the methods around it, this one has no car overload.
    fun eventSubscribeActionPerformed(source:String)
    fun eventLocalAudioStop(audioId:String,source:String)
    fun eventLocalAudioStop(car:Boolean,audioId:String,source:String)
    // uuid, previousListeningState, the radio station fields, insertionReason and the queue fields
    // may be null. Every other field is required text or a flag.
    fun eventAudioPlayEvent(
        playLocation: String,
        uuid: String?,
        trackId: String,
        artistId: String,
        totalTrackDuration: String,
        previousListeningState: String?,
        playType: String,
        radioStationId: String?,
        radioStationName: String?,
        insertionReason: String?,
        queuePosition: Int?,
        queueTotalSize: Int?,
        isContinuousPlay: Boolean
    )
    // Unlike eventEpisodeAudioStop, this start event has no car overload.
    fun eventEpisodeAudioStart(playbackPosition:String, playbackMode:String, podcastId:String, episodeGuid:String, episodeId:String?)
    fun eventEpisodeDownload(podcastId:String,episodeGuid:String,episodeId:String)


    // modelCRC32 is passed as text; the deletion event carries no station, while the other model
    // events do.
    fun eventMLModelFilesDeleted(modelCRC32:String)
    fun eventMLModelValuesChanged(modelCRC32:String, station:String)
    fun eventMLModelUpdateDetected(modelCRC32:String, station:String)
    fun eventMLNewModelDownloaded(modelCRC32:String, station:String)
    fun eventMLExistingModelUsed(modelCRC32:String, station:String)

    // Among the methods in this group, only setEventAppAreaViewedOnDemand takes a field, a channel
    // id.
    fun setEventAppAreaViewedFreeTrialExpired()
    fun setEventAppAreaViewedNewSubscriberPreferenceModal()
    fun setEventAppAreaViewedExistingSubscriberPreferenceModal()
    fun setEventAppAreaViewedMidTrialReminder1Week()
    fun setEventAppAreaViewedMidTrialReminder1WeekUnused()
    fun setEventAppAreaViewedOnboardingStart()
    fun setEventAppAreaViewedOnboardingAll()
    fun setEventAppAreaViewedOnDemand(channelId: String)
    fun setEventAppAreaViewedRadioPreferencesInfoModal()

    // trialDaysRemaining is passed as text rather than as a count.
    fun eventAdReducedToggled(adReduction:Boolean, station:String, trialDaysRemaining:String)
    fun eventFavoriteStationSelected(station: String)
    // countryCode is free text, and nothing here constrains its format.
    fun eventStationLocationDisallowed(countryCode: String, station: String)

    // genres is a single string, as are selectedGenres and stations in eventPlay, so any joining
    // of several values is up to the caller.
    fun eventAudioDownload(audioId:String, genres:String)

    fun eventBack()
    fun eventBack(car:Boolean)
    fun eventNext()
    fun eventNext(car:Boolean)
    fun eventForward()
    fun eventForward(car:Boolean)
    fun eventPlay(genres:String, selectedGenres:String, stations:String)
    fun eventPlay(car:Boolean,genres:String, selectedGenres:String, stations:String)
    fun eventStop()
    fun eventStop(car:Boolean)
    fun eventSearchTappedHome()
    fun eventSearchTappedAMFM()
    fun eventSearchTappedExclusive()
    fun eventSearchTappedPodcasts()
    // There is one no-results method per search tab plus an all-tabs variant, and each takes the
    // raw search text.
    fun eventNoSearchResultsFoundAll(searchText:String)
    fun eventNoSearchResultsFoundAMFM(searchText:String)
    fun eventNoSearchResultsFoundExclusive(searchText:String)
    fun eventNoSearchResultsFoundPodcasts(searchText:String)
    // All three ids are nullable, so a result can be reported with only some of them known.
    fun eventSearchResultPlayed(channelId:String?, showId:String?, station:String?)
    fun eventHomeView()
    fun eventLibraryView()
    // artistId is a Long here and in the artist events, unlike the String artistId of
    // eventAudioPlayEvent.
    fun eventTrackPlay(trackId:String, artistId:Long)
    fun eventTrackPause(trackId:String, artistId:Long, duration:String)
    fun eventMusicStationFavorited(channelId:String)
    fun eventMusicCastSubscribed(channelId:String)
    // This is a generic change event alongside subscribed and not-subscribed variants, so the
    // method the caller chooses decides whether the new state is conveyed.
    fun eventSubscriptionStatusChanged()
    fun eventSubscriptionStatusChangedSubscribed()
    fun eventSubscriptionStatusChangedNotSubscribed()
    fun eventDiscoverView()
    // podcastIds is one string even for several podcasts, and the eventUserPodcasts pair has the
    // same shape.
    fun eventPodcastsSubscribed(podcastIds:String)
    fun eventPodcastsUnsubscribed(podcastIds:String)
    // In every contest method from here on, contestType is the only field, except
    // eventActionPerformedContestModalClosed, which adds a reason.
    fun eventContestUserEnrolled(contestType:String)
    fun eventContestUserEntryAchieved(contestType:String)
    fun eventContestUserOptedOut(contestType:String)

    // The fields travel inside the payload object instead of as separate parameters.
    fun postFaidrEvent(payload: FaidrEventPayload)
    // The flag only tells the implementation whether the caller is finishing; any difference in
    // behaviour is left to the implementation.
    fun flush(isFinishing: Boolean)

    fun eventActionPerformedContestModalClosed(contestType:String, reason:String)
    fun eventActionPerformedContestLearnMoreTapped(contestType:String)
    fun eventActionPerformedContestNoThanksTapped(contestType:String)
    fun eventActionPerformedContestTermsAndConditionsAgreeTapped(contestType:String)
    fun eventActionPerformedContestAgreeCheckboxChecked(contestType:String)
    fun eventActionPerformedContestAgreeCheckboxUnchecked(contestType:String)

    fun setEventAppAreaViewedContestEnrollmentConfirmation(contestType:String)
    fun eventActionPerformedContestEnrollFSModalClosed(contestType:String)
    fun eventActionPerformedContestEnrollFSModalEnrollTapped(contestType:String)
    fun eventActionPerformedContestEnrollBannerEnrollTapped(contestType:String)
    fun eventActionPerformedContestProgressBannerTapped(contestType:String)

    fun setEventAppAreaViewedContestIntroModal(contestType:String)
    fun eventActionPerformedContestIntroModalClosed(contestType:String)
    fun eventActionPerformedContestIntroModalEnrollButtonTapped(contestType:String)
    fun eventActionPerformedContestWinnerModalClaimTapped(contestType:String)
    fun eventActionPerformedContestWinnerModalClosed(contestType:String)
    fun eventActionPerformedContestEnrollFSModalLoads(contestType:String)
    fun setEventAppAreaViewedContestTermsAndConditions(contestType:String)
    fun eventActionPerformedContestWebFormClosed(contestType:String)

    fun setEventAppAreaViewedContestSettings(contestType:String)
    fun eventActionPerformedContestSettingsEnrollButtonTapped(contestType:String)
    fun eventActionPerformedContestSettingsOptOutTapped(contestType:String)

    fun setEventAppAreaViewedContestSettingsOptOutConfirmationModal(contestType:String)

    fun setEventAppAreaViewedContestOptOutConfirmationModal(contestType:String)
    fun eventActionPerformedContestSettingsOptOutConfirmationModalOptOutTapped(contestType:String)

    fun setEventAppAreaViewedContestWebClaimForm(contestType:String)

    fun setEventAppAreaViewedContestWinnerModal(contestType:String)

    fun eventActionPerformedUpsellModelDismissed()
    fun eventActionPerformedUpsellModelSubscribeTapped()

    fun eventActionPerformedRadioPreferencesAreaTapped()
    fun eventActionPerformedRadioPreferencesInfoModalClosed()
    fun eventActionPerformedRadioMusicPreferencesSaved()
    fun eventActionPerformedRadioMusicPreferencesClosedNoSave()

    fun eventActionPerformedMusicStationHome()
    fun eventActionPerformedMusicCastHome()

    fun eventActionPerformedAdsOn()
    fun eventActionPerformedAdsOff()
    fun eventActionPerformedDJTalkOn()
    fun eventActionPerformedDJTalkOff()

    fun eventUserSessionStarted()
    // Both the previous and the new rate are text, alongside the podcast they apply to.
    fun eventUserPlaybackSpeed(playbackRateFrom: String, playbackRate: String, podcastId: String)
    fun eventUserEpisodePlay(podcastId: String, episodeGuid: String, episodeId: String?)
    fun eventUserEpisodePlay(car: Boolean, podcastId: String, episodeGuid: String, episodeId: String?)
    fun eventUserEpisodePause(playbackPosition: String, podcastId: String, episodeGuid: String, episodeId: String)
    // Unlike the other episode events, this one allows podcastId to be null.
    fun eventUserEpisodeNext(playbackPosition: String, podcastId: String?, episodeGuid: String, episodeId: String?)
    // skipInterval and playbackPosition are text, and the car overload keeps the same order after
    // the flag.
    fun eventUserEpisodeSkip(skipInterval: String, playbackPosition: String, podcastId: String, episodeGuid: String, episodeId: String?)
    fun eventUserEpisodeSkip(car: Boolean, skipInterval: String, playbackPosition: String, podcastId: String, episodeGuid: String, episodeId: String?)
    // Bookmark and unbookmark share one signature, in which timelineId adds a timeline reference
    // to the episode ids.
    fun eventUserUnbookmark(podcastId: String, episodeGuid: String, episodeId: String, timelineId:String)
    fun eventUserBookmark(podcastId: String, episodeGuid: String, episodeId: String, timelineId:String)
    fun eventUserEpisodeReset(podcastId: String, episodeGuid: String, episodeId: String)
    // Both fields are nullable, so a request can be reported without an id or a URL.
    fun eventRequestLyrics(audioId:String?,lyricsURL:String?)

    fun eventVoiceOverStarted(id:String)
    fun eventVoiceOverStarted(car: Boolean,id:String)

    fun eventUserPodcastsSubscribed(podcastIds: String)
    fun eventUserPodcastsUnsubscribed(podcastIds: String)
    fun eventSurveyAnswered(surveyId:String,surveyQuestionId:String,surveyKey:String)

    // itemNumber and totalItems are text, and the three trailing flags are positional, so the
    // order playback, synchAudio, autoDim must be kept.
    fun eventTimelineItemAppeared(podcastId:String, episodeId:String, timelineItemId:String, itemNumber:String, totalItems:String, playback:Boolean, synchAudio:Boolean, autoDim:Boolean)
    // This matches the appear event, plus a nullable duration placed before the flags.
    fun eventTimelineDisappeared(podcastId:String, episodeId:String, timelineItemId:String, itemNumber:String, totalItems:String, duration:String?, playback:Boolean, synchAudio:Boolean, autoDim:Boolean)
    // Here playback comes before itemNumber and totalItems, the reverse of the appear and
    // disappear events, so positional calls must follow this order.
    fun eventTimelineLinkTapped(podcastId:String, episodeId:String, timelineItemId:String, playback:Boolean, bookmarked:Boolean, itemNumber:String, totalItems:String)
    fun eventTimelineItemTapped(podcastId:String, episodeId:String, timelineItemId:String, playback:Boolean, itemNumber:String, totalItems:String)

    // Artist Analytics Events
    fun eventArtistProfileView(artistId: Long)
    fun eventArtistFollow(artistId: Long)
    fun eventArtistUnfollow(artistId: Long)
    // timeSpentSeconds is a Long count of seconds, unlike the text durations elsewhere.
    fun eventArtistTimeSpent(artistId: Long, timeSpentSeconds: Long)
    // platformName and linkUrl may be null, but linkType is required.
    fun eventArtistExternalLinkClick(artistId: Long, linkType: String, platformName: String?, linkUrl: String?)
    fun eventArtistSectionInteraction(artistId: Long, sectionName: String, interactionType: String)
}
