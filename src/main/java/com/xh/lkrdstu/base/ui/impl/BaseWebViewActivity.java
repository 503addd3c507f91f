/*
 * Shows a web page in a WebView and gives that page's scripts access to the app: base URL, app
 * version, bearer token and a signed login payload. initView sets up the WebView and shows a
 * progress dialog that is hidden at full progress. It then asks initWebViewUrl for the address and
 * loads it. When the page asks for a file, onShowFileChooser stores the page's callback, checks
 * permissions and opens the camera. onActivityResult answers that callback with the captured URI,
 * or with an empty array, and then clears it. onDestroy tears the WebView down before the base
 * class runs.
 */
package com.xh.lkrdstu.base.ui.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.xh.common.base.BaseActivity;
import com.xh.common.constants.CommonConstant;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.log.HLog;
import com.xh.common.util.GsonUtil;
import com.xh.common.util.PermissionReqManager;
import com.xh.common.util.Utils;
import com.xh.lkrdstu.R;
import com.xh.lkrdstu.base.UserInfoBean;
import com.xh.lkrdstu.base.presenter.impl.YktWebViewPresenter;
import com.xh.lkrdstu.base.ui.IYktWebViewView;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.archi.MD5Util;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xuehai.provider.core.db.CPVDUserData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses must supply baseOnClick, and onClick forwards every click to it.
 */
public abstract class BaseWebViewActivity extends BaseActivity<IYktWebViewView, YktWebViewPresenter> implements IYktWebViewView,View.OnClickListener {
    protected String webViewUrl;

    protected static final int MAX_PROGRESS = 100;
      /**
       * The only write shown here sets this back to false, when a picker or camera result comes
       * back cancelled.
       */
      protected boolean isClickDialog =false;

       protected WebView webView;
       private static final String TAG = BaseWebViewActivity.class.getSimpleName();


