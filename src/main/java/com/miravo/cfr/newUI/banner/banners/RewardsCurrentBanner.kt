/*
 * Builds the in-progress rewards banner when RewardsUtil.hasCurrentRewards() holds, and returns
 * null otherwise. Its binder shows today's listening progress and the total entries, and keeps
 * both current by watching the "TSL_DATA" preference only while the view is attached to a window.
 * The attach listener is stored in the view's tag so a later bind on the same view can tear the
 * old one down first. It also notices when today's progress first reaches the limit, then uploads
 * listening data and refreshes the rewards status. A tap opens the rewards settings dialog unless
 * one is already showing.
 */
package com.miravo.cfr.newUI.banner.banners

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.RewardsSettingsFragment
import com.miravo.cfr.newUI.contests.rewards.RewardsStatus
import com.miravo.cfr.newUI.contests.rewards.RewardsUtil
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLPeriodicUploader
import com.miravo.clip.utility.PreferenceChangeObserver
import java.util.Locale

class RewardsCurrentBanner (private val mainActivity: MainActivity)
{
    fun create(): Banner?
    {
        if(RewardsUtil.hasCurrentRewards()) {
            return Banner(R.layout.view_banner_current_rewards) { bannerView ->
                val todaysEntry = bannerView.findViewById<TextView>(R.id.view_todays_entry_title)
                val totalEntries = bannerView.findViewById<TextView>(R.id.view_total_entries_title)
                // Shared by the local functions below and reset on every bind. It stays null until
                // the first update, so the first update never counts as reaching the goal: with a
                // limit of 30, a change from 29 to 30 triggers the upload, but a first reading of
                // 30 or a second reading of 30 does not.
                var lastTimeSpentListening: Int? = null

                // Rebuilds today's entry text from the current time spent and the limit, then
                // records the time for the next comparison.
                fun updateTodaysEntry()
                {
                    val timeUnit = mainActivity.getString(R.string.rewards_time_unit)
                    val listeningLimit = RewardsUtil.getListeningLimit()
                    val timeSpentListening = RewardsUtil.getTimeSpentListening()

                    // The daily goal was just reached: upload listening data and refresh the status
                    if(lastTimeSpentListening != null &&
                        lastTimeSpentListening !! < listeningLimit &&
                        timeSpentListening == listeningLimit)
                    {
                        TSLPeriodicUploader.uploadTSLData()
                        // The status refresh runs 2 seconds after the upload call.
                        Handler(Looper.getMainLooper()).postDelayed({RewardsStatus.refreshRewardsStatus()}, 2000)
                    }

                    lastTimeSpentListening = timeSpentListening

                    val unit: String?
                    val values: String
                    // With 12 spent and a limit of 30, the value reads "12/30" followed by the
                    // time unit, and the unit is passed to applySpannable. At or above the limit,
                    // the achieved text is shown instead and the unit is null.
                    if(timeSpentListening < listeningLimit )
                    {
                        unit = timeUnit
                        values = "$timeSpentListening/$listeningLimit$timeUnit"
                    } else
                    {
                        unit = null
                        values = mainActivity.getString(R.string.rewards_time_achieved)
                    }

                    todaysEntry.text = RewardsUtil.applySpannable(
                        mainActivity.getString(
                            R.string.rewards_todays_entry_copy,
                            mainActivity.getString(R.string.rewards_title).uppercase(Locale.ROOT),
                            values
                        ),
                        listOf(values to R.color.color_rewards_lime_green),
                        R.color.primary_gray_text,
                        unit
                    )

                }

                fun updateTotalEntries()
                {
                    val currentRewards = RewardsStatus.currentRewards
                    val timeUnit = RewardsUtil.getTimeUnit(currentRewards)
                            .uppercase(Locale.ROOT)
                    // When there are no current rewards, Kotlin turns the null entries into the
                    // text "null".
                    val entries = currentRewards?.entries.toString()

                    totalEntries.text = RewardsUtil.applySpannable(
                        mainActivity.getString(
                                R.string.rewards_total_entries_copy,
                                timeUnit,
                                mainActivity.getString(R.string.rewards_title).uppercase(Locale.ROOT),
                                entries
                        ),
                        listOf(entries to R.color.color_rewards_lime_green),
                        R.color.primary_gray_text
                    )
                }

                // Rebinding the same view would otherwise stack listeners and observers. The old
                // listener is removed, and if the view is still attached its detach is run by
                // hand, so its observer is unregistered before a new one is made.
                val previousListener = bannerView.getTag(R.id.view_todays_entry_title) as? View.OnAttachStateChangeListener
                if (previousListener != null) {
                    bannerView.removeOnAttachStateChangeListener(previousListener)
                    if (bannerView.isAttachedToWindow) previousListener.onViewDetachedFromWindow(bannerView)
                }
                val attachListener = object : View.OnAttachStateChangeListener {
                    // Set only between attach and detach, so a detach before any attach finds null
                    // and does nothing.
                    private var preferenceChangeObserver: PreferenceChangeObserver? = null

                    override fun onViewDetachedFromWindow(view: View)
                    {

                        preferenceChangeObserver?.unregisterListener()
                    }

                    override fun onViewAttachedToWindow(view: View)
                    {
                        updateTodaysEntry()
                        updateTotalEntries()

                        // A new observer is made on each attach, after both texts are refreshed
                        // once, so the view is current even before the first preference change.
                        preferenceChangeObserver = PreferenceChangeObserver(
                            mainActivity,
                            setOf("TSL_DATA"),
                            object : PreferenceChangeObserver.OnPreferenceChangeListener {
                                override fun onPreferenceChanged(key: String, newValue: String)
                                {
                                    when (key) {
                                        "TSL_DATA" -> {
                                            updateTodaysEntry()
                                            updateTotalEntries()
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
                // The title's id is used only as a tag key, letting the next bind find this
                // listener.
                bannerView.setTag(R.id.view_todays_entry_title, attachListener)
                bannerView.addOnAttachStateChangeListener(attachListener)
                // Adding the listener does not report an attach that already happened, so it is
                // invoked directly in that case.
                if (bannerView.isAttachedToWindow) attachListener.onViewAttachedToWindow(bannerView)

                bannerView.setOnClickListener {
                    // The tag lookup keeps repeated taps from opening a second dialog, and the
                    // analytics event is logged only when the dialog is actually shown.
                    if (mainActivity.supportFragmentManager.findFragmentByTag("RewardsSettingsFragment") == null)
                    {
                        EventManager.getEventModel().eventActionPerformedContestProgressBannerTapped(
                            RewardsStatus.contestType
                        )
                        RewardsSettingsFragment().show(mainActivity.supportFragmentManager, "RewardsSettingsFragment")
                    }
                }
            }
        } else
        {
            return null
        }
    }

}
