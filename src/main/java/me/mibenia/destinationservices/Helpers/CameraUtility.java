package me.mibenia.destinationservices.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the permission a picker needs. When it is missing, it is requested from the activity and
 * false is returned; the activity's onRequestPermissionsResult then opens the picker for request
 * code 123 (gallery) or 124 (camera).
 */
public class CameraUtility {

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 124;

    public static boolean checkPermissionGallery(final Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    public static boolean checkPermissionCamera(final Context context) {
        return checkPermission(context, Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA);
    }

    private static boolean checkPermission(Context context, String permission, int requestCode) {
        // Before Android 6 permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }
}
