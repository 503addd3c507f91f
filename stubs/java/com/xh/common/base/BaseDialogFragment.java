// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseDialogFragment: inflates
// getRootViewLayout() into mRootView, calls initView, sizes the window, reports network changes.
package com.xh.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {

    protected View mRootView;
    private NetWorkChangeWatcher netWorkChangeWatcher;

    public abstract int getRootViewLayout();

    public abstract void initView();

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Whether a head bar goes above the layout; no caller wants one, so none is drawn. */
    public boolean isNeedHeadView() {
        return false;
    }

    /** Connectivity changed while the dialog is shown. */
    public void netWorkChange(boolean hasNetWork, int netWorkType) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getRootViewLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(getDialogWidth(), getDialogHeight());
        }
        netWorkChangeWatcher = new NetWorkChangeWatcher(requireContext(), this::netWorkChange);
        netWorkChangeWatcher.start();
    }

    @Override
    public void onStop() {
        netWorkChangeWatcher.stop();
        super.onStop();
    }

    /** Shows this dialog under tag (replacing one already there) in activity, or the current one when null. */
    public void removeAndShowDialog(String tag, FragmentActivity activity) {
        Activity host = activity != null ? activity : AppManager.getAppManager().currentActivity();
        if (!(host instanceof FragmentActivity) || host.isFinishing()) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(tag);
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(this, tag).commitAllowingStateLoss();
    }
}
