package tech.melvirix.emergencyinformation.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the answer to its listeners. The request goes through
 * the activity, so the host activity must hand the result on to onRequestPermissionsResult.
 */
public class PermissionsManager {

    /**
     * Differs from the other request codes of the main screen (1000, 1234, 1252 and 3232).
     */
    private static final int REQUEST_CODE = 4545;

    private final String[] permissions;
    private OnPermissionRationaleListener rationaleListener;
    private OnPermissionStatusListener statusListener;
    /**
     * Every tab receives every forwarded result, so only the manager that asked answers one.
     */
    private boolean awaitingResult;

    public PermissionsManager(String... permissions) {
        this.permissions = permissions;
    }

    public void setRationaleListener(OnPermissionRationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
    }

    public void setStatusListener(OnPermissionStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Calls onGranted at once when every permission is held. Otherwise shows the rationale when
     * the system advises one and a rationale listener is set, else asks for the permissions.
     */
    public void invokeWithOrRequestPermissionThenInvoke(Activity activity) {
        boolean held = true;
        boolean rationale = false;
        for (String permission : permissions) {
            held &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (held) {
            if (statusListener != null) {
                statusListener.onGranted();
            }
        } else if (rationale && rationaleListener != null) {
            rationaleListener.onShowRationale();
        } else {
            requestPermissionThenInvoke(activity);
        }
    }

    /**
     * Asks for the permissions; the answer comes back through onRequestPermissionsResult.
     */
    public void requestPermissionThenInvoke(Activity activity) {
        awaitingResult = true;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * onGranted when every permission was granted, onDenied otherwise (an empty result means
     * the request was cancelled).
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !awaitingResult) {
            return;
        }
        awaitingResult = false;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (statusListener == null) {
            return;
        }
        if (granted) {
            statusListener.onGranted();
        } else {
            statusListener.onDenied();
        }
    }

    public interface OnPermissionRationaleListener {
        void onShowRationale();
    }

    public interface OnPermissionStatusListener {
        void onGranted();

        void onDenied();
    }
}
