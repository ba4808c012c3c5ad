/*
 * Full-screen dialog that shows a web page in a WebView, starting from startingUrl. onViewCreated
 * configures the view and handles back both through the activity's dispatcher and through the
 * dialog's key listener. It loads the URL only on a fresh start. After recreation, the page
 * history comes from the WebView state that onSaveInstanceState saves and onViewStateRestored
 * restores.
 */
package com.miravo.cfr.utility

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.miravo.cfr.databinding.FragmentWebviewBinding

class InAppBrowserDialogFragment : DialogFragment() {

    lateinit var binding: FragmentWebviewBinding
    var startingUrl: String = ""

    /**
     * Builds a separate fragment carrying the URL; the receiver itself is left unchanged.
     */
    fun newInstance(url: String): InAppBrowserDialogFragment {
        val fragment = InAppBrowserDialogFragment()
        fragment.startingUrl = url
        return fragment
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is stretched to the full screen here. The
        // transparent background lets the layout draw its own.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.webview.apply {
            settings.apply {
                javaScriptEnabled = true
            }
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            // Blocks HTTP subresources on HTTPS pages.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.setUseWideViewPort(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.builtInZoomControls = true
            settings.setSupportZoom(true)
            settings.setSupportMultipleWindows(false)
            settings.setGeolocationEnabled(true)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            canGoBack()
            WebView.setWebContentsDebuggingEnabled(false)
        }

        // Tied to the view lifecycle, so it is removed together with the view. It steps back
        // through the page history first, then pops the navigation back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.webview.canGoBack())
                    binding.webview.goBack()
                else
                    findNavController().popBackStack()
            }
        })

        // The dialog window receives the back key while showing, so it walks the WebView history
        // first; with none left the dialog's own back handling closes it.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && binding.webview.canGoBack()) {
                binding.webview.goBack()
                true
            } else {
                false
            }
        }

        // On recreation, the restored WebView state supplies the page, and loading startingUrl
        // would replace it.
        if (savedInstanceState == null) {
            binding.webview.loadUrl(startingUrl)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webview.saveState(outState)
    }

    /**
     * Restores history and the current page from the state that onSaveInstanceState wrote.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            binding.webview.restoreState(savedInstanceState)
        }
    }
}
