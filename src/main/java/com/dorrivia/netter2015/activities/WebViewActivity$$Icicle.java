/*
 * Saves and restores the activity's taskMode in a Bundle through Icepick's Injector helper, and
 * chains to the parent class so base state round-trips too.
 */
package com.dorrivia.netter2015.activities;

import android.os.Bundle;

import icepick.Injector;

public class WebViewActivity$$Icicle<T extends com.dorrivia.netter2015.activities.WebViewActivity> extends com.dorrivia.netter2015.x_base.BaseActivity$$Icicle<T> {
    private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.activities.WebViewActivity$$Icicle.");

    @Override public void restore(T target, Bundle data) {
      // A null Bundle means there is nothing to restore, so the parent restore is skipped too.
      if (data == null) {
          return;
       }
      target.taskMode = H.getInt(data, "taskMode");
      super.restore(target, data);
    }

    @Override public void save(T target, Bundle data) {
      super.save(target, data);
      H.putInt(data, "taskMode", target.taskMode);
    }
}
