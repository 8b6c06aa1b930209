package com.ElbeRel.VBRecorderScreenRecorder.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Created lazily on first call. It holds no state, so every caller gets the same instance.
 */
public class PermissionsUtility {

    private static PermissionsUtility permissionsUtility;

    private PermissionsUtility() {

    }

    public static PermissionsUtility getInstance() {
        if (permissionsUtility == null)
            permissionsUtility = new PermissionsUtility();

        return permissionsUtility;
    }

    /**
     * True when storage may be written. Otherwise the user is asked for storage access (request
     * code 100) and false is returned, so the caller does nothing until it is tapped again.
     */
    public boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        return false;
    }
}
