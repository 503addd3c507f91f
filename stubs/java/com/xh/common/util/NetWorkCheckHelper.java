// Stand-in for the maker's com.xh.common library class com.xh.common.util.NetWorkCheckHelper: asks
// ConnectivityManager whether the device is online.
package com.xh.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public final class NetWorkCheckHelper {
    private static final NetWorkCheckHelper INSTANCE = new NetWorkCheckHelper();

    public static NetWorkCheckHelper getInstance() {
        return INSTANCE;
    }

    /** True when there is no connected network; then a toast says so. */
    public boolean noNetWorkCheck() {
        NetworkInfo info = ((ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        ToastUtils.showShort("网络未连接，请检查网络设置");
        return true;
    }
}
