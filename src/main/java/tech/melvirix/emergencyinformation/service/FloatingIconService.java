/*
 * Acts as an accessibility service that ignores accessibility events and instead, once the system
 * connects it, registers a FloatingIconReceiver and a camera availability callback. The receiver
 * listens for screen-off, screen-on and user-present, plus the app's show and hide floating icon
 * actions. The callback turns each camera availability change into one of those show or hide
 * broadcasts, so one receiver handles both screen events and camera state. Both registrations are
 * made in onServiceConnected and undone in onDestroy. A static helper lets other code check
 * whether this service is enabled in system settings.
 */
package tech.melvirix.emergencyinformation.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import tech.melvirix.emergencyinformation.receiver.FloatingIconReceiver;

public class FloatingIconService extends AccessibilityService {

    /**
     * Set in onServiceConnected together with broadcastReceiver, and both refer to the same
     * receiver object; both stay null if the service is destroyed before it connects.
     */
    private FloatingIconReceiver mReceiver;
    private BroadcastReceiver broadcastReceiver;
    private CameraManager.AvailabilityCallback availabilityCallback;


    /**
     * Walks the enabled accessibility services of every feedback type and returns true on the
     * first entry whose package and class name both match; returns false when nothing matches,
     * including when the list is empty.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(ACCESSIBILITY_SERVICE);
        for (AccessibilityServiceInfo enabledService : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            // Both checks are needed: the entry must belong to this app's package and name exactly
            // the given class, so another enabled service in the same app does not count.
            if (enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName()))
                return true;
        }
        return false;
    }

    public FloatingIconService() {
        super();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onStart", "FloatingIconService3");
        // Registration happens only in onServiceConnected, so this check skips unregistering when
        // the service never connected; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (mReceiver != null)
            unregisterReceiver(broadcastReceiver);
        // Same guard for the camera callback, which is also registered only after the service
        // connects.
        if (availabilityCallback != null)
            ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterAvailabilityCallback(availabilityCallback);
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mReceiver = new FloatingIconReceiver();
        broadcastReceiver = mReceiver;
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // this filter is registered from code rather than declared in the manifest.
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Intent.ACTION_USER_PRESENT);
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        // These two custom actions are the ones CustomAvailabilityCallback sends, so camera
        // changes reach the same receiver.
        filter1.addAction("tech.melvirix.emergencyinformation.ACTION_SHOW_FLOATING_ICON");
        filter1.addAction("tech.melvirix.emergencyinformation.ACTION_HIDE_FLOATING_ICON");
        registerReceiver(broadcastReceiver, filter1);

        // Show or hide the floating icon as cameras become available or busy
        availabilityCallback = new CustomAvailabilityCallback(this);
        ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).registerAvailabilityCallback(availabilityCallback, new Handler());
    }

    /**
     * The system calls this once per camera id, and right after registration it reports each
     * camera's current state. No camera id goes into the broadcast, so with several cameras the
     * receiver acts on whichever event came last.
     */
    private class CustomAvailabilityCallback extends CameraManager.AvailabilityCallback {
        final AccessibilityService accessibilityService;

        public CustomAvailabilityCallback(AccessibilityService accessibilityService) {
            this.accessibilityService = accessibilityService;
        }

        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            accessibilityService.getApplicationContext().sendBroadcast(new Intent("tech.melvirix.emergencyinformation.ACTION_SHOW_FLOATING_ICON"));
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            // A camera becomes unavailable while an app has it open, and this sends the hide
            // action.
            accessibilityService.getApplicationContext().sendBroadcast(new Intent("tech.melvirix.emergencyinformation.ACTION_HIDE_FLOATING_ICON"));
        }
    }
}
