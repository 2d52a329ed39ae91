/*
 * Shows a web app inside one shared WebView, but only when a network connection is present at
 * startup. The WebView comes from WebViewSingleton, which creates it on the application context
 * and loads the site once, so each new MainActivity re-attaches that same view to its own
 * container and replaces its settings and listeners. Links to the site's host stay in the view,
 * Telegram links and every other host go to outside apps, and back presses walk the page history
 * before leaving the screen.
 */
package com.syvatix.syvatix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared with every other MainActivity instance through WebViewSingleton, so it keeps its page
     * and history across activity recreation.
     */
    WebView webView;
    ProgressBar progressBar;
    FloatingActionButton refreshButton;

    /**
     * Returns false when there is no active network at all, and also when one exists but is not
     * yet connected.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check runs before setContentView, so on failure the screen finishes with no layout
        // and every view field stays null.
        if (!isInternetAvailable()) {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_LONG).show();
            finish(); // close the activity if there is no internet
            return;
        }

        // Set status bar color
        getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));

        // Hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progressBar);
        refreshButton = findViewById(R.id.refreshButton);
        FrameLayout container = findViewById(R.id.webViewContainer);

        // Set progress bar color to yellow
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        // Singleton WebView
        webView = WebViewSingleton.getInstance(this);

        // Configure WebView settings
        WebSettings settings = webView.getSettings();
        // Applied on each onCreate to the shared view, so these values overwrite whatever an
        // earlier screen or the singleton set.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);                   // Disable local file access
        settings.setAllowContentAccess(false);                // Disable ContentProvider
        settings.setDomStorageEnabled(true);                  // Enable localStorage
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        WebView.setWebContentsDebuggingEnabled(false);        // Disable remote debugging

        // Detach WebView from any previous parent before attaching it here
        if (webView.getParent() != null) {
            ((FrameLayout) webView.getParent()).removeView(webView);
        }
        // A view can have only one parent, so without the removal above this call throws
        // IllegalStateException when the shared view still sits in an older screen's container.
        container.addView(webView);

        // Progress bar handling
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100; for example 40 shows the bar and 100 hides it.
                progressBar.setProgress(newProgress);
                if (newProgress < 100) progressBar.setVisibility(View.VISIBLE);
                else progressBar.setVisibility(View.GONE);
            }
        });

        // WebViewClient with loading handling
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; returning false
                // lets it load in place.
                Uri uri = Uri.parse(url);

                // Handle Telegram links
                if (url.startsWith("https://t.me/") || url.startsWith("tg:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Telegram app not installed", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // Exact host or a dot-prefixed subdomain: "shop.app.example" stays inside, while
                // "evilapp.example" fails both tests and a URL with no host such as "mailto:" goes
                // outside.
                String host = uri.getHost();
                if (host != null && (host.equals("app.example") || host.endsWith(".app.example"))) {
                    return false; // Stay in WebView
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri)); // Open externally
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "No app found to open this link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the bar so it does not stay visible after a failed load.
                Toast.makeText(MainActivity.this, "Error loading page", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        // Reloads whatever page the shared view currently shows.
        refreshButton.setOnClickListener(v -> webView.reload());
    }

    @Override
    protected void onDestroy() {
        // Let the shared WebView go of this screen's container and listeners, unless a newer
        // screen has already taken it over.
        if (webView != null && webView.getParent() == findViewById(R.id.webViewContainer)) {
            ((FrameLayout) webView.getParent()).removeView(webView);
            // Dropping these listeners releases the anonymous objects that hold this activity; a
            // plain WebViewClient keeps later link clicks loading inside the view.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(new WebViewClient());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only when the WebView has no earlier page does the activity's default back handling run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
