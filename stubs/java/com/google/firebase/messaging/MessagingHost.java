package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the push-messaging host (Google Play services, not here): hands the app a token and
 * pushes the way the host does. It finds the app's service for com.google.firebase.MESSAGING_EVENT
 * in the manifest, creates it on the application's context and calls its callback. The start
 * command and the tests call it.
 */
public final class MessagingHost {

    private MessagingHost() {
    }

    public static void deliverToken(Context context, String token) {
        service(context).onNewToken(token);
    }

    /** A data push, e.g. {"title": "T", "message": "M", "at": "l", "tv": "p", "av": "https://..."}. */
    public static void deliverMessage(Context context, Map<String, String> data) {
        service(context).onMessageReceived(new RemoteMessage(data));
    }

    private static FirebaseMessagingService service(Context context) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(event, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("No service of the app handles " + event.getAction());
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
            service.attach(context.getApplicationContext());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
