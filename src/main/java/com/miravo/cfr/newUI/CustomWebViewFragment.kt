/*
 * Shows a full-screen dialog holding a WebView that loads the URL passed in the fragment
 * arguments, while subclasses decide which link URLs to intercept. onCreateView inflates the
 * binding, reads the arguments, then calls setupWebView, which installs a client that sends each
 * navigation through isCustomUrl and handleCustomUrl and then loads the page. The dialog's key
 * listener lets Back step through page history. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.miravo.cfr.newUI

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentCustomWebviewBinding

abstract class CustomWebViewFragment : DialogFragment() {

    private var _binding: FragmentCustomWebviewBinding? = null
    /**
     * Throws if read outside the view's lifetime, so the key listener reads _binding instead.
     */
    private val binding get() = _binding!!

    private var url: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCustomWebviewBinding.inflate(inflater, container, false)

        arguments?.let {
            url = it.getString("url")
            // The stored value is treated as a color resource ID, not a color, and is resolved
            // through resources below; with no entry the main background color resource is used.
            val backgroundColor = it.getInt("backgroundColor", R.color.main_background)
            binding.webView.setBackgroundColor(resources.getColor(backgroundColor, null))
        }

        // Runs after the arguments are read, so url is set before setupWebView loads it; with no
        // arguments nothing is loaded.
        setupWebView()

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setWindowAnimations(R.style.DialogAnimationSlideUp)
        // While the page has history, both the down and up Back events are consumed but only the
        // up event navigates, so one press goes back one page; with no history, false lets the
        // dialog cancel as usual.
        dialog.setOnKeyListener { _, keyCode, event ->
            val webView = _binding?.webView
            if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                if (event.action == KeyEvent.ACTION_UP) {
                    webView.goBack()
                }
                true
            } else {
                false
            }
        }
        return dialog
    }

    private fun setupWebView() {
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request without a URL is left to the WebView.
                val urlString = request?.url?.toString() ?: return false
                // Returning true stops the WebView from loading the URL, so matching links reach
                // only handleCustomUrl.
                return if (isCustomUrl(urlString)) {
                    handleCustomUrl(urlString)
                    true
                } else {
                    false
                }
            }
        }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = false
            allowFileAccess = false
        }

        url?.let {
            binding.webView.loadUrl(it)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Done in onStart, once the dialog window exists, so the dialog fills the screen.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back presses with page history are handled by the dialog's key listener; anything that
        // reaches here falls through to the default cancel handling.
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no view references after the view is destroyed.
        _binding = null
    }

    /**
     * Asked for each navigation the WebView offers its client; true hands that URL to
     * handleCustomUrl instead of loading it.
     */
    protected abstract fun isCustomUrl(url: String): Boolean

    protected abstract fun handleCustomUrl(url: String)
}
