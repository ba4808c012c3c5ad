/*
 * Distinct integer codes 1 to 5 for like, dislike, their reversals and skip.
 */
package com.miravo.cfr.utility

object TrackReactionStatus {
    const val LIKE = 1
    const val DISLIKE = 2
    const val UNLIKE = 3
    const val UNDISLIKE = 4
    const val SKIP = 5
}
