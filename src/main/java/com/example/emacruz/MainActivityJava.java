package com.example.emacruz;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class MainActivityJava extends AppCompatActivity {

    private WebViewManager webViewManager;
    private PermissionsManager permissionsManager;
private WebView webView;
    private NetworkChangeReceiver networkChangeReceiver;
    private boolean returningFromFileChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // requireNonNull makes onCreate throw if the theme provides no action bar, rather than
        // silently skipping the hide.
        Objects.requireNonNull(getSupportActionBar()).hide();


        // Permissions are requested before the WebView exists. The request is asynchronous, so the
        // page loads whether or not they are granted.
        permissionsManager = new PermissionsManager(this);
        if (!permissionsManager.checkPermissions()) {
            permissionsManager.requestPermissions();
        }
        RegistrarBroadcastDeRed();

        webView = findViewById(R.id.webview);
        webViewManager = new WebViewManager(this, webView);

        String url = "https://thepaciellogroup.github.io/AT-browser-tests/test-files/input-file-upload.html";

        webViewManager.loadUrl(url);


    }

    //    REGISTRO DE RECEIVER
    private void RegistrarBroadcastDeRed() {
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the permission dialog closes, so a denial leads to asking again
        // here while Android still shows the dialog. A reload right after the file chooser would
        // drop the file just handed to the page.
        if (!permissionsManager.checkPermissions() && permissionsManager.canAskAgain()) {
            permissionsManager.requestPermissions();
        } else if (returningFromFileChooser) {
            returningFromFileChooser = false;
        } else {
            reloadWebView();
        }
    }

    @Override
    public void onBackPressed() {
        if (webViewManager.canGoBack()) {
            webViewManager.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void reloadWebView() {
        webView.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used by PermissionsManager is handled. An empty grantResults, as from an
        // interrupted request, counts as all granted and does not ask again; nor does a denial
        // with "don't ask again", which Android would answer at once, without end.
        if (requestCode == PermissionsManager.REQUEST_CODE_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (!allPermissionsGranted && permissionsManager.canAskAgain()) {
                permissionsManager.requestPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results both arrive under this one code from the combined chooser.
        if (requestCode == WebViewManager.REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA) {
            returningFromFileChooser = true;
            if (resultCode == RESULT_OK) {
                // A gallery pick returns its URI in data. The camera writes to EXTRA_OUTPUT and
                // usually returns none, so a missing URI means the camera was used.
                if (data != null && data.getData() != null) {
                    // Manejar la selección de imagen desde la galería
                    Uri result = data.getData();
                    webViewManager.getFilePathCallback().onReceiveValue(new Uri[]{result});
                } else {
                    // Manejar la captura de imagen desde la cámara
                    Uri photoUri = webViewManager.getPhotoUri();
                    if (photoUri != null) {
                        webViewManager.getFilePathCallback().onReceiveValue(new Uri[]{photoUri});
                    } else {
                        // Every branch answers the callback, with null meaning no file, so the
                        // page's pending file input is resolved.
                        webViewManager.getFilePathCallback().onReceiveValue(null);
                    }
                }
            } else {
                webViewManager.getFilePathCallback().onReceiveValue(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
