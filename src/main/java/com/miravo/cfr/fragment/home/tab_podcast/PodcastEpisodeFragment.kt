/*
 * Shows one podcast episode from the show and episode passed in the arguments and lets the user
 * play or bookmark it. onCreateView reads both arguments and converts the episode to an
 * EpisodeModel; onViewCreated then binds the views and subscribes to the stored copy of the
 * episode by guid. podcastEpisodeModel is shared state: the converted copy is replaced on each
 * database emission, and the bookmark tap flips its flag before updateModel saves the podcast and
 * then the episode. Playback is handed to the host MainActivity.
 */
package com.miravo.cfr.fragment.home.tab_podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentPodcastEpisodeBinding
import com.miravo.cfr.fragment.PlayerFullPageDialogFragment
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PodcastEpisodeFragment : Fragment() {

    companion object {
        /**
         * Callers must put a PodcastModel under podcastKey and an EpisodeResponse.Episode under
         * episodeKey, or the screen shows a toast and pops.
         */
        const val podcastKey = "podcast_key"
        const val episodeKey = "EPISODE"
    }

    lateinit var podcastShow: PodcastModel
    lateinit var podcastEpisode: EpisodeResponse.Episode
    /**
     * Starts as a conversion of the response and is replaced by each row the episode query emits,
     * so its bookmark flag and dbKey come from storage once a row arrives.
     */
    lateinit var podcastEpisodeModel: EpisodeModel

    /**
     * Setting a new disposable disposes the one it holds, so a second bookmark tap before a save
     * finishes cancels the earlier chain. It is disposed only in onDestroy, so a save can outlive
     * the view.
     */
    val databaseConnection: SerialDisposable by lazy { SerialDisposable() }

    /**
     * Tied to the view lifecycle because its callback writes to binding.
     */
    private var episodeQuery: Disposable? = null

    lateinit var binding: FragmentPodcastEpisodeBinding
    lateinit var viewModel: PodcastEpisodeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPodcastEpisodeBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(PodcastEpisodeViewModel::class.java)

        val parcel = arguments?.getParcelable<PodcastModel>(podcastKey)
        val episodeParcel = arguments?.getParcelable<EpisodeResponse.Episode>(episodeKey)

        // The three lateinit fields are assigned only in this branch, which is why onViewCreated
        // checks isInitialized before touching them.
        if (episodeParcel != null && parcel != null) {
            podcastEpisode = episodeParcel
            podcastShow = parcel
            podcastEpisodeModel = ModelConverter().convertPodcastEpisodeResponseToModel(
                podcastShow.podcastId, podcastEpisode
            )
        } else {
            Toast.makeText(
                requireActivity(),
                "Something has gone wrong",
                Toast.LENGTH_SHORT
            ).show()
            findNavController().popBackStack()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments were missing; the fragment is already being popped
        if (!::podcastEpisode.isInitialized || !::podcastShow.isInitialized) return

        binding.apply {
            backChevron.setOnClickListener { findNavController().popBackStack() }

            podcastEpisodeMore.visibility = View.GONE

            // Converts from the response again instead of reusing podcastEpisodeModel.
            podcastEpisodeMore.setOnClickListener {
                PlayerFullPageDialogFragment.newInstance(
                    ModelConverter().convertPodcastEpisodeResponseToModel(
                        podcastShow.podcastId,
                        podcastEpisode
                    ),
                    podcastShow
                ).also {
                    it.show(requireActivity().supportFragmentManager, it.tag)
                }
            }

            // The episode image wins whenever its imageUrl object exists, even if its url is null,
            // giving ""; otherwise the show's image is used. The placeholder and error drawables
            // are the same, so an empty or failed load shows image_unavailable.
            val imgSrc =
                if (podcastEpisode.imageUrl != null)
                    podcastEpisode.imageUrl?.url ?: ""
                else
                    podcastShow.imageUrl ?: ""

            Glide.with(binding.root)
                .load(imgSrc)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(podcastEpisodeImageview)

            // Nothing happens without a content URL. The cast assumes the host activity is
            // MainActivity and throws otherwise.
            podcastEpisodePlayButton.setOnClickListener {
                if (podcastEpisode.contentUrl?.url != null) {
                    // If this URL is already playing, the player is maximized instead of
                    // restarting playback.
                    if (
                        (requireActivity() as MainActivity)
                            .isPlayingEpisode(podcastEpisode.contentUrl?.url)) {
                        (requireActivity() as MainActivity).maximizePlayer(true)
                    } else {
                        val episodeModel = ModelConverter().convertPodcastEpisodeResponseToModel(
                            podcastShow.podcastId,
                            podcastEpisode
                        )

                        (requireActivity() as MainActivity)
                            .play(podcastShow, episodeModel.guid)
                    }
                }
            }

            //Displays basic episode info
            podcastEpisodeTitle.text =
                UtilityHelper.stringFormatter(podcastEpisode.title)
            podcastEpisodeAuthor.text = podcastShow.author
            podcastEpisodeDate.text =
                UtilityHelper.dateFormatter(podcastEpisode.pubDate)
            podcastEpisodeTime.text =
                UtilityHelper.timeFormatter(podcastEpisode.duration)

            //Updates description text based on formatting type
            podcastEpisode.description?.let { desc ->
                val description = if (UtilityHelper.hasEscapedHtmlTags(desc))
                    // Escaped markup is decoded first, so "&lt;p&gt;Hi&lt;/p&gt;" becomes the text
                    // "<p>Hi</p>", which the tag check below then routes to the WebView.
                    HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                else
                    podcastEpisode.description!!

                if (UtilityHelper.hasHtmlTags(description)) {
                    podcastEpisodeWebviewDescription.visibility =
                        View.VISIBLE
                    podcastEpisodeWebviewDescription.settings.javaScriptEnabled =
                        false
                    // 0 is a fully transparent colour, so the screen background shows through.
                    podcastEpisodeWebviewDescription.setBackgroundColor(0)

                    // Half of player_minimized_height in pixels, truncated; for example 128 px
                    // gives 64.
                    val width = resources.getDimension(R.dimen.player_minimized_height)
                        .toInt() / 2
                    val html =
                        UtilityHelper.htmlStyleFormatter(
                            description,
                            width
                        )
                    // With a null base URL, relative links in the description have nothing to
                    // resolve against.
                    podcastEpisodeWebviewDescription.loadDataWithBaseURL(
                        null,
                        html,
                        "text/html",
                        "utf-8",
                        null
                    )
                } else {
                    // Plain text goes to the TextView and the WebView stays hidden.
                    podcastEpisodeWebviewDescription.visibility = View.GONE
                    podcastEpisodeDescription.text =
                        UtilityHelper.stringFormatter(description)
                }
            } ?: run {
                podcastEpisodeWebviewDescription.visibility = View.GONE
                podcastEpisodeDescription.text =
                    "No description available"
            }

            podcastEpisodeBookmarkImg.setOnClickListener {
                // The icon is not redrawn here; setBookmark runs only when the episode query
                // emits.
                podcastEpisodeModel.bookmarked = !podcastEpisodeModel.bookmarked
                updateModel()
            }
        }

        // Disposes any earlier query before replacing it, so a recreated view never has two
        // subscriptions.
        episodeQuery?.dispose()
        episodeQuery = viewModel.getEpisodeByGuid(
            AppDatabase.getDatabase(requireActivity().applicationContext),
            podcastEpisode.guid
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Replaces the converted model with the stored row, then redraws the bookmark
                    // icon from it.
                    podcastEpisodeModel = it
                    setBookmark()
                },
                {
                    // Errors are only logged; the model and icon keep their current state.
                    Timber.d("JL_ An error has occurred")
                }
            )
    }

    /**
     * Saves the podcast first, stores its returned key on podcastShow.dbKey, and only then saves
     * the episode. If addPodcast completes without a value, neither callback runs and the episode
     * is not saved.
     */
    private fun updateModel() {
        databaseConnection.set(
            viewModel.addPodcast(
                AppDatabase.getDatabase(
                    requireActivity().applicationContext
                ),
                podcastShow
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        podcastShow.dbKey = it

                        // Setting this disposes the outer subscription, which has already
                        // delivered its value.
                        databaseConnection.set(
                            viewModel.addEpisode(
                                AppDatabase.getDatabase(
                                    requireActivity().applicationContext
                                ),
                                podcastEpisodeModel
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { dbKey ->
                                        podcastEpisodeModel.dbKey = dbKey
                                    },
                                    { err -> Timber.d("Error: ${err.localizedMessage}") }
                                )
                        )
                    },
                    { Timber.d("Error: ${it.localizedMessage}") }
                )
        )
    }

    /**
     * Chooses the filled or outline icon from the current model's bookmarked flag.
     */
    private fun setBookmark() {
        if (podcastEpisodeModel.bookmarked)
            binding.podcastEpisodeBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.favorite_enabled
                )
            )
        else
            binding.podcastEpisodeBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.favorite
                )
            )
    }

    /**
     * Disposed before the binding goes away so the callback can't touch a destroyed view.
     */
    override fun onDestroyView() {
        episodeQuery?.dispose()
        episodeQuery = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending podcast or episode save still held by the SerialDisposable.
        databaseConnection.dispose()
    }
}
