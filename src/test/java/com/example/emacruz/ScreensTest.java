/*
 * Robolectric tests drive the splash, main and offline screens and read what they start from the
 * application's shadow. Started intents come off one shared queue through nextStarted, so each
 * check consumes launches in order. Two helpers run the same checks on both main screens: loading,
 * reloading on resume and back handling, and the response to connectivity broadcasts. The Java
 * screen gets storage and camera permissions granted first, since otherwise it requests them at
 * start and adds a permission intent to that queue.
 */
package com.example.emacruz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

/** Jobs 1-3: launch, the main screen and the offline screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Its shadow queues the activities started during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest unread started intent, or null once none remain.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A null intent, or one without an explicit component, throws NullPointerException here
     * instead of failing assertEquals.
     */
    private static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void launcherShowsSplashThenOpensMainAfterThreeSeconds() throws Exception {
        // Resolving the launcher from the manifest, rather than naming it, also checks that the
        // manifest's launch entry is the splash screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        AppCompatActivity splash = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());
        // A null support action bar would throw here, so the splash must have one and keep it
        // hidden.
        assertFalse(splash.getSupportActionBar().isShowing());

        // 2900 ms is just short of three seconds, so nothing may start yet; the next 100 ms
        // reaches 3000 ms exactly and must start the main screen, pinning the delay to that last
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpens(MainActivityKt.class, nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenLoadsReloadsOnResumeAndGoesBack() {
        assertLoadsReloadsOnResumeAndGoesBack(Robolectric.buildActivity(MainActivityKt.class).setup(),
                "http://203.0.113.10");
    }

    @Test
    public void javaScreenStartedByClassNameLoadsReloadsOnResumeAndGoesBack() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        // The screen is started by a class-name string, as another app would start it, and the
        // exported flag confirms that the manifest lets outside callers resolve it.
        Intent start = new Intent().setClassName(app, "com.example.emacruz.MainActivityJava");
        assertTrue(app.getPackageManager().resolveActivity(start, 0).activityInfo.exported);
        assertLoadsReloadsOnResumeAndGoesBack(Robolectric.buildActivity(MainActivityJava.class, start).setup(),
                "https://thepaciellogroup.github.io/AT-browser-tests/test-files/input-file-upload.html");
    }

    private static void assertLoadsReloadsOnResumeAndGoesBack(
            ActivityController<? extends AppCompatActivity> controller, String url) {
        AppCompatActivity main = controller.get();
        WebView webView = main.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(main.getSupportActionBar().isShowing());

        // Counting from the current value ignores reloads made during setup; one pause and resume
        // must add exactly one.
        int reloads = shadow.getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, shadow.getReloadInvocations());

        // With history, back must step back in the WebView and keep the screen; with none it must
        // finish the activity.
        shadow.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadow.setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Only isForMainFrame varies; the test below shows that a main-frame error opens the offline
     * screen while a subresource error does not.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://203.0.113.10/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void pageLoadErrorOpensNoInternetInNewClearedTaskButSubresourceErrorDoesNot() {
        MainActivityKt main = Robolectric.buildActivity(MainActivityKt.class).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertNull(nextStarted());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);

        Intent opened = nextStarted();
        assertOpens(NoInternetActivity.class, opened);
        // Exact equality allows no other flags: NEW_TASK with CLEAR_TASK clears the existing task,
        // so back cannot return to the failed page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    }

    @Test
    public void connectivityChangeOnKotlinScreenOpensNoInternetOnlyWhenOffline() {
        assertConnectivityChangeOpensNoInternetOnlyWhenOffline(MainActivityKt.class);
    }

    @Test
    public void connectivityChangeOnJavaScreenOpensNoInternetOnlyWhenOffline() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        assertConnectivityChangeOpensNoInternetOnlyWhenOffline(MainActivityJava.class);
    }

    private void assertConnectivityChangeOpensNoInternetOnlyWhenOffline(Class<? extends Activity> screen) {
        Robolectric.buildActivity(screen).setup();

        // Robolectric reports a connected network by default, so this broadcast must start
        // nothing; idling the main looper delivers it before the check.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is simulated for the same broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(NoInternetActivity.class, nextStarted());
    }

    @Test
    public void retryOpensMainAndCloses() {
        NoInternetActivity offline = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        offline.findViewById(R.id.btnReintentar).performClick();

        assertOpens(MainActivityKt.class, nextStarted());
        assertTrue(offline.isFinishing());
    }
}
