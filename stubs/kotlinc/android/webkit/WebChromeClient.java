/*
 * Build-only, for kotlinc alone (not javac, not packaged): a compile-time view of
 * android.webkit.WebChromeClient as the public SDK shows it. android-all also exposes the hidden
 * three-argument openFileChooser, which WebViewManager.kt's own openFileChooser would "hide".
 * At run time the real class from android-all is used.
 */
package android.webkit;

import android.net.Uri;

public class WebChromeClient {
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public static abstract class FileChooserParams {
    }
}
