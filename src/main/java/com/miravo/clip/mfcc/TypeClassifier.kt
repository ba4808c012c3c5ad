package com.miravo.clip.mfcc

import java.util.Locale

interface TypeClassifier {

    /** An immutable result returned by a Classifier describing what was recognized. */
    class Recognition
    /**
     * Creates a new Recognition instance.
     *
     * @param id         A unique identifier for what has been recognized. Specific to the class, not the instance of
     * the object.
     * @param title      Display name for the recognition.
     * @param confidence A sortable score for how good the recognition is relative to others. Higher should be better.
     */
    (
            /** A unique identifier for what has been recognized.  */
            val id: String?,
            /** Display name for the recognition.  */
            val title: String?,
            /**
             * A sortable score for how good the recognition is relative to others. Higher should be better.
             */
            val confidence: Float?) {

        // Each present field adds a piece with a trailing space. For example, id "a", title
        // "Music" and confidence 0.873 give " [a] Music (87.3%) ". When all fields are null the
        // result is "".
        override fun toString(): String {
            var resultString = ""
            if (id != null) {
                val spaceAdded = " [$id] "
                resultString = "$resultString$spaceAdded"
            }

            if (title != null) {
                val spaceAdded = "$title "
                resultString = "$resultString$spaceAdded"
            }

            if (confidence != null) {
                // Locale.US keeps the decimal separator as a dot whatever the device locale.
                val spaceAdded = String.format(Locale.US, "(%.1f%%) ", confidence * 100.0f)
                resultString = "$resultString$spaceAdded"
            }

            return resultString
        }
    }

    /** Runs inference and returns a classification results.  */
    fun classify(sample: FloatArray): Array<FloatArray>

    /** Closes tflite to release resources.  */
    fun close()
}
