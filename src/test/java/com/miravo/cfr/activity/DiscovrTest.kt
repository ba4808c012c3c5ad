package com.miravo.cfr.activity

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.activity.discoverartist.ArtistProfileViewModel
import com.miravo.cfr.activity.discoverartist.DiscoverArtistActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.activity.discovrtrack.RecentDiscovrTracksActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.audio.ExoPlayerManager
import com.miravo.cfr.utility.audio.MediaPlaybackService
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.SignInRequest
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** Discovr artists, the artist profile with the on-demand player, and liked/recent tracks, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DiscovrTest {
    private val app = RuntimeEnvironment.getApplication()
    private var stub: BackendStub? = null
    private lateinit var client: NetworkClient

    /** Starts the stand-in (on [data] if given) and signs the verified listener in. */
    private fun signIn(data: Path? = null) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        stub = if (data == null) BackendStub.start(0) else BackendStub(0, data)
        System.setProperty("cfr.backend.url", stub!!.baseUrl())
        client = NetworkClient.createAuthorizationClient("https://api.streaming.example/api/", app, null, null, "", false)
        AppPreferences.setLoginToken(client.signIn(SignInRequest("listener@example.com", "listen-123")).blockingFirst().data.token)
    }

    @After
    fun tearDown() {
        ExoPlayerManager.release()
        stub?.close()
    }

    private fun waitFor(what: String, condition: () -> Boolean) = StandIn.waitFor(what, condition = condition)

    private fun <T : Activity> open(type: Class<T>, extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().get()

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** A notification button's broadcast goes to the receiver it names alone, as on Android; Robolectric's
     *  PendingIntent.send() also hands it to the controller's receiver (same action) and so plays twice, a toggle. */
    private fun Notification.press(icon: Int) {
        val pending = actions.single { it.icon == icon }.actionIntent
        val intent = shadowOf(pending).savedIntent
        assertTrue(shadowOf(pending).isBroadcast)
        shadowOf(app).registeredReceivers.single { it.broadcastReceiver.javaClass.name == intent.component!!.className }
            .broadcastReceiver.onReceive(app, intent)
    }

    private fun reacted(likeStatus: Int) =
        client.getReactionList(1, 100, likeStatus).blockingFirst().data!!.audios.map { it.id }

    @Test
    fun artistDirectoryListsFollowsAndFilters() {
        signIn()
        val activity = open(DiscoverArtistActivity::class.java) { putExtra("type", DiscoverArtistActivity.DISCOVER_ALL) }
        waitFor("the artists") { activity.allArtists.size == 3 }
        val list = activity.list(R.id.tracks_recycler_view)
        // rows: a letter header, then the artist
        assertEquals(6, list.adapter!!.itemCount)
        val first = activity.allArtists.minBy { it.name }
        list.row(1).findViewById<View>(R.id.actionIcon).performClick()
        waitFor("the follow") { first.following == 1 }
        assertEquals(listOf(first.id), client.getDiscoverArtistsList(1, 1).blockingFirst().data!!.followedArtists!!.map { it.id })

        activity.findViewById<View>(R.id.filter_following_button).performClick()
        waitFor("the followed artists") { activity.followedArtists.map { it.id } == listOf(first.id) }
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    @Config(qualifiers = "h1000dp") // both artists' rows on screen
    fun twoFollowsTappedBeforeTheFirstAnswerBothEndFollowed() {
        signIn()
        val activity = open(DiscoverArtistActivity::class.java) { putExtra("type", DiscoverArtistActivity.DISCOVER_ALL) }
        waitFor("the artists") { activity.allArtists.size == 3 }
        val list = activity.list(R.id.tracks_recycler_view)
        val follows = listOf(1, 3).map { list.row(it).findViewById<View>(R.id.actionIcon) }
        follows.forEach { it.performClick() }
        val (first, second) = activity.allArtists.sortedBy { it.name }
        waitFor("both follows") { listOf(first, second).all { it.following == 1 && !it.loading } }
    }

    @Test
    fun artistProfileShowsTracksPlatformsAndSimilarArtists() {
        signIn()
        val activity = open(ArtistProfileActivity::class.java) { putExtra(ArtistProfileActivity.EXTRA_ARTIST_ID, "201") }
        waitFor("the tracks") { activity.list(R.id.rv_tracks).adapter!!.itemCount == 2 }
        assertEquals("The Juniper Lanes", activity.findViewById<TextView>(R.id.tv_artist_name).text.toString())
        assertEquals(1, activity.list(R.id.streaming_list).adapter!!.itemCount)
        assertEquals(1, activity.list(R.id.social_list).adapter!!.itemCount)
        val profile = ViewModelProvider(activity)[ArtistProfileViewModel::class.java].artistProfile.value!!.data!!
        assertTrue(profile.similarArtists!!.isNotEmpty())
    }

    @Test
    fun trackPlaysAndPausesThroughTheNotification() {
        signIn()
        val service = Robolectric.setupService(MediaPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java), service.onBind(null))
        val activity = open(ArtistProfileActivity::class.java) { putExtra(ArtistProfileActivity.EXTRA_ARTIST_ID, "201") }
        val tracks = activity.list(R.id.rv_tracks)
        waitFor("the tracks") { tracks.adapter!!.itemCount == 2 }
        tracks.row(0).findViewById<View>(R.id.iv_track_status).performClick()

        waitFor("playback") { ExoPlayerManager.isPlaying() }
        assertTrue(ExoPlayerManager.currentUrl!!.endsWith("media/track-101.mp3"))
        assertEquals(MediaPlaybackService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val playing = shadowOf(service).lastForegroundNotification
        assertEquals("Open Road", playing.extras.getString(Notification.EXTRA_TITLE))

        // the notification's pause button goes through MediaButtonReceiver to the player
        playing.press(R.drawable.ic_pause_artist)
        waitFor("the pause") { !ExoPlayerManager.isPlaying() }
        val paused = shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertTrue(paused.actions.any { it.icon == R.drawable.ic_play_artist })

        paused.press(R.drawable.ic_play_artist)
        waitFor("playback again") { ExoPlayerManager.isPlaying() }
    }

    @Test
    fun likeAndDislikePersistFromRecentTracks() {
        signIn()
        // two tracks heard: their play events make them recent
        val tracker = AnalyticsTracker(client) { TrackingContext(0) }
        for (id in listOf("101", "103")) tracker.trackAudioEvent(playLocation = "artist_profile", uuid = "d", trackId = id,
            artistId = "0", totalTrackDuration = "30", playType = "on_demand").blockingFirst()
        val activity = open(RecentDiscovrTracksActivity::class.java)
        val list = activity.list(R.id.tracks_recycler_view)
        waitFor("the recent tracks") { list.adapter!!.itemCount == 2 }
        // newest first: 103, then 101
        list.row(0).findViewById<View>(R.id.like_icon).performClick()
        waitFor("the like") { reacted(1) == listOf(103L) }
        list.row(1).findViewById<View>(R.id.dislike_icon).performClick()
        waitFor("the dislike") { reacted(2) == listOf(101L) }
    }

    /** 30 liked tracks: more than one page of 25. */
    private fun signInWithThirtyLikedTracks() {
        val data = Files.createTempDirectory("stub-data")
        Files.list(Paths.get("stubs/data")).forEach { if (it.fileName.toString() != "tracks.json") Files.createSymbolicLink(data.resolve(it.fileName), it.toAbsolutePath()) }
        Files.writeString(data.resolve("tracks.json"), (1..30).joinToString(",", "[", "]") {
            """{"id": ${1000 + it}, "title": "Track $it", "artist_id": 201, "album": "A", "is_featured": false, "explicit": false, "media": "track-101.mp3"}"""
        })
        signIn(data)
        for (id in 1001..1030) client.doLikeDislike(id.toString(), hashMapOf("likeStatus" to 1)).blockingFirst()
    }

    @Test
    fun likedAndRecentTracksPageOn() {
        signInWithThirtyLikedTracks()

        for (type in listOf(LikedDiscovrTracksActivity::class.java, RecentDiscovrTracksActivity::class.java)) {
            val list = open(type).list(R.id.tracks_recycler_view)
            waitFor("page 1 of ${type.simpleName}") { list.adapter!!.itemCount == 25 }
            list.scrollBy(0, 100000)
            waitFor("page 2 of ${type.simpleName}") { list.adapter!!.itemCount == 30 }
        }
    }

    @Test
    fun recentTracksOpenOnARowOfTheSecondPage() {
        signInWithThirtyLikedTracks()

        // row 27 is on page 2: page 1 alone must not play it
        val list = open(RecentDiscovrTracksActivity::class.java) { putExtra(RecentDiscovrTracksActivity.PLAYING_INDEX, 27) }.list(R.id.tracks_recycler_view)
        waitFor("page 1") { list.adapter!!.itemCount == 25 }
        repeat(10) { StandIn.idle() }
        list.scrollBy(0, 100000)
        waitFor("page 2") { list.adapter!!.itemCount == 30 }
    }
}
