/*
 * Collects an old, new and confirm password, checks them on the device, and on success shows a
 * toast and restarts MainActivity as a fresh task. The mode read from the launching intent decides
 * whether the old-password field is shown and required, and which title appears. onCreate must
 * bind the views before the mode-based UI setup and the listeners touch the lateinit fields. Each
 * visibility flag is kept in step with its field's input type and toggle icon by the click
 * listeners.
 */
package com.miravo.cfr.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.miravo.cfr.R

class ChangePasswordActivity : BaseActivity() {
    private lateinit var etOldPassword: EditText
    private lateinit var etNewPassword: EditText
    private lateinit var etConfirmPassword: EditText
    private lateinit var btnSave: Button
    private lateinit var btnBack: ImageView

    // Password visibility toggle buttons
    private lateinit var ivOldPasswordToggle: ImageView
    private lateinit var ivNewPasswordToggle: ImageView
    private lateinit var ivConfirmPasswordToggle: ImageView

    // Track password visibility states
    private var isOldPasswordVisible = false
    /**
     * Each flag records whether its field is currently unmasked. Starting at false assumes the
     * layout opens all three fields masked.
     */
    private var isNewPasswordVisible = false
    private var isConfirmPasswordVisible = false

    /**
     * Trimmed copies of the field text, refreshed by updatePasswords just before each validation
     * rather than on every keystroke.
     */
    private var oldPassword = ""
    private var newPassword = ""
    private var confirmPassword = ""

    // Password mode to differentiate between change and reset
    private var passwordMode: String = PASSWORD_MODE_CHANGE

    /**
     * Any mode string other than PASSWORD_MODE_RESET takes the change-mode branches in
     * setupUIForMode and isValidPassword. The old-equals-new check, however, runs only for exactly
     * PASSWORD_MODE_CHANGE, so a mode such as "foo" shows and requires the old field but skips
     * that check.
     */
    companion object {
        private const val EXTRA_PASSWORD_MODE = "password_mode"
        const val PASSWORD_MODE_CHANGE = "change"
        const val PASSWORD_MODE_RESET = "reset"

        fun startActivity(context: Context, mode: String) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra(EXTRA_PASSWORD_MODE, mode)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any findViewById call below, including the one inside
        // applyInsetsHandling.
        setContentView(R.layout.activity_change_password)

        // Get password mode from intent
        passwordMode = intent.getStringExtra(EXTRA_PASSWORD_MODE) ?: PASSWORD_MODE_CHANGE

        // Apply window insets
        applyInsetsHandling(true)

        // Initialize all views
        initializeViews()

        // Setup UI based on password mode
        setupUIForMode()

        // Setup listeners
        setupListeners()

        // Setup back button
        setupBackButton()
    }

    /**
     * Must run before setupUIForMode and the listener setup. Those read the lateinit fields and
     * would throw if the fields were still unassigned.
     */
    private fun initializeViews() {
        etOldPassword = findViewById(R.id.et_old_password)
        etNewPassword = findViewById(R.id.et_new_password)
        etConfirmPassword = findViewById(R.id.et_confirm_password)
        btnSave = findViewById(R.id.btn_save)
        btnBack = findViewById(R.id.btn_back)

        // Initialize password toggle buttons
        ivOldPasswordToggle = findViewById(R.id.iv_old_password_toggle)
        ivNewPasswordToggle = findViewById(R.id.iv_new_password_toggle)
        ivConfirmPasswordToggle = findViewById(R.id.iv_confirm_password_toggle)

        // Setup password visibility toggles
        setupPasswordToggleListeners()
    }

    /**
     * Each listener passes the flag's value from before the click and only then flips it.
     * togglePasswordVisibility therefore decides from the old state.
     */
    private fun setupPasswordToggleListeners() {
        ivOldPasswordToggle.setOnClickListener {
            togglePasswordVisibility(
                etOldPassword,
                ivOldPasswordToggle,
                isOldPasswordVisible
            )
            isOldPasswordVisible = !isOldPasswordVisible
        }

        ivNewPasswordToggle.setOnClickListener {
            togglePasswordVisibility(
                etNewPassword,
                ivNewPasswordToggle,
                isNewPasswordVisible
            )
            isNewPasswordVisible = !isNewPasswordVisible
        }

        ivConfirmPasswordToggle.setOnClickListener {
            togglePasswordVisibility(
                etConfirmPassword,
                ivConfirmPasswordToggle,
                isConfirmPasswordVisible
            )
            isConfirmPasswordVisible = !isConfirmPasswordVisible
        }
    }

    /**
     * isVisible is the state before the click. True switches the field back to masked and shows
     * the "show" icon; false unmasks it and shows the "hide" icon. The whole inputType is
     * replaced, so any other input flags set in the layout are dropped.
     */
    private fun togglePasswordVisibility(
        editText: EditText,
        imageView: ImageView,
        isVisible: Boolean
    ) {
        if (isVisible) {
            // Hide password
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            imageView.setImageResource(R.drawable.ic_show_password)
        } else {
            // Show password
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            imageView.setImageResource(R.drawable.ic_hide_password)
        }

        // Move cursor to end of text
        editText.setSelection(editText.text.length)
    }

