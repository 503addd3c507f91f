// Stand-in for the maker's com.xh.common library: the network watch behind
// BaseActivity/BaseDialogFragment.netWorkChange (hears the connectivity broadcast).
package com.xh.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/** Reports each change of (has network, ConnectivityManager.TYPE_* or -1) once, on the main thread. */
@SuppressWarnings("deprecation")
final class NetWorkChangeWatcher extends BroadcastReceiver {

    interface Listener {
        void onNetWorkChange(boolean hasNetWork, int netWorkType);
    }

    private final Context context;
    private final Listener listener;
    private boolean started;
    private int lastType;

    NetWorkChangeWatcher(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    void start() {
        if (!started) {
            started = true;
            lastType = activeType();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
    }

    void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        int type = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? -1 : activeType();
        if (started && type != lastType) {
            lastType = type;
            listener.onNetWorkChange(type != -1, type);
        }
    }

    private int activeType() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
