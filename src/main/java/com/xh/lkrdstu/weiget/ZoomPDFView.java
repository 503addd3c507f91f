/*
 * PDF view that controls its own touch handling and reports zoom and size changes to one optional
 * listener. Touches go through dispatchTouchEvent, which can swallow them (freeze), refuse them
 * (intercept or handwriting editing) or pass them to an observer and then the parent. Zoom
 * requests are raised to the minimum zoom or dropped when relative zoom is disabled. Load state is
 * read from the parent's private field by reflection.
 */
package com.xh.lkrdstu.weiget;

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

    private final static String TAG = "ZoomPDFView";
    private boolean isIntercept;
    private View.OnTouchListener touchListener;
    private boolean isZoomEnable = true;
    /**
     * Skips the listener on the first size change, which is the initial layout.
     */
    private boolean isFirst = true;
    private boolean freeze;
    private Listener listener;
    private HandWritingView handWritingView;

    public ZoomPDFView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    @Override
    public void zoomCenteredTo(float zoom, PointF pivot) {
        // Values below the minimum are raised to it, and the listener gets the value after this
        // clamp.
        if (zoom < getMinZoom()) {
            zoom = getMinZoom();
        }
        super.zoomCenteredTo(zoom, pivot);
        if (listener != null) listener.onZoom(zoom, pivot);
    }

    @Override
    public void zoomTo(float zoom) {
        super.zoomTo(zoom);
        if (listener != null) listener.onZoom(zoom);
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The checks run in this order, so freeze wins over intercept, and both win over
        // handwriting editing.
        if (freeze) return true; //拦截所有事件
        if (isIntercept) return false;  //不处理事件
        if (handWritingView != null && handWritingView.isEditable()) return false; //板书编辑状态不能滚动pdf
        // The observer sees each event that reaches this point, but its return value is ignored
        // and the parent still handles the event.
        if (touchListener != null) touchListener.onTouch(ZoomPDFView.this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        // Only relative zoom is gated by this flag. zoomTo and zoomCenteredTo still apply.
        if (isZoomEnable) {
            super.zoomCenteredRelativeTo(dzoom, pivot);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        HLog.d(TAG, "PDFView宽高 w:" + w + " h:" + h );
        if (listener != null && !isFirst) {
            HLog.d(TAG, "PDFView宽高变化 w:" + oldw + " h:" + oldh );
            listener.onSizeChange(true);
        }
        isFirst = false;
    }

    public void fitMaxWidth() {
        int index = 0;
        float maxWidth = 0;
        // Keeps the first page with the largest width, because the comparison is strict. With no
        // pages it fits page 0.
        for (int i = 0; i < getPageCount(); i++) {
            if (getPageSize(i).getWidth() > maxWidth) {
                maxWidth = getPageSize(i).getWidth();
                index = i;
            }
        }
        fitToWidth(index);
    }

    public void setZoomListener(Listener l) {
        listener = l;
    }

    public boolean isZoomEnable() {
        return isZoomEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        isZoomEnable = zoomEnable;
    }

    @Override
    public void loadPages() {
        super.loadPages();
    }

    public void setHandWritingView(HandWritingView handWritingView) {
        this.handWritingView = handWritingView;
    }


    public boolean isLoaded(){
        boolean isLoaded = false;
        try {
            // Reads PDFView's private "state" field and looks up the LOADED and SHOWN constants of
            // its enum type by name. Identity comparison works because enum constants are
            // singletons.
            Field stateField  = PDFView.class.getDeclaredField("state");
            stateField.setAccessible(true);
            Object realObj = stateField.get(this);
            Class<?>  enumClass = stateField.getType();
            Method valueOf=enumClass.getDeclaredMethod("valueOf", String.class);
            valueOf.setAccessible(true);
            Object loaded=valueOf.invoke(null,"LOADED");
            Object shown=valueOf.invoke(null,"SHOWN");
            HLog.d(TAG, "isLoaded: stateValue=" + realObj );
            isLoaded  = realObj == loaded || realObj == shown;
        }catch (Exception e){
            HLog.d(TAG, "isLoaded: e="+e );
        }finally {
            HLog.d(TAG, "isLoaded: finally return " + isLoaded);
            // Returning from finally means any reflection failure ends as false and is never
            // rethrown.
            return isLoaded;
        }
    }

    /**
     * The one-argument onZoom and onSizeChange have empty defaults, so an implementer only needs
     * the pivot form of onZoom.
     */
    public interface Listener {
        void onZoom(float zoom, PointF pivot);

        default void onZoom(float zoom) {

        }

        default void onSizeChange(boolean show) {
        }
    }
}
