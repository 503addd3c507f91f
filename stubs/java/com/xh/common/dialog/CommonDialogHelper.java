// Stand-in for the maker's com.xh.common library class com.xh.common.dialog.CommonDialogHelper:
// a progress dialog and a one- or two-button message dialog over the current activity.
package com.xh.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;

import com.xh.common.base.AppManager;
import com.xh.common.util.ViewHandler;

/** The setters describe the next message dialog; show/showSingleDialog use the description up. */
@SuppressWarnings("deprecation")
public final class CommonDialogHelper {

    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }

    private static final CommonDialogHelper INSTANCE = new CommonDialogHelper();

    private String title;
    private String msgContent;
    private String firstButtonText;
    private String secButtonText;
    private IDialogButtonOnClickListener listener;
    private Dialog msgDialog;
    private Dialog progressDialog;

    public static CommonDialogHelper getInstance() {
        return INSTANCE;
    }

    public CommonDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogHelper setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public CommonDialogHelper setFirstButtonText(String text) {
        this.firstButtonText = text;
        return this;
    }

    public CommonDialogHelper setSecButtonText(String text) {
        this.secButtonText = text;
        return this;
    }

    public CommonDialogHelper setCallBackListener(IDialogButtonOnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(boolean cancelable) {
        show(cancelable, true);
    }

    /** Two buttons; with autoDismiss false a click leaves the dialog open (see dissmissDialog). */
    public void show(boolean cancelable, boolean autoDismiss) {
        showMessageDialog(cancelable, autoDismiss, true);
    }

    public void showSingleDialog(boolean cancelable) {
        showMessageDialog(cancelable, true, false);
    }

    public void dissmissDialog() {
        ViewHandler.runOnMain(() -> msgDialog = dismiss(msgDialog));
    }

    public void showProgress() {
        ViewHandler.runOnMain(() -> {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity != null && !activity.isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
                progressDialog = ProgressDialog.show(activity, null, "加载中…", false, true);
            }
        });
    }

    public void hideProgress() {
        ViewHandler.runOnMain(() -> progressDialog = dismiss(progressDialog));
    }

    private void showMessageDialog(boolean cancelable, boolean autoDismiss, boolean twoButtons) {
        String dTitle = title;
        String dMsg = msgContent;
        String first = firstButtonText != null ? firstButtonText : "确定";
        String sec = secButtonText != null ? secButtonText : "取消";
        IDialogButtonOnClickListener dListener = listener;
        title = msgContent = firstButtonText = secButtonText = null;
        listener = null;
        ViewHandler.runOnMain(() -> {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dismiss(msgDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable)
                    .setTitle(dTitle).setMessage(dMsg).setPositiveButton(first, null);
            if (twoButtons) {
                builder.setNegativeButton(sec, null);
            }
            AlertDialog dialog = builder.show();
            msgDialog = dialog;
            // Set after show() so that a click can leave the dialog open.
            button(dialog, AlertDialog.BUTTON_POSITIVE, autoDismiss, dListener == null ? null : dListener::firstButtonClick);
            button(dialog, AlertDialog.BUTTON_NEGATIVE, autoDismiss, dListener == null ? null : dListener::secButtonClick);
        });
    }

    private void button(AlertDialog dialog, int which, boolean autoDismiss, Runnable click) {
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (autoDismiss && msgDialog == dialog) {
                    msgDialog = dismiss(dialog);
                }
                if (click != null) {
                    click.run();
                }
            });
        }
    }

    private static Dialog dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }
}
