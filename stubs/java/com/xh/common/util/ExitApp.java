// Stand-in for the maker's com.xh.common library class com.xh.common.util.ExitApp: leaves the app by
// finishing every activity (the process is left alone).
package com.xh.common.util;

import com.xh.common.base.AppManager;

public final class ExitApp {
    private ExitApp() {
    }

    public static void exitApp() {
        ViewHandler.runOnMain(() -> AppManager.getAppManager().finishAllActivity());
    }
}
