/*
 * Robolectric tests start MainActivity through the manifest's launcher intent and check how it
 * hosts the WebView that WebViewSingleton shares. Each test calls launch(), which keeps the
 * ActivityController for tests that need it later. The tests then drive the WebView's clients by
 * calling their callbacks directly and read the results from Robolectric shadows: loaded URLs,
 * started intents, toasts and reload counts. The singleton lives longer than any one activity or
 * test, so it is cleared after every test.
 */
package com.syvatix.syvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Connectivity shadows are set on this application, and the package manager is read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set on each launch(); the recreate test uses it to rebuild the same activity.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void dropSharedWebView() {
        // Without this, the next test would be handed the previous test's WebView, with its
        // history, URL and client already set.
        WebViewSingleton.clear();
    }

    /** Starts the activity that the manifest gives the launcher, as the host does. */
    private MainActivity launch() {
        // If the manifest declares no launcher activity, this is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so any work done in those
        // callbacks has run before the asserts.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private static WebView webViewIn(MainActivity activity) {
        FrameLayout container = activity.findViewById(R.id.webViewContainer);
        // Exactly one child is required, so a WebView that was never attached, or a second one,
        // fails here.
        assertEquals(1, container.getChildCount());
        return (WebView) container.getChildAt(0);
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void startShowsTheSharedWebViewOnTheAppWithItsSettings() {
        MainActivity activity = launch();

        WebView webView = webViewIn(activity);
        // Same instance as the singleton: the activity attaches the shared WebView instead of
        // building its own.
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

    @Test
    public void withoutAConnectedNetworkTheScreenToastsAndCloses() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The check runs twice: with no active network at all, and with a Wi-Fi network that is
        // present but disconnected.
        for (NetworkInfo network : new NetworkInfo[] {null, disconnected}) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // The toast history is reset on each pass, so the latest toast comes from this launch.
            ShadowToast.reset();

            MainActivity activity = launch();

            assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // The container cannot be found, so the screen finished before its layout was shown.
            assertNull(activity.findViewById(R.id.webViewContainer));
        }
    }

    @Test
    public void progressBarFollowsThePageAndIsRemovedAt100() {
        MainActivity activity = launch();
        WebView webView = webViewIn(activity);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // At 40 the bar copies the value and stays visible; only 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void appLinksStayInTheWebViewAndOthersOpenOutside() {
        MainActivity activity = launch();
        WebView webView = webViewIn(activity);

        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://app.example/a"));
        // A subdomain of the app host also loads in place; a false return leaves the load to the
        // WebView.
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://shop.app.example/b"));
        // No intent was fired for either in-app link.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both a foreign https host and a non-web scheme are handed to the system as ACTION_VIEW
        // with the unchanged URI.
        for (String url : new String[] {"https://other.example/", "mailto:someone@other.example"}) {
            assertTrue(client(webView).shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }

        // Now startActivity throws when no activity resolves the intent; the client still returns
        // true and shows a toast instead.
        shadowOf(app).checkActivities(true);
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telegramLinksOpenOutsideOrToastWithoutAnApp() {
        MainActivity activity = launch();
        WebView webView = webViewIn(activity);

        // Both the https short-link host and the app's own tg: scheme go outside the WebView.
        for (String url : new String[] {"https://t.me/syvatix", "tg://resolve?domain=syvatix"}) {
            assertTrue(client(webView).shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }

        shadowOf(app).checkActivities(true);
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://t.me/syvatix"));
        assertEquals("Telegram app not installed", ShadowToast.getTextOfLatestToast());
        // The failed external link is not loaded in the WebView either; the start page is still
        // the last load.
        assertEquals("https://app.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorToastsAndHidesTheBar() {
        MainActivity activity = launch();
        WebView webView = webViewIn(activity);

        // The older four-argument callback is invoked with a host lookup failure.
        client(webView).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed",
                "https://app.example");

        assertEquals("Error loading page", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void refreshButtonReloadsThePage() {
        MainActivity activity = launch();

        activity.findViewById(R.id.refreshButton).performClick();

        // One click gives exactly one reload.
        assertEquals(1, shadowOf(webViewIn(activity)).getReloadInvocations());
    }

    @Test
    public void backWalksTheWebViewHistoryThenCloses() {
        MainActivity activity = launch();
        WebView webView = webViewIn(activity);
        // The host's history of two visited pages.
        shadowOf(webView).pushEntryToHistory("https://app.example");
        // The second entry is the current page, so there is one step back.
        shadowOf(webView).pushEntryToHistory("https://app.example/next");

        activity.onBackPressed();
        assertEquals("https://app.example", webView.getUrl());
        assertFalse(activity.isFinishing());

        // With no history left, back falls through to closing the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenTakesOverTheSameWebViewUntilCleared() {
        MainActivity old = launch();
        WebView webView = webViewIn(old);
        // Loaded before recreation so the carried-over state can be seen afterwards.
        webView.loadUrl("https://app.example/page");

        MainActivity recreated = controller.recreate().get();

        assertNotSame(old, recreated);
        assertSame(webView, webViewIn(recreated));
        // The old screen's container is empty: the WebView was detached before it joined the new
        // one, since a view can have only one parent.
        assertEquals(0, ((FrameLayout) old.findViewById(R.id.webViewContainer)).getChildCount());
        assertEquals("https://app.example/page", webView.getUrl());
        // The chrome client now drives the recreated screen's progress bar, not the old one's.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, recreated.findViewById(R.id.progressBar).getVisibility());

        WebViewSingleton.clear();
        // Once cleared, getInstance builds a new WebView that loads the start URL again.
        WebView fresh = WebViewSingleton.getInstance(recreated);
        assertNotSame(webView, fresh);
        assertEquals("https://app.example", shadowOf(fresh).getLastLoadedUrl());
    }
}
