/*
 * Manages one overlay view at a time. onReceive maps each broadcast to showIcon or hideIcon.
 * showIcon rebuilds the view, sizes and colours it from SessionManager, wires a touch listener and
 * adds it to the WindowManager. The receiver instance holds the shared state (the current view,
 * its layout params and the drag anchors), so show and hide only work together when the same
 * registered instance gets both broadcasts. Taps and drags share one touch listener: every event
 * goes to a GestureDetector first and then, unless the position is locked, moves the window.
 */
package tech.melvirix.emergencyinformation.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.ui.NotificationMainActivity;

/**
 * Shows the emergency icon over the lock screen when the screen goes off (or on the show action
 * while the device is locked) and removes it when the user unlocks or on the hide action. It is
 * registered by FloatingIconService, so the context it gets is the accessibility service, whose
 * overlay windows are drawn above the keyguard. The icon is drawn with the settings that
 * LockScreenWidgetSetting stores; dragging it stores its position unless "lock_position" is set,
 * and a single tap ("SINGLE_TAP") or a double tap opens NotificationMainActivity.
 */
public class FloatingIconReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW = "tech.melvirix.emergencyinformation.ACTION_SHOW_FLOATING_ICON";
    public static final String ACTION_HIDE = "tech.melvirix.emergencyinformation.ACTION_HIDE_FLOATING_ICON";

    /**
     * A non-null iconView means the icon is on screen, and the same call that sets it also sets
     * windowManager.
     */
    private WindowManager windowManager;
    private View iconView;
    private WindowManager.LayoutParams params;
    /**
     * The window position and raw touch point captured at ACTION_DOWN; each move is measured from
     * these.
     */
    private int startX, startY;
    private float touchX, touchY;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // No keyguard check here, unlike the show action.
            showIcon(context);
        } else if (ACTION_SHOW.equals(action)) {
            if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
                showIcon(context);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || ACTION_HIDE.equals(action)) {
            // Either broadcast hides the icon, and hideIcon does nothing if no icon is shown.
            hideIcon();
        }
    }

    private void showIcon(Context context) {
        // Drawn afresh each time, so changed settings show on the next screen-off.
        hideIcon();
        SessionManager session = SessionManager.getInstance(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        iconView = LayoutInflater.from(context).inflate(R.layout.floating_icon, null);

        // For example, a 1080-pixel-wide screen with a stored fraction of 0.2 gives 216, so the
        // icon is 216 pixels square.
        int size = (int) (context.getResources().getDisplayMetrics().widthPixels * session.getFloat("LOCK_SCREEN_FLOATING_SIZE"));
        View icon = iconView.findViewById(R.id.floating_icon);
        icon.getLayoutParams().width = size;
        icon.getLayoutParams().height = size;
        ImageView heart = iconView.findViewById(R.id.floating_heart);
        // A quarter of the size on each side: at 216 pixels that is 54 of padding, which leaves
        // 108 for the heart, while the stethoscope gets 72.
        heart.setPadding(size / 4, size / 4, size / 4, size / 4);
        ImageView stethoscope = iconView.findViewById(R.id.floating_stethoscope);
        stethoscope.getLayoutParams().width = size / 3;
        stethoscope.getLayoutParams().height = size / 3;
        ((ImageView) iconView.findViewById(R.id.floating_circle)).setColorFilter(color(session, "lock_icon_circle_color", "#E53935"), PorterDuff.Mode.SRC_IN);
        heart.setColorFilter(color(session, "lock_icon_heart_color", "#FFFFFF"), PorterDuff.Mode.SRC_IN);
        stethoscope.setColorFilter(color(session, "LOCK_ICON_STETHESCOPE_COLOR", "#FFFFFF"), PorterDuff.Mode.SRC_IN);
        TextView label = iconView.findViewById(R.id.floating_label);
        String text = session.getString("lock_icon_label");
        // An empty label falls back to the built-in string.
        label.setText(text.isEmpty() ? context.getString(R.string.in_case) : text);
        label.setTextColor(color(session, "lock_icon_label_color", "#FFFFFF"));

        // API 22 and up use the accessibility overlay type; older releases fall back to
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START, x and y are pixel offsets from the top-left corner, the same numbers
        // that setFloatingPosition stores.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = session.getFloatingPositionX();
        params.y = session.getFloatingPositionY();

        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // SINGLE_TAP picks which gesture opens the screen; the other gesture is consumed
                // and does nothing.
                if (session.getBoolean("SINGLE_TAP")) openInformation(context);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!session.getBoolean("SINGLE_TAP")) openInformation(context);
                return true;
            }
        });
        iconView.setOnTouchListener((View v, MotionEvent event) -> {
            // Fed before the lock check, so taps still work when dragging is disabled.
            taps.onTouchEvent(event);
            if (session.getBoolean("lock_position")) return true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = params.x;
                    startY = params.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are relative to the screen, so the window moving under the
                    // finger does not skew the delta. For example, x 100, a press at raw 300 and a
                    // move to raw 340 give x 140.
                    params.x = startX + (int) (event.getRawX() - touchX);
                    params.y = startY + (int) (event.getRawY() - touchY);
                    windowManager.updateViewLayout(iconView, params);
                    break;
                case MotionEvent.ACTION_UP:
                    // Saved once per gesture, on release rather than on every move; a plain tap
                    // saves the unchanged position.
                    session.setFloatingPosition(params.x, params.y);
                    break;
            }
            return true;
        });
        // Added only after the params and the listener are ready.
        windowManager.addView(iconView, params);
    }

    private void hideIcon() {
        if (iconView != null) {
            windowManager.removeView(iconView);
            iconView = null;
        }
    }

    private void openInformation(Context context) {
        Intent intent = new Intent(context, NotificationMainActivity.class);
        // Needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Colours are stored as "#AARRGGBB" text once the settings screen has been opened.
     */
    private static int color(SessionManager session, String key, String defaultColor) {
        String value = session.getString(key);
        // The stored text goes to Color.parseColor as it is; the defaults use the six-digit
        // #RRGGBB form, which parseColor also accepts.
        return Color.parseColor(value.isEmpty() ? defaultColor : value);
    }
}
