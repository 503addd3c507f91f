// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseActivity.
package com.xh.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.xh.common.util.ContextMessage;
import com.xh.common.util.PermissionReqManager;

/**
 * Base screen: sets the layout from {@link #getLayoutResId()}, creates the presenter from
 * {@link #initPresenter()} (attaching this screen as its view when it is a {@link BasePresenter}),
 * then calls {@link #initView()}. While alive it hears {@link ContextMessage} messages in
 * {@link #onMsgEvent(String, Object)} and connectivity changes in {@link #netWorkChange(boolean, int)}.
 * {@link #onMyDestroy()} runs first in onDestroy.
 */
public abstract class BaseActivity<V, P> extends AppCompatActivity {

    private P mPresenter;
    private NetWorkChangeWatcher netWorkChangeWatcher;
    private final ContextMessage.MsgReceiver msgReceiver = this::onMsgEvent;

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract P initPresenter();

    /**
     * The presenter made by {@link #initPresenter()} (Kotlin: {@code presenter}).
     */
    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        mPresenter = initPresenter();
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<V>) mPresenter).attachView((V) this);
        }
        ContextMessage.register(this, msgReceiver);
        netWorkChangeWatcher = new NetWorkChangeWatcher(this, this::netWorkChange);
        netWorkChangeWatcher.start();
        initView();
    }

    public <T extends View> T generateFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * A message sent with {@link ContextMessage#sendMsg(String, Object)}; on the main thread.
     */
    public void onMsgEvent(String action, Object obj) {
    }

    /**
     * The device's connectivity changed; type is a ConnectivityManager.TYPE_* value, -1 when
     * offline. On the main thread.
     */
    public void netWorkChange(boolean hasNetWork, int netWorkType) {
    }

    /**
     * Runs at the start of onDestroy, before the screen's resources are let go.
     */
    public void onMyDestroy() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionReqManager.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        onMyDestroy();
        ContextMessage.unregister(this);
        if (netWorkChangeWatcher != null) {
            netWorkChangeWatcher.stop();
        }
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<?>) mPresenter).detachView();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
