// Stand-in for the MarshmallowPermissionHelper ActivityManagePermission: an AppCompatActivity that asks for
// runtime permissions through Android's own calls (ContextCompat.checkSelfPermission,
// ActivityCompat.requestPermissions, shouldShowRequestPermissionRationale) and reports the answer to a PermissionResult.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityManagePermission extends AppCompatActivity {

    /** Request codes used for this helper's requests (lower 16 bits, clear of the app's own codes). */
    private static final int FIRST_REQUEST_CODE = 0x7A00;

    private final SparseArray<PermissionResult> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public boolean isPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Reports at once when all are granted; otherwise shows the system request and reports its answer. */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        if (isPermissionsGranted(this, permissions)) {
            permissionResult.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode == 0x7AFF ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        pending.put(requestCode, permissionResult);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResult permissionResult = pending.get(requestCode);
        if (permissionResult == null) return;
        pending.remove(requestCode);

        boolean denied = grantResults.length == 0; // an interrupted request grants nothing
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }
        if (!denied) {
            permissionResult.permissionGranted();
        } else if (foreverDenied) {
            permissionResult.permissionForeverDenied();
        } else {
            permissionResult.permissionDenied();
        }
    }
}
