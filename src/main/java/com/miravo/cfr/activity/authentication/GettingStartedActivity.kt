/*
 * Shows the getting-started screen. Its button records in AppPreferences that the screen was
 * shown, opens SignUpActivity and closes this activity along with those below it in the task.
 * onCreate also turns on applyInsetsHandling, so the top of the layout is padded below the system
 * bars.
 */
package com.miravo.cfr.activity.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.databinding.ActivityGettingStartedBinding
import com.miravo.cfr.newUI.user.SignUpActivity
import com.miravo.cfr.utility.AppPreferences

class GettingStartedActivity : BaseActivity() {

    private lateinit var binding: ActivityGettingStartedBinding

    companion object {
        private const val TAG = "GettingStartedActivity"

        fun startActivity(context: Context) {
            val intent = Intent(context, GettingStartedActivity::class.java)

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGettingStartedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyInsetsHandling(true)

        binding.btnGetStarted.setOnClickListener {
            AppPreferences.setGettingStartedShown(true)

            SignUpActivity.startActivity(this)

            // finishAffinity also finishes the activities below this one, so going back from
            // sign-up does not return here.
            finishAffinity()
        }
    }

    /**
     * When enabled, the root's top padding follows the system bars' top inset while left, right
     * and bottom padding stay as they were. The insets are returned unconsumed, so child views
     * still receive them. Disabling removes the listener and sets all padding to zero, including
     * padding the layout set itself. requestApplyInsets makes either change take effect at once.
     */
    fun applyInsetsHandling(enabled: Boolean) {
        val targetView = binding.rootContainer

        if (enabled) {
            // Apply system bar top inset as padding
            ViewCompat.setOnApplyWindowInsetsListener(targetView) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(v.paddingLeft, systemBars.top, v.paddingRight, v.paddingBottom)
                insets
            }
        } else {
            // Remove insets listener
            ViewCompat.setOnApplyWindowInsetsListener(targetView, null)
            // Reset padding to zero to avoid leftover padding
            targetView.setPadding(0, 0, 0, 0)
        }

        // Request insets to be dispatched again
        ViewCompat.requestApplyInsets(targetView)
    }
}
