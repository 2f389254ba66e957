/*
 * Checks and requests camera and external-storage read permissions for one activity.
 * checkPermissions is true only when both are granted, and requestPermissions tags its request
 * with a fixed code so the activity can recognise the answer.
 */
package com.example.emacruz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsManager {

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static final int REQUEST_CODE_PERMISSIONS = 1;

    private Activity activity;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissions() {
        for (String permission : REQUIRED_PERMISSIONS) {
            // Stops at the first permission that is not granted, so storage denied with camera
            // granted still returns false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true while Android will still show the dialog for a missing permission; after "don't
     * ask again" it answers a request at once with a denial.
     */
    public boolean canAskAgain() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answer arrives later, in the activity's onRequestPermissionsResult, carrying
     * REQUEST_CODE_PERMISSIONS.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
    }
}
