/*
 * Drives the feedback screen under Robolectric. A whitespace-only message must be refused with an
 * error on the field and nothing started. A real message must leave as an ACTION_SENDTO intent
 * with a mailto address, carrying the typed text as EXTRA_TEXT.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends AppTestCase {

    @Test
    public void messageGoesToAnEmailAppAndAnEmptyOneIsRefused() {
        // The session singleton is created before the screen is built, as the other screen tests
        // here do before any activity that may read it.
        SessionManager.getInstance(app);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.feedback_message);
        // Two spaces rather than an empty string, so the refusal covers input that is blank after
        // trimming.
        message.setText("  ");
        activity.findViewById(R.id.send_feedback_button).performClick();
        assertNotNull(message.getError());
        // getNextStartedActivity takes the intent off Robolectric's queue, so null here means the
        // refused click launched nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        message.setText("The PIN screen is great");
        activity.findViewById(R.id.send_feedback_button).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        assertEquals("The PIN screen is great", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
