// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseDialogFragment.
package com.xh.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base dialog: inflates {@link #getRootViewLayout()} into {@link #mRootView} (under a head bar with
 * a close button when {@link #isNeedHeadView()}), calls {@link #initView()}, sizes the window to
 * {@link #getDialogWidth()} x {@link #getDialogHeight()} and reports connectivity changes in
 * {@link #netWorkChange(boolean, int)} while shown.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View mRootView;
    private NetWorkChangeWatcher netWorkChangeWatcher;

    public abstract int getRootViewLayout();

    public abstract void initView();

    /**
     * Window width in pixels; wrap content unless overridden.
     */
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Window height in pixels; wrap content unless overridden.
     */
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Whether a head bar with a close button is put above the layout; false unless overridden.
     */
    public boolean isNeedHeadView() {
        return false;
    }

    /**
     * The device's connectivity changed while the dialog is shown (main thread).
     */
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
        if (!isNeedHeadView()) {
            mRootView = inflater.inflate(getRootViewLayout(), container, false);
            return mRootView;
        }
        LinearLayout wrapper = new LinearLayout(inflater.getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        FrameLayout head = new FrameLayout(inflater.getContext());
        TextView close = new TextView(inflater.getContext());
        close.setText("\u2715");
        close.setTextSize(20);
        int pad = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        head.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        wrapper.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView = inflater.inflate(getRootViewLayout(), wrapper, false);
        wrapper.addView(mRootView);
        return wrapper;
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
        if (netWorkChangeWatcher == null) {
            netWorkChangeWatcher = new NetWorkChangeWatcher(requireContext(), this::netWorkChange);
        }
        netWorkChangeWatcher.start();
    }

    @Override
    public void onStop() {
        if (netWorkChangeWatcher != null) {
            netWorkChangeWatcher.stop();
        }
        super.onStop();
    }

    /**
     * Removes any dialog already added under tag, then shows this one under tag in the activity
     * given, or in the current activity ({@link AppManager#currentActivity()}) when it is null.
     */
    public void removeAndShowDialog(String tag, FragmentActivity activity) {
        FragmentActivity host = activity;
        if (host == null) {
            Activity current = AppManager.getAppManager().currentActivity();
            if (current instanceof FragmentActivity) {
                host = (FragmentActivity) current;
            }
        }
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            android.util.Log.w("BaseDialogFragment", "removeAndShowDialog: no activity to show " + tag);
            return;
        }
        FragmentManager fm = host.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(tag);
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
