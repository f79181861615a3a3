/*
 * Wraps the application context so that the notification channel and manager are set up before a
 * notification is built. getInstance makes a new wrapper whose constructor registers the channel,
 * and getManager caches the system NotificationManager. getAndroidChannelNotification reads the
 * profiles through ProfileDataSource and returns an unbuilt builder, which NotificationReceiver
 * builds and posts.
 */
package tech.melvirix.emergencyinformation.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.ui.NotificationMainActivity;

/**
 * Builds the persistent notification that shows the user's emergency information (own name and
 * blood group, emergency contacts) and opens NotificationMainActivity when tapped. Its channel is
 * created on Android O and later.
 */
public class NotificationUtils extends ContextWrapper {
    /**
     * The builder below uses the same id, so its notifications land in the channel the constructor
     * creates.
     */
    public static final String CHANNEL_ID = "emergency_information";

    private NotificationManager manager;

    private NotificationUtils(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound. Creating a channel that already
            // exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Each call wraps the given context's application, so the channel is (re)created there.
     */
    public static NotificationUtils getInstance(Context context) {
        return new NotificationUtils(context.getApplicationContext());
    }

    public NotificationManager getManager() {
        // Looked up once per wrapper and then reused.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public NotificationCompat.Builder getAndroidChannelNotification(Context context) {
        ProfileDataSource dataSource = ProfileDataSource.getInstance(context);
        // The last "self" profile wins, as on the profile tab.
        String name = getString(R.string.app_name);
        // Defaults used when no self profile has a non-empty name or blood group.
        String bloodGroup = "N/A";
        for (Profile profile : dataSource.getProfileWithTag("self")) {
            if (profile.getName() != null && !profile.getName().isEmpty()) name = profile.getName();
            if (profile.getBloodGroup() != null && !profile.getBloodGroup().isEmpty()) bloodGroup = profile.getBloodGroup();
        }
        // The summary is the collapsed text. The expanded text starts with it and adds the
        // contacts, for example the summary, then the header, then one line per contact.
        String summary = getString(R.string.notification_blood_group, bloodGroup);
        StringBuilder details = new StringBuilder(summary);
        List<Profile> contacts = dataSource.getProfileWithTag("relation");
        if (!contacts.isEmpty()) {
            details.append('\n').append(getString(R.string.notification_contacts));
            for (Profile contact : contacts) {
                details.append('\n').append(getString(R.string.notification_contact, contact.getName(), contact.getPhone()));
            }
        }

        Intent intent = new Intent(context, NotificationMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 111 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras on each build.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing stops the user from swiping the notification away, and only-alert-once stops
        // reposts from alerting again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(name)
                .setContentText(summary)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(details.toString()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
    }
}
