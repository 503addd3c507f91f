// Stand-in for the maker's com.xh.common library class com.xh.common.base.AppManager:
// the stack of live activities (BaseActivity keeps it); the top one is the current activity.
package com.xh.common.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activityStack = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    /** Puts the activity on top (created or resumed). */
    synchronized void addActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    synchronized void clear() {
        activityStack.clear();
    }

    /** The top activity that is not finishing, else null. */
    public synchronized Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (!activityStack.get(i).isFinishing()) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    public void finishAllActivity() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activityStack);
        }
        for (Activity activity : copy) {
            activity.finish();
        }
    }
}
