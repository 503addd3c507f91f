// Stand-in for the maker's com.xh.common library class com.xh.common.util.NetWorkCheckHelper.
package com.xh.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks ConnectivityManager whether the device is online.
 */
@SuppressWarnings("deprecation")
public final class NetWorkCheckHelper {
    public static final String NO_NETWORK_TIP = "网络未连接，请检查网络设置";

    private static final NetWorkCheckHelper INSTANCE = new NetWorkCheckHelper();

    private NetWorkCheckHelper() {
    }

    public static NetWorkCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when there is no connected network; then a toast tells the user so.
     */
    public boolean noNetWorkCheck() {
        if (hasNetWork()) {
            return false;
        }
        ToastUtils.showShort(NO_NETWORK_TIP);
        return true;
    }

    public boolean hasNetWork() {
        Context context = Utils.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
