/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity.
 * onMessageReceived copies body, title, feature and image from the data payload into fields, and
 * showNotification reads image and feature from those fields, so they must be set before it runs.
 * When an image URL is present, Glide loads it asynchronously and the notification is posted with
 * a big picture once it loads, or with plain big text if loading fails; with no image it is posted
 * at once. Every message posts under notification id 1 and replaces the one before. The image URL
 * is also handed to Utility.diskCacheImage.
 */
package tech.melvirix.emergencyinformation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tech.melvirix.emergencyinformation.ui.MainActivity;
import tech.melvirix.emergencyinformation.utils.Utility;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These fields keep the latest message's values; a key missing from the payload makes its
     * field null, because the data map's get returns null for absent keys.
     */
    private String feature = "";
    private String messageBody = "";
    private String messageTitle = "";
    private String image = "";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        messageBody = remoteMessage.getData().get("body");
        messageTitle = remoteMessage.getData().get("title");
        feature = remoteMessage.getData().get("feature");
        image = remoteMessage.getData().get("image");
        // Only the target is set here; showNotification adds the flags and all extras.
        Intent intent = new Intent(this, MainActivity.class);
        showNotification(messageTitle, messageBody, intent);
        Utility.diskCacheImage(getApplicationContext(),image);
    }

    /**
     * Title and body come in as arguments, while image and feature are read from the fields filled
     * by onMessageReceived.
     */
    public void showNotification(String title, String body, Intent intent) {
        // If MainActivity is already in the task, the activities above it are cleared when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("image", image);
        intent.putExtra("feature", feature);
        intent.putExtra("messageBody", body);
        intent.putExtra("title", title);
        // MainActivity receives the message's content through these extras when the notification
        // is tapped.
        intent.putExtra("hasRecievedNotifiction", true);
        // Request code 0 is the same for every message; FLAG_UPDATE_CURRENT puts this message's
        // extras into a pending intent still untapped, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must equal the one created in createChannel; on Android 8.0 and later a
        // notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelID")
                .setSmallIcon(tech.melvirix.emergencyinformation.R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Running this for every message is harmless: creating a channel that already exists keeps
        // its importance and changes only its name and description.
        createChannel(notificationManager);
        try {
            // A payload without an image key leaves the field null and takes the plain path below.
            if (image != null) {
                // Load the image and show it as a big picture notification
                Glide.with(this)
                        .asBitmap()
                        .load(image)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Replaces the BigTextStyle set on the builder; passing null to
                                // bigLargeIcon hides the large icon while the notification is
                                // expanded.
                                if (notificationBuilder != null && resource != null)
                                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(resource)
                                            .setSummaryText(body)
                                            .bigLargeIcon(null));
                                // With an image, nothing is shown until Glide returns, so a slow
                                // download delays the notification itself.
                                Notification notification = notificationBuilder.build();
                                if (notificationManager != null) {
                                    notificationManager.notify(1, notification);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed load still posts the notification, keeping the
                                // BigTextStyle set on the builder.
                                notificationManager.notify(1, notificationBuilder.build());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

            } else {
                // Same id 1 as the image paths, so each message replaces the one before.
                notificationManager.notify(1, notificationBuilder.build());
            }
        } catch (Exception ex)
        {
            // Catches only exceptions thrown while starting the load or posting directly; the
            // Glide callbacks run later, outside this try.
            ex.printStackTrace();
        }
    }

    /**
     * Returns early below Android 8.0, where NotificationChannel does not exist and notifications
     * have no channels.
     */
    public void createChannel(NotificationManager notificationManager) {
        String name = "name";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel mChannel = new NotificationChannel("channelID", name, importance);
        mChannel.setDescription("Description");
        notificationManager.createNotificationChannel(mChannel);
    }
}
