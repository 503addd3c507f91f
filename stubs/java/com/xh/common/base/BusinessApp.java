// Stand-in for the maker's com.xh.common library class com.xh.common.base.BusinessApp: keeps the
// application context for Utils.getContext(); a new application starts with no activity or receiver.
package com.xh.common.base;

import android.app.Application;

import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;

public class BusinessApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getAppManager().clear();
        ContextMessage.clear();
        Utils.init(this);
    }
}
