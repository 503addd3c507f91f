// Stand-in for the maker's player library (com.xh.player): its PDF page view, which is the served
// android-pdf-viewer PDFView as it is; subclasses add their own behaviour.
package com.xh.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;

public class RecordPDFView extends PDFView {

    public RecordPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
