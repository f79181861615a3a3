/*
 * Checks that the lock-screen PIN setup stores a PIN and turns the lock on only when the entry and
 * its confirmation match; on a mismatch it clears the confirmation. After each edit the main
 * looper is idled so any posted checks have run before the session is read.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivateLockScreenActivityTest extends AppTestCase {

    @Test
    public void pinTypedTwiceIsStoredOnlyWhenBothMatch() {
        SessionManager session = SessionManager.getInstance(app);
        Activity activity = Robolectric.setupActivity(ActivateLockScreenActivity.class);
        EditText first = activity.findViewById(R.id.enter_passcode);
        EditText confirm = activity.findViewById(R.id.confirm_passcode);

        first.setText("2468");
        confirm.setText("2460");
        shadowOf(Looper.getMainLooper()).idle();
        // A mismatch leaves the PIN at "1", the value the session holds before any is set, keeps
        // the lock off and empties the confirmation box for a retry.
        assertEquals("1", session.getPin());
        assertFalse(session.isScreeenLockEnable());
        assertEquals("", confirm.getText().toString());

        confirm.setText("2468");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2468", session.getPin());
        assertTrue(session.isScreeenLockEnable());
        // Once the matching PIN is saved, the screen reports success to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
