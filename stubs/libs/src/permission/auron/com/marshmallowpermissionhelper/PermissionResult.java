// Stand-in for the MarshmallowPermissionHelper PermissionResult: the answer to a runtime-permission request.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {

    /** Every asked permission is granted. */
    void permissionGranted();

    /** At least one permission was denied; asking again may still show the system dialog. */
    void permissionDenied();

    /** At least one permission was denied with "don't ask again": only the app settings can grant it now. */
    void permissionForeverDenied();
}
