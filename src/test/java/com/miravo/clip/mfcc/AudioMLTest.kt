package com.miravo.clip.mfcc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** libnative-lib, loaded by AudioML: the power spectrogram of a 1 kHz tone peaks in its bin. */
@RunWith(RobolectricTestRunner::class)
class AudioMLTest {
    // preProcess calls this JNI function first; the mel tables after it are model assets.
    private fun stft(centeredWindow: Boolean, data: FloatArray): FloatArray {
        val method = AudioML::class.java.getDeclaredMethod("stftSpectrogramFromJNI", Boolean::class.javaPrimitiveType, FloatArray::class.java)
        method.isAccessible = true
        return method.invoke(AudioML.GetInstance(), centeredWindow, data) as FloatArray
    }

    @Test
    fun sinePeaksInItsBin() {
        // One 3 s slice at 44.1 kHz, as the classification sink hands it over.
        val tone = FloatArray(44100 * 3) { sin(2 * PI * 1000 * it / 44100).toFloat() }
        for ((centered, nfft) in listOf(false to 1536, true to 2048)) {
            val bins = nfft / 2 + 1
            val spectrogram = stft(centered, tone)
            assertEquals(128 * bins, spectrogram.size)
            for (frame in listOf(1, 64, 127)) {
                val row = spectrogram.copyOfRange(frame * bins, (frame + 1) * bins)
                assertEquals((1000.0 * nfft / 44100).roundToInt(), row.indices.maxBy { row[it] })
            }
        }
    }

    // Viterbi with its default talk/news tables, the ones it falls back to when the model's can't be read.
    private fun viterbi(observations: IntArray): IntArray {
        fun field(name: String) = Viterbi::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("mEmissionProbabilityNTS").set(null, field("DEFAULT_EMISSION_PROBABILITY_NTS").get(null))
        field("mTransitionProbabilityNTS").set(null, field("DEFAULT_TRANSITION_PROBABILITY_NTS").get(null))
        field("mInitialized").setBoolean(null, true)
        try {
            return Viterbi.ForwardViterbi(observations)
        } finally {
            Viterbi.Uninitialize()
        }
    }

    @Test
    fun viterbiDecodesEverySliceOfALongVariedClip() {
        // 600 slices whose label changes every third one.
        assertEquals(600, viterbi(IntArray(600) { (it / 3) % 3 }).size)
    }

    @Test
    fun viterbiStartsFromTheFirstLabel() {
        assertArrayEquals(intArrayOf(2, 2), viterbi(intArrayOf(2, 2)))
    }

    @Test
    fun neonIsWhatTheMachineHas() {
        when (System.getProperty("os.arch")) {
            "aarch64" -> assertEquals(true, AudioML.GetInstance().supportsNEON())
            "amd64", "x86_64", "x86" -> assertEquals(false, AudioML.GetInstance().supportsNEON())
        }
    }
}
