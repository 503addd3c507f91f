// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseActivity: sets the layout,
// makes the presenter, calls initView; hears ContextMessage (onMsgEvent) and network changes.
package com.xh.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.xh.common.util.ContextMessage;
import com.xh.common.util.PermissionReqManager;

public abstract class BaseActivity<V, P> extends AppCompatActivity {

    private P mPresenter;
    private NetWorkChangeWatcher netWorkChangeWatcher;

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract P initPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutResId());
        mPresenter = initPresenter();
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<V>) mPresenter).attachView((V) this);
        }
        ContextMessage.register(this, this::onMsgEvent);
        netWorkChangeWatcher = new NetWorkChangeWatcher(this, this::netWorkChange);
        netWorkChangeWatcher.start();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getAppManager().addActivity(this);
    }

    public <T extends View> T generateFindViewById(int id) {
        return findViewById(id);
    }

    /** A ContextMessage.sendMsg message, on the main thread. */
    public void onMsgEvent(String action, Object obj) {
    }

    /** Connectivity changed; type is a ConnectivityManager.TYPE_* value, -1 when offline. */
    public void netWorkChange(boolean hasNetWork, int netWorkType) {
    }

    /** Runs first in onDestroy. */
    public void onMyDestroy() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionReqManager.INSTANCE.onRequestPermissionsResult(this, grantResults);
    }

    @Override
    protected void onDestroy() {
        onMyDestroy();
        ContextMessage.unregister(this);
        netWorkChangeWatcher.stop();
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<?>) mPresenter).detachView();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
