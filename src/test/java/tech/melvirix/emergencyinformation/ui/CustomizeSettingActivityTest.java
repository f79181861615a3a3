/*
 * Checks the customize screen, whose sections start collapsed and open or close when their header
 * is tapped. The first test changes a display option and a field. Going back with an empty allergy
 * field keeps the screen open; with the field filled, the screen saves, returns OK, and a fresh
 * screen reads the values back. The second test shows the bottom-bar section opens only once the
 * app is marked purchased, with a dialog shown otherwise. Both helpers idle the main looper for a
 * simulated second after each action, so delayed work has run before visibility is read.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomizeSettingActivityTest extends AppTestCase {

    private CustomizeSettingActivity open() {
        CustomizeSettingActivity activity = Robolectric.buildActivity(CustomizeSettingActivity.class).setup().get();
        // Idling a simulated second lets delayed work run before the collapsed state is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_layout_child).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.display_layout_child).getVisibility());
        return activity;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fieldsAndTabNamesAreSavedAndReadBack() {
        SessionManager session = SessionManager.getInstance(app);
        CustomizeSettingActivity activity = open();
        click(activity, R.id.display_layout_header);
        CompoundButton age = activity.findViewById(R.id.age_checkbox);
        assertTrue(age.isChecked());
        age.setChecked(false);
        EditText allergy = activity.findViewById(R.id.allergy);
        allergy.setText("");
        // With the allergy field empty, going back is refused and the screen stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        allergy.setText("Pollen");
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The unchecked age option is stored under this key when the screen is left.
        assertFalse(session.getCustomizeBoolean("CUSTOMIZE_PROFILE_AGE"));

        activity = open();
        assertEquals("Pollen", ((EditText) activity.findViewById(R.id.allergy)).getText().toString());
        click(activity, R.id.display_layout_header);
        assertFalse(((CompoundButton) activity.findViewById(R.id.age_checkbox)).isChecked());
        // A second tap on the same header collapses the section again.
        click(activity, R.id.display_layout_header);
        assertEquals(View.GONE, activity.findViewById(R.id.display_layout_child).getVisibility());
    }

    @Test
    public void bottomBarSectionOpensForPremiumOnly() {
        SessionManager session = SessionManager.getInstance(app);
        CustomizeSettingActivity activity = open();
        click(activity, R.id.bottom_bar_layout_header);
        // Without a purchase, the tap shows a dialog and the section stays closed.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_layout_child).getVisibility());

        session.setAppPurchase(true);
        click(activity, R.id.bottom_bar_layout_header);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_layout_child).getVisibility());
    }
}
