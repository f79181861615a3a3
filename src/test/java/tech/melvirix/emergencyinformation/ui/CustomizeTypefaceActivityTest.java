/*
 * Checks that the typeface settings screen saves a heading size from its slider and a title colour
 * from the colour picker dialog, and that a new instance shows both. The first instance is paused,
 * stopped and destroyed before the second is built, so the second shows only what was saved. The
 * picker is looked up by its fragment tag after idling the looper, because fragment transactions
 * from the tap run on the main looper.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ramotion.fluidslider.FluidSlider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomizeTypefaceActivityTest extends AppTestCase {

    @Test
    public void sizeAndColourAreSavedAndShownOnReopening() {
        SessionManager session = SessionManager.getInstance(app);
        ActivityController<CustomizeTypefaceActivity> first = Robolectric.buildActivity(CustomizeTypefaceActivity.class).setup();
        CustomizeTypefaceActivity activity = first.get();
        FluidSlider heading = activity.findViewById(R.id.heading_fluidSlider);
        // The slider starts at 0.8 when nothing has been saved.
        assertEquals(0.8f, heading.getPosition(), 0.001f);
        // A position of 0.62 comes back as 0.6 on reopening, as checked below.
        heading.setPosition(0.62f);

        activity.findViewById(R.id.title_label_color).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        EditText hex = picker.getDialog().findViewById(R.id.cpv_hex);
        hex.requestFocus();
        hex.setText("FF1565C0");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The colour is stored under this key as a hex string with a leading hash.
        assertEquals("#FF1565C0", session.getString("TITLE_FONT_COLOR", ""));
        first.pause().stop().destroy();

        CustomizeTypefaceActivity again = Robolectric.buildActivity(CustomizeTypefaceActivity.class).setup().get();
        assertEquals(0.6f, ((FluidSlider) again.findViewById(R.id.heading_fluidSlider)).getPosition(), 0.001f);
        // The reopened screen paints the saved title colour as the background of its swatch.
        assertEquals(0xFF1565C0, ((ColorDrawable) again.findViewById(R.id.title_label_color).getBackground()).getColor());
        // The subtitle colour was never picked, so this is the value the swatch shows by default.
        assertEquals(0xFF757575, ((ColorDrawable) again.findViewById(R.id.subtitle_label_color).getBackground()).getColor());
    }
}
