/*
 * Millisecond length of one second, exposed to Java through the DialogManagerKt class.
 */
@file:JvmName("DialogManagerKt")

package com.miravo.cfr.utility

const val oneSecond: Long = 1000
