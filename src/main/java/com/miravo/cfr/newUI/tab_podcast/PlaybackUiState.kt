/*
 * Carries an episode's guid and whether that episode is playing.
 */
package com.miravo.cfr.newUI.tab_podcast

data class PlaybackUiState(
    val episodeGuid: String,
    val isPlaying: Boolean
)
