// Stand-in for pdfium-android's PdfDocument (com.github.mhiew:pdfium-android), whose native renderer can't
// load on the JVM: each page's size in points, as PdfiumCore reads it from the file.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

public class PdfDocument {

    final float[] widths;
    final float[] heights;
    ParcelFileDescriptor parcelFileDescriptor;
    volatile boolean closed;

    PdfDocument(int pageCount) {
        widths = new float[pageCount];
        heights = new float[pageCount];
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
