/*
 * Shows one discovery artist full screen: photo, name, genre, bio, a sample play/stop button and
 * wrapping social-link buttons whose taps open the link in another app. Every read of the artist
 * goes back through the arguments that createInstance fills. The isCurrentlyPlaying flag is
 * flipped by the play button and cleared by the onStopped and onError callbacks.
 * displayActionButtonDrawable redraws the button from that flag, while onPosition fills the button
 * text during playback.
 */
package com.miravo.cfr.fragment.mixer.discovery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogfragmentDiscoverArtistBinding
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class DiscoverArtistDialog: DialogFragment(), AudioPlayerController.IAudioPlayerControllerCallback {

    // Read from the arguments, which a dialog that the system recreates gets back.
    val artist: DiscoverArtistResponse.ArtistModel get() = requireArguments().getParcelable("artist")!!

    /**
     * Tracks whether the sample should be playing; it decides whether a tap stops or plays and
     * which icon shows.
     */
    var isCurrentlyPlaying: Boolean = false

    /**
     * onViewCreated registers with it, and onDestroy stops the sample and unregisters.
     */
    var playerController = AudioPlayerController()

    lateinit var binding: DialogfragmentDiscoverArtistBinding

    lateinit var mediaAdapter: DiscoverArtistMediaAdapter

    companion object {

        /**
         * Use this instead of the constructor so the artist lands under the key that artist reads
         * back; the model must be Parcelable for that.
         */
        fun createInstance(item: DiscoverArtistResponse.ArtistModel): DiscoverArtistDialog {

            val inst = DiscoverArtistDialog()

            inst.arguments = bundleOf("artist" to item)

            return inst
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, once the dialog window exists, stretching it to fill the screen
        // both ways; safe calls skip it when there is no dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DialogfragmentDiscoverArtistBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playerController.register(this)

        binding.discoverArtistCloseFab.setOnClickListener { dialog?.dismiss() }

        Glide.with(binding.root)
            .load(artist.bio.imgUrl)
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .into(binding.discoverArtistImg)

        // Starts on the play icon to match isCurrentlyPlaying being false.
        binding.discoverArtistButtonDrawable.setImageDrawable(ResourcesCompat.getDrawable(resources, com.google.android.exoplayer2.R.drawable.exo_icon_play, null))

        binding.discoverArtistPlayButton.setOnClickListener { playPauseSample() }

        mediaAdapter = DiscoverArtistMediaAdapter()
        binding.discoverMediaButtonsRecyclerview.let {

            it.adapter = mediaAdapter

            // Flexbox wraps the social buttons onto new rows as needed, packed toward the start
            // edge.
            val layoutManager = FlexboxLayoutManager(requireActivity())
            layoutManager.justifyContent = JustifyContent.FLEX_START

            it.layoutManager = layoutManager
        }

        mediaAdapter.onItemClick = {

            launchBrowser(it)
        }

        mediaAdapter.initAdapter(artist.bio.socials)

        binding.discoverArtistName.text = artist.name
        binding.discoverArtistGenre.text = artist.stationFormat.label
        binding.discoverArtistBio.text = artist.bio.intro
    }

    /**
     * Stops or plays the artist's sample depending on the flag, then flips the flag and redraws so
     * icon and state agree.
     */
    private fun playPauseSample() {

        if (isCurrentlyPlaying) {

            playerController.stopSample(artist.bio.sample)
        }
        else {

            playerController.playSample(null, artist.bio.sample)
        }

        isCurrentlyPlaying = !isCurrentlyPlaying

        displayActionButtonDrawable()
    }

    /**
     * Picks the stop icon while playing, play otherwise; the text is reset only when stopped,
     * because onPosition writes the remaining time into it during playback.
     */
    private fun displayActionButtonDrawable() {

        val resourceToUse = if (isCurrentlyPlaying) com.google.android.exoplayer2.R.drawable.exo_icon_stop else com.google.android.exoplayer2.R.drawable.exo_icon_play
        binding.discoverArtistButtonDrawable.setImageDrawable(ResourcesCompat.getDrawable(resources, resourceToUse, null))

        if (!isCurrentlyPlaying) {

            binding.discoverArtistButtonText.text = resources.getString(R.string.discover_play_sample)
        }
    }

    private fun launchBrowser(url: String) {

        Intent(Intent.ACTION_VIEW).also {
            it.data = Uri.parse(url)
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                // No app can open this link, so the tap does nothing.
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the sample in case it still plays as the dialog goes away, before dropping the
        // registration.
        playerController.stopSample(artist.bio.sample)

        playerController.unregister()
    }

    /**** IAudioPlayerControllerCallback ****/

    override fun onPlaying(url: String?, contentLength: String?) {}

    override fun onPaused(url: String?) {}

    override fun onStopped(url: String?) {

        // Clears the flag when playback ends on its own, so the next tap plays again and the
        // button shows play.
        isCurrentlyPlaying = false

        displayActionButtonDrawable()
    }

    override fun onResumed(url: String?) {}

    override fun onPosition(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {

        // Shows the time left; a null position passes null into the format string.
        binding.discoverArtistButtonText.text = resources.getString(R.string.discover_playing_sample, audioPlayerPosition?.minutesSecondsRemaining)
    }

    override fun onError(url: String?) {

        // An error is shown the same way as a stop.
        onStopped(url)
    }

    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {}
}
