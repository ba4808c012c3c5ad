/*
 * Records listening sessions and the tracks played in them into a local database, and answers
 * questions about that history: whether an audio id played within the last 180 minutes, what share
 * of listening time went to "discovr_track" entries, and how much of it fell inside a recent
 * window. All database work goes through one single-thread executor, so queued writes run in call
 * order. Read methods submit a Callable and block the caller for two or five seconds at most,
 * returning a neutral value on timeout or error. currentSessionId links the parts:
 * trackTrackPlayed opens a session when none exists, and the update methods only touch tracks of
 * the open session. Two bounded in-memory logs hold stream classifications and track selection
 * events, and a sample generator refills the database from asset JSON shifted toward the present.
 */
package com.miravo.clip.audio

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.miravo.clip.audio.database.CoverContentDatabase
import com.miravo.clip.audio.database.SessionEntity
import com.miravo.clip.audio.database.SessionWithTracks
import com.miravo.clip.audio.database.TrackPlaybackEntity
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the open session id, the executor and the in-memory logs are shared by every
 * caller in the process.
 */
object CoverContentSessionManager {
    /**
     * One worker thread runs database tasks one at a time in submission order, so a session insert
     * queued by startNewSession runs before a track insert queued right after it. Blocking reads
     * submitted here also wait behind any queued writes, and that waiting counts against their
     * timeouts.
     */
    private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Null means no session is open. startNewSession and insertSessionFromJson set it and
     * endCurrentSession clears it. It is read on caller threads and on the worker thread without a
     * lock.
     */
    private var currentSessionId: String? = null
    /**
     * Expressed in minutes: 3 * 60 = 180.
     */
    const val THREE_HOURS = 3 * 60 // 3 hours in minutes
    const val TEN_MINUTES = 10 // 10 minutes
    /**
     * Reported only as threshold_minutes in REPETITION log entries. The recency checks below use
     * their own literal of 180 minutes in milliseconds, so changing this constant changes the log
     * but not the check.
     */
    const val MINUTES_BEFORE_REPEAT = THREE_HOURS // Minimum minutes before content may repeat

    // Track selection log for debugging and analytics
    private val trackSelectionLogs = Collections.synchronizedList(mutableListOf<TrackSelectionLog>())
    // Discovr tracks played in-session, keyed by audio id, with the time they were marked
    private val pendingDiscovrTracks = Collections.synchronizedMap(HashMap<String, Long>())

    /**
     * Opened on first access, usually on the worker thread. The context comes from
     * Preferences.GetContext(), not from the Context parameters some methods take.
     */
    private val database: CoverContentDatabase by lazy {
        CoverContentDatabase.getDatabase(Preferences.GetContext())
    }

    /**
     * Returns null from endCurrentSession until the next startNewSession, trackTrackPlayed or
     * sample load with a current session.
     */
    fun getCurrentSessionId(): String? = currentSessionId

    /**
     * Replaces any open session id without ending it, so the earlier session keeps a null endTime
     * unless endCurrentSession ran first. The new id is set synchronously, which lets
     * trackTrackPlayed use it right away while the row insert is still queued.
     */
    fun startNewSession() {
        currentSessionId = generateSessionId()
        val startTime = System.currentTimeMillis()
        val startTimeFormatted = formatTimeAMPM(startTime)

        // A null endTime and an empty endTimeFormatted mark the session as open until
        // endCurrentSession fills both.
        val session = SessionEntity(
            sessionId = currentSessionId!!,
            startTime = startTime,
            endTime = null,
            startTimeFormatted = startTimeFormatted,
            endTimeFormatted = ""
        )

        // Queued ahead of any track insert made afterwards from the same thread, so the parent row
        // is written before its tracks.
        backgroundExecutor.execute {
            try {
                database.coverContentDao().insertSession(session)
                General.Log.d("CoverContentSessionManager: Started new session ${currentSessionId}")
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error starting session: ${e.message}")
            }
        }
    }

    /**
     * Does nothing when no session is open. The end time is taken on the calling thread, so it
     * records when the call was made, not when the worker reaches the task.
     */
    fun endCurrentSession() {
        currentSessionId?.let { sessionId ->
            val endTime = System.currentTimeMillis()
            val endTimeFormatted = formatTimeAMPM(endTime)

            backgroundExecutor.execute {
                try {
                    // Reads the stored row and copies it so the start fields are kept. If no row
                    // is found, nothing is written.
                    val session = database.coverContentDao().getSession(sessionId)
                    session?.let {
                        val updatedSession = it.copy(
                            endTime = endTime,
                            endTimeFormatted = endTimeFormatted
                        )
                        database.coverContentDao().updateSession(updatedSession)
                        General.Log.d("CoverContentSessionManager: Terminated session $sessionId")
                    }
                } catch (e: Exception) {
                    General.Log.e("CoverContentSessionManager: Error ending session: ${e.message}")
                }
            }

            // Cleared immediately rather than after the update. Update methods called next
            // therefore return early, and a following trackTrackPlayed opens a new session even
            // while this update is still queued.
            currentSessionId = null
        }
    }

    // Mark a discovr track as pending/played in-session (before DB write)
    fun markDiscovrTrackAsPending(audioId: String) {
        val currentTime = System.currentTimeMillis()
        // Marking the same id again overwrites its time and restarts its 180-minute window.
        pendingDiscovrTracks[audioId] = currentTime

        // Clean up old entries (older than 3 hours) to prevent memory leaks
        val threeHoursAgo = currentTime - (180 * 60 * 1000) // 3 hours in milliseconds
        // Pruning runs on every mark, so the map holds only entries from the last 10,800,000 ms
        // (180 * 60 * 1000). At now = 20,000,000 an entry marked at 9,000,000 is 11,000,000 ms old
        // and is removed.
        pendingDiscovrTracks.entries.removeIf { it.value < threeHoursAgo }
    }

