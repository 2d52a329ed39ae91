package com.syvatix.syvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void dropSharedWebView() {
        WebViewSingleton.clear();
    }

    /** Starts the activity that the manifest gives the launcher, as the host does. */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private static WebView webViewIn(MainActivity activity) {
        FrameLayout container = activity.findViewById(R.id.webViewContainer);
        assertEquals(1, container.getChildCount());
        return (WebView) container.getChildAt(0);
    }

    @Test
    public void startShowsTheSharedWebViewOnTheAppWithItsSettings() {
        MainActivity activity = launch();

        WebView webView = webViewIn(activity);
        assertSame(WebViewSingleton.getInstance(app), webView);
        assertEquals("https://app.example", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getColor(R.color.yellow), activity.getWindow().getStatusBarColor());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.progressBar).isShown());
        assertTrue(activity.findViewById(R.id.refreshButton).isShown());

        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowContentAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }
}
