package com.garvirio.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The messaging host's entry to the push library: its token and its pushes go to PushManager.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushManager.getInstance().onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushManager.getInstance().onMessageReceived(message.getData());
    }
}
