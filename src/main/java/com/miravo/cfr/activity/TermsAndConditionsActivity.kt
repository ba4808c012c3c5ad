/*
 * Shows a fixed terms page in a full-screen WebView with a custom back button. onCreate first sets
 * up the inset padding, then finds the views, configures the WebView, wires the back button and
 * loads the page. That order matters because the setup and load steps use the lateinit views that
 * initializeViews assigns. Links open inside the same WebView, so back first steps through the
 * page history before it closes the activity.
 */
package com.miravo.cfr.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.miravo.cfr.R

class TermsAndConditionsActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var btnBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_conditions)

        applyInsetsHandling(true)
        initializeViews()
        setupWebView()
        setupBackButton()
        loadUrl()
    }

    private fun initializeViews() {
        webView = findViewById(R.id.webview)
        btnBack = findViewById(R.id.btn_back)
    }

    /**
     * With true, only the top padding follows the system bar inset and the other sides keep their
     * padding. With false, the listener is removed and all padding is zeroed.
     */
    fun applyInsetsHandling(isActivityInNotch: Boolean) {
        val topMostLayout = findViewById<ViewGroup>(R.id.root_container)

        if (isActivityInNotch) {
            ViewCompat.setOnApplyWindowInsetsListener(topMostLayout) { view, insets ->
                val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(
                    view.paddingLeft,
                    systemBarInsets.top,
                    view.paddingRight,
                    view.paddingBottom
                )
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(topMostLayout, null)
            topMostLayout.setPadding(0, 0, 0, 0)
        }

        // This forces an insets pass right away, so the padding is applied without waiting for the
        // next inset change.
        ViewCompat.requestApplyInsets(topMostLayout)
    }

    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Used together with useWideViewPort, this zooms out so the page width fits the
            // screen.
            loadWithOverviewMode = true
            useWideViewPort = true
            // This allows pinch zoom but hides the on-screen zoom buttons.
            builtInZoomControls = true
            displayZoomControls = false
        }

        webView.webViewClient = object : android.webkit.WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: android.webkit.WebView?,
                url: String?
            ): Boolean {
                // Loading the URL in this WebView and returning true keeps every link inside the
                // activity and adds it to the history that onBackPressed walks.
                url?.let { view?.loadUrl(it) }
                return true
            }
        }
    }

    private fun setupBackButton() {
        btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun loadUrl() {
        val url = "https://www.vendor.example/terms"
        webView.loadUrl(url)
    }

    /**
     * Back steps through the page history first and finishes the activity only when no earlier
     * page is left. The toolbar button calls this too.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, TermsAndConditionsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
