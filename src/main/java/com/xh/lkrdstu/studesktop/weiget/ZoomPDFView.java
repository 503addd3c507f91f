/*
 * A PDF view built on RecordPDFView that controls touch and zoom, and reports zoom and size
 * changes to a single Listener. dispatchTouchEvent first checks freeze, then isIntercept, then an
 * editable HandWritingView. Only after those does it notify the optional touch listener and pass
 * the event to the parent view. zoomCenteredTo never zooms below the minimum, and
 * zoomCenteredRelativeTo does nothing while zoom is disabled. isLoaded reads the parent PDFView's
 * private state through reflection.
 */
package com.xh.lkrdstu.studesktop.weiget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.xh.common.log.HLog;
import com.xh.player.widget.RecordPDFView;
import com.zhitongyunle.xh_handwriting.HandWritingView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ZoomPDFView extends RecordPDFView {

    private static final String TAG = "ZoomPDFView";
    private Listener listener;
    private boolean isZoomEnable = true;

    private boolean freeze;
    private HandWritingView handWritingView;
    private boolean isFirst = true;

    public ZoomPDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /**
     * 缩放值不小于最小缩放值，缩放后回调 onZoom
     */
    @Override
    public void zoomCenteredTo(float zoom, PointF pivot) {
        // With a minimum of 1.0 and a request of 0.5, the view zooms to 1.0 and the listener also
        // receives 1.0.
        float minZoom = getMinZoom();
        if (zoom < minZoom) {
            zoom = minZoom;
        }

        super.zoomCenteredTo(zoom, pivot);
        if (listener != null) {
            listener.onZoom(zoom, pivot);
        }

    }

    @Override
    public void zoomTo(float zoom) {
        super.zoomTo(zoom);
        if (listener != null) {
            listener.onZoom(zoom);
        }
    }


    private boolean isIntercept;

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While frozen, every event is consumed here, so neither this view nor the views behind it
        // react.
        if (freeze) {
            return true;
        }
        if (isIntercept) {
            // Returning false reports the event as unhandled, so this view does not scroll or
            // zoom. The same applies while handwriting is editable.
            return false;
        }
        if (handWritingView != null && handWritingView.isEditable()) {
            return false;
        }
        if (touchListener != null) {
            // The touch listener's return value is ignored, and the parent view always receives
            // the event afterwards.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private OnTouchListener touchListener;
    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        // Only relative zooming is gated; zoomTo and zoomCenteredTo still work when zoom is
        // disabled.
        if (isZoomEnable) {
            super.zoomCenteredRelativeTo(dzoom, pivot);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        HLog.d(TAG, "PDFView宽高 "
                + "w:" + w + " "
                + "h:" + h);
        // isFirst skips the first size change after creation. Every later change calls
        // onSizeChange with true.
        if (listener != null && !isFirst) {
            HLog.d(TAG, "PDFView宽高变化 "
                    + "w:" + oldw + " "
                    + "h:" + oldh);
            listener.onSizeChange(true);
        }
        isFirst = false;
    }

    public void fitMaxWidth() {
        //缩放到最大宽度以适应屏幕
        int currentPage = 0;
        float maxWidth = 0f;
        //计算宽度最大的一页
        for (int i = 0; i < getPageCount(); i++) {
            if (getPageSize(i).getWidth() > maxWidth) {
                maxWidth = getPageSize(i).getWidth();
                currentPage = i;
            }
        }
        fitToWidth(currentPage);
    }


    public void setZoomListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isZoomEnable() {
        return this.isZoomEnable;
    }


    public void setZoomEnable(boolean isZoomEnable) {
        this.isZoomEnable = isZoomEnable;
    }


    @Override
    public void loadPages() {
        super.loadPages();
    }

    public void setHandWritingView(HandWritingView handWritingView) {
        this.handWritingView = handWritingView;
    }

    // 通过反射读取 PDFView 的 state，判断是否已加载或已显示
    public boolean isLoaded() {
        boolean loaded = false;
        try {
            // state is a private enum field declared on PDFView. valueOf finds its LOADED and
            // SHOWN constants, which can be compared by identity because enum constants are
            // unique.
            Field stateField = PDFView.class.getDeclaredField("state");
            stateField.setAccessible(true);
            Object stateValue = stateField.get(this);
            Class<?> type = stateField.getType();
            Method valueOf = type.getDeclaredMethod("valueOf", String.class);
            valueOf.setAccessible(true);
            Object loadState = valueOf.invoke(null, "LOADED");
            Object shownState = valueOf.invoke(null, "SHOWN");
            HLog.d(TAG, "isLoaded: stateValue=" + stateValue);
            if (stateValue == loadState || stateValue == shownState) {
                loaded = true;
            }
        } catch (Exception e) {
            HLog.d(TAG, "isLoaded: e=" + e);
        } finally {
            HLog.d(TAG, "isLoaded: finally return " + loaded);
            // Returning from finally means any reflection failure leaves the result false instead
            // of throwing.
            return loaded;
        }

    }

    /**
     * Only the two-argument onZoom must be implemented; the other two methods do nothing by
     * default. zoomCenteredTo calls the two-argument onZoom, and zoomTo calls the one-argument
     * form.
     */
    public interface Listener {
        default void onSizeChange(boolean isFirst) {

        }


        void onZoom(float zoom, PointF targetPoint);

        default void onZoom(float zoom) {

        }


    }
}
