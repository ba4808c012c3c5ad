/*
 * Shows a confirmation screen after a password change; its one button sends the user to
 * SignInActivity, and other screens open it through the companion startActivity helper.
 */
package com.miravo.cfr.activity.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.databinding.ActivityPasswordChangedBinding

class PasswordChangedActivity : BaseActivity() {

    private lateinit var binding: ActivityPasswordChangedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPasswordChangedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnSaveNewPassword.setOnClickListener {
            // Finishing right after starting sign-in drops this screen from the back stack, so
            // pressing Back from sign-in does not return here.
            SignInActivity.startActivity(this)
            finish()
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, PasswordChangedActivity::class.java)
            context.startActivity(intent)
        }
    }
}
