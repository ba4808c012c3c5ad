/*
 * Holds one classified audio slice: the sample, three feature matrices and the top recognition
 * that AudioML gives for each. The secondary constructor runs the classification at once, and when
 * a logger is given, each result is appended to it as a one-letter code.
 */
package com.miravo.clip.audio

import com.miravo.clip.mfcc.AudioML
import com.miravo.clip.mfcc.TypeClassifier
import com.miravo.clip.utility.TextFileLogger

class AudioClassificationType(private var audioClassificationLogger: TextFileLogger?) {
    var slice:Int = 0
    var sample:FloatArray? = null
    var recognition1 : TypeClassifier.Recognition? = null
    var recognition2 : TypeClassifier.Recognition? = null
    var recognition3 : TypeClassifier.Recognition? = null
    var value1:Array<FloatArray>? = null
    var value2:Array<FloatArray>? = null
    var value3:Array<FloatArray>? = null
    var audioMetadata: AudioMetadata? = null

    /**
     * The primary constructor has already stored the logger, so setRecognition can log here;
     * audioMetadata is left null.
     */
    constructor(slice: Int, sample: FloatArray?, value1 : Array<FloatArray>?, value2 : Array<FloatArray>?, value3 : Array<FloatArray>?,audioClassificationLogger: TextFileLogger?) : this(audioClassificationLogger) {
        this.slice = slice
        this.sample = sample
        this.value1 = value1
        this.value2 = value2
        this.value3 = value3
        this.recognition1 = setRecognition(value1)
        this.recognition2 = setRecognition(value2)
        this.recognition3 = setRecognition(value3)

    }

    /**
     * Takes the first entry of AudioML's sorted results as the best match; a null matrix or an
     * empty result list gives null and logs nothing.
     */
    fun setRecognition(value: Array<FloatArray>?): TypeClassifier.Recognition? {
        if (value != null) {
            val typeResults = AudioML.GetInstance().getSortedTypeResult(value)
            if (typeResults.size > 0) {
                val typeResult = typeResults[0]
                audioClassificationLogger?.let {
                    // An id that is null or not an integer becomes -1 and is logged as an empty
                    // string, while ids 0, 1 and 2 log M, T and A.
                    val rId =typeResult.id?.toIntOrNull() ?: -1
                    val rcgTitle= when {

                        rId == 0 -> "M"
                        rId == 1 -> "T"
                        rId == 2 -> "A"
                        else -> ""
                    }
                    it.appendLog(rcgTitle)
                }
                return typeResult
            }
        }
        return null
    }
}
