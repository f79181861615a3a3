/*
 * Checks how a received push message becomes a notification. The title, body and feature data
 * fields are carried into the notification and into the extras of the intent it opens on the main
 * screen. Both tests read the notification posted under id 1, so after two messages that id holds
 * the later one. The second test follows the tap through to the main screen and expects its dialog
 * to show the newest message, so the pending intent must carry the latest extras rather than the
 * first message's.
 */
package tech.melvirix.emergencyinformation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    @Test
    public void pushMessageBecomesANotificationOpeningMainActivityWithItsExtras() {
        // The sender string only addresses the builder; the assertions below all come from the
        // data entries.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Check your contacts")
                .addData("body", "Add a second emergency contact.")
                .addData("feature", "contacts")
                .build();
        // Robolectric sets up the service and the message callback is invoked directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Check your contacts", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent is the one a tap on the notification would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Add a second emergency contact.", intent.getStringExtra("messageBody"));
        assertEquals("Check your contacts", intent.getStringExtra("title"));
        assertEquals("contacts", intent.getStringExtra("feature"));
        // The default passed here is false, so the check passes only if the service set the flag.
        assertTrue(intent.getBooleanExtra("hasRecievedNotifiction", false));
    }

    @Test
    public void tappingTheNotificationAfterTwoMessagesShowsTheSecond() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Message 2").addData("body", "Second body").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Message 3").addData("body", "Third body").build());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Sending the content intent acts as the tap; the intent it starts is then used to launch
        // the main screen.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both title and body come from the second message, so the notification's intent holds the
        // newest extras.
        assertEquals("Message 3", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Third body", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
