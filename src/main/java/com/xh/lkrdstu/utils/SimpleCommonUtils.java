/*
 * Screen, time, path and file helpers used across the app. The display-size methods share one
 * path: they look up the window service through the global context and read the default display's
 * metrics. The path checks classify a string only by whether it starts with "http". The other
 * methods stand alone: touch-event filtering, font height, EXIF rotation, MD5-based file
 * comparison, software layering for views, download key strings and case swapping.
 */
package com.xh.lkrdstu.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.exifinterface.media.ExifInterface;

import com.xh.common.log.HLog;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.util.XHFileUtil;

import java.lang.reflect.Method;

public class SimpleCommonUtils {

    private static final String TAG = SimpleCommonUtils.class.getSimpleName();

    public SimpleCommonUtils() {
    }

    /** 事件是否需要过滤 */
    public static boolean filterEvent(MotionEvent event) {
        // Returning false keeps the event. Every listed action, the pointer actions and the three
        // numeric codes fall through to one return false. Any other action returns true.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:

            // 厂商扩展的笔事件
            case 211:
            case 213:
            case 212:
                return false;
            default:
                return true;
        }
    }

    public static String getStringTime(int cnt) {
        // Example: 125 gives min 2 and sec 5, so the result is 02"05". Minutes are not capped at
        // 59, so 6000 gives 100"00".
        int min = cnt / 60;
        int sec = cnt % 60;
        return getDoubleStr(min) + "\"" + getDoubleStr(sec) + "\"";
    }

    private static String getDoubleStr(int i) {
        // Pads one digit with a leading zero so values under 10 print as two characters.
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }


    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative in font metrics, so subtracting it gives the full line height from
        // ascent to descent.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    public static int getRealHeight() {
        DisplayMetrics dm = getDisplayMetrics();
        // Taking the smaller side makes the result the short edge whatever the current rotation.
        // getRealWidth takes the larger side for the long edge.
        return Math.min(dm.heightPixels, dm.widthPixels);
    }


    public static int getRealWidth() {
        DisplayMetrics dm = getDisplayMetrics();
        return Math.max(dm.heightPixels, dm.widthPixels);
    }

    private static DisplayMetrics getDisplayMetrics() {
        WindowManager windowManager = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system decoration areas. Below API 17 only the app-visible
        // metrics are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    public static int getVirtualBarHeight() {
        int virtualBarHeight = 0;
        WindowManager windowManager = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics is called through reflection. Any failure is caught and the method
        // returns 0.
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // The bar height is the real height minus the app-visible height. It is 0 when no bar
            // takes space.
            virtualBarHeight = dm.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualBarHeight;
    }

    /** 是否是在线文件 */
    public static boolean isOnlineUrl(String path) {
        // Null and empty paths are neither online nor local, so both checks return false for them.
        if (TextUtils.isEmpty(path)) return false;
        // Any "http" prefix matches, so "https" URLs count as online too.
        return path.startsWith("http");
    }

    /** 是否是本地文件 */
    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return !path.startsWith("http");
    }

    /**
     * 判断两个文件的内容是否相同
     * @param srcFileCode  源文件
     * @param cmpFileCode  比较文件
     */
    public static boolean compareFileContent(String srcFileCode, String cmpFileCode) {
        String srcFileMd5 = XHFileUtil.getFileMD5ToString(srcFileCode);
        String cmpFileMd5 = XHFileUtil.getFileMD5ToString(cmpFileCode);
        // A null MD5 counts as unreadable. Two unreadable files compare equal, while one
        // unreadable file against a readable one does not.
        if (srcFileMd5 == null && cmpFileMd5 == null) {
            return true;
        } else if(srcFileMd5 == null || cmpFileMd5 == null){
            return false;
        } else if(!srcFileMd5.equals(cmpFileMd5)){
            return false;
        }
        return true;
    }

    public static void closeHardware(View view, int count) {
        // Only more than two items (3 or more) switch the view to a software layer. The log line
        // is written even when the view is null.
        if (count > 2) {
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            HLog.d("closeHardware", "closeHardware: 超过两张图片，关闭硬件加速");
        }
    }

    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            HLog.d(TAG, "readPictureDegree: path=" + path + " orientation=" + orientation);
            // Orientations other than the three rotations, such as flipped or normal ones, leave
            // degree at 0. A file that cannot be read also returns 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static String concatDownloadString(String downloadType, String subjectCode, String keyName, String versionNum) {
        // Example: ("a", "b", "c", "1") gives "-a-b-c-1". Null parts appear as the text "null".
        return "-" + downloadType + "-" + subjectCode + "-" + keyName + "-" + versionNum;
    }

    public static String exChange(String str) {
        StringBuffer sb = new StringBuffer();
        if(str != null) {
            // Swaps the case of each letter and copies other characters unchanged, so "aB1"
            // becomes "Ab1". A null input returns an empty string.
            for (int i=0; i<str.length(); i++) {
                char c = str.charAt(i);
                if (Character.isUpperCase(c)) {
                    sb.append(Character.toLowerCase(c));
                } else if (Character.isLowerCase(c)) {
                    sb.append(Character.toUpperCase(c));
                } else {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }

}
