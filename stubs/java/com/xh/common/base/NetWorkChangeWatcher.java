// Stand-in for the maker's com.xh.common library: the network watch behind
// BaseActivity/BaseDialogFragment.netWorkChange (no class of this name is called by the app).
package com.xh.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the device's connectivity with a default-network callback and the connectivity
 * broadcast, and reports each change of (has network, network type) once, on the main thread.
 * The type is a ConnectivityManager.TYPE_* value, -1 when there is no network.
 */
@SuppressWarnings("deprecation")
public final class NetWorkChangeWatcher {

    public interface Listener {
        void onNetWorkChange(boolean hasNetWork, int netWorkType);
    }

    private final Context context;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean lastHasNetWork;
    private int lastType;
    private ConnectivityManager.NetworkCallback networkCallback;
    private BroadcastReceiver receiver;

    public NetWorkChangeWatcher(Context context, Listener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        NetworkInfo info = activeInfo();
        lastHasNetWork = info != null && info.isConnected();
        lastType = lastHasNetWork ? info.getType() : -1;
        final ConnectivityManager cm = connectivityManager();
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    mainHandler.post(() -> {
                        NetworkInfo now = activeInfo();
                        update(true, now != null && now.isConnected() ? now.getType() : lastType);
                    });
                }

                @Override
                public void onLost(Network network) {
                    mainHandler.post(() -> {
                        Network active = cm.getActiveNetwork();
                        if (active == null || active.equals(network)) {
                            update(false, -1);
                        } else {
                            refresh();
                        }
                    });
                }
            };
            try {
                cm.registerDefaultNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                // No ACCESS_NETWORK_STATE or too many callbacks: the broadcast still reports.
                networkCallback = null;
            }
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    update(false, -1);
                } else {
                    refresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        ConnectivityManager cm = connectivityManager();
        if (cm != null && networkCallback != null) {
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException ignored) {
                // already unregistered
            }
        }
        networkCallback = null;
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (RuntimeException ignored) {
                // already unregistered
            }
            receiver = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void refresh() {
        NetworkInfo info = activeInfo();
        boolean has = info != null && info.isConnected();
        update(has, has ? info.getType() : -1);
    }

    private void update(boolean hasNetWork, int type) {
        if (!started) {
            return;
        }
        if (hasNetWork == lastHasNetWork && type == lastType) {
            return;
        }
        lastHasNetWork = hasNetWork;
        lastType = type;
        listener.onNetWorkChange(hasNetWork, type);
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo activeInfo() {
        ConnectivityManager cm = connectivityManager();
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
