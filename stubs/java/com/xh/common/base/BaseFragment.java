// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseFragment: inflates layoutId()
// into mRootView, reads arguments, makes the presenter, calls initView; hears ContextMessage while shown.
package com.xh.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xh.common.util.ContextMessage;

public abstract class BaseFragment<V, P> extends Fragment {

    protected View mRootView;
    private P mPresenter;

    public abstract int layoutId();

    public abstract void initView();

    public abstract P initPresenter();

    /** Reads the fragment's arguments, before initView. */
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
        ContextMessage.register(this, this::onMsgEvent);
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /** A ContextMessage.sendMsg message, on the main thread. */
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
