/*
 * Gives classifier subclasses a way to memory-map a model stored in the app's assets, reading only
 * that asset's region of its underlying file.
 */
package com.miravo.clip.mfcc

import android.content.res.AssetManager
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

abstract class Classifier {
    /** Memory-map the model file in Assets.  */
    @Throws(IOException::class)
    internal fun loadModelFile(assetManager: AssetManager, modelPath: String): MappedByteBuffer {
        val fileDescriptor = assetManager.openFd(modelPath)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        return inputStream.use { stream ->
            val fileChannel = stream.channel
            // The asset may sit inside a larger file, so the map starts at its offset and covers
            // its declared length; the mapping stays usable after the stream is closed.
            val startOffset = fileDescriptor.startOffset
            val declaredLength = fileDescriptor.declaredLength
            fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
        }
    }
}
