/*
 * Checks the PIN gate in front of the lock-screen information view. A PIN typed twice on the
 * floating lock setup screen is stored. The information screen, opened plainly, then sends the
 * user to the PIN screen and finishes. A wrong PIN clears the field and starts nothing. The right
 * PIN reopens the information screen with isLock set, and that screen then stays open.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationLockScreenActivityTest extends AppTestCase {

    /**
     * The looper is idled after each setText, because these screens act on typed text through
     * posted work without any button press.
     */
    private void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockScreenViewOpensOnlyWithThePinSetForIt() {
        SessionManager.getInstance(app);
        ActivateFloatingLockScreenActivity setPin = Robolectric.setupActivity(ActivateFloatingLockScreenActivity.class);
        type(setPin.findViewById(R.id.enter_passcode), "1357");
        type(setPin.findViewById(R.id.confirm_passcode), "1357");

        NotificationMainActivity information = Robolectric.setupActivity(NotificationMainActivity.class);
        Intent gate = shadowOf(information).getNextStartedActivity();
        assertEquals(NotificationLockScreenActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(information.isFinishing());

        NotificationLockScreenActivity lock = Robolectric.buildActivity(NotificationLockScreenActivity.class, gate).setup().get();
        EditText pin = lock.findViewById(R.id.lock_pin);
        // Four digits that are not the stored PIN start nothing and empty the field for another
        // try.
        type(pin, "1350");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("", pin.getText().toString());
        type(pin, "1357");
        Intent opened = shadowOf(lock).getNextStartedActivity();
        assertEquals(NotificationMainActivity.class.getName(), opened.getComponent().getClassName());
        // The information screen is reopened with isLock true, marking that the PIN was passed.
        assertTrue(opened.getBooleanExtra("isLock", false));
        assertTrue(lock.isFinishing());

        // Opened with that intent, the information screen no longer redirects, so it is not
        // finishing.
        assertFalse(Robolectric.buildActivity(NotificationMainActivity.class, opened).setup().get().isFinishing());
    }
}
