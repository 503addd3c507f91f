// Stand-in for the maker's com.xh.common library class com.xh.common.dialog.CommonDialogHelper.
package com.xh.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xh.common.base.AppManager;
import com.xh.common.util.ViewHandler;

/**
 * App-wide dialogs shown over the current activity ({@link AppManager#currentActivity()}): a
 * progress dialog, and a message dialog with one or two buttons. The message dialog is described
 * with the setters, then shown with {@link #show(boolean)}, {@link #show(boolean, boolean)} or
 * {@link #showSingleDialog(boolean)}, which use up the description. All work runs on the main
 * thread.
 */
public final class CommonDialogHelper {

    /**
     * Clicks on the message dialog's buttons: the first button, and the second (two-button dialog).
     */
    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }

    public static final String DEFAULT_FIRST_BUTTON_TEXT = "确定";
    public static final String DEFAULT_SEC_BUTTON_TEXT = "取消";
    public static final String PROGRESS_TEXT = "加载中…";

    private static final CommonDialogHelper INSTANCE = new CommonDialogHelper();

    private String title;
    private String msgContent;
    private String firstButtonText;
    private String secButtonText;
    private IDialogButtonOnClickListener listener;

    private AlertDialog msgDialog;
    private Dialog progressDialog;

    private CommonDialogHelper() {
    }

    public static CommonDialogHelper getInstance() {
        return INSTANCE;
    }

    public synchronized CommonDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public synchronized CommonDialogHelper setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public synchronized CommonDialogHelper setFirstButtonText(String text) {
        this.firstButtonText = text;
        return this;
    }

    public synchronized CommonDialogHelper setSecButtonText(String text) {
        this.secButtonText = text;
        return this;
    }

    public synchronized CommonDialogHelper setCallBackListener(IDialogButtonOnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Two-button dialog; a click closes it, then calls the listener.
     */
    public void show(boolean cancelable) {
        show(cancelable, true);
    }

    /**
     * Two-button dialog; with autoDismiss false a click calls the listener and leaves the dialog
     * open (close it with {@link #dissmissDialog()}).
     */
    public void show(boolean cancelable, boolean autoDismiss) {
        showMessageDialog(cancelable, autoDismiss, true);
    }

    /**
     * One-button dialog (the first button); a click closes it, then calls the listener.
     */
    public void showSingleDialog(boolean cancelable) {
        showMessageDialog(cancelable, true, false);
    }

    /**
     * Closes the message dialog, if one is shown.
     */
    public void dissmissDialog() {
        ViewHandler.runOnMain(() -> {
            dismissQuietly(msgDialog);
            msgDialog = null;
        });
    }

    public void showProgress() {
        ViewHandler.runOnMain(() -> {
            Activity activity = usableActivity();
            if (activity == null) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()
                    && progressDialog.getOwnerActivity() == activity) {
                return;
            }
            dismissQuietly(progressDialog);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(activity, 20);
            content.setPadding(pad, pad, pad, pad);
            content.addView(new ProgressBar(activity));
            TextView text = new TextView(activity);
            text.setText(PROGRESS_TEXT);
            text.setPadding(pad, 0, 0, 0);
            content.addView(text);
            dialog.setContentView(content);
            dialog.setOwnerActivity(activity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            progressDialog = dialog;
        });
    }

    public void hideProgress() {
        ViewHandler.runOnMain(() -> {
            dismissQuietly(progressDialog);
            progressDialog = null;
        });
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private void showMessageDialog(final boolean cancelable, final boolean autoDismiss, final boolean twoButtons) {
        final String dTitle;
        final String dMsg;
        final String first;
        final String sec;
        final IDialogButtonOnClickListener dListener;
        synchronized (this) {
            dTitle = title;
            dMsg = msgContent;
            first = TextUtils.isEmpty(firstButtonText) ? DEFAULT_FIRST_BUTTON_TEXT : firstButtonText;
            sec = TextUtils.isEmpty(secButtonText) ? DEFAULT_SEC_BUTTON_TEXT : secButtonText;
            dListener = listener;
            title = null;
            msgContent = null;
            firstButtonText = null;
            secButtonText = null;
            listener = null;
        }
        ViewHandler.runOnMain(() -> {
            Activity activity = usableActivity();
            if (activity == null) {
                return;
            }
            dismissQuietly(msgDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
            if (!TextUtils.isEmpty(dTitle)) {
                builder.setTitle(dTitle);
            }
            if (!TextUtils.isEmpty(dMsg)) {
                builder.setMessage(dMsg);
            }
            // Listeners are set after show() so a click can leave the dialog open.
            if (twoButtons) {
                builder.setNegativeButton(first, null);
                builder.setPositiveButton(sec, null);
            } else {
                builder.setPositiveButton(first, null);
            }
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOwnerActivity(activity);
            dialog.show();
            msgDialog = dialog;
            Button firstButton = dialog.getButton(twoButtons ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
            if (firstButton != null) {
                firstButton.setOnClickListener(v -> {
                    if (autoDismiss) {
                        closeMessageDialog(dialog);
                    }
                    if (dListener != null) {
                        dListener.firstButtonClick();
                    }
                });
            }
            if (twoButtons) {
                Button secButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (secButton != null) {
                    secButton.setOnClickListener(v -> {
                        if (autoDismiss) {
                            closeMessageDialog(dialog);
                        }
                        if (dListener != null) {
                            dListener.secButtonClick();
                        }
                    });
                }
            }
        });
    }

    private void closeMessageDialog(AlertDialog dialog) {
        dismissQuietly(dialog);
        if (msgDialog == dialog) {
            msgDialog = null;
        }
    }

    private static Activity usableActivity() {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            android.util.Log.w("CommonDialogHelper", "no activity to show a dialog over");
            return null;
        }
        return activity;
    }

    private static void dismissQuietly(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
            // window already gone with its activity
        }
    }

    private static int dp(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
