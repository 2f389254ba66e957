package com.example.emacruz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets up the WebView and sends page file inputs to a gallery and camera chooser. The activity
 * delivers the result back under REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA.
 */
public class WebViewManager {

    private WebView webView;
    private Activity activity;
    private PermissionsManager permissionsManager;
    public static final int REQUEST_CODE_FILE_CHOOSER = 2;
    public static final int REQUEST_CODE_CAMERA_CAPTURE = 3;
    public static final int REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA = 4;
    private ValueCallback<Uri[]> filePathCallback;
    public Uri photoUri;

    public WebViewManager(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.permissionsManager = new PermissionsManager(activity);
        initWebView();
    }

    //    Metodo para llamar al filePathCallback en el MainActivity en request_code 4 ( onActivityResult)
    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }
    //    Metodo para devolver el photourPath
    public Uri getPhotoUri() {
        return photoUri;
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            // These overloads have no @Override because older WebView versions find them by name,
            // so their signatures must stay as they are.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                requestSingleFileUpload(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                requestMultipleFilesUpload(filePathCallback);
                // Returning true takes ownership of filePathCallback, which must then be answered.
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
    }

//    METODO PARA CARGAR LA URL
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }


//    METODO PARA MANEJAR LA SOLICITUD ( REQUEST DE UN SOLO ARCHIVO
    private void requestSingleFileUpload(final ValueCallback<Uri> uploadMsg) {
        // Adapts the single-Uri callback: it passes the first element, or null when the array is
        // null or empty.
        requestMultipleFilesUpload(new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                if (value != null && value.length > 0) {
                    uploadMsg.onReceiveValue(value[0]);
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            }
        });
    }


//    METODO PARA MANEJAR SOLICITAR CARGA DE MULTIPLES ARCHIVOS
    private void requestMultipleFilesUpload(ValueCallback<Uri[]> filePathCallback) {
        // Stored before the permission check. When permissions are missing, no chooser opens and
        // the callback is answered with null, so the page can try again once they are granted.
        this.filePathCallback = filePathCallback;

        if (permissionsManager.checkPermissions()) {
            showFileChooser();
        } else {
            permissionsManager.requestPermissions();
            filePathCallback.onReceiveValue(null);
        }

    }

//    METODO PARA MOSTRAR EL FILE CHOOSER CUANDO SE CARGA EL ARCHIVO DES GALERIA
    private void showFileChooser() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");

        // Intent para capturar imagen desde la cámara
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = null;
        try {
            // On IOException, photoUri stays null and the capture intent carries no EXTRA_OUTPUT.
            photoUri = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoUri != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        // Combinar ambos intents en un chooser
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select File");
        // Adds the camera as an extra option beside the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        // If no app can handle the chooser, nothing starts.
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER_WITH_CAMERA);
        }
    }

    private Uri createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part between the "JPEG_yyyyMMdd_HHmmss_" prefix and ".jpg",
        // so two photos taken in the same second still get distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The authority must match the app's declared FileProvider, or getUriForFile throws.
        return FileProvider.getUriForFile(activity.getApplicationContext(), "com.example.emacruz.provider", image);
    }


}