    @Override
    public void initView() {
        webView = generateFindViewById(R.id.web_view);
        // Page scripts reach this activity as the object "webView". They can call only its methods
        // marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "webView");

        WebSettings webSetting = webView.getSettings();
        webSetting.setTextZoom(100);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        // Pages loaded from file URLs are kept from reading other files or other origins, while
        // file and content access stays on for the WebView itself.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // The dialog opens before loading and closes only in onProgressChanged when progress
        // reaches MAX_PROGRESS. If the load never reaches 100, the dialog stays shown.
        CommonDialogHelper.getInstance().showProgress();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == MAX_PROGRESS) {
                    CommonDialogHelper.getInstance().hideProgress();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored so that onActivityResult, which runs later, can deliver
                // the chosen file to the page.
                mFilePathCallback = filePathCallback;
                // The camera opens only after the permission check passes. If openCamera throws,
                // the page gets null, which ends its chooser request with no file.
                PermissionReqManager.INSTANCE.checkAllPermission(BaseWebViewActivity.this, () -> {
                    try {
                        openCamera();
                    } catch (Exception ex) {
                        filePathCallback.onReceiveValue(null);
                    }
                    return null;
                });
                // Returning true tells the WebView that this code will answer filePathCallback
                // itself.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String request) {
                                         // Returning true for every URL stops the WebView from
                                         // following links or redirects inside the page. Only
                                         // explicit loadUrl calls change the page.
                                         return true;
                                     }
                                 }
        );
        webSetting.setDisplayZoomControls(false);
        // This must run before loadUrl, because subclasses override initWebViewUrl to set
        // webViewUrl.
        initWebViewUrl();

        HLog.d(BaseWebViewActivity.TAG, "webViewUrl: " + webViewUrl);
        webView.loadUrl(webViewUrl);
    }



    protected ValueCallback<Uri[]> mFilePathCallback;
    private Uri mUri;
    private Uri getPathUri(File tempFile) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
        } else {
            uri = Uri.fromFile(tempFile);
        }
        return uri;
    }
    private void openCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture gets a new file named after the current time in milliseconds, so earlier
        // photos are not overwritten.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "examplevendor" + File.separator
                + "filebases" + File.separator + XHAppUtil.getPackageName() + File.separator + System.currentTimeMillis() + ".jpg";
        File temp = new File(path);
        // Only the parent directories are created here. The camera app creates the image file
        // itself.
        if (!temp.exists()) {
            File tempParentFile = temp.getParentFile();
            if (tempParentFile != null && !tempParentFile.exists()) {
                tempParentFile.mkdirs();
            }
        }
        // The URI is kept in a field because onActivityResult for request 20 reads it rather than
        // the result intent.
        mUri = getPathUri(temp);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 20 is the camera branch in onActivityResult.
        startActivityForResult(imageCaptureIntent, 20);
    }

    private void selectedImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 15 is the gallery branch in onActivityResult, which reads the picked URI
        // from data.getData().
        startActivityForResult(intent, 15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel is checked before the request code, so either request answers the page with an
        // empty array. The callback is then cleared so it is not used again.
        if (resultCode == RESULT_CANCELED) {
            if (null != mFilePathCallback) {
                mFilePathCallback.onReceiveValue(new Uri[]{});
            }
            mFilePathCallback = null;
            isClickDialog =false;
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                Uri result = data.getData();
                mFilePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                mFilePathCallback.onReceiveValue(new Uri[]{});
            }
            mFilePathCallback = null;
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK && mUri != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{mUri});
            } else {
                mFilePathCallback.onReceiveValue(new Uri[]{});
            }
            mFilePathCallback = null;
        }
        // super runs after the page callback has been answered, so the base class still sees every
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void initWebViewUrl() {
        // The address comes from XHMicroServer for a fixed service key. Subclasses override this
        // method to load a different page.
        webViewUrl = XHMicroServer.getInstance().getActualIp("WEB002030");
    }

    @JavascriptInterface
    public void success() {

    }

    @JavascriptInterface
    public void onJsErrorLog(String errorLog) {
        HLog.v(BaseWebViewActivity.TAG," onJsErrorLog=" +errorLog);
    }

    @JavascriptInterface
    public String getBaseUrl() {
       // The address is resolved from XHMicroServer using the app service ID and class ID in
       // CommonConstant.
       return XHMicroServer.getInstance().getActualIp(CommonConstant.APP_SERVICE_ID, CommonConstant.CLASS_ID);
    }

    @JavascriptInterface
    public String getVersionName() {
        return XHAppUtil.getVersionName();
    }

    @JavascriptInterface
    public int getVersionCode() {
        return XHAppUtil.getVersionCode();
    }

    @Override
    public YktWebViewPresenter initPresenter() {
        return new YktWebViewPresenter();
    }

    @JavascriptInterface
    public String getToken() {
        // This reads the access token of the user stored by CPVDUserData and returns it with the
        // "Bearer " scheme prefix.
        return "Bearer " + CPVDUserData.getUser(Utils.getContext()).getAccessToken();
    }

    @JavascriptInterface
    public String getAuthLogin() {
        String authInfo = getAuthInfo();
        HLog.d("webView", "天一登陆");
        return authInfo;
    }

    private String getAuthInfo() {
        String userId = UserInfoBean.INSTANCE.getMUserId();
        // The timestamp is in seconds, not milliseconds, and the same value is both signed and
        // sent.
        long timeStamp = System.currentTimeMillis() / 1000;
        String random = genUUID();

        // The inner MD5 covers the plain string join of userId, random and timeStamp; for example
        // "u1", "ab" and 100 give "u1ab100". A fixed suffix is then added and the result hashed
        // again, so the page must send these same three values for the sign to match.
        String sign = MD5Util.encode(MD5Util.encode(userId + random + timeStamp) + "SIGN_SALT_PLACEHOLDER");
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("random", random);
        param.put("timeStamp", timeStamp);
        param.put("sign", sign);
        param.put("xhExternType", 0);

        // The result is a JSON object with five keys, whose order follows HashMap iteration and is
        // not fixed.
        return GsonUtil.toJsonStr(param);
    }

    public static String genUUID() {
        // A random UUID loses its four dashes, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @JavascriptInterface
    public void toSendOper(String messageId, int div) {

    }


    @Override
    public void onClick(View v) {
        baseOnClick(v);
    }
    public abstract void baseOnClick(View v) ;


    @JavascriptInterface
    public void onPageLoaded() {
        HLog.d(BaseWebViewActivity.TAG ,"onPageLoaded onPageLoaded load finsh");
    }

    @Override
    protected void onDestroy() {
        try {
            // A failure while tearing down the WebView is only logged, so super.onDestroy always
            // runs.
            destroyWebView();
        } catch (Exception ex) {
            HLog.e(TAG, "onDestroy=" + ex.getMessage());
        }

        super.onDestroy();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            // Loading about:blank replaces the page before the WebView is paused and destroyed.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.onPause();
            webView.destroy();
            // Clearing the reference makes a second call to destroyWebView do nothing.
            webView = null;
        }
    }

    @Override
    public String getWebViewUrl() {
          return webViewUrl;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.webview_activity;
    }
}
