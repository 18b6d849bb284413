package com.elnevia.movies.ui.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.elnevia.movies.R

// Stands in for the ad service: a plain WebView that shows the banner script the server sends
// (prefs catg_banner_ad / movie_banner_ad).
/**
 * Shows adScript (HTML or a script tag) in a transparent WebView. The script is loaded once per
 * view and again only when it changes. A critical ad (near or in the viewport) gets an important
 * renderer priority.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun AdBannerView(adScript: String, modifier: Modifier = Modifier, isCriticalAd: Boolean = false) {
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundColor(Color.TRANSPARENT)
                settings.javaScriptEnabled = true
            }
        },
        update = { webView ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webView.setRendererPriorityPolicy(
                    if (isCriticalAd) WebView.RENDERER_PRIORITY_IMPORTANT else WebView.RENDERER_PRIORITY_BOUND,
                    false
                )
            }
            if (webView.getTag(R.id.webview_loaded_script_tag) != adScript) {
                webView.setTag(R.id.webview_loaded_script_tag, adScript)
                webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0\">$adScript</body></html>", "text/html", "UTF-8", null)
            }
        }
    )
}
