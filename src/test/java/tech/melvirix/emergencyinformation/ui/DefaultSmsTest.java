/*
 * Checks that the default message is saved from its screen with the save menu item, loaded again
 * by a new instance, and shown as the password hint by the secret container fragment. The fragment
 * is added to a plain fragment activity, so the hint can only come from what the session stored.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DefaultSmsTest extends AppTestCase {

    @Test
    public void messageIsSavedAndShownOnTheSecretsPinScreen() {
        SessionManager session = SessionManager.getInstance(app);
        DefaultSms activity = Robolectric.buildActivity(DefaultSms.class).setup().get();
        EditText message = activity.findViewById(R.id.default_message);
        // The field starts empty because no message is stored yet.
        assertEquals("", message.getText().toString());
        message.setText("The blue door");
        shadowOf(activity).clickMenuItem(R.id.save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("The blue door", session.getDefaultMessage());

        activity = Robolectric.buildActivity(DefaultSms.class).setup().get();
        assertEquals("The blue door", ((EditText) activity.findViewById(R.id.default_message)).getText().toString());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling the looper then runs any work it posted
        // before the hint is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SecretContainerFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        // The hint shows the stored message after a fixed prefix.
        assertEquals("Password Hints: The blue door", ((TextView) host.findViewById(R.id.password_hints)).getText().toString());
    }
}
