/*
 * Drives the profile notification end to end. With a logged-in session and two stored profiles,
 * starting NotificationService posts notification 111. It is titled with the self profile's name,
 * its text holds the blood group and the relation's contact, and it opens
 * NotificationMainActivity. The More tab's switch is then turned off and on in MainActivity. This
 * checks that the notification goes away, stays gone when the service starts again, and comes
 * back.
 */
package tech.melvirix.emergencyinformation.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.service.NotificationService;
import tech.melvirix.emergencyinformation.ui.MainActivity;
import tech.melvirix.emergencyinformation.ui.NotificationMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationReceiverTest extends AppTestCase {

    /**
     * Only the tag, name, blood group and phone vary; the other fields are fixed, so the expected
     * text depends on those four.
     */
    private Profile profile(String tag, String name, String bloodGroup, String phone) {
        Profile p = new Profile();
        p.setTag(tag);
        p.setName(name);
        p.setBloodGroup(bloodGroup);
        p.setPhone(phone);
        p.setAddress("");
        p.setPressure("1");
        p.setExtra("");
        return p;
    }

    @Test
    public void notificationShowsTheProfileOpensTheLockScreenViewAndGoesWhenSwitchedOff() {
        SessionManager session = SessionManager.getInstance(app);
        session.setSession(true);
        ProfileDataSource profiles = ProfileDataSource.getInstance(app);
        profiles.insertProfile(profile("self", "Ada Byron", "AB-", "555-0199"));
        profiles.insertProfile(profile("relation", "Charles Babbage", "O+", "555-0100"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Robolectric.setupService(NotificationService.class);
        // Runs pending main-looper work, so anything the service posted has run before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(111);
        assertEquals("Ada Byron", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The text is passed as the failure message, so a mismatch shows what was posted.
        assertTrue(text, text.contains("AB-") && text.contains("Charles Babbage: 555-0100"));
        // Tapping the notification must open NotificationMainActivity.
        assertEquals(NotificationMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The More tab's switch takes it away and, on Android O and later, posts it itself.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Opens the More tab, which holds the on/off switch.
        main.findViewById(R.id.more_bottom).performClick();
        CompoundButton onOff = main.findViewById(R.id.on_off_switch);
        assertTrue(onOff.isChecked());
        onOff.setChecked(false);
        // Switching off removes notification 111 at once.
        assertNull(notifications.getNotification(111));
        // Starting the service again with the switch off must post nothing.
        Robolectric.setupService(NotificationService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(111));
        onOff.setChecked(true);
        assertEquals("Ada Byron", notifications.getNotification(111).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
