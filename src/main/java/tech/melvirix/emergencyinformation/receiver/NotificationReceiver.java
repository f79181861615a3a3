package tech.melvirix.emergencyinformation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the persistent emergency-information notification (id 111) when sent "Code" 123, as
 * NotificationService and the More tab do.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("Code", 0) == 123) {
            NotificationUtils notificationUtils = NotificationUtils.getInstance(context);
            notificationUtils.getManager().notify(111, notificationUtils.getAndroidChannelNotification(context).build());
        }
    }
}
