/*
 * Adapts a plain function to a lifecycle Observer, passing each changed value through.
 */
package com.miravo.cfr.activity

import androidx.lifecycle.Observer

private class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
