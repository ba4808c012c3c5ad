/*
 * Turns a float audio buffer into a 4096-value feature block and classifies it with a lazily
 * loaded type classifier, through one process-wide instance. preProcess runs a fixed chain:
 * scaling, a native STFT, a 32-band mel projection, decibel conversion with an 80 dB floor, a
 * 32-point DCT per frame, and per-element standardization against mean and std tables. The model
 * version decides which scaling and which mel matrix width are used. The version, mel matrix,
 * tables and classifier are cached in fields on first use and dropped together by release, and the
 * public entry points share the instance lock that guards them.
 */
package com.miravo.clip.mfcc

import android.content.res.AssetManager
import android.util.Log
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.TextFileLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Arrays
import java.util.PriorityQueue
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Singleton: the constructor is private and the only instance is held by the companion.
 */
class AudioML
private constructor(){
    companion object {

        /**
         * Runs when the companion is initialized, before Instance is constructed, so the native
         * functions exist by the time any instance method can be called.
         */
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * At most this many recognitions are returned, and a score must be strictly above
         * TYPE_THRESHOLD to be considered.
         */
        private val MAX_TYPE_RESULTS = 3
        private val TYPE_THRESHOLD = 0.10f

        private val Instance = AudioML()

        //region Model file names
        private const val CLASSIFICATION_TYPE_LABEL = "labels.txt"
        const val CLASSIFICATION_TYPE_MODEL = "keras.tflite"
        const val MEAN = "mean.csv"
        const val STD = "std.csv"
        @JvmStatic // Make Java happy
        fun GetInstance(): AudioML = Instance
    }

    @Synchronized
    fun supportsNEON(): Boolean {
        return supportsNEONFromJNI()
    }

    // True only when the model version parses to an integer of 16 or more. A non-numeric version
    // leaves the field null, so the !! throws and the catch returns false, and the lookup is
    // retried on the next call.
    private fun centeredWindow(): Boolean {
        return try {
            if(mModelVersion == null)
                mModelVersion = PredictiveModelManager.getModelVersion(false).toIntOrNull()

            mModelVersion!! >= 16
        } catch (_: Exception) {
            false
        }
    }

    @Synchronized
    fun preProcess(data: FloatArray) : FloatArray {

        // Each stage asks centeredWindow() again; once a version is cached, all three answers
        // match.
        val normalizedData = normalize(centeredWindow(), data)

        val fftData = stftSpectrogramFromJNI(centeredWindow(), normalizedData)

        val melData = multiplyByMelMatrix(centeredWindow(), fftData)

        val decibelsData = convertToDecibels(melData)

        val discreteCosineTransformData = discreteCosineTransform(decibelsData)

        val deviationData = applyDeviation(discreteCosineTransformData)

        return deviationData
    }

    @Synchronized
    fun classify(model: Model?, sample: FloatArray): Array<FloatArray>? {
        // Any other value, including null, gets no result.
        return if (Model.TYPE == model) {
            recognizeAudioType(sample)
        }
        else
            null
    }

    enum class Model {
        TYPE
    }

    @Synchronized
    fun recognizeAudioType(sample: FloatArray): Array<FloatArray> {
        return typeClassifier().classify(sample)
    }

    /**
     * Releases resources associated with this AudioML instance.
     */
    @Synchronized
    fun release() {
        // Clearing these makes the next preProcess reload them, so a new model version, mel matrix
        // and tables take effect; the label list is kept.
        mModelVersion = null
        mMelMatrix = null
        mStandardDeviation = null
        mMeanDeviation = null
        releaseTypeClassifier()
    }

    //***************************************************************************
    // Helper methods and attributes
    //***************************************************************************
    private var mModelVersion: Int? = null
    private var mMelMatrix: Array<FloatArray>? = null
    private var mStandardDeviation: FloatArray? = null
    private var mMeanDeviation: FloatArray? = null
    private var mTypeLabelList: List<String?>? = null
    private var mTypeClassifier: TypeClassifier? = null

    // Loggers
    private var mNormalizedLogger: TextFileLogger? = null
    private var mStftSpectogramResultLogger: TextFileLogger? = null
    private var mMelMatrixResultLogger: TextFileLogger? = null
    private var mDeciblesResultLogger: TextFileLogger? = null
    private var mDiscreteCosineTransformLogger: TextFileLogger? = null
    private var mDeviationResultLogger: TextFileLogger? = null

    private external fun supportsNEONFromJNI(): Boolean
    private external fun stftSpectrogramFromJNI(centeredWindow: Boolean, data: FloatArray): FloatArray

    // Created on first use; if loading throws, the fixed-score fallback is cached instead and
    // stays until release.
    private fun typeClassifier(): TypeClassifier {
        if (mTypeClassifier == null)
            mTypeClassifier = try {
                PredictiveModelManager.getAudioTypeClassifier()
            } catch (error: Exception) {
                Log.w("AudioML", "Using fallback classifier because model load failed: ${error.message}")
                FallbackTypeClassifier()
            }

        return mTypeClassifier!!
    }

    private fun releaseTypeClassifier() {
        mTypeClassifier?.let {
            it.close()
            mTypeClassifier = null
        }
    }

    // When app logging is enabled, writes the array as one comma-separated line, opening a
    // TextFileLogger under "AudioML" with the given file name when none is passed.
    private fun logFloatArray(logger: TextFileLogger?, fileName: String, array: FloatArray) {
        if (Preferences.GetAppLoggingEnabled()) {
            var returnedLogger : TextFileLogger? = logger
            if (returnedLogger == null) {
                returnedLogger = TextFileLogger()
                returnedLogger.open("AudioML", fileName)
            }

            var logString = Arrays.toString(array)
            logString = logString.replace("[", "")
            logString = logString.replace("]", "")

            val arrayString = String.format("%s\n", logString)
            returnedLogger.appendLog(arrayString)
        }
    }

    // Maps 16-bit PCM sample values to roughly -1..1; 16384 becomes about 0.5.
    private fun normalizeMax(input: FloatArray) : FloatArray {
        val output = FloatArray(input.size)

        for (index in input.indices) {
            val normal : Float = input[index] / Short.MAX_VALUE
            output[index] = normal
        }

        return output
    }

    // Scales by the largest magnitude so the peak becomes ±1; for example, [2, -4] becomes [0.5,
    // -1]. An all-zero buffer leaves maxABS at 0 and yields NaN for each element.
    private fun normalizeMaxABS(input: FloatArray) : FloatArray {
        val output = FloatArray(input.size)

        var maxABS: Float = 0F
        for (index in input.indices) {
            val value: Float = input[index]

            if (abs(value) > maxABS)
                maxABS = abs(value)
        }

        for (index in input.indices) {
            val normal : Float = input[index] / maxABS
            output[index] = normal
        }

        return output
    }

    private fun normalize(centeredWindow: Boolean, input: FloatArray) : FloatArray {
        return if(centeredWindow) return normalizeMaxABS(input) else normalizeMax(input)
    }

    // Each CSV line fills one of the 32 mel rows, trailing empty fields are dropped, and
    // Reader.forEachLine closes the stream. Once loaded, the matrix is reused whatever
    // centeredWindow says until release clears it.
    private fun loadMelMatrix(centeredWindow: Boolean) {
        if (mMelMatrix == null) {
            var bufferedReader = if(centeredWindow) {
                // The column count is taken by multiplyByMelMatrix as the number of bins per STFT
                // frame.
                mMelMatrix = Array(32) { FloatArray(1025) }
                BufferedReader(
                    InputStreamReader(
                        Preferences.GetContext().assets.open("mel.32x1025.csv")
                    )
                )
            } else {
                mMelMatrix = Array(32) { FloatArray(769) }
                BufferedReader(
                    InputStreamReader(
                        Preferences.GetContext().assets.open("mel.32x769.csv")
                    )
                )
            }

            var row = 0
            bufferedReader.forEachLine {
                val col = it.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (index in col.indices) {
                    mMelMatrix!![row][index] = col[index].toFloat()
                }

                row++
            }
        }
    }

    // Treats input as consecutive frames whose width equals the matrix column count, and writes
    // band-major output, output[band * frames + frame]. With 128 frames of 1025 bins, input is
    // 131200 long, sub is 128, and 32 × 128 fills the fixed 4096 output.
    private fun multiplyByMelMatrix(centeredWindow: Boolean, input: FloatArray) : FloatArray {
        val output = FloatArray(4096)

        loadMelMatrix(centeredWindow)

        val sub = input.size / mMelMatrix!![0].size

        var outputIndex = 0
        for (row in mMelMatrix!!) {
            // inputIndex restarts for each band, so every band walks all frames from the start.
            var inputIndex = 0
            for (index in 0 until sub) {
                var value = 0F
                for (element in row) {
                    value += (element * input[inputIndex])
                    inputIndex++
                }

                output[outputIndex] = value
                outputIndex++
            }
        }

        return output
    }

    // Transposes a block stored in strides of major: for each row, output takes input[row],
    // input[row + major], and so on. For the 32 × 128 band-major block, element band*128+frame
    // lands at frame*32+band, giving frame-major order. The input size has to be a multiple of
    // major.
    private fun pivot(input: FloatArray, major: Int) : FloatArray {
        val output = FloatArray(input.size)
        var index = 0
        for (row in 0 until major) {
            var col = 0
            while (col < input.size) {
                val value = input[row + col]
                output[index] = value

                index++
                col += major
            }
        }

        return output
    }

    private fun convertToDecibels(input: FloatArray) : FloatArray {
        val output = FloatArray(input.size)
        // Starting at 0 keeps the floor at or below -80 dB: if every value is under 0 dB, the
        // floor stays at -80.
        var maxDecibels = 0F

        for (index in input.indices) {
            val value = input[index]
            // A zero power gives -Infinity here, which the floor below then raises.
            val decibels = 10F * log10(value)

            if (decibels > maxDecibels)
                maxDecibels = decibels

            output[index] = decibels
        }

        // For example, a peak of 20 dB clamps everything under -60 dB to -60.
        val topMinLimit = maxDecibels - 80

        for (index in output.indices) {
            if (output[index] < topMinLimit)
                output[index] = topMinLimit
        }

        return pivot(output, 128)
    }

    // Computes coefficient c of an orthonormal DCT-II over x. For N = 32, c = 0 scales the sum by
    // 2·sqrt(1/128) ≈ 0.177, which is 1/sqrt(32), and c > 0 by 2·sqrt(1/64) = 0.25, which is
    // sqrt(2/32).
    private fun dctType(c: Int, x: FloatArray): Float {
        var sum = 0F
        for (ih in x.indices) {
            sum += (x[ih] * cos(PI * c * ((ih * 2.0F) + 1.0F) / (2.0F * x.size))).toFloat()
        }

        // If c is 0, normalized by scaling with 1/Math.sqrt(Nx*4);
        // otherwise, normalized by scaling with sqrt(1/Nx*2)
        val scaleCoefficient =
            if (c != 0)
                sqrt((1.0F / (2.0F * x.size)).toDouble())
            else
                sqrt(1.0 / (4.0F * x.size.toDouble()))

        return (2.0F * scaleCoefficient.toFloat()) * sum
    }

    // Expects 128 frames of 32 mel values each, the layout the pivot in convertToDecibels
    // produces, and replaces each frame with its 32 DCT coefficients in the same positions.
    private fun discreteCosineTransform(input: FloatArray) : FloatArray {
        val output = FloatArray(input.size)
        var index = 0
        var startRow = 0
        for (row in 0 until 128) {
            val activeRow = FloatArray(32)
            System.arraycopy(input, startRow, activeRow, 0, 32)

            for (col in 0 until 32) {
                output[index] = dctType(col, activeRow)
                index++
            }

            startRow += 32
        }

        return output
    }

    // Reads one number per line into a 4096-slot table indexed like the preProcess output; lines
    // beyond 4096 throw, and fewer lines leave zeros.
    private fun loadStandardDeviation()
    {
        if(mStandardDeviation == null) {
            val table = FloatArray(4096)

            val fileReader = PredictiveModelManager.getDeviation(STD)

            var index = 0
            fileReader.forEachLine {
                table[index] = it.toFloat()
                index++
            }
            mStandardDeviation = table
        }
    }

    // Same format and caching as the std table.
    private fun loadMeanDeviation()
    {
        if(mMeanDeviation == null) {
            val table = FloatArray(4096)

            val fileReader = PredictiveModelManager.getDeviation(MEAN)

            var index = 0
            fileReader.forEachLine {
                table[index] = it.toFloat()
                index++
            }
            mMeanDeviation = table
        }
    }

    private fun loadDeviation() {
        loadStandardDeviation()
        loadMeanDeviation()
    }

    // Standardizes each feature as (value - mean[n]) / std[n]; for example, 3.0 with mean 1.0 and
    // std 0.5 gives 4.0. The input must not be longer than 4096.
    private fun applyDeviation(input: FloatArray) : FloatArray {
        val output = FloatArray(input.size)
        loadDeviation()

        for (n in input.indices) {
            val value = input[n]
            val meanDev = value - mMeanDeviation!![n]
            val standardDev = meanDev / mStandardDeviation!![n]

            output[n] = standardDev
        }

        return output
    }

    // Each line becomes one label in file order, so a label's position is its class index; use
    // closes the reader.
    private fun loadLabelList(assetManager: AssetManager, labelPath: String): List<String?>{
        val labelList = ArrayList<String?>()
        val reader = BufferedReader(InputStreamReader(assetManager.open(labelPath)))
        reader.use { bufferedReader ->
            var line = bufferedReader.readLine()
            while (line != null) {
                labelList.add(line)
                line = bufferedReader.readLine()
            }
        }

        return labelList
    }

    // A missing label asset is logged here and leaves the list null. getSortedTypeResult then
    // throws on its !! when it is given scores.
    init {
        try {
            val assets = Preferences.GetContext().assets
            mTypeLabelList = loadLabelList(assets, CLASSIFICATION_TYPE_LABEL)
        } catch (e: Exception) {
            Log.e("AudioML", "Failed to load type labels from $CLASSIFICATION_TYPE_LABEL", e)
        }
    }

    // Not synchronized; it only reads the label list set at construction. It loops over label
    // indices reading row 0 of the scores, so the scores need at least as many entries as there
    // are labels.
    fun getSortedTypeResult(labelProbArray: Array<FloatArray>?): List<TypeClassifier.Recognition> {
        // The capacity is only initial: every score over the threshold is queued, and the highest
        // three are polled off below.
        val pq = PriorityQueue(
            MAX_TYPE_RESULTS,
            Comparator<TypeClassifier.Recognition?> { lhs, rhs ->
                // Intentionally reversed to put high confidence at the head of the queue.
                rhs!!.confidence!!.compareTo(
                    lhs!!.confidence!!
                )
            }
        )

        if (labelProbArray != null) {
            for (i in mTypeLabelList!!.indices) {
                val confidence = labelProbArray[0]?.get(i)
                if (confidence != null && confidence > TYPE_THRESHOLD) {
                    pq.add(
                        TypeClassifier.Recognition(
                            "" + i,
                            if (mTypeLabelList!!.size > i) mTypeLabelList!![i] else "unknown",
                            confidence
                        )
                    )
                }
            }
        }

        val recognitions: MutableList<TypeClassifier.Recognition> = ArrayList<TypeClassifier.Recognition>()
        val recognitionsSize = min(pq.size.toDouble(), MAX_TYPE_RESULTS.toDouble())
            .toInt()
        for (i in 0 until recognitionsSize) {
            pq.poll()?.let { recognitions.add(it) }
        }

        return recognitions
    }

    // Used when the real model cannot be loaded. Its three constant scores all exceed
    // TYPE_THRESHOLD, so with exactly three labels getSortedTypeResult returns all three.
    private class FallbackTypeClassifier : TypeClassifier {
        override fun classify(sample: FloatArray): Array<FloatArray> {
            return arrayOf(floatArrayOf(0.34f, 0.33f, 0.33f))
        }

        override fun close() = Unit
    }
}