    // Check if a track was played recently (including pending in-session tracks)
    fun wasDiscovrTrackPlayedRecently(audioId: String): Boolean {
        // First check in-memory pending tracks
        if (pendingDiscovrTracks.containsKey(audioId)) {
            // The 0L fallback covers an entry that another thread removes between containsKey and
            // get. It then looks very old and is removed below.
            val timestamp = pendingDiscovrTracks[audioId] ?: 0L
            val currentTime = System.currentTimeMillis()
            // For a track marked 30 minutes ago: 1,800,000 < 10,800,000, so it counts as recent.
            val timeSinceLastPlay = currentTime - timestamp

            // 3 hours = 3 * 60 * 60 * 1000 milliseconds
            val threeHoursInMillis = 180L * 60L * 1000L

            // A recent in-memory hit returns true without a database query. An expired entry is
            // removed and the check falls through to the database.
            if (timeSinceLastPlay < threeHoursInMillis) {
                logRepetitionCheck(audioId, true, timestamp, timeSinceLastPlay)
                return true
            } else {
                // Remove old entry
                pendingDiscovrTracks.remove(audioId)
            }
        }

        // Check database for recently played tracks
        return try {
            // Blocks the caller for up to 2 seconds while the worker runs the query. On timeout,
            // interruption or a DAO error, the catch logs the problem and answers false, which
            // lets the track play.
            backgroundExecutor.submit(java.util.concurrent.Callable<Boolean> {
                // A null result is treated as never played and logged as ALLOWED.
                val lastPlayedTime = database.coverContentDao().getLastPlayedTimestampForAudio(audioId)

                if (lastPlayedTime == null) {
                    logRepetitionCheck(audioId, false, null, null)
                    return@Callable false
                }

                val currentTime = System.currentTimeMillis()
                val timeSinceLastPlay = currentTime - lastPlayedTime

                // 3 hours = 3 * 60 * 60 * 1000 milliseconds
                val threeHoursInMillis = 180L * 60L * 1000L
                // The comparison is strict, so a play exactly 10,800,000 ms old no longer counts
                // as recent.
                val wasPlayedRecently = timeSinceLastPlay < threeHoursInMillis

                // Runs on the worker thread, so the REPETITION entry is added even if the caller
                // has already timed out.
                logRepetitionCheck(audioId, wasPlayedRecently, lastPlayedTime, timeSinceLastPlay)
                return@Callable wasPlayedRecently
            }).get(2, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.d("CoverContentSessionManager: Error checking track recency: ${e.message}")
            logRepetitionCheck(audioId, false, null, null)
            return false // If we can't check, allow playing
        }
    }

    /**
     * Empties every database table. currentSessionId, pendingDiscovrTracks and both in-memory logs
     * keep their contents.
     */
    fun clearAllSessionData() {
        backgroundExecutor.execute {
            try {
                database.clearAllTables()
                General.Log.d("CoverContentSessionManager: All session data cleared")
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error clearing session data: ${e.message}")
            }
        }
    }

    /**
     * Deletes session rows whose startTime is before now minus the given number of weeks. The
     * cutoff looks only at startTime, so the open session is removed too if it started before the
     * cutoff.
     */
    fun clearOldSessions(weeks: Int) {
        backgroundExecutor.execute {
            try {
                // For weeks = 2: 2 * 7 * 24 * 60 * 60 = 1,209,600, times 1000L gives 1,209,600,000
                // ms. With weeks = 0 the cutoff is now, so every session that has already started
                // is deleted.
                val retentionMillis = weeks * 7 * 24 * 60 * 60 * 1000L
                val cutoffTime = System.currentTimeMillis() - retentionMillis

                // Loads every session with its tracks and filters in memory by start time.
                val oldSessions = database.coverContentDao().getAllSessionsWithTracks()
                    .filter { it.session.startTime < cutoffTime }

                // Delete old sessions
                for (sessionWithTracks in oldSessions) {
                    // A raw statement through the open helper, compiled and closed once per
                    // session.
                    val deleteSessionQuery = database.openHelper.writableDatabase.compileStatement(
                        "DELETE FROM sessions WHERE sessionId = ?"
                    )
                    deleteSessionQuery.bindString(1, sessionWithTracks.session.sessionId)
                    deleteSessionQuery.execute()
                    deleteSessionQuery.close()
                }

                // Logs only when at least one session was deleted.
                if (oldSessions.isNotEmpty()) {
                    General.Log.d("CoverContentSessionManager: Cleared ${oldSessions.size} old session(s) (older than $weeks weeks)")
                }
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error clearing old sessions: ${e.message}")
            }
        }
    }

    /**
     * Blocks the caller for up to 5 seconds. On timeout or error it returns "{}" instead of
     * throwing.
     */
    fun getSessionData(context: Context): String {
        return try {
            val future = backgroundExecutor.submit(java.util.concurrent.Callable<String> {
                val sessions = database.coverContentDao().getAllSessionsWithTracks()
                // The result is one object keyed by sessionId. Each value holds the session times
                // and a tracks array with every stored track field.
                val json = JSONObject()

                for (sessionWithTracks in sessions) {
                    val session = sessionWithTracks.session
                    val sessionJson = JSONObject()
                    sessionJson.put("start_time", session.startTime)
                    // While the session is open, end_time is left out entirely rather than written
                    // as null.
                    session.endTime?.let { sessionJson.put("end_time", it) }
                    sessionJson.put("start_time_formatted", session.startTimeFormatted)
                    sessionJson.put("end_time_formatted", session.endTimeFormatted)

                    val tracksArray = JSONArray()
                    for (track in sessionWithTracks.tracks) {
                        val trackJson = JSONObject()
                        trackJson.put("id", track.id)
                        trackJson.put("audio_id", track.audioId)
                        trackJson.put("timestamp", track.timestamp)
                        trackJson.put("type", track.type)
                        trackJson.put("duration", track.duration)
                        trackJson.put("listening_time", track.listeningTime)
                        trackJson.put("started_at", track.startedAt)
                        trackJson.put("ended_at", track.endedAt)
                        trackJson.put("title", track.title)
                        trackJson.put("start_time_formatted", track.startTimeFormatted)
                        trackJson.put("end_time_formatted", track.endTimeFormatted)
                        trackJson.put("trace", track.trace)
                        tracksArray.put(trackJson)
                    }

                    sessionJson.put("tracks", tracksArray)
                    json.put(session.sessionId, sessionJson)
                }

                // Pretty-printed with an indent of 4 spaces.
                json.toString(4)
            })
            // Waits up to 5 seconds, longer than the 2-second waits of the other blocking reads.
            future.get(5, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.e("CoverContentSessionManager: Error getting session data: ${e.message}")
            "{}"
        }
    }

    /**
     * Builds the same JSON as getSessionData without blocking. The DAO's Rx query is subscribed on
     * the io scheduler, and any error becomes "{}" instead of reaching the subscriber. It does not
     * go through backgroundExecutor, so it is not ordered behind queued writes.
     */
    fun getSessionDataAsync(context: Context): Single<String> {
        // Touches the lazy database on the caller's thread, which opens it there if it is not open
        // yet.
        return database.coverContentDao().getAllSessionsWithTracksRx()
            .subscribeOn(Schedulers.io())
            .map { sessions ->
                val json = JSONObject()

                for (sessionWithTracks in sessions) {
                    val session = sessionWithTracks.session
                    val sessionJson = JSONObject()
                    sessionJson.put("start_time", session.startTime)
                    session.endTime?.let { sessionJson.put("end_time", it) }
                    sessionJson.put("start_time_formatted", session.startTimeFormatted)
                    sessionJson.put("end_time_formatted", session.endTimeFormatted)

                    val tracksArray = JSONArray()
                    for (track in sessionWithTracks.tracks) {
                        val trackJson = JSONObject()
                        trackJson.put("id", track.id)
                        trackJson.put("audio_id", track.audioId)
                        trackJson.put("timestamp", track.timestamp)
                        trackJson.put("type", track.type)
                        trackJson.put("duration", track.duration)
                        trackJson.put("listening_time", track.listeningTime)
                        trackJson.put("started_at", track.startedAt)
                        trackJson.put("ended_at", track.endedAt)
                        trackJson.put("title", track.title)
                        trackJson.put("start_time_formatted", track.startTimeFormatted)
                        trackJson.put("end_time_formatted", track.endTimeFormatted)
                        trackJson.put("trace", track.trace)
                        tracksArray.put(trackJson)
                    }

                    sessionJson.put("tracks", tracksArray)
                    json.put(session.sessionId, sessionJson)
                }

                json.toString(4)
            }
            .onErrorReturn { e ->
                General.Log.e("CoverContentSessionManager: Error getting session data: ${e.message}")
                "{}"
            }
    }

    /**
     * Writes every session and its tracks to the debug log on the worker thread and returns
     * immediately.
     */
    fun printSessionData() {
        backgroundExecutor.execute {
            try {
                val sessions = database.coverContentDao().getAllSessionsWithTracks()

                General.Log.d("CoverContentSessionManager: === SESSION DATA START ===")

                for (sessionWithTracks in sessions) {
                    val session = sessionWithTracks.session
                    General.Log.d("Session: ${session.sessionId}, Start: ${session.startTimeFormatted}, End: ${session.endTimeFormatted}")

                    for (track in sessionWithTracks.tracks) {
                        General.Log.d("  - Track: ${track.type}, AudioID: ${track.audioId}, Title: ${track.title}, Duration: ${track.duration}s, Listening: ${track.listeningTime}s, Start: ${track.startTimeFormatted}, Trace: ${track.trace}")
                    }
                }

                General.Log.d("CoverContentSessionManager: === SESSION DATA END ===")
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error printing session data: ${e.message}")
            }
        }
    }

    /**
     * Maps the flag to the type strings "discovr_track" or "cover_content". The ratio and window
     * methods match exactly these strings.
     */
    fun trackTrackPlayed(
        audioId: String,
        isDiscovrTrack: Boolean,
        duration: Long = 0L,
        listeningTime: Long = 0L,
        title: String = "",
        trace: String = ""
    ) {
        trackTrackPlayed(audioId, if (isDiscovrTrack) "discovr_track" else "cover_content", duration, listeningTime, title, trace)
    }

    /**
     * Records the start of a play. The end time, and usually the final listening time, are filled
     * in later by updateTrackEndedAt and updateListeningTimeFromPosition.
     */
    fun trackTrackPlayed(
        audioId: String,
        type: String, // "discovr_track", "cover_content", "radio"
        duration: Long,
        listeningTime: Long = 0L,
        title: String = "",
        trace: String = ""
    ) {
        // If no session is open, one is started first, so a track always gets a session id. The
        // session insert is queued before this track's insert.
        val sessionId = currentSessionId
        if (sessionId == null) {
            startNewSession()
        }

        // Read again because startNewSession may have just set it.
        val sessionIdFinal = currentSessionId
        if (sessionIdFinal != null) {
            val timestamp = System.currentTimeMillis()
            // The id has the form T_H_xxxxxxxx: T is the millisecond time, H is audioId.hashCode()
            // and the suffix is the first 8 characters of a random UUID. The suffix keeps two
            // plays of the same id in the same millisecond distinct.
            val id = "${timestamp}_${audioId.hashCode()}_${UUID.randomUUID().toString().take(8)}"
            val startedAt = System.currentTimeMillis()
            val startTimeFormatted = formatTimeAMPM(startedAt)

            // endedAt 0 and an empty endTimeFormatted leave the track active, which is how the
            // update methods find it through getActiveTrack.
            val track = TrackPlaybackEntity(
                id = id,
                sessionId = sessionIdFinal,
                audioId = audioId,
                timestamp = timestamp,
                type = type,
                duration = duration,
                listeningTime = listeningTime, // May be updated when track ends
                startedAt = startedAt,
                endedAt = 0L, // Will be updated when track ends
                title = title,
                startTimeFormatted = startTimeFormatted,
                endTimeFormatted = "", // Will be updated when track ends
                trace = trace
            )

            backgroundExecutor.execute {
                try {
                    database.coverContentDao().insertTrack(track)
                    General.Log.d("CoverContentSessionManager: Tracked $type with audio_id $audioId (id=$id) in session $sessionIdFinal, duration=${duration}s, started_at=$startedAt, title=$title, start_time_formatted=$startTimeFormatted")
                } catch (e: Exception) {
                    General.Log.e("CoverContentSessionManager: Error tracking track: ${e.message}")
                }
            }
        }
    }

    /**
     * Builds a new formatter on each call. The pattern dd/MM/yyyy hh:mm a gives a 12-hour clock
     * with an AM/PM marker, in the default locale and time zone.
     */
    private fun formatTimeAMPM(timestamp: Long): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    /**
     * Stores a "radio" entry whose duration and listeningTime both equal listeningDuration. It
     * counts fully in the ratio totals as non-discovr time, and because its listeningTime is
     * already above zero, updateTrackEndedAt keeps that value.
     */
    fun trackRadioListening(audioId: String, listeningDuration: Long) {
        // Track radio listening time (one-time, no duration for actual audio)
        trackTrackPlayed(audioId, "radio", listeningDuration, listeningDuration)
    }

    /**
     * Closes the active play of audioId in the open session. It does nothing when no session is
     * open or no active track matches; type narrows the match when given.
     */
    fun updateTrackEndedAt(audioId: String, type: String? = null) {
        // Captured on the caller thread, so the task works on the session that was open when the
        // call was made.
        val sessionId = currentSessionId ?: return

        backgroundExecutor.execute {
            try {
                // Find the most recent track with matching audioId (and type if provided) that hasn't ended yet
                val track = database.coverContentDao().getActiveTrack(sessionId, audioId, type)

                // startedAt > 0 skips rows that have no start time.
                if (track != null && track.startedAt > 0) {
                    val endedAt = System.currentTimeMillis()
                    val endTimeFormatted = formatTimeAMPM(endedAt)
                    // Use actual playback position (seconds) for listening time when available
                    val listeningTime = if (track.listeningTime > 0L) {
                        track.listeningTime
                    } else {
                        // Fallback: estimate from wall-clock time if we don't have playback position
                        TimeUnit.MILLISECONDS.toSeconds(endedAt - track.startedAt)
                    }

                    val updatedTrack = track.copy(
                        endedAt = endedAt,
                        endTimeFormatted = endTimeFormatted,
                        listeningTime = listeningTime
                    )

                    database.coverContentDao().updateTrack(updatedTrack)
                    General.Log.d("CoverContentSessionManager: Updated ended_at for ${track.type} with audio_id $audioId (id=${track.id}) in session $sessionId, listening_time=${listeningTime}s (from playback position)")
                }
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error updating track endedAt: ${e.message}")
            }
        }
    }

    /**
     * Overwrites duration on the active matching track without checks, so zero or negative values
     * are stored as given.
     */
    fun updateTrackDuration(audioId: String, duration: Long, type: String? = null) {
        val sessionId = currentSessionId ?: return

        backgroundExecutor.execute {
            try {
                // Find the most recent track with matching audioId (and type if provided) that hasn't ended yet
                val track = database.coverContentDao().getActiveTrack(sessionId, audioId, type)

                if (track != null) {
                    val updatedTrack = track.copy(duration = duration)
                    database.coverContentDao().updateTrack(updatedTrack)
                    General.Log.d("CoverContentSessionManager: Updated duration=${duration}s for ${track.type} with audio_id $audioId (id=${track.id}) in session $sessionId")
                }
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error updating track duration: ${e.message}")
            }
        }
    }

    /**
     * Only ever raises listeningTime. With 40 stored, position 35 leaves 40 and position 55 stores
     * 55. Zero or negative positions are ignored, so seeking backwards never lowers the recorded
     * time.
     */
    fun updateListeningTimeFromPosition(audioId: String, positionSeconds: Long, type: String? = null) {
        val sessionId = currentSessionId ?: return

        backgroundExecutor.execute {
            try {
                // Find the most recent track with matching audioId (and type if provided) that hasn't ended yet
                val track = database.coverContentDao().getActiveTrack(sessionId, audioId, type)

                if (track != null && positionSeconds > 0L && positionSeconds > track.listeningTime) {
                    // Update listening time to the current playback position
                    val updatedTrack = track.copy(listeningTime = positionSeconds)
                    database.coverContentDao().updateTrack(updatedTrack)
                }
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error updating listening time: ${e.message}")
            }
        }
    }

    /**
     * A random UUID, so session ids do not depend on time or order.
     */
    private fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }

    // Callback invoked on the main thread when a stream classification is added
    var onClassificationAdded: ((StreamClassificationLog) -> Unit)? = null
    
    // Stream classification log - stores classifications (newest first)
    private val streamClassificationLogs = Collections.synchronizedList(mutableListOf<StreamClassificationLog>())
    /**
     * Upper bound on the classification log. Once it is full, each add drops the oldest entry.
     */
    private const val MAX_CLASSIFICATION_ENTRIES = 300
    
    /**
     * One classification with its local time of day. No date is kept.
     */
    data class StreamClassificationLog(
        val timestampFormatted: String,
        val classification: String
    )
    
    /**
     * Inserts at index 0, so the list is newest first. With 300 entries present, the next add
     * removes the last (oldest) entry and the size stays at 300.
     */
    fun addStreamClassificationLog(classification: String) {
        /**
         * Time of day only, h:mm:ss a, in the default locale.
         */
        val dateFormat = SimpleDateFormat("h:mm:ss a", java.util.Locale.getDefault())
        val entry = StreamClassificationLog(
            timestampFormatted = dateFormat.format(Date()),
            classification = classification
        )
        /**
         * The explicit lock makes add and trim one step. A synchronizedList only locks each call
         * on its own.
         */
        synchronized(streamClassificationLogs) {
            streamClassificationLogs.add(0, entry) // Add to front (newest first)
            if (streamClassificationLogs.size > MAX_CLASSIFICATION_ENTRIES) {
                streamClassificationLogs.removeAt(streamClassificationLogs.size - 1)
            }
        }
        // Notify on main thread for UI updates
        Handler(Looper.getMainLooper()).post {
            // The listener is read when the posted task runs on the main thread, so a listener set
            // just after the add still receives it. A null listener skips the notification.
            onClassificationAdded?.invoke(entry)
        }
    }
    
    fun getStreamClassificationLogs(): List<StreamClassificationLog> {
        // Returns a copy taken under the lock, so callers can iterate without holding it.
        synchronized(streamClassificationLogs) {
            return streamClassificationLogs.toList()
        }
    }

    /**
     * Returns the discovr share of listening time in the open session as a percentage from 0 to
     * 100. It gives 0.0 with no open session, a missing row, zero total listening, or a timeout or
     * error.
     */
    fun getDiscovrContentRatio(): Double {
        if (currentSessionId == null) {
            return 0.0
        }

        return try {
            val future = backgroundExecutor.submit<Double> {
                val sessionWithTracks =
                    database.coverContentDao().getSessionWithTracks(currentSessionId!!)
                        ?: return@submit 0.0

                var totalListeningTime = 0L
                var discovrListeningTime = 0L

                for (track in sessionWithTracks.tracks) {
                    totalListeningTime += track.listeningTime
                    if (track.type == "discovr_track") {
                        discovrListeningTime += track.listeningTime
                    }
                }

                if (totalListeningTime > 0) {
                    // With discovr 300 s and total 1200 s: 300 / 1200 * 100 = 25.0.
                    discovrListeningTime.toDouble() / totalListeningTime.toDouble() * 100.0
                } else {
                    0.0
                }
            }
            return future.get(2, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.e("CoverContentSessionManager: Error calculating ratio: ${e.message}")
            return 0.0
        }
    }
    
    /**
     * Time period options for ratio calculation
     */
    enum class RatioTimePeriod {
        CURRENT_SESSION,  // Ongoing session - what the user is in the middle of
        /**
         * Sessions whose startTime is at or after local midnight of the current day.
         */
        TODAY,            // Sessions started today
        /**
         * Counts from local midnight seven days back, so it spans those seven full days plus today
         * so far.
         */
        WEEKLY            // Last 7 days - recent listening history
    }

    /**
     * Totals are sums of listeningTime, which the rest of this object treats as seconds.
     * percentage runs from 0 to 100.
     */
    data class RatioStats(
        val totalListening: Long,
        val discovrListening: Long,
        val percentage: Double
    )

    /**
     * Runs on the worker thread and blocks for up to 2 seconds; any failure returns RatioStats(0,
     * 0, 0.0). Sessions are filtered by start time only, so a session started before the cutoff is
     * left out entirely, even its tracks played inside the window.
     */
    fun calculateDiscovrContentRatio(timePeriod: RatioTimePeriod = RatioTimePeriod.WEEKLY): RatioStats {
        try {
            // Get all sessions and tracks
            val future = backgroundExecutor.submit<RatioStats> {
                val allSessions = database.coverContentDao().getAllSessionsWithTracks()
                val currentTime = System.currentTimeMillis()

                // Filter sessions based on time period
                val filteredSessions = when (timePeriod) {
                    // Reads currentSessionId when the task runs, not when the call was made.
                    RatioTimePeriod.CURRENT_SESSION -> {
                        // Only current session
                        val sessionId = currentSessionId
                        if (sessionId != null) {
                            allSessions.filter { it.session.sessionId == sessionId }
                        } else {
                            emptyList()
                        }
                    }
                    RatioTimePeriod.TODAY -> {
                        // Today's sessions (start of day)
                        val cal = java.util.Calendar.getInstance().apply {
                            set(java.util.Calendar.HOUR_OF_DAY, 0)
                            set(java.util.Calendar.MINUTE, 0)
                            set(java.util.Calendar.SECOND, 0)
                            set(java.util.Calendar.MILLISECOND, 0)
                        }
                        val startOfDay = cal.timeInMillis
                        allSessions.filter { it.session.startTime >= startOfDay }
                    }
                    RatioTimePeriod.WEEKLY -> {
                        // Last 7 days
                        val cal = java.util.Calendar.getInstance().apply {
                            set(java.util.Calendar.HOUR_OF_DAY, 0)
                            set(java.util.Calendar.MINUTE, 0)
                            set(java.util.Calendar.SECOND, 0)
                            set(java.util.Calendar.MILLISECOND, 0)
                            // Subtracts 7 days after truncating to midnight, so the cutoff is
                            // always a midnight.
                            add(java.util.Calendar.DAY_OF_YEAR, -7)
                        }
                        val weekAgo = cal.timeInMillis
                        allSessions.filter { it.session.startTime >= weekAgo }
                    }
                }

                var totalListeningTime = 0L
                var discovrListeningTime = 0L

                for (sessionWithTracks in filteredSessions) {
                    for (track in sessionWithTracks.tracks) {
                        totalListeningTime += track.listeningTime
                        if (track.type == "discovr_track") {
                            discovrListeningTime += track.listeningTime
                        }
                    }
                }

                // Zero total listening gives 0.0 rather than a division by zero.
                val percentage = if (totalListeningTime > 0) {
                    discovrListeningTime.toDouble() / totalListeningTime.toDouble() * 100.0
                } else {
                    0.0
                }

                // Logging happens inside the worker task, so a call that timed out still writes
                // its RATIO entry once the task finishes.
                val stats = RatioStats(totalListeningTime, discovrListeningTime, percentage)
                
                // Log ratio calculation with track selection logging
                logRatioCalculation(timePeriod, stats)
                
                stats
            }
            return future.get(2, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.e("CoverContentSessionManager: Error calculating ratio for ${timePeriod}: ${e.message}")
            return RatioStats(0, 0, 0.0)
        }
    }

    /**
     * Returns percentage for weekly ratio
     */
    fun getWeeklyDiscovrContentRatio(): Double {
        // Only the percentage from the WEEKLY stats, so 0.0 on error or with no listening.
        return calculateDiscovrContentRatio(RatioTimePeriod.WEEKLY).percentage
    }

    /**
     * Data class to hold smart insertion metrics along with the time window used
     */
    data class SmartInsertionMetrics(
        val duration: Long,
        val windowDescription: String,
        val windowDuration: Long
    )

    /**
     * Calculate smart insertion metrics based on lookback window logic.
     * If < 1.5 hours (90 mins), looks back to session start.
     * If >= 1.5 hours, looks back exactly 1.5 hours.
     */
    fun getSmartInsertionDiscovrMetrics(): SmartInsertionMetrics {
        try {
            // Returns seconds of discovr listening in the window. If the session started 40
            // minutes ago, the cutoff is the session start, the window is 2400 s and the label
            // reads "Since Session Start (40 min)". If it started 3 hours ago, the cutoff is now
            // minus 5,400,000 ms and the window is 5400 s.
            val future = backgroundExecutor.submit<SmartInsertionMetrics> {
                val currentTime = System.currentTimeMillis()
                // 90 * 60 * 1000 = 5,400,000 ms.
                val oneAndHalfHoursMillis = 90L * 60 * 1000
                var cutoffTime = currentTime - oneAndHalfHoursMillis

                // A local snapshot shadows the property, so the rest of the task works on a single
                // session id even if the property changes meanwhile.
                val currentSessionId = this.currentSessionId
                    ?: return@submit SmartInsertionMetrics(0L, "No active session", 0L)

                // 1. Get Current Session Start Time
                val sessionWithTracks = database.coverContentDao().getSessionWithTracks(currentSessionId)
                    ?: return@submit SmartInsertionMetrics(0L, "Session not found", 0L)

                val sessionStartTime = sessionWithTracks.session.startTime

                // 2. Adjust cutoff time if session started less than 1.5 hours ago
                val timeSinceStartMillis = currentTime - sessionStartTime
                // The comparison is strict. At exactly 90 minutes the fixed window is used, and
                // both cutoffs are then the same instant.
                val usingSessionStart = timeSinceStartMillis < oneAndHalfHoursMillis

                if (usingSessionStart) {
                    cutoffTime = sessionStartTime
                }

                // Calculate actual window duration (in seconds)
                val windowDuration: Long
                val windowDescription: String
                if (usingSessionStart) {
                    windowDuration = TimeUnit.MILLISECONDS.toSeconds(timeSinceStartMillis)
                    windowDescription = "Since Session Start (${TimeUnit.MILLISECONDS.toMinutes(timeSinceStartMillis)} min)"
                } else {
                    windowDuration = 90L * 60
                    windowDescription = "Last 90 Minutes"
                }

                // Just Summing discovr_track from tracks where started_at >= cutoffTime
                var smartDuration = 0L

                for (track in sessionWithTracks.tracks) {
                    // A track counts with its whole listeningTime if it started at or after the
                    // cutoff. A track started one millisecond before the cutoff adds nothing,
                    // however long it played afterwards.
                    if (track.type == "discovr_track" && track.startedAt >= cutoffTime) {
                        smartDuration += track.listeningTime
                    }
                }

                SmartInsertionMetrics(smartDuration, windowDescription, windowDuration)
            }
            return future.get(2, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.e("CoverContentSessionManager: Error calculating duration: ${e.message}")
            // The error's message is placed in windowDescription so callers can display it.
            return SmartInsertionMetrics(0L, "Error: ${e.message}", 0L)
        }
    }

    /**
     * Get the total listening time of discovr tracks within the smart insertion window.
     */
    fun getDiscovrContentDurationLast90Minutes(): Long {
        // Gives 0 when there is no session, the row is missing, or on error.
        return getSmartInsertionDiscovrMetrics().duration
    }

    /**
     * Builds a JSON report in three groups and opens the system share chooser with it as plain
     * text, all on the worker thread. Any failure, including from startActivity, is only logged.
     */
    fun share_complete_info(context: Context) {
        backgroundExecutor.execute {
            try {
                // Fetch all sessions
                val sessions = database.coverContentDao().getAllSessionsWithTracks()
                val headers = JSONObject()

                // Current Session
                val currentSessionJson = JSONObject()
                val currentSessionId = this.currentSessionId
                if (currentSessionId != null) {
                    // Current_Session stays an empty object when no session is open or its row is
                    // missing.
                    val currentSessionWithTracks = sessions.find { it.session.sessionId == currentSessionId }
                    if (currentSessionWithTracks != null) {
                        val session = currentSessionWithTracks.session
                        currentSessionJson.put("session_id", session.sessionId)
                        currentSessionJson.put("start_time", session.startTime)
                        currentSessionJson.put("start_time_formatted", session.startTimeFormatted)
                        session.endTime?.let { currentSessionJson.put("end_time", it) }
                        currentSessionJson.put("end_time_formatted", session.endTimeFormatted)

                        val tracksArray = JSONArray()
                        for (track in currentSessionWithTracks.tracks) {
                            val trackJson = JSONObject()
                            // Track entries here leave out the id and timestamp fields that
                            // getSessionData includes.
                            trackJson.put("audio_id", track.audioId)
                            trackJson.put("title", track.title)
                            trackJson.put("type", track.type)
                            trackJson.put("duration", track.duration)
                            trackJson.put("listening_time", track.listeningTime)
                            trackJson.put("started_at", track.startedAt)
                            trackJson.put("ended_at", track.endedAt)
                            trackJson.put("start_time_formatted", track.startTimeFormatted)
                            trackJson.put("end_time_formatted", track.endTimeFormatted)
                            trackJson.put("trace", track.trace)
                            tracksArray.put(trackJson)
                        }
                        currentSessionJson.put("tracks", tracksArray)
                    }
                }
                // These three keys, Current_Session, Todays_session and past_sessions, are the
                // ones generateSampleData and findMaxTimestamp read, so a shared report can be
                // loaded back as a scenario file.
                headers.put("Current_Session", currentSessionJson)

                // Determine start of today
                val cal = java.util.Calendar.getInstance().apply {
                    set(java.util.Calendar.HOUR_OF_DAY, 0)
                    set(java.util.Calendar.MINUTE, 0)
                    set(java.util.Calendar.SECOND, 0)
                    set(java.util.Calendar.MILLISECOND, 0)
                }
                val startOfDay = cal.timeInMillis

                // Todays session
                val todaysSessionsArray = JSONArray()
                // Today's group leaves out the current session, which is already reported above.
                val todaySessions = sessions.filter { 
                    it.session.startTime >= startOfDay && it.session.sessionId != currentSessionId 
                }

                for (sessionWithTracks in todaySessions) {
                    val session = sessionWithTracks.session
                    val sessionJson = JSONObject()
                    sessionJson.put("session_id", session.sessionId)
                    sessionJson.put("start_time", session.startTime)
                    sessionJson.put("start_time_formatted", session.startTimeFormatted)
                    session.endTime?.let { sessionJson.put("end_time", it) }
                    sessionJson.put("end_time_formatted", session.endTimeFormatted)

                    val tracksArray = JSONArray()
                    for (track in sessionWithTracks.tracks) {
                        val trackJson = JSONObject()
                        trackJson.put("audio_id", track.audioId)
                        trackJson.put("title", track.title)
                        trackJson.put("type", track.type)
                        trackJson.put("duration", track.duration)
                        trackJson.put("listening_time", track.listeningTime)
                        trackJson.put("started_at", track.startedAt)
                        trackJson.put("ended_at", track.endedAt)
                        trackJson.put("start_time_formatted", track.startTimeFormatted)
                        trackJson.put("end_time_formatted", track.endTimeFormatted)
                        trackJson.put("trace", track.trace)
                        tracksArray.put(trackJson)
                    }
                    sessionJson.put("tracks", tracksArray)
                    todaysSessionsArray.put(sessionJson)
                }
                headers.put("Todays_session", todaysSessionsArray)

                // Past sessions
                val pastSessionsArray = JSONArray()
                // This filter does not leave out the current session. If that session started
                // before midnight, it appears in both Current_Session and past_sessions.
                val pastSessions = sessions.filter { it.session.startTime < startOfDay }

                for (sessionWithTracks in pastSessions) {
                    val session = sessionWithTracks.session
                    val sessionJson = JSONObject()
                    sessionJson.put("session_id", session.sessionId)
                    sessionJson.put("start_time", session.startTime)
                    sessionJson.put("start_time_formatted", session.startTimeFormatted)
                    session.endTime?.let { sessionJson.put("end_time", it) }
                    sessionJson.put("end_time_formatted", session.endTimeFormatted)

                    val tracksArray = JSONArray()
                    for (track in sessionWithTracks.tracks) {
                        val trackJson = JSONObject()
                        trackJson.put("audio_id", track.audioId)
                        trackJson.put("title", track.title)
                        trackJson.put("type", track.type)
                        trackJson.put("duration", track.duration)
                        trackJson.put("listening_time", track.listeningTime)
                        trackJson.put("started_at", track.startedAt)
                        trackJson.put("ended_at", track.endedAt)
                        trackJson.put("start_time_formatted", track.startTimeFormatted)
                        trackJson.put("end_time_formatted", track.endTimeFormatted)
                        trackJson.put("trace", track.trace)
                        tracksArray.put(trackJson)
                    }
                    sessionJson.put("tracks", tracksArray)
                    pastSessionsArray.put(sessionJson)
                }
                headers.put("past_sessions", pastSessionsArray)

                val jsonString = headers.toString(4)

                // Share intent
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Cover Content Session Analytics")
                    putExtra(Intent.EXTRA_TEXT, jsonString)
                    // FLAG_ACTIVITY_NEW_TASK, set on both intents, lets a context that is not an
                    // Activity start the chooser.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                val chooserIntent = Intent.createChooser(shareIntent, "Share Analytics")
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooserIntent)
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error sharing session info: ${e.message}")
            }
        }
    }

    // ========== Track Selection Logging System ==========

    /**
     * Log entry for track selection process
     */
    data class TrackSelectionLog(
        val timestamp: Long,
        val timestampFormatted: String,
        val category: String,       // "STATE", "DETECTION", "TRACK_SELECTION", "REPETITION", "RATIO"
        val message: String,
        val details: Map<String, Any> = emptyMap()
    )

    /**
     * Get all track selection logs
     */
    fun getTrackSelectionLogs(): List<TrackSelectionLog> {
        /**
         * Returns a copy taken under the lock, oldest entry first.
         */
        return synchronized(trackSelectionLogs) {
            trackSelectionLogs.toList()
        }
    }

    /**
     * Clear track selection logs
     */
    fun clearTrackSelectionLogs() {
        synchronized(trackSelectionLogs) {
            trackSelectionLogs.clear()
        }
    }

    /**
     * Log a track selection event
     */
    fun addTrackSelectionLog(
        category: String,
        message: String,
        details: Map<String, Any> = emptyMap()
    ) {
        // Timestamped on the calling thread at millisecond precision. The formatted copy only
        // shows minutes.
        val timestamp = System.currentTimeMillis()
        val timestampFormatted = formatTimeAMPM(timestamp)

        val log = TrackSelectionLog(
            timestamp = timestamp,
            timestampFormatted = timestampFormatted,
            category = category,
            message = message,
            details = details
        )

        synchronized(trackSelectionLogs) {
            trackSelectionLogs.add(log)
            // Keep only last 1000 entries
            if (trackSelectionLogs.size > 1000) {
                // Appends at the end and trims from the front, keeping the newest 1000 entries in
                // oldest-first order. The classification log stores newest first instead.
                trackSelectionLogs.removeAt(0)
            }
        }

        // Every entry is also written to the debug log, details included.
        General.Log.d("TrackSelectionLog[$category]: $message | Details: $details")
    }

    /**
     * Log ratio calculation with all relevant data
     */
    fun logRatioCalculation(timePeriod: RatioTimePeriod, stats: RatioStats) {
        // This is a fraction from 0 to 1, not a percentage: 300 / 1200 gives 0.25, while
        // stats.percentage holds 25.0. A zero total gives NaN or Infinity, which isFinite rejects,
        // and the message then shows 0.0.
        val percentageDecimal = stats.discovrListening.toDouble() / stats.totalListening.toDouble()
        val safePercentage =
            if (percentageDecimal.isFinite()) {
                percentageDecimal
            } else {
                null
            }
        val convertToDouble = if (safePercentage != null) {
            "%.2f".format(Locale.US, safePercentage).toDouble()
        } else {
            0.0
        }

        addTrackSelectionLog(
            category = "RATIO",
            message = "Ratio calculated $convertToDouble for $timePeriod",
            details = mapOf(
                "time_period" to timePeriod.name,
                "total_listening_seconds" to stats.totalListening,
                "discovr_listening_seconds" to stats.discovrListening,
                "percentage" to stats.percentage,
                "total_listening_formatted" to formatDuration(stats.totalListening),
                "discovr_listening_formatted" to formatDuration(stats.discovrListening)
            )
        )
    }

    /**
     * Log track selection decision
     */
    fun logTrackSelection(
        audioId: String,
        trackType: String,
        reason: String,
        additionalDetails: Map<String, Any> = emptyMap()
    ) {
        val details = mutableMapOf<String, Any>(
            "audio_id" to audioId,
            "track_type" to trackType,
            "reason" to reason
        )
        // Added last, so additional keys named audio_id, track_type or reason replace the values
        // set above.
        details.putAll(additionalDetails)

        addTrackSelectionLog(
            category = "TRACK_SELECTION",
            message = "Track selected: $trackType ($audioId)",
            details = details
        )
    }

    /**
     * Log repetition check result
     */
    fun logRepetitionCheck(
        audioId: String,
        wasPlayedRecently: Boolean,
        lastPlayedTime: Long?,
        timeSinceLastPlay: Long?
    ) {
        // Null times are logged as 0. time_since_last_play_seconds is the millisecond gap divided
        // by 1000, so 1,800,000 becomes 1800.
        addTrackSelectionLog(
            category = "REPETITION",
            message = "Repetition check for $audioId: ${if (wasPlayedRecently) "BLOCKED" else "ALLOWED"}",
            details = mapOf(
                "audio_id" to audioId,
                "was_played_recently" to wasPlayedRecently,
                "last_played_time" to (lastPlayedTime ?: 0L),
                "time_since_last_play_seconds" to ((timeSinceLastPlay ?: 0L) / 1000),
                "threshold_minutes" to MINUTES_BEFORE_REPEAT
            )
        )
    }

    /**
     * Log state information
     */
    fun logState(
        stateName: String,
        stateValue: Any,
        context: String = ""
    ) {
        // The value is stored as its toString text.
        addTrackSelectionLog(
            category = "STATE",
            message = "State update: $stateName = $stateValue",
            details = mapOf(
                "state_name" to stateName,
                "state_value" to stateValue.toString(),
                "context" to context
            )
        )
    }

    /**
     * Log detection event
     */
    fun logDetection(
        detectionType: String,
        detected: Boolean,
        details: Map<String, Any> = emptyMap()
    ) {
        val detailsMap = mutableMapOf<String, Any>(
            "detection_type" to detectionType,
            "detected" to detected
        )
        // Added last, so caller keys named detection_type or detected replace the values set
        // above.
        detailsMap.putAll(details)

        addTrackSelectionLog(
            category = "DETECTION",
            message = "$detectionType detected: $detected",
            details = detailsMap
        )
    }

    /**
     * Format duration in seconds to readable string
     */
    private fun formatDuration(seconds: Long): String {
        // 3725 gives "1h 2m 5s", 3605 gives "1h 0m 5s", 65 gives "1m 5s" and 0 gives "0s". Minutes
        // are shown whenever hours are.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        return buildString {
            if (hours > 0) {
                append("${hours}h ")
                append("${minutes}m ")
            } else if (minutes > 0) {
                append("${minutes}m ")
            }
            append("${secs}s")
        }
    }

    /**
     * Check if we have at least a full week's worth of data
     * Returns true if sessions started on at least 6 distinct days in the last 7 days.
     */
    fun hasWeeklyWorthOfData(): Boolean {
        // Blocks for up to 2 seconds and returns false on error. The window runs from local
        // midnight seven days back until now, which touches 8 calendar days, and at least 6 of
        // them must have a session that started on that day.
        try {
            val future = backgroundExecutor.submit<Boolean> {
                val cal = java.util.Calendar.getInstance().apply {
                    set(java.util.Calendar.HOUR_OF_DAY, 0)
                    set(java.util.Calendar.MINUTE, 0)
                    set(java.util.Calendar.SECOND, 0)
                    set(java.util.Calendar.MILLISECOND, 0)
                    add(java.util.Calendar.DAY_OF_YEAR, -7)
                }
                val weekAgo = cal.timeInMillis
                
                val allSessions = database.coverContentDao().getAllSessionsWithTracks()
                
                // Sessions started within the last 7 days
                val recentSessions = allSessions.filter { it.session.startTime >= weekAgo }
                
                // Group by day as "year-dayOfYear"
                val distinctDays = recentSessions.map { sessionWithTracks ->
                    val calendar = java.util.Calendar.getInstance().apply {
                        // Each session start is converted to a local YEAR-DAY_OF_YEAR key. The
                        // year is part of the key, so days on either side of a year change do not
                        // merge.
                        timeInMillis = sessionWithTracks.session.startTime
                    }
                    "${calendar.get(java.util.Calendar.YEAR)}-${calendar.get(java.util.Calendar.DAY_OF_YEAR)}"
                }.distinct()
                
                // Several sessions on the same day count once.
                val dayCount = distinctDays.size
                General.Log.d("CoverContentSessionManager: Distinct days with data in last 7 days: $dayCount")
                
                // Require at least 6 different dates
                return@submit dayCount >= 6
            }
            return future.get(2, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: Exception) {
            General.Log.e("CoverContentSessionManager: Error checking for weekly data: ${e.message}")
            return false
        }
    }

    // ========== Sample Data Generator ==========

    fun generateSampleData(context: Context, scenario: Int) {
        // Clears every table first, then loads scenario_<scenario>.json from assets, shifting all
        // times so the latest event lands at the present. currentSessionId changes only if the
        // file has a Current_Session.
        backgroundExecutor.execute {
            try {
                // Clear existing data first
                database.clearAllTables()

                // Load JSON file from assets
                val fileName = "scenario_$scenario.json"
                val jsonString = try {
                    context.assets.open(fileName).bufferedReader().use { it.readText() }
                } catch (e: Exception) {
                    General.Log.e("CoverContentSessionManager: Error reading asset $fileName: ${e.message}")
                    // Returns after the tables were already cleared, so an unreadable file leaves
                    // the database empty.
                    return@execute
                }

                val rootJson = JSONObject(jsonString)
                
                // Calculate offset based on max timestamp in file to ensure recent data relative to now
                val maxTimestamp = findMaxTimestamp(rootJson)
                // If the latest time in the file is 5,000,000 and now is 9,000,000, the offset is
                // 4,000,000 and every inserted time moves forward by that amount.
                val offsetMillis = System.currentTimeMillis() - maxTimestamp

                // Process "past_sessions"
                val pastSessions = rootJson.getJSONArray("past_sessions")
                // past_sessions is required. If it is missing, getJSONArray throws before any
                // insert, and the outer catch logs the error.
                for (i in 0 until pastSessions.length()) {
                    val sessionJson = pastSessions.getJSONObject(i)
                    insertSessionFromJson(sessionJson, isCurrent = false, offsetMillis)
                }

                // Process "Todays_session" (might be outdated timestamps, but handled via offset)
                if (rootJson.has("Todays_session")) {
                    val todaysSessions = rootJson.getJSONArray("Todays_session")
                    for (i in 0 until todaysSessions.length()) {
                        val sessionJson = todaysSessions.getJSONObject(i)
                        insertSessionFromJson(sessionJson, isCurrent = false, offsetMillis)
                    }
                }

                // Process "Current_Session"
                if (rootJson.has("Current_Session")) {
                    val currentSessionJson = rootJson.getJSONObject("Current_Session")
                    // Inserted last, so currentSessionId ends up as this session's id.
                    insertSessionFromJson(currentSessionJson, isCurrent = true, offsetMillis)
                }

                General.Log.d("CoverContentSessionManager: Generated sample data for scenario $scenario from $fileName with time offset $offsetMillis ms")
            } catch (e: Exception) {
                General.Log.e("CoverContentSessionManager: Error generating sample data: ${e.message}")
            }
        }
    }

    /**
     * Finds the latest of every session start and end and every track started_at and ended_at.
     * Missing fields count as 0; if all are missing it returns 0, and the offset then equals the
     * current time.
     */
    private fun findMaxTimestamp(rootJson: JSONObject): Long {
        var maxTimestamp = 0L

        // A local function that updates maxTimestamp of the enclosing function on each call.
        fun checkSession(sessionJson: JSONObject) {
            val startTime = sessionJson.optLong("start_time", 0L)
            val endTime = sessionJson.optLong("end_time", 0L)
            if (startTime > maxTimestamp) maxTimestamp = startTime
            if (endTime > maxTimestamp) maxTimestamp = endTime
            
            // Also check tracks started_at/ended_at
            val tracks = sessionJson.optJSONArray("tracks")
            if (tracks != null) {
                for (k in 0 until tracks.length()) {
                    val track = tracks.getJSONObject(k)
                    val s = track.optLong("started_at", 0L)
                    val e = track.optLong("ended_at", 0L)
                    if (s > maxTimestamp) maxTimestamp = s
                    if (e > maxTimestamp) maxTimestamp = e
                }
            }
        }

        if (rootJson.has("Current_Session")) {
            checkSession(rootJson.getJSONObject("Current_Session"))
        }
        if (rootJson.has("Todays_session")) {
            val dayArr = rootJson.getJSONArray("Todays_session")
            for (i in 0 until dayArr.length()) checkSession(dayArr.getJSONObject(i))
        }
        if (rootJson.has("past_sessions")) {
            val pastArr = rootJson.getJSONArray("past_sessions")
            for (i in 0 until pastArr.length()) checkSession(pastArr.getJSONObject(i))
        }
        return maxTimestamp
    }

    /**
     * Helper to insert a session object from JSON to database.
     * If isCurrent is true, set this as the active session ID.
     */
    private fun insertSessionFromJson(sessionJson: JSONObject, isCurrent: Boolean = false, offsetMillis: Long = 0L) {
        // Runs on the worker thread inside generateSampleData. session_id, start_time, tracks and
        // each track's audio_id, duration, started_at, ended_at, type and title are required, and
        // a missing one throws and stops the load.
        val sessionId = sessionJson.getString("session_id")
        val startTime = sessionJson.getLong("start_time") + offsetMillis
        // A missing or non-positive end_time stays 0, which stores the session as open with a null
        // endTime.
        val endTime = sessionJson.optLong("end_time", 0L).let { if (it > 0) it + offsetMillis else 0L }

        // If this is the 'Current_Session' from JSON, set it as active
        if (isCurrent) {
            // Set before the row is written.
            currentSessionId = sessionId
        }
        
        val sessionEntity = SessionEntity(
            sessionId = sessionId,
            startTime = startTime,
            endTime = if (endTime > 0) endTime else null,
            startTimeFormatted = formatTimeAMPM(startTime),
            endTimeFormatted = if (endTime > 0) formatTimeAMPM(endTime) else ""
        )
        database.coverContentDao().insertSession(sessionEntity)

        val tracksJson = sessionJson.getJSONArray("tracks")
        for (j in 0 until tracksJson.length()) {
            val trackJson = tracksJson.getJSONObject(j)
            val audioId = trackJson.getString("audio_id")
            val duration = trackJson.getLong("duration")
            val startedAt = trackJson.getLong("started_at") + offsetMillis
            val endedAt = trackJson.getLong("ended_at") + offsetMillis
            
            // Generate a pseudo-unique ID using the offset timestamp
            val trackId = "${startedAt}_${audioId.hashCode()}_${UUID.randomUUID().toString().take(8)}"
            val type = trackJson.getString("type")
            // A missing listening_time defaults to duration, which counts the track as fully
            // heard.
            val listeningTime = trackJson.optLong("listening_time", duration)

            // trace defaults to "generated" when the file has none. Both formatted times are
            // rebuilt from the shifted values.
            val trackEntity = TrackPlaybackEntity(
                id = trackId,
                sessionId = sessionId,
                audioId = audioId,
                timestamp = startedAt,
                type = type,
                duration = duration,
                listeningTime = listeningTime,
                startedAt = startedAt,
                endedAt = endedAt,
                title = trackJson.getString("title"),
                startTimeFormatted = formatTimeAMPM(startedAt),
                endTimeFormatted = formatTimeAMPM(endedAt),
                trace = trackJson.optString("trace", "generated")
            )
            database.coverContentDao().insertTrack(trackEntity)
        }
    }

    /**
     * Returns a when the two are equal. Inside this object, calls to minOf with two Long values
     * resolve to this member rather than the standard library function.
     */
    private fun minOf(a: Long, b: Long): Long {
        return if (a <= b) a else b
    }
}
