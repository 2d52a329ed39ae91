package com.syvatix.syvatix;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSingleton {

    private static WebView webViewInstance = null;

    /**
     * Returns the singleton WebView instance.
     * Creates it if it doesn't exist.
     */
    public static WebView getInstance(Context context) {
        // Created once per process; later calls ignore their context and return the existing view
        // with its current page.
        if (webViewInstance == null) {
            webViewInstance = new WebView(context.getApplicationContext());

            WebSettings settings = webViewInstance.getSettings();
            settings.setJavaScriptEnabled(true);

            // Load the site once
            webViewInstance.loadUrl("https://app.example");
        }
        return webViewInstance;
    }

    /**
     * Drops the singleton instance.
     */
    public static void clear() {
        // Only the reference is dropped; a view still attached to a layout stays there.
        webViewInstance = null;
    }
}
