// Stand-in for the maker's com.xh.common library class com.xh.common.base.BusinessApp.
package com.xh.common.base;

import android.app.Application;

import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;

/**
 * Application base: keeps the application context for {@link Utils#getContext()} and lets
 * {@link AppManager} track every activity of the app.
 */
public class BusinessApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application starts with no activity and no message receiver.
        AppManager.getAppManager().clear();
        ContextMessage.clear();
        Utils.init(this);
        registerActivityLifecycleCallbacks(AppManager.getAppManager().getLifecycleCallbacks());
    }
}
