/*
 * Two callbacks: one for an event result, one for an exception.
 */
package com.miravo.clip.analytics.utility.remote.model.adapter

interface IEventModelCallback
{
    fun onEventResult()
    fun onEventException(e: java.lang.Exception)
}
