/*
 * Decides which rewards-contest dialog, if any, to show, based on opt-in state and the current and
 * prior contest data in RewardsStatus, and opens the prize-claim web view. The show methods check
 * a predicate first, then compare the prior contest id with one saved in shared preferences. After
 * showing a dialog they save that id, so each dialog appears once per contest and each returns
 * true only when it showed one. Claiming builds a URL from the prior contest's claim link, a
 * SHA-256 hash of device and contest id, and the API key. The remaining helpers cap daily
 * listening minutes, name a contest's month and style text with spans.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogModel
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.clip.utility.Preferences
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

object RewardsUtil {
    /**
     * Held only in this singleton's memory, so it clears when the process restarts, while the
     * launch count it is paired with persists.
     */
    private var rewardsRegisterDialogShownInSession = false

    /**
     * Opposite of hasCurrentRewards on opt-in: both need a current contest, but only a user who
     * has not opted in may register.
     */
    fun canRegisterForRewards(): Boolean = RewardsStatus.isOptedIn().not() && RewardsStatus.currentRewards != null

    fun hasCurrentRewards(): Boolean = RewardsStatus.isOptedIn() && RewardsStatus.currentRewards != null

    /**
     * Asks if the prior rewards drawing is pending for a device other than this one while no winner
     * has been named yet.
     */
    fun drawingRewardsWinner(): Boolean = RewardsStatus.getPriorRewards().let {
        RewardsStatus.isOptedIn() && it != null && it.status == "pending" &&
                it.pendingWinnerDeviceId != Preferences.GetDeviceId() && it.winner.isNullOrEmpty()
    }

    /**
     * Unlike its neighbours this does not check opt-in; it needs this device to be the pending
     * winner and a claim link to build the URL from.
     */
    fun canClaimPrize(): Boolean = RewardsStatus.getPriorRewards().let { rewards->
        rewards != null && rewards.status == "pending" &&
                rewards.pendingWinnerDeviceId == Preferences.GetDeviceId() && rewards.claimLink != null
    }

    /**
     * Any status other than "pending" counts, as long as both prize and winner are non-empty.
     */
    fun hasWinner(): Boolean = RewardsStatus.getPriorRewards().let {
        RewardsStatus.isOptedIn() && it != null && it.status != "pending" &&
                it.prize.isNullOrEmpty().not() && it.winner.isNullOrEmpty().not()
    }

    fun claimPrize(mainActivity: MainActivity, contestId: Int) {
        // Checked again here because the call can come from a dialog button some time after the
        // dialog was built.
        if (canClaimPrize()) {
            val deviceId = Preferences.GetDeviceId()
            val apiKey = Preferences.GetAppAPIKey()
            val verificationHash = generateHash(deviceId, contestId.toString())
            val baseUrl = RewardsStatus.getPriorRewards()?.claimLink
            // Gives the claim link followed by ?vc= with the 64-character hash and &key= with the
            // API key, for example for contest 42 the hash of "<deviceId>_42".
            val claimUrl = "$baseUrl?vc=$verificationHash&key=$apiKey"
            val webViewFragment = RewardsClaimWebViewFragment()
            val args = Bundle().apply {
                putString("url", claimUrl)
                // This is a color resource id, not a resolved color value; the fragment receives
                // it as a plain int.
                putInt("backgroundColor", R.color.color_black)
            }
            webViewFragment.arguments = args
            webViewFragment.show(mainActivity.supportFragmentManager, webViewFragment.tag)
        }
    }

    fun showClaimPrize(mainActivity: MainActivity): Boolean {
        if (canClaimPrize()) {
            RewardsStatus.getPriorRewards()?.let {
                // "-1" stands for no dialog shown yet, and the contest id is compared as a string,
                // so a new prior contest shows the dialog again.
                val shownContestId = Preferences.GetSharedPreference("rewards_claim_prize_contest_id", "-1") ?: "-1"
                if (it.contestId.toString() != shownContestId) {
                    EventManager.getEventModel().setEventAppAreaViewedContestWinnerModal(RewardsStatus.contestType)

                    val title = mainActivity.getString(R.string.rewards_won_title)
                    val message = mainActivity.getString(R.string.rewards_won_message)
                    val action = mainActivity.getString(R.string.rewards_won_action)

                    val customDialogModel = CustomDialogModel(
                        title,
                        message,
                        action,
                        null,
                        null,
                        null,
                        true,
                        ContextCompat.getDrawable(
                            mainActivity,
                            R.drawable.gradient_dialog_rewards_background
                        ),
                        ContextCompat.getColor(
                            mainActivity,
                            R.color.primary_purple
                        ))

                    val dialog = CustomDialogFragment(object: CustomDialogCallback {
                        override fun onDismissCustomDialog() {
                            EventManager.getEventModel().eventActionPerformedContestWinnerModalClosed(RewardsStatus.contestType)
                        }
                    }, customDialogModel)
                    // Set after the fragment exists because the runnable must dismiss that same
                    // dialog before opening the claim view.
                    customDialogModel.okRunnable = Runnable {
                        dialog.dismiss()
                        EventManager.getEventModel()
                            .eventActionPerformedContestWinnerModalClaimTapped(RewardsStatus.contestType)
                        claimPrize(mainActivity, it.contestId)
                    }
                    dialog.show(mainActivity.supportFragmentManager, dialog.tag)

                    // Saved right after show, so closing the dialog without claiming still keeps
                    // it from reappearing for this contest.
                    Preferences.SetSharedPreference(
                        "rewards_claim_prize_contest_id",
                        it.contestId.toString()
                    )
                    return true
                }
            }
        }
        return false
    }

    fun showHasWinner(mainActivity: MainActivity): Boolean {
        if (hasWinner()) {
            RewardsStatus.getPriorRewards()?.let {
                val shownContestId = Preferences.GetSharedPreference("rewards_has_winner_contest_id", "-1") ?: "-1"
                if (it.contestId.toString() != shownContestId) {
                    // The same label fills the title and the message, for example "February", or
                    // "Day" in debug mode.
                    val timeUnit = getTimeUnit(it)
                    val prize = it.prize ?: mainActivity.getString(R.string.rewards_prize_default)
                    val winner = it.winner ?: mainActivity.getString(R.string.rewards_name_default)

                    val title = mainActivity.getString(R.string.rewards_has_winner_title, timeUnit)
                    val message = mainActivity.getString(R.string.rewards_has_winner_message, timeUnit, prize, winner)
                    val action = mainActivity.getString(R.string.rewards_has_winner_action)

                    val customDialogModel = CustomDialogModel(
                        title,
                        message,
                        action,
                        null,
                        null,
                        null,
                        true,
                        ContextCompat.getDrawable(
                            mainActivity,
                            R.drawable.gradient_dialog_rewards_background
                        ),
                        ContextCompat.getColor(
                            mainActivity,
                            R.color.primary_purple
                        ))
                    val dialog = CustomDialogFragment(object: CustomDialogCallback {
                        override fun onDismissCustomDialog() {}
                    }, customDialogModel)
                    // Dismissing is all the button does here, and the dismiss callback above
                    // records nothing.
                    customDialogModel.okRunnable = Runnable { dialog.dismiss() }
                    dialog.show(mainActivity.supportFragmentManager, dialog.tag)

                    Preferences.SetSharedPreference(
                        "rewards_has_winner_contest_id",
                        it.contestId.toString()
                    )
                    return true
                }
            }
        }
        return false
    }

    fun showRewardsRegister(mainActivity: MainActivity): Boolean {
        if (canRegisterForRewards()) {
            val launchCount = AppPreferences.launchCount
            // Only show on the 2nd through 4th app launch if not already shown this session.
            if (!rewardsRegisterDialogShownInSession && 2 <= launchCount && launchCount < 5) {
                val rewardsDialog = RewardsOptInDialogFragment()
                rewardsDialog.show(mainActivity.supportFragmentManager, rewardsDialog.tag)
                rewardsRegisterDialogShownInSession = true
                return true
            }
        }
        return false
    }

    /**
     * Minutes, matched to the window below: 10 against hourly data in debug mode, 60 against daily
     * data otherwise.
     */
    fun getListeningLimit(): Int = if (UtilityHelper.isInContestDebugMode()) 10 else 60

    fun getTimeSpentListening(): Int {
        val listeningTimes = if (UtilityHelper.isInContestDebugMode())
            TSLManager.getTSLDataForCurrentHour(TSLManager.TSLSourceType.ALL_SOURCES)
        else
            TSLManager.getTSLDataForCurrentDay(TSLManager.TSLSourceType.ALL_SOURCES)
        val listenedSeconds = listeningTimes.getOrDefault(TSLManager.TSLSourceType.ALL_SOURCES.key, 0.0)
        // Seconds become whole minutes rounded down and then capped, so 3725 seconds gives 62,
        // returned as 60, and in debug mode 700 seconds gives 11, returned as 10.
        return ((listenedSeconds / 60).toInt()).coerceAtMost(getListeningLimit())
    }

    /**
     * Takes epoch seconds and converts them to dates in the device's time zone, so the result can
     * differ between zones near a month boundary.
     */
    fun getMidpointMonthNameBetween(startedAt: Long, completedAt: Long, includeYear: Boolean = false, short: Boolean = false): String {
        val startDate = Instant.ofEpochSecond(startedAt).atZone(ZoneId.systemDefault()).toLocalDate()
        val endDate = Instant.ofEpochSecond(completedAt).atZone(ZoneId.systemDefault()).toLocalDate()
        val diffInDays = ChronoUnit.DAYS.between(startDate, endDate).toInt()
        // Integer division drops half days: Jan 20 to Feb 25 is 36 days, the midpoint is Jan 20
        // plus 18, Feb 7, giving "February", or "Feb 2025"-style output with short and includeYear
        // set.
        val midpoint = startDate.plusDays(diffInDays / 2L)
        val monthName = midpoint.month.getDisplayName(if (short) TextStyle.SHORT else TextStyle.FULL, Locale.getDefault())
        return if (includeYear) "$monthName ${midpoint.year}" else monthName
    }

    fun getTimeUnit(rewards: BaseRewards?): String {
        // Debug mode always gives "Day"; otherwise the full month name of the midpoint, falling
        // back to "Month" when rewards or either timestamp is null.
        return if (UtilityHelper.isInContestDebugMode()) "Day"
        else rewards?.run { if (startedAt != null && completedAt != null) getMidpointMonthNameBetween(startedAt, completedAt) else "Month" } ?: "Month"
    }

    /**
     * Colors the whole text with defaultColor first, then overlays each dynamic part's color and
     * optionally shrinks one substring to 70 percent size; colors are resource ids resolved
     * through the app context.
     */
    fun applySpannable(baseText: String, dynamicParts: List<Pair<String, Int>>, defaultColor: Int, reducedText: String? = null): SpannableString {
        return SpannableString(baseText).apply {
            // Set default color for the whole string
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(Preferences.GetContext(), defaultColor)),
                0, baseText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Set specific colors for dynamic text parts.
            dynamicParts.forEach { (text, color) ->
                val startIndex = baseText.indexOf(text)
                // indexOf finds only the first occurrence, so a repeated part is colored once, and
                // a part not found in the text is skipped.
                if (startIndex != -1) {
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(Preferences.GetContext(), color)),
                        startIndex, startIndex + text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Set reduced size for the reducedText if provided.
            if (reducedText != null) {
                val reducedTextIndex = baseText.indexOf(reducedText)
                if (reducedTextIndex != -1) {
                    setSpan(
                        RelativeSizeSpan(0.70f),
                        reducedTextIndex, reducedTextIndex + reducedText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    /**
     * The input joins the ids with an underscore, so device "abc" and contest 7 hash "abc_7" as
     * UTF-8 bytes.
     */
    private fun generateHash(deviceId: String, contestId: String): String {
        val input = "${deviceId}_${contestId}"
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, and negative bytes print unsigned, so -1
        // gives "ff", for 64 characters in all.
        return hash.joinToString("") { "%02x".format(it) }
    }
}
