/*
 * Configures a WebView and routes page file uploads through a camera-or-file chooser. The
 * WebViewClient sends main-frame load failures to errorActivity's class in a cleared task; the
 * WebChromeClient funnels the single-URI openFileChooser overloads and onShowFileChooser into
 * requestMultipleFilesUpload. That method stores the page's callback in filePathCallback, checks
 * permissions and calls showFileChooser, which prepares photoUri and starts the chooser. The
 * hosting activity's onActivityResult must then answer filePathCallback with the picked file or
 * photoUri.
 */
package com.example.emacruz

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebViewManagerKt(
    var activity: Activity,
    var webView: WebView,
    var errorActivity: Activity?
) {
    private var permissionsManager: PermissionsManager? = null
    val REQUEST_CODE_FILE_CHOOSER = 2
    val REQUEST_CODE_CAMERA_CAPTURE = 3
    val REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA = 4
    var photoUri: Uri? = null
    /**
     * Holds only the latest page request; each upload overwrites it, and the private setter lets
     * only this class replace it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
        private set

    init {
        permissionsManager = PermissionsManager(activity)

        initWebView()
    }

    private fun initWebView() {
        // Initialize WebViewClient to handle errors
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // If the page itself fails to load (not one of its images or scripts), open NoInternetActivity
                if (request?.isForMainFrame == false) return
                // With a null errorActivity, no screen is opened.
                errorActivity?.let {
                    activity.startActivity(Intent(activity, it::class.java).apply {
                        // NEW_TASK with CLEAR_TASK removes the current activities from the task,
                        // so back from the error screen cannot return to the failed page.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                }
            }
        }

        // set the customized WebChromeClient
        webView.webChromeClient = object : WebChromeClient() {
            // Each openFileChooser overload fills missing arguments with null and ends in
            // requestSingleFileUpload; the accept type and capture hints are ignored.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                openFileChooser(uploadMsg, null)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                openFileChooser(uploadMsg, acceptType, null)
            }

            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String? = null,
                capture: String? = null
            ) {
                requestSingleFileUpload(uploadMsg)
            }

            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true tells WebView the callback will be answered later, from
                // onActivityResult or with null when permissions are missing.
                requestMultipleFilesUpload(filePathCallback)
                return true
            }
        }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Page debugging is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
    }

    fun loadUrl(url: String?) {
        webView.loadUrl(url!!)
    }

    fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    fun goBack() {
        webView.goBack()
    }

    private fun requestSingleFileUpload(uploadMsg: ValueCallback<Uri>) {
        // The lambda becomes a ValueCallback<Array<Uri>>, so the single-URI callback gets the
        // first URI, or null when the array is null or empty.
        requestMultipleFilesUpload { uris ->
            // Convert the array of URIs to a single URI
            if (uris != null && uris.isNotEmpty()) {
                uploadMsg.onReceiveValue(uris[0])
            } else {
                uploadMsg.onReceiveValue(null)
            }
        }
    }

    private fun requestMultipleFilesUpload(filePathCallback: ValueCallback<Array<Uri>>) {
        this.filePathCallback = filePathCallback
        if (permissionsManager!!.checkPermissions()) {
            showFileChooser()
        } else {
            permissionsManager!!.requestPermissions()
            if (permissionsManager!!.checkPermissions()) {
                showFileChooser()
            } else {
                filePathCallback.onReceiveValue(null) // the request is asynchronous: free the file input
            }
        }
    }

    private fun showFileChooser() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val pickFileIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }

        // Prepare to capture photo
        photoUri = null
        try {
            photoUri = createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        photoUri?.let {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, it)
        }

        // Create a chooser intent
        val chooserIntent = Intent.createChooser(pickFileIntent, "Select File").apply {
            // EXTRA_INITIAL_INTENTS places the camera beside the file pickers in one chooser; the
            // camera writes its photo to photoUri only if EXTRA_OUTPUT was set.
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
        }

        if (chooserIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA)
        }
    }

    private fun createImageFile(): Uri {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp; createTempFile adds random characters
        // before ".jpg", so two shots in the same second get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = activity.applicationContext.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES
        )
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        // A content URI from the app's FileProvider authority lets the camera app write into this
        // file.
        return FileProvider.getUriForFile(
            activity.applicationContext,
            "com.example.emacruz.provider",
            imageFile
        )
    }
}