    /**
     * Titles are set as literal strings here. In reset mode, hiding both the field and its label
     * leaves only the new and confirm inputs.
     */
    private fun setupUIForMode() {
        when (passwordMode) {
            PASSWORD_MODE_RESET -> {
                // For reset mode: hide old password field and label, show only new and confirm
                etOldPassword.visibility = View.GONE
                val oldPasswordLabel = findViewById<TextView>(R.id.tv_old_password_title)
                oldPasswordLabel.visibility = View.GONE

                // Update title
                val titleTextView = findViewById<TextView>(R.id.tv_title)
                titleTextView.text = "Reset Password"
            }
            else -> {
                // For change mode: show all fields (default behavior)
                etOldPassword.visibility = View.VISIBLE
                val oldPasswordLabel = findViewById<TextView>(R.id.tv_old_password_title)
                oldPasswordLabel.visibility = View.VISIBLE

                // Update title
                val titleTextView = findViewById<TextView>(R.id.tv_title)
                titleTextView.text = "Change Password"
            }
        }
    }

    /**
     * When enabled, the root's top padding becomes the system-bar top inset, while the other three
     * paddings keep their current values. For example, a 24 px status bar gives paddingTop 24.
     * When disabled, the listener is removed and all four paddings are zeroed, including any
     * padding set in the layout.
     */
    fun applyInsetsHandling(enabled: Boolean) {
        val rootContainer = findViewById<ViewGroup>(R.id.root_container)

        if (enabled) {
            ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(view.paddingLeft, bars.top, view.paddingRight, view.paddingBottom)
                // Returning the insets unconsumed lets child views still receive them.
                insets
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(rootContainer, null)
            rootContainer.setPadding(0, 0, 0, 0)
        }

        // Forces an inset pass now, so the listener change takes effect without waiting for the
        // next layout event.
        ViewCompat.requestApplyInsets(rootContainer)
    }

    private fun setupListeners() {
        btnSave.setOnClickListener { savePassword() }
    }

    private fun setupBackButton() {
        // Delegates to the activity's normal back handling, which closes this screen.
        btnBack.setOnClickListener { onBackPressed() }
    }

    /**
     * Trimming means a field of only spaces counts as empty. It also means the length check sees "
     * abc1234  " as 7 characters and rejects it.
     */
    private fun updatePasswords() {
        oldPassword = etOldPassword.text.toString().trim()
        newPassword = etNewPassword.text.toString().trim()
        confirmPassword = etConfirmPassword.text.toString().trim()
    }

    /**
     * Checks run in a fixed order, and the first failure shows its one toast and returns false.
     * For example, in reset mode with new "abcdefgh" and confirm "abcdefgx", the empty and length
     * checks pass and the mismatch toast is shown.
     */
    private fun isValidPassword(): Boolean {
        when (passwordMode) {
            PASSWORD_MODE_RESET -> {
                // For reset mode, only validate new and confirm passwords
                if (TextUtils.isEmpty(newPassword) ||
                    TextUtils.isEmpty(confirmPassword)
                ) {
                    Toast.makeText(
                        this@ChangePasswordActivity,
                        "Please fill in all password fields",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
            else -> {
                // For change mode, validate all fields
                if (TextUtils.isEmpty(oldPassword) ||
                    TextUtils.isEmpty(newPassword) ||
                    TextUtils.isEmpty(confirmPassword)
                ) {
                    Toast.makeText(
                        this@ChangePasswordActivity,
                        "Please fill in all password fields",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
        }

        // Length is counted in UTF-16 characters of the trimmed value.
        if (newPassword.length < 8) {
            Toast.makeText(
                this@ChangePasswordActivity,
                "New password must be at least 8 characters long",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        if (newPassword != confirmPassword) {
            Toast.makeText(
                this@ChangePasswordActivity,
                "New passwords do not match",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        // Additional validation for change mode only
        if (passwordMode == PASSWORD_MODE_CHANGE && oldPassword == newPassword) {
            Toast.makeText(
                this@ChangePasswordActivity,
                "New password must be different from old password",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        return true
    }

    /**
     * Runs only from the save button. Values are re-read before validation, so edits made after an
     * earlier failed attempt are used.
     */
    private fun savePassword() {
        updatePasswords()

        if (!isValidPassword()) return

        // Show success message
        Toast.makeText(
            this@ChangePasswordActivity,
            "Password changed successfully",
            Toast.LENGTH_SHORT
        ).show()

        // Navigate to MainActivity (Home Screen) as a fresh task
        val intent = Intent(this@ChangePasswordActivity, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the existing task. Back from MainActivity then
        // cannot return to this screen or to earlier ones.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // The explicit finish covers this activity regardless of how the task flags are resolved.
        finish()
    }
}
