// Stand-in for the handwriting library's HandWritingView: a layer over a page with an editable flag
// (a page under it should not scroll while it is editable). Strokes are not drawn.
package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HandWritingView extends View {

    private boolean editable;

    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
