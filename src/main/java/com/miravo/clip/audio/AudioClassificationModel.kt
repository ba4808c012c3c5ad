/*
 * Keeps, per station key, an append-ordered list of classified audio slices and turns their
 * recognitions into a play or skip decision. Callers add slices and metadata through the companion
 * functions, which all share one synchronized map of lists. Functions that iterate work on shallow
 * copies, which can be reversed to newest first. IsPlayable loads thresholds from the current
 * predictive model once, collects up to mMaxObservations recognition ids, runs them through
 * Viterbi and flips the result. It then follows the was-playable or was-not-playable path to fill
 * an IsPlayableResult, and a model change resets the loaded thresholds through the observer
 * callback.
 */
package com.miravo.clip.audio

import android.text.TextUtils
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.mfcc.TypeClassifier
import com.miravo.clip.mfcc.Viterbi
import com.miravo.clip.mfcc.network.ModelType
import com.miravo.clip.utility.General
import com.miravo.clip.utility.TextFileLogger
import java.util.Collections
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Each instance registers itself with PredictiveModelManager in init; the companion creates
 * Instance eagerly, so registration happens when the companion is first loaded.
 */
class AudioClassificationModel : PredictiveModelManager.Observer {
    /**
     * Any notification, whatever newModel says, clears mInitialized so the next threshold getter
     * or IsPlayable reloads values from the current model.
     */
    override fun update(newModel: Boolean) {
        Uninitialize()
    }

    init {
        PredictiveModelManager.registerObserver(this)
    }

    /**
     * Outcome of IsPlayable. slice and nextApproximateCommercialBreakSlice stay 0 unless a branch
     * sets them; beginning is set true only where the private IsPlayable finds two or more
     * consecutive talk values.
     */
    class IsPlayableResult {
        @JvmField
        var playable = false
        @JvmField
        var beginning = false
        @JvmField
        var slice = 0
        @JvmField
        var nextApproximateCommercialBreakSlice = 0
    }

