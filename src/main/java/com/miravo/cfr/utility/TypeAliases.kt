/*
 * Short names for no-argument, suspending no-argument and single-argument Unit callbacks.
 */
package com.miravo.cfr.utility

typealias VoidCallback = () -> Unit
typealias CoroutineUnitFun = suspend () -> Unit
typealias SimpleCallback<T> = (T) -> Unit
