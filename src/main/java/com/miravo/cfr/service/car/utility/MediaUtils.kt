/*
 * Turns media metadata into browse items for a media browser and offers two drawable helpers.
 * Metadata goes through mediaDescriptionFromMediaMetadata, which copies the id, display title,
 * subtitle and optional icon and media URIs. The resulting description is then wrapped by
 * mediaItemFromMediaDescription as playable or browsable. The object holds no mutable state apart
 * from the lazily fixed last30Days timestamp.
 */
package com.miravo.cfr.service.car.utility

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import java.util.concurrent.TimeUnit

/**
 * Convenience functions to convert from [MediaMetadataCompat] to [MediaDescriptionCompat] and
 * [MediaBrowserCompat.MediaItem]
 */

object MediaUtils {

    const val GRID_ROW_LIMIT = 3

    /**
     * Evaluated once, on first access, and then kept for the life of the process: read at time T
     * it holds T minus 2,592,000,000 ms and does not move forward afterwards.
     */
    val last30Days by lazy {
        // This takes system's current time
        // and then deducts 30 days from it - translated to milliseconds
        System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
    }

    /**
     * Builds a [MediaDescriptionCompat] from [mediaMetadata] whose extras carry the single item
     * content style hint: grid (2) or list (1) based on [useGridStyle].
     */
    fun mediaDescriptionFromMediaMetadata(
        mediaMetadata: MediaMetadataCompat,
        useGridStyle: Boolean = false
    ): MediaDescriptionCompat {
        // A new Bundle is built on every call, so items never share one extras instance.
        val extras = if (useGridStyle) {
            Bundle().also {
                it.putInt(
                    "android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT",
                    2
                )
            }
        } else {
            Bundle().also {
                it.putInt(
                    "android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT",
                    1
                )
            }
        }
        return MediaDescriptionCompat.Builder().apply {
            setMediaId(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
            setTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            setSubtitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
            // Icon and media URIs are set only when the metadata has a string for them; absent
            // keys leave the description without that URI.
            mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                ?.let { iconUrl ->
                    setIconUri(Uri.parse(iconUrl))
                }
            mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.let { mediaUri ->
                setMediaUri(Uri.parse(mediaUri))
            }

            setExtras(extras)
        }.build()
    }

    /**
     * Returns a [MediaBrowserCompat.MediaItem] from a [MediaDescriptionCompat] designated as
     * [MediaBrowserCompat.MediaItem.FLAG_BROWSABLE] or [MediaBrowserCompat.MediaItem.FLAG_PLAYABLE]
     */
    fun mediaItemFromMediaDescription(
        description: MediaDescriptionCompat,
        isLiveFeed: Boolean = false
    ): MediaBrowserCompat.MediaItem {
        return MediaBrowserCompat.MediaItem(
            description, if (isLiveFeed) {
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            } else {
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
            }
        )
    }


    /**
     * Tints the drawable white.
     */
    fun Drawable.setColorFilterWhite() {
        // mutate() gives this drawable its own state so the white filter does not spread to other
        // drawables loaded from the same resource.
        mutate()
        // BlendModeColorFilter exists only from API 29 (Q); older devices use the PorterDuff
        // overload with the same SRC_ATOP mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            colorFilter = BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP)
        } else {
            setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun Drawable.toBitmap(): Bitmap {
        // Bitmap.createBitmap rejects non-positive sizes, so the drawable must report a positive
        // intrinsic width and height.
        val bitmap = Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds are set to the full canvas so draw() fills the bitmap; this also changes the
        // drawable's own bounds as a side effect.
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }
}
