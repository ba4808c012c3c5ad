/*
 * Accumulates listening time in seconds per audio source and persists it through TSLData.
 * startTimer builds a prefixed source key and starts a java.util.Timer that measures real elapsed
 * time with System.nanoTime on each tick. Each measured increment goes to updateAndPersistTSL,
 * which adds it to a date bucket (a date-hour bucket in contest debug mode) and to the ALL_TIME
 * bucket, then saves. tslData, currentSource and timer are shared state, guarded by the object's
 * monitor on the public entry points, and starting a new source stops the previous one first. The
 * read methods return per-type totals keyed by time key.
 */
package com.miravo.cfr.utility.analytics.tsl

import com.miravo.cfr.utility.UtilityHelper
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

object TSLManager {
    /**
     * Loaded when the object is first used, it maps a time key to a bucket of source key to
     * seconds. trimTSLData reassigns it.
     */
    private var tslData: TSLData = TSLData.loadFromPreferences()
    private var timer: Timer? = null
    private var timerIntervalInMillis: Long = 1000L
    /**
     * Seconds counted for the current source since the last startTimer, which resets it to zero;
     * it is not persisted.
     */
    internal var elapsedTime: Double = 0.0
    private var currentSource: String? = null
    private var collectAggregateSources = true // Change this value to toggle aggregate sources
    /**
     * With the defaults, only the per-type aggregates and ALL_SOURCES are written; the full
     * prefixed source key is stored only when this is true.
     */
    private var collectGranularSources = false // Change this value to toggle granular sources (Radio Station Code, Exclusive Cast ID, Podcast ID)

    private const val ALL_TIME_KEY = "ALL_TIME"
    private const val DATE_KEY_PREFIX = "YMD:"
    private const val DATE_HOUR_KEY_PREFIX = "YMDH:"

    private const val EXCLUSIVE_CAST_ID_PREFIX = "EXCLUSIVE_CAST_ID:"
    private const val EXCLUSIVE_STATION_ID_PREFIX = "EXCLUSIVE_STATION_ID:"
    private const val PODCAST_ID_PREFIX = "PODCAST_ID:"
    private const val RADIO_STATION_CODE_PREFIX = "RADIO_STATION_CODE:"

    enum class TSLAudioSource {
        Radio,
        Podcast,
        ExclusiveCast,
        ExclusiveStation
    }
    enum class TSLSourceType(val key: String) {
        ALL_SOURCES("ALL_SOURCES"),
        ALL_PODCASTS("ALL_PODCASTS"),
        ALL_RADIO_STATIONS("ALL_RADIO_STATIONS"),
        ALL_EXCLUSIVE_STATIONS("ALL_EXCLUSIVE_STATIONS"),
        ALL_EXCLUSIVE_CASTS("ALL_EXCLUSIVE_CASTS")
    }
    enum class TSLCollectionType {
        Daily,
        Hourly
    }

    @Synchronized
    fun startTimer(source: TSLAudioSource, identifier: String) {
        // Stopping first leaves at most one timer running, and time from a previous source is
        // never credited to the new key.
        stopTimerForCurrentSource()
        currentSource = getSourceKey(source, identifier)
        elapsedTime = 0.0
        // The collection type is fixed for the life of this timer, so a change to contest debug
        // mode takes effect on the next startTimer.
        startTimerTask(getCollectionType())
    }

    @Synchronized
    fun stopTimer() {
        stopTimerForCurrentSource()
    }

    @Synchronized
    private fun stopTimerForCurrentSource() {
        stopTimerTask()
        currentSource = null
    }

