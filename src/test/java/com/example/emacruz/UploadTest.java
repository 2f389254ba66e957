/*
 * Robolectric tests call the WebView's file chooser hooks as the page would. They check that each
 * screen starts a chooser for a result and hands whatever comes back to the page's callback: a
 * picked URI, the camera photo or null. Started permission intents are drained from the
 * application's shadow and answered through receiveResult, so the tests can check when each screen
 * asks and how it reacts to a denial.
 */
package com.example.emacruz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4-5: file upload from the page, and the permissions it needs, on both main screens. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Order matters: answer() matches its result codes to these names by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri picked = Uri.parse("content://gallery/1");

    /** The page's file input form: a plain single-file input. */
    private static final WebChromeClient.FileChooserParams PARAMS = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{""}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        // Because createIntent returns null, the screens must build the chooser they start
        // themselves.
        public Intent createIntent() { return null; }
    };

    private static WebChromeClient fileInput(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getWebChromeClient();
    }

    private static void openFiles(Activity screen, ValueCallback<Uri[]> page) {
        fileInput(screen).onShowFileChooser(screen.findViewById(R.id.webview), page, PARAMS);
    }

    /** Checks that only permission dialogs opened since the last call, so many; returns the last. */
    private Intent permissionRequests(int expected) {
        Intent last = null;
        int requests = 0;
        // The loop stops only when the queue returns null, so every intent started since the last
        // drain is checked and any non-permission launch fails; an expected count of 0 proves none
        // opened.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; requests++) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
            last = started;
        }
        assertEquals(expected, requests);
        return last;
    }

    /** The user answers a permission dialog. */
    private static void answer(Activity screen, Intent request, int... results) {
        // Results pair with PERMISSIONS by index: answer(screen, r, PERMISSION_GRANTED,
        // PERMISSION_DENIED) grants storage and denies camera.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A file input opens the chooser, and each answer goes back to the page. */
    private void assertUploads(Class<? extends Activity> screenClass) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).setup();
        Activity screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);
        // Each callback appends, so page.get(n) is the answer to the n-th file input, with a null
        // answer kept as an entry.
        List<Uri[]> page = new ArrayList<>();

        openFiles(screen, page::add);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The chooser is started with request code 4, carries the title Select File, and wraps a
        // content pick of any type.
        assertEquals(4, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Select File", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("*/*", gallery.getType());
        // The camera is the first extra choice, writing to a provider URI under pictures with a
        // JPEG_ name whose file must already exist in the external pictures directory.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.emacruz.provider", photo.getAuthority());
        assertEquals("pictures", photo.getPathSegments().get(0));
        assertTrue(photo.getLastPathSegment().startsWith("JPEG_"));
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).exists());

        // Resuming from the chooser keeps the page, and with it the file just handed to it.
        ShadowWebView webView = shadowOf((WebView) screen.findViewById(R.id.webview));
        int reloads = webView.getReloadInvocations();
        // The result lands between pause and resume, as when returning from another activity; that
        // resume must add no reload, while the plain pause and resume after it adds exactly one.
        controller.pause();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        assertArrayEquals(new Uri[]{picked}, page.get(0));
        assertEquals(reloads, webView.getReloadInvocations());
        controller.pause().resume();
        assertEquals(reloads + 1, webView.getReloadInvocations());

        openFiles(screen, page::add);
        chooser = shadow.getNextStartedActivityForResult();
        // The photo URI is re-read from the second chooser, so the check holds whether or not each
        // opening prepares a new file.
        photo = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with no data is the camera case: the page must receive the photo URI prepared
        // for this chooser.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, page.get(1));

        openFiles(screen, page::add);
        // Cancelling must still call back with null; page.get(2) exists only because the callback
        // ran.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(page.get(2));

        List<Uri> legacyPage = new ArrayList<>();
        // The older single-URI hook, called with an empty accept type and a null capture, must
        // route results the same way, passing one Uri or null.
        fileInput(screen).openFileChooser(legacyPage::add, "", null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, legacyPage.get(0));
        fileInput(screen).openFileChooser(legacyPage::add, "", null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(legacyPage.get(1));
    }

    @Test
    public void withPermissionsBothScreensUploadPickedFileOrPhotoOrNothing() {
        // Granting first means no permission intent is started, so the next activity started for a
        // result is the chooser.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Registers an activity answering ACTION_CHOOSER in the default category, so a chooser
        // intent started by the screens resolves in the test package manager.
        ComponentName chooserApp = new ComponentName("android", "Chooser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserApp);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserApp, chooserFilter);

        assertUploads(MainActivityKt.class);
        assertUploads(MainActivityJava.class);
    }

    @Test
    public void kotlinScreenWithoutPermissionsAsksOnFileInputAndToastsOnDenial() {
        MainActivityKt screen = Robolectric.buildActivity(MainActivityKt.class).setup().get();
        // The Kotlin screen asks for nothing at start; its first request comes from the file
        // input.
        permissionRequests(0);

        List<Uri[]> page = new ArrayList<>();
        openFiles(screen, page::add);
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        Intent request = permissionRequests(1);
        assertNull(page.get(0)); // the file input is answered, so the page can try again

        // Denying only the camera still counts as a refusal and shows the toast.
        answer(screen, request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("No otorgarste los permisos necesarios", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void javaScreenWithoutPermissionsAsksAtStartAgainOnDenialUntilNotToAskAndOnFileInput() {
        ActivityController<MainActivityJava> controller = Robolectric.buildActivity(MainActivityJava.class).setup();
        MainActivityJava screen = controller.get();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        Intent request = permissionRequests(1);

        // With the rationale set to true, a denial makes the screen ask again, so one new request
        // is drained.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        answer(screen, request, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        request = permissionRequests(1);
        // Denied with "don't ask again": Android answers at once, so asking again would never end.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        // The answer arrives while the screen is paused, as a real dialog's does; draining zero
        // after resume shows that neither the answer nor the resume asked again.
        controller.pause();
        answer(screen, request, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        controller.resume();
        permissionRequests(0);

        List<Uri[]> page = new ArrayList<>();
        // After the screen stops asking on its own, a file input still starts one request and
        // answers the page with null.
        openFiles(screen, page::add);
        permissionRequests(1);
        assertNull(page.get(0));
    }
}
