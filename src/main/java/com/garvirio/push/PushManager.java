package com.garvirio.push;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.melvirex.activity.PushFragmentActivity;

import java.util.Map;

/**
 * Turns what the messaging service receives into the app's pushes: a token goes to the
 * push-services web service, a push becomes a notification and, with a push screen up, is shown
 * there as an automatic push.
 */
public class PushManager implements Application.ActivityLifecycleCallbacks {

    /** The push data key of its campaign, sent back as opened when the push is opened. */
    public static final String KEY_CAMPAIGN = "campaign_id";
    private static final String PUSH_ENVIRONMENT = "production";

    private static PushManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private int smallIcon;
    private Class<?> target;
    private String channelId;
    private int lastId;
    /** The screen in front, null when none is. */
    private Activity resumed;
    /** The extras of a push that arrived while a screen was up and is not shown yet. */
    private Bundle pending;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * @param smallIcon the notification icon
     * @param target    the screen a notification opens when no screen came up yet
     * @param channelId the notification channel, created here
     */
    public void initPushLib(int smallIcon, Class<?> target, String channelId) {
        this.smallIcon = smallIcon;
        this.target = target;
        this.channelId = channelId;
        resumed = null;
        pending = null;
        Application app = (Application) CLMainCoreLManager.getInstance().garvirioPModel().getAppContext().getApplicationContext();
        context = app;
        app.registerActivityLifecycleCallbacks(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    app.getApplicationInfo().loadLabel(app.getPackageManager()), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /** A new token of the messaging host, registered as the device's push information. */
    public void onNewToken(final String token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CLMainCoreLManager.clRegisterPushInformation(new CLModelPushInfo(token, PUSH_ENVIRONMENT), context);
                CLMainCoreLManager.getInstance().clRegisterDevice(context);
            }
        });
    }

    /** A push: its data become the extras of the screen that shows it. */
    public void onMessageReceived(final Map<String, String> data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
                if (data.get(KEY_CAMPAIGN) != null) {
                    extras.putSerializable("push", new CLModelNotificationInfo(data.get(KEY_CAMPAIGN),
                            String.valueOf(System.currentTimeMillis() / 1000)));
                }
                showNotification(extras);
                if (resumed != null) {
                    pending = extras;
                    handlePushNotifications(resumed);
                }
            }
        });
    }

    private void showNotification(Bundle extras) {
        int id = ++lastId;
        Intent open = new Intent(context, MEPush.activityWhenShowPush != null ? MEPush.activityWhenShowPush : target)
                .putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent tap = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = extras.getString("title");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(extras.getString("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
                .setAutoCancel(true)
                .setContentIntent(tap);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    /**
     * Shows on this screen a push that arrived while a screen was up, as an automatic push: the
     * screen's popup rules decide whether it pops up.
     */
    public void handlePushNotifications(Activity activity) {
        if (pending == null || !(activity instanceof PushFragmentActivity)) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).putExtras(pending).putExtra("autoPush", true);
        pending = null;
        new Instrumentation().callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