    private fun startTimerTask(collectionType: TSLCollectionType) {
        // A cancelled java.util.Timer cannot be scheduled again, so each start creates a new one.
        timer = Timer()

        // The task captures this value and advances it each tick, so each increment is measured
        // wall time since the previous tick rather than the nominal interval. The first tick runs
        // at once and adds close to zero.
        var lastRecordedTime = System.nanoTime()

        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val currentTime = System.nanoTime()
                val elapsedTimeInNanos = currentTime - lastRecordedTime
                // For example, a gap of 1,000,000,000 ns becomes 1.0 second.
                val elapsedTimeInSeconds = elapsedTimeInNanos / 1_000_000_000.0

                updateAndPersistTSL(elapsedTimeInSeconds, collectionType)

                elapsedTime += elapsedTimeInSeconds

                lastRecordedTime = currentTime
            }
        }, 0L, timerIntervalInMillis)
    }

    private fun stopTimerTask() {
        timer?.cancel()
        timer = null
    }

    @Synchronized
    internal fun updateAndPersistTSL(timeIncrement: Double, collectionType: TSLCollectionType) {
        // After stopTimer, currentSource is null, so a tick that is still queued changes nothing
        // and saves nothing.
        currentSource?.let { source ->
            val dateKey = when (collectionType) {
                TSLCollectionType.Daily -> getCurrentDateKey()
                TSLCollectionType.Hourly -> getCurrentDateHourKey()
            }
            updateTSLBucket(dateKey, source, timeIncrement)
            updateTSLBucket(ALL_TIME_KEY, source, timeIncrement)
            // Every tick that has a source writes preferences, roughly once per second while
            // playing.
            TSLData.saveToPreferences(tslData)
        }
    }

    private fun updateTSLBucket(timeKey: String, source: String, elapsedTime: Double) {
        // Creates an empty bucket the first time a time key is seen.
        val bucket = tslData.map.getOrPut(timeKey) { mutableMapOf() }

        // Granular sources
        if (collectGranularSources) {
            bucket[source] = bucket.getOrDefault(source, 0.0) + elapsedTime
        }

        // Aggregate sources (optional)
        if (collectAggregateSources) {
            // Example: the source "PODCAST_ID:42" adds the increment to ALL_PODCASTS here and to
            // ALL_SOURCES below. The when has no else branch, so a key without a known prefix
            // reaches only ALL_SOURCES.
            when {
                source.startsWith(PODCAST_ID_PREFIX) -> {
                    // Podcast ID
                    bucket[TSLSourceType.ALL_PODCASTS.key] =
                        bucket.getOrDefault(TSLSourceType.ALL_PODCASTS.key, 0.0) + elapsedTime
                }
                source.startsWith(RADIO_STATION_CODE_PREFIX) -> {
                    // Radio Station Code
                    bucket[TSLSourceType.ALL_RADIO_STATIONS.key] =
                        bucket.getOrDefault(TSLSourceType.ALL_RADIO_STATIONS.key, 0.0) + elapsedTime
                }
                source.startsWith(EXCLUSIVE_CAST_ID_PREFIX) -> {
                    // Exclusive Cast ID
                    bucket[TSLSourceType.ALL_EXCLUSIVE_CASTS.key] =
                        bucket.getOrDefault(TSLSourceType.ALL_EXCLUSIVE_CASTS.key, 0.0) + elapsedTime
                }
                source.startsWith(EXCLUSIVE_STATION_ID_PREFIX) -> {
                    // Exclusive Station ID
                    bucket[TSLSourceType.ALL_EXCLUSIVE_STATIONS.key] =
                        bucket.getOrDefault(TSLSourceType.ALL_EXCLUSIVE_STATIONS.key, 0.0) + elapsedTime
                }
            }
        }

        // This line runs whatever the two flags are set to, so every increment reaches
        // ALL_SOURCES.
        bucket[TSLSourceType.ALL_SOURCES.key] = bucket.getOrDefault(TSLSourceType.ALL_SOURCES.key, 0.0) + elapsedTime
    }

    @Synchronized
    fun trimTSLData(date: String) {
        val datePattern = Regex("\\d{4}\\.\\d{2}\\.\\d{2}")
        // Input not in yyyy.MM.dd form is ignored without any signal, leaving the data and the
        // preferences untouched.
        if (datePattern.matches(date)) {
            tslData = TSLData.trimTSLDataUpToDate(tslData, date)
            TSLData.saveToPreferences(tslData)
        }
    }

    @Synchronized
    fun getSpecificTSLDataForType(sourceType: TSLSourceType): Map<String, Double> {
        // Determine the collection type and filter buckets starting with the correct prefix
        val keyPrefix = when (getCollectionType()) {
            TSLCollectionType.Daily -> DATE_KEY_PREFIX
            TSLCollectionType.Hourly -> DATE_HOUR_KEY_PREFIX
        }
        // "YMDH:" does not start with "YMD:", so daily and hourly buckets never mix. The fields
        // are zero-padded, so sorted string order is chronological. mapValues and filter keep that
        // order, and the uploader relies on it when it takes the last entries.
        val all = tslData.map.filter { it.key.startsWith(keyPrefix) }.toSortedMap()

        // Return a map of date to seconds listened for the specified source type, sorted by date key
        return all
            .mapValues { it.value[sourceType.key] ?: 0.0 }
            .filter { it.value > 0.0 }
    }

    @Synchronized
    fun getTSLDataForCurrentDay(sourceType: TSLSourceType): Map<String, Double> {
        val currentDayKey = getCurrentDateKey()
        // Returns a copy of today's bucket, or an empty map when nothing has been recorded today.
        // The result has at most two entries, and only one when the requested type is ALL_SOURCES.
        val all = tslData.map[currentDayKey]?.toMutableMap() ?: return emptyMap()

        return all.filter { it.key == sourceType.key || it.key == TSLSourceType.ALL_SOURCES.key }
    }

    @Synchronized
    fun getTSLDataForCurrentHour(sourceType: TSLSourceType): Map<String, Double> {
        val currentHourKey = getCurrentDateHourKey()
        // Works like the daily lookup but uses the current hour's key, so it finds data only while
        // hourly buckets are being written.
        val all = tslData.map[currentHourKey]?.toMutableMap() ?: return emptyMap()

        return all.filter { it.key == sourceType.key || it.key == TSLSourceType.ALL_SOURCES.key }
    }

    private fun getSourceKey(source: TSLAudioSource, identifier: String): String {
        return when (source) {
            TSLAudioSource.Radio -> RADIO_STATION_CODE_PREFIX + identifier
            TSLAudioSource.Podcast-> PODCAST_ID_PREFIX + identifier
            TSLAudioSource.ExclusiveCast -> EXCLUSIVE_CAST_ID_PREFIX + identifier
            TSLAudioSource.ExclusiveStation -> EXCLUSIVE_STATION_ID_PREFIX + identifier
        }
    }

    /**
     * Contest debug mode switches both writing and reading to hourly buckets.
     */
    private fun getCollectionType(): TSLCollectionType {
        if (UtilityHelper.isInContestDebugMode()) {
            return TSLCollectionType.Hourly
        }

        return TSLCollectionType.Daily
    }

    private fun getCurrentDateKey(): String {
        val currentTimeInMillis = System.currentTimeMillis()
        // Keys are "YMD:" followed by year.month.day in the device's default time zone. A new
        // formatter is created per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        val dateFormat = SimpleDateFormat("'YMD:'yyyy.MM.dd", Locale.US)

        return dateFormat.format(currentTimeInMillis)
    }

    private fun getCurrentDateHourKey(): String {
        val currentTimeInMillis = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("'YMDH:'yyyy.MM.dd.HH", Locale.US)

        return dateFormat.format(currentTimeInMillis)
    }
}
