/*
 * Keeps one progress dialog that is shared across the app. Show creates and displays it unless one
 * is already visible, Hide dismisses and clears it on the main thread, and isShowing reports
 * whether it is visible. A non-shaded Show with a positive delay also schedules a main-thread
 * callback that later replaces the plain panel dialog with a shaded one. Hide cancels that
 * callback by default. Every Show overload ends in the four-argument version.
 */
package com.miravo.cfr.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.Window
import kotlin.jvm.JvmStatic

///
// BusyView class - designed to display progress hud on screen from multiple locations
///
object BusyView
{
    // The single dialog in use. It is null before the first Show and after Hide has run.
    private var activityIndicator: Dialog? = null
    private var mDelayHandler: Handler? = null

    private fun removeDelayHandler()
    {
        try {
            delayHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    // Created lazily on the main looper, so delayed swaps run on the UI thread whichever thread
    // first asks for the handler.
    private val delayHandler: Handler
        get() {
            if (null == mDelayHandler)
            {
                mDelayHandler = Handler(Looper.getMainLooper())
            }

            return mDelayHandler!!
        }

    @JvmStatic
    fun Show(activity: Activity, shaded: Boolean = false, listener: DialogInterface.OnDismissListener? = null, delayShaded: Long = 0)
    {

        // A second Show while the dialog is visible is ignored, so the first call's style and
        // listener stay in effect.
        if (null != activityIndicator && activityIndicator!!.isShowing) return

        if (shaded)
        {
            activityIndicator = Dialog(activity, android.R.style.Theme_WallpaperSettings)

            activityIndicator!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        else
        {

            // Example: Show(activity, listener, 2000) shows the panel dialog now. After 2000 ms,
            // unless the callback was removed, it dismisses that dialog and shows a shaded one
            // with the same listener and no further delay.
            if (delayShaded > 0)
            {
                val dHandler = delayHandler

                dHandler.postDelayed({
                    //hide the current hud
                    try { activityIndicator?.dismiss() } catch (e: Exception) { /* do nothing*/ }
                    activityIndicator = null

                    //show shaded hud after the specified delay
                    Show(activity, true, listener, 0)
                }, delayShaded)
            }

            activityIndicator = Dialog(activity, android.R.style.Theme_Panel)
        }

        activityIndicator?.setCancelable(true)

        if (null != listener)
        {
            activityIndicator?.setOnDismissListener(listener)
        }

        activityIndicator?.show()

    }

    @JvmStatic
    fun Show(activity: Activity, listener: DialogInterface.OnDismissListener?, delay: Int)
    {
        Show(activity, false, listener, delay.toLong())
    }

    @JvmStatic
    val isShowing: Boolean
        get() = if (activityIndicator != null)
        {
            activityIndicator!!.isShowing
        }
        else false

    @JvmStatic
    @JvmOverloads
    fun Hide(removeDelayHandler: Boolean = true)
    {
        // The dismissal runs later on the main looper and acts on whichever dialog is current at
        // that moment. That includes a dialog shown after Hide was called.
        Handler(Looper.getMainLooper()).post {
            // Passing false keeps any pending delayed swap, so a shaded dialog can still appear
            // afterwards.
            if (removeDelayHandler) this.removeDelayHandler()

            if (null != activityIndicator)
            {
                try
                {
                    //check for null so no crash
                    activityIndicator?.dismiss()
                }
                catch (e:Exception){ /* do nothing*/}

                activityIndicator = null
            }
        }
    }

    @JvmStatic
    fun Show(activity: Activity)
    {
        Show(activity, false)
    }

    @JvmStatic
    fun Show(activity: Activity, shaded: Boolean)
    {
        Show(activity, shaded, null)
    }

    @JvmStatic
    fun Show(activity: Activity, shaded: Boolean, listener: DialogInterface.OnDismissListener?)
    {
        Show(activity, shaded, listener, 0)
    }

}
