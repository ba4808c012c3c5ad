/*
 * Wraps a TensorFlow Lite interpreter that turns one feature sample into a 1x3 row of class
 * scores. The companion factories build the interpreter from a file or an asset. classify reads
 * and caches the first output tensor's shape, then picks a path by it: [1,1] outputs become a
 * one-hot row, [1,3] outputs are returned as produced, and other shapes give zeros. close releases
 * the interpreter and clears the cached shape, so classify must not be called after it.
 */
package com.miravo.clip.mfcc

import android.content.res.AssetManager
import java.io.File
import java.io.IOException
import org.tensorflow.lite.Interpreter

class TensorFlowAudioTypeClassifier private constructor() : Classifier(), TypeClassifier {

    private var mInterpreter: Interpreter? = null
    private var mOutputShape: IntArray? = null

    override fun classify(sample: FloatArray): Array<FloatArray> {
        // The shape is read only on the first call and reused; the interpreter must already be set
        // by a create function.
        if (mOutputShape == null) {
            determineOutputShape()
        }
        return when {
            isBinaryModel() -> classifyBinary(sample)
            isTernaryModel() -> classifyTernary(sample)
            else -> classifyUnknown()
        }

    }

    private fun isBinaryModel(): Boolean = mOutputShape.contentEquals(intArrayOf(1, 1))

    private fun classifyBinary(sample: FloatArray): Array<FloatArray> {
        val probabilityArray = Array(1) {
            FloatArray(3)
        }

        val probs = Array(1) {
            FloatArray(1)
        }

        mInterpreter!!.run(sample, probs)

        when {
            // A score of 0.5 or more sets column 2 and a lower score sets column 0, so column 1
            // stays 0 here; e.g. 0.73 gives [0, 0, 1] and 0.2 gives [1, 0, 0].
            probs[0][0] >= 0.5F -> probabilityArray[0][2] = 1F
            else -> probabilityArray[0][0] = 1F
        }

        return probabilityArray
    }

    private fun isTernaryModel(): Boolean = mOutputShape.contentEquals(intArrayOf(1, 3))

    private fun classifyTernary(sample: FloatArray): Array<FloatArray> {
        val probabilityArray = Array(1) {
            FloatArray(3)
        }

        // The interpreter writes the three scores straight into the returned 1x3 array.
        mInterpreter!!.run(sample, probabilityArray)
        return probabilityArray
    }

    /**
     * This all-zero row is the result for any output shape other than [1,1] and [1,3].
     */
    private fun classifyUnknown(): Array<FloatArray> {
        return Array(1) {
            FloatArray(3)
        }
    }

    private fun determineOutputShape() {
        mOutputShape = mInterpreter!!.getOutputTensor(0).shape()
    }

    override fun close() {
        mInterpreter?.close()
        mInterpreter = null
        mOutputShape = null
    }

    companion object {

        /**
         * Creates a classifier with the provided configuration.
         */
        @JvmStatic
        fun create(model: File): TypeClassifier {
            val typeClassifier = TensorFlowAudioTypeClassifier()
            // The constructor is private, so these factories are the only way to get an instance
            // with its interpreter set.
            typeClassifier.mInterpreter = Interpreter(model)
            return typeClassifier
        }

        /**
         * Creates a classifier with the provided configuration.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun create(assetManager: AssetManager, modelPath: String): TypeClassifier {
            val typeClassifier = TensorFlowAudioTypeClassifier()
            val options = Interpreter.Options()
            typeClassifier.mInterpreter = Interpreter(typeClassifier.loadModelFile(assetManager, modelPath), options)
            return typeClassifier
        }
    }
}
