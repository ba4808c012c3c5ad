/*
 * Holds a single compile-time Boolean flag, currently set to true.
 */
package com.miravo.clip.utility

object ApiConstants {

    const val MANAGE_DISCOVR_TRACKS_USING_SESSION:Boolean = true

}
