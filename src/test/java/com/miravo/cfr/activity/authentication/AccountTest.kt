package com.miravo.cfr.activity.authentication

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.miravo.cfr.R
import com.miravo.cfr.activity.ChangePasswordActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.TermsAndConditionsActivity
import com.miravo.cfr.activity.onboarding.WelcomeActivity
import com.miravo.cfr.newUI.onboarding.Onboarding1Fragment
import com.miravo.cfr.newUI.onboarding.Onboarding2Fragment
import com.miravo.cfr.newUI.onboarding.OnboardingActivity
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.newUI.user.CommonAppDialog
import com.miravo.cfr.newUI.user.SignUpActivity
import com.miravo.cfr.newUI.user.SignUpLocationFragment
import com.miravo.cfr.newUI.user.SignUpStep2Fragment
import com.miravo.cfr.newUI.user.SignUpStep3Fragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Sign-up, e-mail verification, sign-in, password reset and change, terms, welcome and onboarding against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: BackendStub

    @Before
    fun start() {
        stub = BackendStub.start(0)
        System.setProperty("cfr.backend.url", stub.baseUrl())
        // The screens ask for a network with internet before each request.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
    }

    @After
    fun stop() = stub.close()

    private fun waitFor(what: String, condition: () -> Boolean) = StandIn.waitFor(what, condition = condition)

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The screen the manifest opens [url] in. */
    private fun link(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        return intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }

    /** The link in the last mail of [kind] that the stand-in sent to [email]. */
    private fun mail(email: String, kind: String): String =
        JsonParser.parseString(URL(stub.baseUrl() + "stub/outbox?email=$email").readText()).asJsonArray
            .last { it.asJsonObject["kind"].asString == kind }.asJsonObject["link"].asString

    private fun waitForStart(from: Activity, type: Class<*>) =
        waitFor("${type.simpleName} to start") { shadowOf(from).nextStartedActivity?.component?.className == type.name }

    private fun texts(view: View): String =
        if (view is ViewGroup) (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else (view as? TextView)?.text?.toString() ?: ""

    /** The text of the app's message dialog on [activity], once one is shown (the version check may show its own). */
    private fun dialog(activity: FragmentActivity): String {
        val shown = { activity.supportFragmentManager.fragments.lastOrNull { (it is CommonAppDialog || it is AppAlertDialog) && it.view != null } }
        waitFor("a dialog") { shown() != null }
        return texts(shown()!!.requireView())
    }

    private fun assertShows(text: String, shown: String) = assertTrue("\"$text\" not in \"$shown\"", shown.contains(text))

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SignUpActivity.step() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun newUserSignsUpThroughEveryStep() {
        val start = open(GettingStartedActivity::class.java)
        start.tap(R.id.btnGetStarted)
        waitForStart(start, SignUpActivity::class.java)
        val signUp = open(SignUpActivity::class.java)
        signUp.tap(R.id.btn_create_account)
        assertEquals(signUp.getString(R.string.email_is_required_validation), signUp.text(R.id.tv_email_error))
        signUp.type(R.id.et_email, "new.listener@")
        signUp.type(R.id.et_password, "Listen-Now1")
        signUp.tap(R.id.btn_create_account)
        assertEquals(signUp.getString(R.string.enter_valid_email_address), signUp.text(R.id.tv_email_error))
        signUp.type(R.id.et_email, "new.listener@example.com")
        signUp.tap(R.id.btn_create_account)
        waitFor("the location step") { signUp.step() is SignUpLocationFragment }
        signUp.tap(R.id.btn_manual)
        signUp.type(R.id.et_zip, "80202")
        signUp.tap(R.id.btn_continue)
        waitFor("the birth date step") { signUp.step() is SignUpStep2Fragment }
        assertEquals("80202", AppPreferences.GetPreferencesZipCode())
        signUp.type(R.id.et_day, "5")
        signUp.type(R.id.actv_month, "March")
        signUp.type(R.id.et_year, "1990")
        signUp.findViewById<CheckBox>(R.id.cb_terms_and_conditions).isChecked = true
        signUp.tap(R.id.btn_continue)
        waitFor("the review step") { signUp.step() is SignUpStep3Fragment }
        assertEquals("new.listener@example.com", signUp.text(R.id.tv_email))
        signUp.tap(R.id.btn_complete_account)
        assertShows("new.listener@example.com", dialog(signUp))
        assertShows("/account-verify/", mail("new.listener@example.com", "verify-email"))
    }

    @Test
    fun signUpKeepsItsStepWhenRecreated() {
        val controller = Robolectric.buildActivity(SignUpActivity::class.java, Intent(app, SignUpActivity::class.java)).setup()
        controller.get().showStep2()
        waitFor("the location step") { controller.get().step() is SignUpLocationFragment }
        controller.recreate()
        StandIn.idle()
        assertTrue(controller.get().step() is SignUpLocationFragment)
    }

    @Test
    fun linkVerifiesTheEmail() {
        val signUp = URL(stub.baseUrl() + "api/auth/signup").openConnection() as java.net.HttpURLConnection
        signUp.requestMethod = "POST"
        signUp.doOutput = true
        signUp.outputStream.write("""{"email":"fresh@example.com","password":"Fresh-Pass1"}""".toByteArray())
        assertEquals(201, signUp.responseCode)
        val token = Uri.parse(mail("fresh@example.com", "verify-email")).lastPathSegment
        val intent = link("https://api.streaming.example/api/auth/verify-email/$token?emailId=fresh@example.com")
        assertEquals(SignInActivity::class.java.name, intent.component!!.className)
        val signIn = open(SignInActivity::class.java, intent)
        waitForStart(signIn, MainActivity::class.java)
        assertTrue(AppPreferences.isUserLoggedIn())
    }

    @Test
    fun signInRefusesAWrongPassword() {
        val signIn = open(SignInActivity::class.java)
        signIn.type(R.id.et_email, "listener@example.com")
        signIn.type(R.id.et_password, "not-my-password")
        signIn.tap(R.id.btn_create_account)
        assertShows("Incorrect email or password", dialog(signIn))
        assertFalse(AppPreferences.isUserLoggedIn())
        signIn.type(R.id.et_password, "listen-123")
        signIn.tap(R.id.btn_create_account)
        waitForStart(signIn, MainActivity::class.java)
        assertTrue(AppPreferences.isUserLoggedIn())
    }

    @Test
    fun resetLinkSetsANewPassword() {
        val forgot = open(ForgotPasswordActivity::class.java)
        forgot.type(R.id.et_email, "listener@example.com")
        forgot.tap(R.id.btn_create_account)
        assertShows("listener@example.com", dialog(forgot))
        val reset = open(CreateNewPasswordActivity::class.java, link(mail("listener@example.com", "reset-password")))
        reset.type(R.id.et_password, "New-Pass-99")
        reset.type(R.id.et_confirm_password, "New-Pass-99")
        reset.tap(R.id.btn_save_new_password)
        waitForStart(reset, PasswordChangedActivity::class.java)
        val changed = open(PasswordChangedActivity::class.java)
        changed.tap(R.id.btn_save_new_password)
        waitForStart(changed, SignInActivity::class.java)
        val signIn = open(SignInActivity::class.java)
        signIn.type(R.id.et_email, "listener@example.com")
        signIn.type(R.id.et_password, "New-Pass-99")
        signIn.tap(R.id.btn_create_account)
        waitForStart(signIn, MainActivity::class.java)
        assertTrue(AppPreferences.isUserLoggedIn())
    }

    @Test
    fun resetLinkWithoutAnEmailSaysSo() {
        val reset = open(CreateNewPasswordActivity::class.java, link("faidr://reset-password/a-token"))
        reset.type(R.id.et_password, "New-Pass-99")
        reset.type(R.id.et_confirm_password, "New-Pass-99")
        reset.tap(R.id.btn_save_new_password)
        assertShows(reset.getString(R.string.password_reset_failed), dialog(reset))
    }

    @Test
    fun passwordChangesInTheApp() {
        val change = open(ChangePasswordActivity::class.java)
        change.tap(R.id.btn_save)
        assertEquals("Please fill in all password fields", ShadowToast.getTextOfLatestToast())
        change.type(R.id.et_old_password, "listen-123")
        change.type(R.id.et_new_password, "Listen-More1")
        change.type(R.id.et_confirm_password, "Listen-More1")
        change.tap(R.id.btn_save)
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        waitForStart(change, MainActivity::class.java)
    }

    @Test
    fun termsPageOpens() {
        val terms = open(TermsAndConditionsActivity::class.java)
        assertEquals("https://www.vendor.example/terms", shadowOf(terms.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun welcomeScreenShowsOnce() {
        assertFalse(AppPreferences.isWelcomeScreenDisplayed)
        val welcome = open(WelcomeActivity::class.java)
        welcome.tap(R.id.btnStartedListeningNow)
        waitForStart(welcome, MainActivity::class.java)
        assertTrue(AppPreferences.isWelcomeScreenDisplayed)
    }

    @Test
    fun onboardingPagesThrough() {
        val onboarding = open(OnboardingActivity::class.java)
        val pages = onboarding.pagerAdapter.tabs
        waitFor("the first page") { (pages[0] as Onboarding1Fragment).view != null }
        (pages[0] as Onboarding1Fragment).binding.onboardingNextFab.performClick()
        assertEquals(1, onboarding.binding.onboardingViewpager.currentItem)
        waitFor("the second page") { (pages[1] as Onboarding2Fragment).view != null }
        (pages[1] as Onboarding2Fragment).binding.onboardingNextFab.performClick()
        waitForStart(onboarding, MainActivity::class.java)
        assertTrue(AppPreferences.GetOnboardingCompleted())
    }
}
