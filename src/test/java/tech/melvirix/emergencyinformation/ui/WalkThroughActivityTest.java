/*
 * Two start-up flows. On first run, the walk-through opens the personal-info screen as a new
 * entry. That screen refuses to save without a name, gets height from a separate screen and the
 * birth date from a date picker. Saving stores the profile tagged "self", logs the user in and
 * starts the main screen. On a later start, the walk-through goes to the lock screen, which passes
 * straight on when the lock is off and otherwise waits for the PIN, typed on its keypad buttons.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalkThroughActivityTest extends AppTestCase {

    /**
     * Returns null when no activity was started, otherwise the started component's class name.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunCreatesTheOwnProfileAndOpensTheMainScreen() {
        SessionManager session = SessionManager.getInstance(app);
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        walk.findViewById(R.id.get_started).performClick();
        Intent toInfo = shadowOf(walk).getNextStartedActivity();
        // The default passed is true, so a missing extra fails this check as well as a true one.
        assertFalse(toInfo.getBooleanExtra("isEdit", true));
        PersonalInfoAcitvity info = Robolectric.buildActivity(PersonalInfoAcitvity.class, toInfo).setup().get();

        // Saving with an empty name sets an error on the name field, stores no profile and keeps
        // the screen open.
        shadowOf(info).clickMenuItem(R.id.save);
        assertNotNull(((EditText) info.findViewById(R.id.et_name)).getError());
        assertTrue(ProfileDataSource.getInstance(app).getProfileWithTag("self").isEmpty());
        assertFalse(info.isFinishing());

        type(info, R.id.et_name, "Ann Smith");
        type(info, R.id.et_weight, "70");
        info.findViewById(R.id.cb_donor).performClick();
        RadioGroup pressure = info.findViewById(R.id.rg_pressure);
        // The third button (index 2) is checked, and the saved pressure is expected to be "2".
        pressure.check(pressure.getChildAt(2).getId());

        // The height screen is built from the started intent. The main looper is idled after the
        // spinner selection so its listener runs before typing. The screen's result code and
        // intent are then handed back to the info screen, which shows "170 cm".
        info.findViewById(R.id.et_height).performClick();
        Intent toHeight = shadowOf(info).getNextStartedActivity();
        HeightChangeActivity heightScreen = Robolectric.buildActivity(HeightChangeActivity.class, toHeight).setup().get();
        ((Spinner) heightScreen.findViewById(R.id.heightSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(heightScreen, R.id.et_first, "170");
        shadowOf(heightScreen).clickMenuItem(R.id.save);
        shadowOf(info).receiveResult(toHeight, shadowOf(heightScreen).getResultCode(), shadowOf(heightScreen).getResultIntent());
        assertEquals("170 cm", text(info, R.id.et_height));

        info.findViewById(R.id.et_dob).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, so the stored birth date reads "Mon, Mar 5, 1990".
        dialog.updateDate(1990, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        shadowOf(info).clickMenuItem(R.id.save);
        Profile self = ProfileDataSource.getInstance(app).getProfileWithTag("self").get(0);
        assertEquals("Ann Smith", self.getName());
        assertEquals("Mon, Mar 5, 1990", self.getDateOfBirth());
        // The field showed "170 cm", but the stored height is "170,0". The address was never typed
        // and is stored as an empty string.
        assertEquals("170,0", self.getHeight());
        assertEquals("70 kg", self.getWeight());
        assertEquals(1, self.getDonor());
        assertEquals("2", self.getPressure());
        assertEquals("", self.getAddress());
        assertTrue(session.isLoggedIn());
        assertEquals(MainActivity.class.getName(), started(info));
    }

    /**
     * Searches depth-first for a Button whose text equals key and clicks the first match. Returns
     * false when none matches, or performClick's result, which is true only when a click listener
     * ran.
     */
    private static boolean press(View view, String key) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(key)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    private static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // One keypad press per digit. The assertion fails if a digit's button is missing or
            // has no listener.
            assertTrue(press(activity.findViewById(R.id.container), String.valueOf(digit)));
        }
    }

    @Test
    public void laterStartGoesThroughThePinLockOnlyWhenItIsOn() {
        SessionManager session = SessionManager.getInstance(app);
        // With the session flag set, the walk-through starts the lock screen instead of showing
        // its own start page.
        session.setSession(true);
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        Intent toLock = shadowOf(walk).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), toLock.getComponent().getClassName());

        // With the lock off, the lock screen starts the main screen and finishes without asking
        // for a PIN.
        LockScreenActivity open = Robolectric.buildActivity(LockScreenActivity.class, toLock).setup().get();
        assertEquals(MainActivity.class.getName(), started(open));
        assertTrue(open.isFinishing());

        session.setPin("1234");
        session.setScreenLockOn(true);
        // The same intent starts a new lock screen, now with PIN 1234 and the lock on. Entering
        // "1243" starts nothing and keeps it open; "1234" starts the main screen and finishes it.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, toLock).setup().get();
        enterPin(lock, "1243");
        assertNull(started(lock));
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertEquals(MainActivity.class.getName(), started(lock));
        assertTrue(lock.isFinishing());
    }
}
