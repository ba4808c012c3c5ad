package com.miravo.clip.audio

/**
 * Removes user-filtered tracks from the preloaded tracks.
 */
object UserTrackPreferenceManager {

    private const val TAG = "UserTrackPreferenceManager"

    /**
     * Called when user skips a track.
     */
    fun addSkippedTrack(audioId: String) {
        // Skips and dislikes are handled alike: the one id is dropped from the preloads.
        removeUserFilteredTracksFromPreloads(setOf(audioId))
    }

    /**
     * Called when user dislikes a track.
     */
    fun addDislikedTrack(audioId: String) {
        removeUserFilteredTracksFromPreloads(setOf(audioId))
    }

    /**
     * Called when user un-dislikes a track.
     */
    fun removeDislikedTrack(audioId: String) {
        // Only the preloads are restored; skips have no matching undo here.
        reinstatePreviouslyRemovedTrack(audioId)
    }

    private fun removeUserFilteredTracksFromPreloads(removeIds: Set<String>) {
        PreloadManager.getInstance().removeTracks(removeIds)
    }

    private fun reinstatePreviouslyRemovedTrack(audioId: String) {
        PreloadManager.getInstance().restoreTrack(audioId)
    }

    /**
     * Does nothing with the given JSON.
     */
    @JvmStatic
    fun setOriginalPreloads(json: String) {
    }
}
