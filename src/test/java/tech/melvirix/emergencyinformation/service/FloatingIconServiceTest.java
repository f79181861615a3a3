/*
 * Drives the floating lock-screen icon from end to end. A label and colour are saved through the
 * widget settings screen, then the service is started and connected. Screen and keyguard
 * broadcasts then make it add its view to the window manager or remove it. The helper finds that
 * view by its label child, so every check goes through what is attached to windows. Order matters:
 * settings are saved before the service runs, and the keyguard must report locked before a show
 * broadcast brings the icon back.
 */
package tech.melvirix.emergencyinformation.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.receiver.FloatingIconReceiver;
import tech.melvirix.emergencyinformation.ui.LockScreenWidgetSetting;
import tech.melvirix.emergencyinformation.ui.NotificationMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FloatingIconServiceTest extends AppTestCase {

    /**
     * Returns the attached window view that contains the floating label, or null when none is
     * attached. It first runs queued main-looper work, so views that broadcast handling added or
     * removed are in place before the lookup.
     */
    private View shownIcon() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.floating_label) != null) return view;
        }
        return null;
    }

    @Test
    public void iconShowsTheSavedSettingsWhileLockedAndOpensTheInformation() {
        // Obtains the session instance with the application context before the settings screen
        // reads or writes through it.
        SessionManager.getInstance(app);
        LockScreenWidgetSetting settings = Robolectric.setupActivity(LockScreenWidgetSetting.class);
        settings.findViewById(R.id.labeling_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_labeling)).setText("Call Anna");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settings.onColorSelected(1234, 0xFF00C853); // the label colour's dialog id
        // Clicking this checkbox sets the single-tap option that the tap further down relies on to
        // open the information screen.
        settings.findViewById(R.id.single_tap_checkbox).performClick();

        FloatingIconService service = Robolectric.setupService(FloatingIconService.class);
        // The connect callback is called directly, and only then is the screen-off broadcast sent.
        service.onServiceConnected();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TextView label = shownIcon().findViewById(R.id.floating_label);
        assertEquals("Call Anna", label.getText().toString());
        assertEquals(0xFF00C853, label.getCurrentTextColor());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        shownIcon().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shownIcon().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(NotificationMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Unlocking removes the icon. The show broadcast that follows is ignored until the
        // keyguard reports locked again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shownIcon());
        app.sendBroadcast(new Intent(FloatingIconReceiver.ACTION_SHOW));
        assertNull(shownIcon());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(FloatingIconReceiver.ACTION_SHOW));
        assertEquals("Call Anna", ((TextView) shownIcon().findViewById(R.id.floating_label)).getText().toString());
        app.sendBroadcast(new Intent(FloatingIconReceiver.ACTION_HIDE));
        assertNull(shownIcon());
    }
}
