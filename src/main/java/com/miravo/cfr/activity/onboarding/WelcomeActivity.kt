/*
 * Shows the onboarding welcome screen. The start button is raised above the system navigation bar
 * using window insets. The headline and summary are chosen by subscription status. Tapping the
 * button stores that the screen was seen, opens the main activity and closes every activity in the
 * task.
 */
package com.miravo.cfr.activity.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ActivityWelcomeBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.billing.SubscriptionStatus

class WelcomeActivity : AppCompatActivity() {

    /**
     * Set at the top of onCreate; every later use of the views goes through it.
     */
    private lateinit var binding: ActivityWelcomeBinding

    /**
     * Read once from the layout, so each insets pass adds to the base margin instead of to an
     * already-raised one. For example, with a base of 24 px and a bottom inset of 48 px, every
     * pass gives 72 px, not 72 and then 120.
     */
    private var originalButtonBottomMargin: Int? = null

    companion object {
        private const val TAG = "WelcomeActivity"
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, WelcomeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Store the button's original margin
        originalButtonBottomMargin = (binding.btnStartedListeningNow.layoutParams as ConstraintLayout.LayoutParams).bottomMargin

        // Apply insets listener to the root container
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer) { _, insets ->

            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // If there's a navigation bar
            if (systemBarInsets.bottom > 0) {
                // Only runs when there is a bottom inset; with an inset of 0 the margin keeps its
                // layout value and the bar color is left alone.
                window.setNavigationBarColor(Color.BLACK)

                // Adjust button's bottom margin
                val buttonParams = binding.btnStartedListeningNow.layoutParams as ConstraintLayout.LayoutParams
                buttonParams.bottomMargin = (originalButtonBottomMargin ?: 0) + systemBarInsets.bottom
                // Assigning the params back is what makes the view take the new margin.
                binding.btnStartedListeningNow.layoutParams = buttonParams
            }
            // The insets are returned, not consumed, so child views still receive them.
            insets
        }

        // Asks for insets to be dispatched so the listener runs for the first layout.
        ViewCompat.requestApplyInsets(binding.rootContainer)

        setupWelcomeContent()

        // Set click listener
        binding.btnStartedListeningNow.setOnClickListener {
            AppPreferences.setWelcomeScreenDisplayed(true) // Store user choice
            startActivity(Intent(this, MainActivity::class.java))
            finishAffinity() // Finish this activity and all parent activities in the task
        }
    }

    private fun setupWelcomeContent() {
        // Read once when the screen is created; the text is not updated if the status changes
        // while the screen is open.
        val isSubscribedUser = SubscriptionStatus.subscribed()

        if (isSubscribedUser) {
            binding.tvMainHeadline.setText(R.string.welcome_msg_title_sub)
            binding.txtSummary.setText(R.string.welcome_msg_summary_sub)
        } else {
            binding.tvMainHeadline.setText(R.string.welcome_msg_title_non_sub)
            binding.txtSummary.setText(R.string.welcome_msg_summary_non_sub)
        }
    }
}
