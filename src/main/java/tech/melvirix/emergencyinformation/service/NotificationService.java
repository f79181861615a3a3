/*
 * Started service that, once created, checks the session and, if notifications are on and a user
 * is logged in, sends an explicit broadcast to NotificationReceiver. The check runs once per
 * creation in onCreate, not on each start command. START_STICKY makes the system recreate the
 * service after it is killed, which repeats the check.
 */
package tech.melvirix.emergencyinformation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.receiver.NotificationReceiver;

public class NotificationService extends Service {
    private static final int FOREGROUND_ID = 1234;
    private SessionManager session;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionManager.getInstance(getApplicationContext());
        showNotification();
    }

    private void showNotification() {
        if (session.isNotificationOn() && session.isLoggedIn()) {
            // The explicit component means only NotificationReceiver gets this broadcast, whatever
            // intent filters other receivers declare.
            Intent broadcastIntent = new Intent(this, NotificationReceiver.class);
            broadcastIntent.putExtra("Code", 123);
            sendBroadcast(broadcastIntent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through start
        // commands.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
