package com.puch.statics;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * What the push screens tell the push library about themselves.
 */
public class Singleton {

    private static Singleton instance;
    /** The push screen created last; weak, so a closed screen is not held. */
    private WeakReference<Context> context = new WeakReference<>(null);
    /** True once a push screen has come up. */
    private boolean existStatusBar;
    /** True once a push with an action was shown. */
    private boolean messageReceived;

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void setExistStatusBar(boolean existStatusBar) {
        this.existStatusBar = existStatusBar;
    }

    public void setMessageReceived(boolean messageReceived) {
        this.messageReceived = messageReceived;
    }
}
