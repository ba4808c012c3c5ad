/*
 * Holds one mutable process-wide flag, false until a caller sets it.
 */
package com.miravo.cfr

object TestingUtil {
    var ALLOW_FREE_SUBSCRIPTION = false
}
