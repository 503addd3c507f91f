// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseFragment.
package com.xh.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xh.common.util.ContextMessage;

/**
 * Base page: inflates {@link #layoutId()} into {@link #mRootView}, reads its arguments in
 * {@link #getBundleData()}, creates the presenter from {@link #initPresenter()} (attaching this
 * page as its view when it is a {@link BasePresenter}), then calls {@link #initView()}. While its
 * view exists it hears {@link ContextMessage} messages in {@link #onMsgEvent(String, Object)}.
 */
public abstract class BaseFragment<V, P> extends Fragment {

    protected View mRootView;
    private P mPresenter;
    private final ContextMessage.MsgReceiver msgReceiver = this::onMsgEvent;

    public abstract int layoutId();

    public abstract void initView();

    public abstract P initPresenter();

    /**
     * Reads the fragment's arguments; called before {@link #initView()}.
     */
    public void getBundleData() {
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(layoutId(), container, false);
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBundleData();
        mPresenter = initPresenter();
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<V>) mPresenter).attachView((V) this);
        }
        initView();
        ContextMessage.register(this, msgReceiver);
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * A message sent with {@link ContextMessage#sendMsg(String, Object)}; on the main thread.
     */
    public void onMsgEvent(String action, Object obj) {
    }

    @Override
    public void onDestroyView() {
        ContextMessage.unregister(this);
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<?>) mPresenter).detachView();
        }
        super.onDestroyView();
    }
}
