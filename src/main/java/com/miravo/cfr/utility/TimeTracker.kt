/*
 * Counts whole seconds since the instance was created; 1999 ms gives 1.
 */
package com.miravo.cfr.utility

class TimeTracker {
    private val startTime = System.currentTimeMillis()
    fun secondsPassed(): Long {
        return (System.currentTimeMillis() - startTime) / 1000
    }
}