    companion object {
        /**
         * Values compared against the Viterbi output; LogViterbiObservation maps them to M, T and
         * A.
         */
        const val TYPE_SONG = 0
        const val TYPE_TALK = 1
        const val TYPE_AD = 2
        /**
         * Flags for GetTypeList (live list or copy, reversed or not); the decision code also
         * reuses REFERENCE and FORWARD as plain true and false for playable and beginning.
         */
        private const val REFERENCE = true
        private const val CLONE = !REFERENCE
        private const val REVERSE = true
        private const val FORWARD = !REVERSE
        /**
         * Fallbacks used when loading the current predictive model throws; model percentages are
         * divided by 100, while these are already fractions.
         */
        private const val DEFAULT_MINIMUM_NON_PLAYABLE_NTS_SEGMENT_SECONDS = 40
        private const val DEFAULT_MINIMUM_NON_PLAYABLE_NTS_PERCENTAGE = 0.8f
        private const val DEFAULT_MINIMUM_PLAYABLE_NTS_SEGMENT_SECONDS = 20
        private const val DEFAULT_MINIMUM_NON_PLAYABLE_MUSIC_SEGMENT_SECONDS = 10
        private const val DEFAULT_MINIMUM_NON_PLAYABLE_MUSIC_PERCENTAGE = 0.6f
        private const val DEFAULT_MINIMUM_PLAYABLE_MUSIC_SEGMENT_SECONDS = 30
        private const val DEFAULT_MAX_OBSERVATIONS = 50
        /**
         * Loaded thresholds; all stay 0 until Initialize runs, which the threshold getters and
         * IsPlayable call first.
         */
        private var mMinimumNonPlayableNTSSegmentSeconds = 0
        private var mMinimumNonPlayableNTSPercentage = 0f
        private var mMinimumPlayableNTSSegmentSeconds = 0
        private var mMinimumNonPlayableMusicSegmentSeconds = 0
        private var mMinimumNonPlayableMusicPercentage = 0f
        private var mMinimumPlayableMusicSegmentSeconds = 0
        /**
         * Cap on collected observations; while it is 0, GetObservations returns an empty array.
         */
        private var mMaxObservations = 0
        /**
         * Lists keyed by station key, where null is a usable key; each list is synchronized and
         * kept in append order.
         */
        private val Types = Collections.synchronizedMap(HashMap<String?, MutableList<AudioClassificationType>>())

        private val Instance: AudioClassificationModel = AudioClassificationModel()

        fun GetInstance(): AudioClassificationModel {
            return Instance
        }

        /**
         * Appends to the end of the live list; GetMinimum and GetMaximum read the first and last
         * entries, so they follow append order.
         */
        fun AppendType(fullStationKey: String?, slice : Int, sample: FloatArray?, recognition1: Array<FloatArray>?, recognition2: Array<FloatArray>?, recognition3: Array<FloatArray>?, viterbiLogger: TextFileLogger?) {
            GetTypeList(fullStationKey).add(AudioClassificationType(slice, sample, recognition1, recognition2, recognition3, viterbiLogger))
        }

        @JvmStatic
        fun ClearSample(fullStationKey: String?, slice: Int) {
            // The copy is shallow, so clearing sample on its entries changes the stored entries;
            // only the oldest entry with that slice is cleared.
            for (type in GetTypeList(fullStationKey, CLONE)) {
                if (type.slice == slice) {
                    type.sample = null
                    break
                }
            }
        }

        @JvmStatic
        fun GetSample(fullStationKey: String?, slice: Int): FloatArray? {
            // Newest first, so a repeated slice number yields the most recently appended sample.
            for (type in GetTypeList(fullStationKey, CLONE, REVERSE)) {
                if (type.slice == slice) {
                    return type.sample
                }
            }
            return null
        }

        @JvmStatic
        fun SetAudioMetadata(fullStationKey: String?, audioMetadata: AudioMetadata?) {
            val audioTypes = GetTypeList(fullStationKey)
            // An empty list gets a placeholder entry at slice 0 to hold the metadata; otherwise
            // the newest entry's metadata is overwritten.
            if (audioTypes.size == 0) {
                audioTypes.add(AudioClassificationType(0, null, null, null, null, null))
                audioTypes[0].audioMetadata = audioMetadata
            } else {
                val current = audioTypes[audioTypes.size - 1]
                current.audioMetadata = audioMetadata
            }
        }

        /**
         * A missing songSpot counts as music.
         */
        private fun MusicMetadata(audioMetadata: AudioMetadata) =
            audioMetadata.songSpot == null || audioMetadata.songSpot == "M"

        @JvmStatic
        fun GetAudioMetadata(fullStationKey: String?, through: Int, music: Boolean): AudioMetadata? {
            // Returns the newest entry at or before slice through whose metadata has both song and
            // artist, and a music spot when music is requested; with entries at 5, 8 and 12 and
            // through 10, slice 12 is skipped and 8 is checked first.
            for (type in GetTypeList(fullStationKey, CLONE, REVERSE)) {
                if (!(   (type.slice > through)
                      || (type.audioMetadata == null)
                      || (TextUtils.isEmpty(type.audioMetadata!!.song))
                      || (TextUtils.isEmpty(type.audioMetadata!!.artist))
                      || (music && !MusicMetadata(type.audioMetadata!!)))) {
                    return type.audioMetadata
                }
            }
            return null
        }

        /**
         * Every call, reads included, creates an empty list for an unknown key. getOrPut is a
         * separate get and put, so it runs under the map's lock, which is also the lock the
         * synchronized map uses. Copies are taken through the ArrayList constructor, giving
         * callers a list they can iterate while others append.
         */
        private fun GetTypeList(fullStationKey: String?, reference: Boolean = REFERENCE, reverse: Boolean = FORWARD): MutableList<AudioClassificationType> {
            val audioClassificationTypes = synchronized(Types) {
                Types.getOrPut(fullStationKey) { Collections.synchronizedList(ArrayList()) }
            }
            if (reference) {
                return audioClassificationTypes
            }
            val audioClassificationTypesCopy: MutableList<AudioClassificationType> = ArrayList(audioClassificationTypes)
            if (reverse) {
                Collections.reverse(audioClassificationTypesCopy)
            }
            return audioClassificationTypesCopy
        }

        /**
         * Returns 0 when the list is empty.
         */
        @JvmStatic
        fun GetMinimum(fullStationKey: String?): Int {
            val slices = GetTypeList(fullStationKey)
            if (slices.size == 0) return 0
            return slices[0].slice
        }

        @JvmStatic
        fun GetMaximum(fullStationKey: String?): Int {
            val slices = GetTypeList(fullStationKey)
            if (slices.size == 0) return 0
            return slices[slices.size - 1].slice
        }

        @JvmStatic
        fun ClearType(fullStationKey: String?) {
            // The next access through GetTypeList starts a fresh empty list for the key.
            Types.remove(fullStationKey)
        }

        // Drops the slices before "slice", carrying the last metadata forward onto the first one kept
        @JvmStatic
        fun TrimTypes(source: String, fullStationKey: String?, slice: Int) {
            val audioClassificationTypes = GetTypeList(fullStationKey)
            var previousAudioClassificationType: AudioClassificationType? = null
            val size = audioClassificationTypes.size
            for (i in 0 until size) {
                val current = audioClassificationTypes[i]
                // Tracked before the slice test, so a kept entry that already has metadata keeps
                // its own.
                if (current.audioMetadata != null) {
                    previousAudioClassificationType = current
                }
                // Entries before index i are removed; if no entry reaches slice, nothing is
                // removed. Example: slices 10, 11, 12 with metadata only on 10, trimmed at 12,
                // leave entry 12 holding the metadata of 10.
                if (current.slice >= slice) {
                    audioClassificationTypes.subList(0, i).clear()
                    General.Log.d()
                    if ((current.audioMetadata == null) && (previousAudioClassificationType != null)) {
                        General.Log.d(
                            String.format(
                                Locale.US, "%s (from: %d to: %d)", source,
                                previousAudioClassificationType.slice,
                                current.slice
                            )
                        )
                        // The metadata object is shared by reference with the removed entry.
                        current.audioMetadata = previousAudioClassificationType.audioMetadata
                        for (elementName in current.audioMetadata!!.get().keys) {
                            General.Log.d(String.format("%s: %s", elementName, current.audioMetadata!!.get()[elementName]))
                        }
                    } else {
                        General.Log.d(String.format(Locale.US, "%s (sample: %d)", source, current.slice))
                    }
                    General.Log.d()
                    break
                }
            }
        }

        /**
         * Returns false once the list holds mMaxObservations values, which stops collection. A
         * null recognition adds nothing but lets collection continue; an id that is not an integer
         * is stored as -1.
         */
        private fun PrependRecognitionValue(recognition: TypeClassifier.Recognition?, observationList: MutableList<Int>): Boolean {
            if (observationList.size >= mMaxObservations) {
                return false
            }

            recognition?.let {
                val observation = recognition.id?.toIntOrNull() ?: -1
                observationList.add(0, observation)
            }
            return true
        }

        // For ForwardViterbi
        @JvmStatic
        fun GetObservations(fullStationKey: String?): IntArray {
            val observations = IntArray(0)

            // The input model is forward (oldest to newest)
            // The result will be revered to reverse (newest to oldest)
            val types = GetTypeList(fullStationKey, CLONE, REVERSE)

            if (types.size <= 0) {
                return observations
            }

            // Entries come newest first and each value is inserted at the front, so the list ends
            // up oldest to newest with recognition1, 2, 3 in order inside each entry. With a cap
            // of 50, 16 entries give 48 values, the 17th adds recognition3 and recognition2, then
            // the cap stops it.
            val observationList = ArrayList<Int>()
            for (x in types.indices) {
                if (!PrependRecognitionValue(types[x].recognition3, observationList)) break
                if (!PrependRecognitionValue(types[x].recognition2, observationList)) break
                if (!PrependRecognitionValue(types[x].recognition1, observationList)) break
            }

            if (observationList.size <= 0) {
                return observations
            }
            // Copied into a primitive array for the Viterbi decoders.
            val viterbiObservations = IntArray(observationList.size)
            run {
                var f = 0
                while (f < observationList.size) {
                    viterbiObservations[f] = observationList[f]
                    f++
                }
            }

            return viterbiObservations
        }

        /**
         * Passing REVERSE leaves the Viterbi output in its own order, while IsPlayable passes
         * FORWARD to flip it.
         */
        @JvmStatic
        fun GetViterbiObservations(fullStationKey: String?, talk: Boolean): IntArray {
            return GetViterbiObservations(fullStationKey, talk, REVERSE)
        }

        private fun GetViterbiObservations(fullStationKey: String?, talk: Boolean, reverse: Boolean): IntArray {
            // Talk and music use different Viterbi decoders over the same observations.
            var viterbiObservations = if (talk) Viterbi.ForwardViterbi(GetObservations(fullStationKey)) else Viterbi.ForwardViterbiMusic(GetObservations(fullStationKey))

            // The Viterbi result is flipped in place unless reverse is true
            if (!reverse) {
                for (i in 0 until viterbiObservations.size / 2) {
                    val viterbiObservation = viterbiObservations[i]
                    viterbiObservations[i] = viterbiObservations[viterbiObservations.size - i - 1]
                    viterbiObservations[viterbiObservations.size - i - 1] = viterbiObservation
                }
            }
            return viterbiObservations
        }

        /**
         * Unknown values log an empty string.
         */
        private fun LogViterbiObservation(viterbiObservation: Int, viterbiLogger: TextFileLogger?) {
            viterbiLogger?.appendLog(when(viterbiObservation) {
                TYPE_SONG -> "M"
                TYPE_TALK -> "T"
                TYPE_AD -> "A"
                else -> ""
            })
        }

        private var mInitialized = false

        /**
         * mInitialized is set before loading, so a failed load still counts as initialized and
         * keeps the defaults until Uninitialize. mMaxObservations starts at 50 and is raised to
         * the largest segment length; a model minNonPlayableNts of 60 gives 60.
         */
        private fun Initialize() {
            try {
                if (mInitialized) {
                    return
                }
                mInitialized = true

                mMaxObservations = DEFAULT_MAX_OBSERVATIONS

                val predictiveModel = PredictiveModelManager.getCurrentPredictiveModel()

                mMinimumPlayableNTSSegmentSeconds = predictiveModel.minPlayableNts
                mMaxObservations = max(mMinimumPlayableNTSSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableNTSSegmentSeconds = predictiveModel.minNonPlayableNts
                mMaxObservations = max(mMinimumNonPlayableNTSSegmentSeconds, mMaxObservations)

                // A model value of 80 becomes 0.8.
                mMinimumNonPlayableNTSPercentage = predictiveModel.nonPlayablePercentNts / 100.0f

                mMinimumPlayableMusicSegmentSeconds = predictiveModel.minPlayableMusic
                mMaxObservations = max(mMinimumPlayableMusicSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableMusicSegmentSeconds = predictiveModel.minNonPlayableMusic
                mMaxObservations = max(mMinimumNonPlayableMusicSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableMusicPercentage = predictiveModel.nonPlayablePercentMusic / 100.0f
            } catch (e: Exception) {
                mMinimumPlayableNTSSegmentSeconds = DEFAULT_MINIMUM_PLAYABLE_NTS_SEGMENT_SECONDS
                mMaxObservations = max(mMinimumPlayableNTSSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableNTSSegmentSeconds = DEFAULT_MINIMUM_NON_PLAYABLE_NTS_SEGMENT_SECONDS
                mMaxObservations = max(mMinimumNonPlayableNTSSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableNTSPercentage = DEFAULT_MINIMUM_NON_PLAYABLE_NTS_PERCENTAGE

                mMinimumPlayableMusicSegmentSeconds = DEFAULT_MINIMUM_PLAYABLE_MUSIC_SEGMENT_SECONDS
                mMaxObservations = max(mMinimumPlayableMusicSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableMusicSegmentSeconds = DEFAULT_MINIMUM_NON_PLAYABLE_MUSIC_SEGMENT_SECONDS
                mMaxObservations = max(mMinimumNonPlayableMusicSegmentSeconds, mMaxObservations)

                mMinimumNonPlayableMusicPercentage = DEFAULT_MINIMUM_NON_PLAYABLE_MUSIC_PERCENTAGE
            }
        }

        /**
         * Only clears the flag; the old thresholds stay in place until the next Initialize.
         */
        fun Uninitialize() {
            mInitialized = false
        }

        @JvmStatic
        fun GetMinimumPlayableNTSSegmentSeconds(): Int {
            Initialize()
            return mMinimumPlayableNTSSegmentSeconds
        }

        @JvmStatic
        fun GetMinimumPlayableMusicSegmentSeconds(): Int {
            Initialize()
            return mMinimumPlayableMusicSegmentSeconds
        }

        /**
         * Initialize runs first so mMaxObservations and the thresholds are set before observations
         * are collected. The Viterbi output is flipped, so index 0 holds its last value, and the
         * three logged go out as indices 2, 1, 0. wasPlayable picks the path: leaving playback
         * needs a mostly-ad window, entering it needs an ad-free one.
         */
        @JvmStatic
        fun IsPlayable(fullStationKey: String?, newPlay: Boolean, talk: Boolean, wasPlayable: Boolean, viterbiLogger: TextFileLogger?): IsPlayableResult {
            Initialize()
            val viterbiObservations = GetViterbiObservations(fullStationKey, talk, FORWARD)
            if (viterbiLogger != null) {
                if (viterbiObservations.size > 2) {
                    LogViterbiObservation(viterbiObservations[2], viterbiLogger)
                }
                if (viterbiObservations.size > 1) {
                    LogViterbiObservation(viterbiObservations[1], viterbiLogger)
                }
                if (viterbiObservations.size > 0) {
                    LogViterbiObservation(viterbiObservations[0], viterbiLogger)
                }
            }
            return if (wasPlayable) {
                WasPlayable(fullStationKey, newPlay, talk, viterbiObservations)
            } else {
                WasNotPlayable(fullStationKey, newPlay, talk, viterbiObservations)
            }
        }

        /**
         * Counts ads among the first minimum values; reaching minimumAdvertCount marks the audio
         * not playable. With talk defaults and 50 values, minimum is 40 and minimumAdvertCount is
         * 32. When minimum is 0 the loop never runs and the result stays playable.
         */
        private fun WasPlayable(fullStationKey: String?, newPlay: Boolean, talk: Boolean, viterbiObservations: IntArray): IsPlayableResult {
            val isPlayableResult = IsPlayableResult()
            isPlayableResult.playable = REFERENCE
            isPlayableResult.beginning = FORWARD

            val minimum = min(viterbiObservations.size, if (talk) mMinimumNonPlayableNTSSegmentSeconds else mMinimumNonPlayableMusicSegmentSeconds)

            val minimumAdvertCount = (minimum * if (talk) mMinimumNonPlayableNTSPercentage else mMinimumNonPlayableMusicPercentage).toInt()
            var advertCount = 0
            var x = 0
            while (x < minimum) {
                if (viterbiObservations[x] == TYPE_AD) {
                    advertCount++
                    if (advertCount >= minimumAdvertCount) {
                        isPlayableResult.playable = !REFERENCE
                        break
                    }
                }
                x++
            }

            // Still playable: with newPlay the private IsPlayable recomputes playable from false
            // and may leave it false.
            if (isPlayableResult.playable) {
                if (newPlay) {
                    IsPlayable(fullStationKey, newPlay, talk, viterbiObservations, isPlayableResult)
                }
                return isPlayableResult
            }

            // Picks a slice from the live list, oldest first, counting back from the newest.
            // Minimum 40 gives index 12 for a binary model or 11 otherwise; with 20 entries that
            // is types[8] or types[9]. An index of 0 or below, or one past the list, falls back to
            // the newest entry.
            val types = GetTypeList(fullStationKey)
            val index: Int
            if (PredictiveModelManager.getModelType() == ModelType.BINARY_MODEL) {
                index = (minimum - 2) / 3
            } else
            {
                index = (minimum - 5) / 3
            }
            if (index > types.size - 1) {
                isPlayableResult.slice = types[types.size - 1].slice
                return isPlayableResult
            }

            isPlayableResult.slice = types.get(types.size - max(index, 1)).slice
            return isPlayableResult
        }

        /**
         * Starts playable and turns not playable if any ad appears among the first minimum values,
         * minimum being the playable segment length capped by the array size. Ad-free goes to the
         * private IsPlayable to find a start slice; otherwise IsNotPlayable looks for a long
         * enough playable run or a commercial break.
         */
        private fun WasNotPlayable(fullStationKey: String?, newPlay: Boolean, talk: Boolean, viterbiObservations: IntArray): IsPlayableResult {
            val isPlayableResult = IsPlayableResult()
            isPlayableResult.playable = REFERENCE
            isPlayableResult.beginning = FORWARD

            val minimum = min(viterbiObservations.size, if (talk) mMinimumPlayableNTSSegmentSeconds else mMinimumPlayableMusicSegmentSeconds)
            for (x in 0 until minimum) {
                if (viterbiObservations[x] == TYPE_AD) {
                    isPlayableResult.playable = !REFERENCE
                    break
                }
            }

            if (isPlayableResult.playable) {
                IsPlayable(fullStationKey, newPlay, talk, viterbiObservations, isPlayableResult)
                return isPlayableResult
            }

            IsNotPlayable(fullStationKey, newPlay, talk, viterbiObservations, isPlayableResult)
            return isPlayableResult
        }

        /**
         * Starts not playable and scans for a run of TYPE_TALK values, counted in songCount, ended
         * by any other value; a run of two or more sets playable and beginning, while a run
         * reaching the array's end never triggers. Values map to entries by x / 3 in the
         * newest-first copy, so T, T, M gives x 2, entry 0, its slice plus 2.
         */
        private fun IsPlayable(fullStationKey: String?, newPlay: Boolean, talk: Boolean, viterbiObservations: IntArray, isPlayableResult: IsPlayableResult) {
            isPlayableResult.playable = !REFERENCE

            var songCount = 0
            for (x in viterbiObservations.indices) {
                if (viterbiObservations[x] == TYPE_TALK) {
                    songCount++
                    continue
                }
                if (songCount > 1) {
                    val slices = GetTypeList(fullStationKey, CLONE, REVERSE)
                    isPlayableResult.playable = REFERENCE
                    isPlayableResult.beginning = REFERENCE
                    isPlayableResult.slice = slices.get(x / 3).slice + 2
                    break
                }
                songCount = 0
            }

            if (isPlayableResult.playable) {
                return
            }
            // Without newPlay no fallback is tried.
            if (!newPlay) {
                return
            }

            // Fallback: with at least i values and enough entries, playable from entry i / 3; the
            // talk default of 20 gives entry 6 of the newest-first copy.
            val i = if (talk) mMinimumPlayableNTSSegmentSeconds else mMinimumPlayableMusicSegmentSeconds
            if (viterbiObservations.size >= i) {
                val slices = GetTypeList(fullStationKey, CLONE, REVERSE)
                if (i / 3 < slices.size) {
                    isPlayableResult.playable = REFERENCE
                    isPlayableResult.beginning = FORWARD
                    isPlayableResult.slice = slices.get(i / 3).slice
                }
            }
        }

        // Counts the leading observations of the playable type; only the first other one decides
        fun IsNotPlayable(fullStationKey: String?, newPlay: Boolean, talk: Boolean, viterbiObservations: IntArray, isPlayableResult: IsPlayableResult) {
            // Talk default 20: seven leading talk values then an ad give 7 * 3 = 21 >= 20, so
            // playable from entry 7 / 3 = 2, slice plus 1 for a binary model or plus 2 otherwise.
            // If every value is of the playable type the loop ends with no decision.
            var playableCount = 0
            var x = 0
            while (x < viterbiObservations.size) {
                if (viterbiObservations[x] == if (talk) TYPE_TALK else TYPE_SONG) {
                    playableCount++
                    x++
                    continue
                }
                val i = if (talk) mMinimumPlayableNTSSegmentSeconds else mMinimumPlayableMusicSegmentSeconds

                if (playableCount * 3 >= i) {
                    val slices = GetTypeList(fullStationKey, CLONE, REVERSE)
                    isPlayableResult.playable = REFERENCE
                    isPlayableResult.beginning = FORWARD
                    isPlayableResult.slice = if (PredictiveModelManager.getModelType() == ModelType.BINARY_MODEL)
                                                 slices[x / 3].slice + 1
                                             else
                                                 slices[x / 3].slice + 2
                }
                break
            }

            // Only a result still not playable goes on to the commercial-break check.
            if (isPlayableResult.playable) {
                return
            }

            isApproximateCommercialBreak(fullStationKey, talk, viterbiObservations, isPlayableResult)
        }

        /**
         * Counts the leading ad values and treats each as 3 seconds, so the 90 second minimum
         * needs at least 30. Example: 32 leading ads give 96 seconds and entry 32 / 3 = 10; if its
         * slice is 50, the break slice is 65, which passes the minimum of 60 and is stored.
         */
        private fun isApproximateCommercialBreak(fullStationKey: String?, talk: Boolean, viterbiObservations: IntArray, isPlayableResult: IsPlayableResult) {
            var adSlices = 0
            var x = 0
            while (x < viterbiObservations.size) {
                if (viterbiObservations[x] != TYPE_AD) {
                    break
                }
                adSlices += 1
                x += 1
            }
            val contiguousCommercialBreakSeconds = adSlices * 3
            val minimumContiguousCommercialBreakSeconds = getApproximateMinContiguousCommercialBreakSeconds(talk)
            General.Log.d(String.format(Locale.ENGLISH, "Contiguous Commercial Seconds: %d, Minimum Seconds Needed: %d", contiguousCommercialBreakSeconds, minimumContiguousCommercialBreakSeconds))

            if (contiguousCommercialBreakSeconds < minimumContiguousCommercialBreakSeconds) {
                return
            }

            val slices = GetTypeList(fullStationKey, CLONE, REVERSE)
            // Too few entries for the run's end leaves the field at 0.
            if ((x / 3) >= slices.size) {
                return
            }

            val breakSlice = slices[x / 3].slice + getApproximateCommercialBreakSlicePadding(talk)

            // There is a minimum break slice to say it is a break
            val minimumBreakSlice = getApproximateCommercialBreakMinimumSlice(talk)
            General.Log.d(String.format(Locale.ENGLISH, "Next Approximate Break Slice: %d, Minimum Break Slice Needed %d", breakSlice, minimumBreakSlice))
            if (breakSlice < minimumBreakSlice) {
                return
            }

            General.Log.d("Is Approximate Commercial Break!")

            isPlayableResult.nextApproximateCommercialBreakSlice = breakSlice
        }

        /**
         * All three thresholds ignore talk and return fixed values.
         */
        private fun getApproximateMinContiguousCommercialBreakSeconds(talk: Boolean): Int {
            return 90
        }

        private fun getApproximateCommercialBreakSlicePadding(talk: Boolean): Int {
            return 15
        }

        private fun getApproximateCommercialBreakMinimumSlice(talk: Boolean): Int {
            return 60
        }
    }
}
