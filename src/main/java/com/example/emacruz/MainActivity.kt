/*
 * Hosts the app's WebView screen: onCreate builds a WebViewManagerKt over the layout's WebView and
 * loads the start page, and the activity relays back presses, permission results and file-chooser
 * results to it. A file upload is a round trip: the manager launches a chooser, onActivityResult
 * answers the manager's stored filePathCallback, and a flag shared with onResume skips the reload
 * that other resumes perform.
 */
package com.example.emacruz

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MainActivityKt : AppCompatActivity() {
    private var permissionsManager: PermissionsManager? = null
    private lateinit var webView: WebView
    private lateinit var networkChangeReceiver: NetworkChangeReceiver
    private lateinit var webViewManager: WebViewManagerKt
    /**
     * Set only in onActivityResult for the chooser request and cleared by the next onResume, so it
     * skips exactly one reload.
     */
    private var returningFromFileChooser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Hide the ActionBar
        supportActionBar!!.hide()

        permissionsManager = PermissionsManager(this) // Initialize permissionsManager
        // Must run in onCreate so that networkChangeReceiver is initialized before onDestroy
        // unregisters it.
        RegistrarBroadcastDeRed()

        // Initialize WebView and WebViewManager
        webView = findViewById(R.id.webview)

        // If the URL fails to load, open NoInternetActivity
        val errorActivity = NoInternetActivity()
        // Only the class of errorActivity is used, as the target of the Intent the manager starts
        // when the main page fails.
        webViewManager = WebViewManagerKt(this, webView, errorActivity)
        webViewManager.loadUrl("http://203.0.113.10")
    }

    private fun RegistrarBroadcastDeRed() {
        networkChangeReceiver = NetworkChangeReceiver()
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkChangeReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(networkChangeReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A reload right after the file chooser would drop the file just handed to the page
        if (returningFromFileChooser) returningFromFileChooser = false else reloadWebView()
    }

    private fun reloadWebView() {
        webView.reload()
    }

    override fun onBackPressed() {
        // Back steps through the page history first; only at its start does the activity handle
        // it.
        if (webViewManager.canGoBack()) {
            webViewManager.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionsManager.REQUEST_CODE_PERMISSIONS) {
            // On an empty grantResults, as when the request is interrupted, all() returns true and
            // no toast shows.
            val allPermissionsGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (!allPermissionsGranted) {
                Toast.makeText(
                    this,
                    "No otorgarste los permisos necesarios",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == webViewManager.REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA) {
            returningFromFileChooser = true
            if (resultCode == RESULT_OK) {
                // A camera capture written to EXTRA_OUTPUT usually returns no data URI, so a
                // missing URI is taken as a photo and the photoUri prepared by showFileChooser is
                // sent instead.
                if (data != null && data.data != null) {
                    // If a file is selected from the file picker
                    webViewManager.filePathCallback!!.onReceiveValue(arrayOf(data.data!!))
                } else {
                    // If an image is captured from the camera
                    val photoUri = webViewManager.photoUri
                    if (photoUri != null) {
                        webViewManager.filePathCallback!!.onReceiveValue(arrayOf(photoUri))
                    } else {
                        webViewManager.filePathCallback!!.onReceiveValue(null)
                    }
                }
            } else {
                // A cancelled chooser still answers the callback with null so the page's file
                // input works again.
                webViewManager.filePathCallback!!.onReceiveValue(null)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
