// Stand-in for pdfium-android's PdfDocument (com.github.mhiew:pdfium-android), whose native renderer can't
// load on the JVM. PdfiumCore fills it from the real file (read with PDFBox): each page's size and
// rotation, the document's information, outline and links. Holds no native handle.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfDocument {

    /** Page boxes in points, unrotated: left, bottom, width, height of each page. */
    float[] boxLeft = new float[0];
    float[] boxBottom = new float[0];
    float[] boxWidth = new float[0];
    float[] boxHeight = new float[0];
    /** Each page's /Rotate, in quarter turns clockwise (0..3). */
    int[] quarterTurns = new int[0];

    Meta meta = new Meta();
    List<Bookmark> bookmarks = new ArrayList<>();
    /** Each page's links. */
    List<List<Link>> links = new ArrayList<>();

    /** The file the document came from, closed by closeDocument; null for a document from bytes. */
    ParcelFileDescriptor parcelFileDescriptor;
    /** The pages opened so far, page index → page handle. */
    final Map<Integer, Long> mNativePagesPtr = new HashMap<>();
    boolean closed;

    PdfDocument() {
    }

    int pageCount() {
        return boxWidth.length;
    }

    /** Whether the page has been opened (PdfiumCore.openPage). */
    public boolean hasPage(int index) {
        synchronized (mNativePagesPtr) {
            return mNativePagesPtr.containsKey(index);
        }
    }

    /** The document's information dictionary; an absent entry is "". */
    public static class Meta {
        String title = "";
        String author = "";
        String subject = "";
        String keywords = "";
        String creator = "";
        String producer = "";
        String creationDate = "";
        String modDate = "";

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        /** As written in the file, e.g. "D:20240101120000+08'00'". */
        public String getCreationDate() {
            return creationDate;
        }

        /** As written in the file. */
        public String getModDate() {
            return modDate;
        }
    }

    /** An outline (table of contents) entry. */
    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        String title = "";
        /** The 0-based page it points at, or -1. */
        long pageIdx = -1;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** A link on a page: its rectangle in page space (points; top above bottom) and its target. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        /** The 0-based page the link goes to, or null. */
        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        /** The address the link opens, or null. */
        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }

    List<Link> linksOf(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= links.size()) {
            return Collections.emptyList();
        }
        return links.get(pageIndex);
    }
}
