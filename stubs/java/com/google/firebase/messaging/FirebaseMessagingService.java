package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessagingService (the push-messaging host is not
 * here): the service whose callbacks the host calls with a new token and with each push.
 * {@link MessagingHost} plays the host.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** What the system does when it creates the service: it gets the application's context. */
    void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }
}
