// Stand-in for pdfium-android's PdfiumCore (com.github.mhiew:pdfium-android 1.9.2), the native PDF renderer
// the served android-pdf-viewer (PDFView) calls: its .so files are Android builds that can't load on the
// JVM. This is NOT a renderer: the document's structure comes from the real file, read with PDFBox
// (page count, each page's size and rotation, information, outline, links), but renderPageBitmap only
// draws each page as a plain white sheet with a thin grey border. A file PDFBox can't read, or a wrong
// password, throws from newDocument as pdfium does, and PDFView hands that to its onError.
package com.shockwave.pdfium;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PdfiumCore {

    private static final String TAG = PdfiumCore.class.getName();
    /** Outlines nested deeper than this are cut (guards against cyclic outlines). */
    private static final int MAX_OUTLINE_DEPTH = 32;
    private static final Object lock = new Object();
    private static long nextPageHandle = 1;

    /** Dots per inch of this display: page sizes in pixels are points × dpi / 72. */
    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        Resources resources = ctx != null ? ctx.getResources() : Resources.getSystem();
        mCurrentDpi = resources.getDisplayMetrics().densityDpi;
    }

    /** Opens the PDF the descriptor reads; the descriptor is closed by closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** Opens the PDF the descriptor reads, with a password (null for none). */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        if (fd == null) {
            throw new IOException("No file descriptor");
        }
        // Not closed here: closing the stream would close the descriptor, which the document owns.
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        PdfDocument document = read(bytes.toByteArray(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    /** Opens the PDF held in data. */
    public PdfDocument newDocument(byte[] data) throws IOException {
        return newDocument(data, null);
    }

    /** Opens the PDF held in data, with a password (null for none). */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        if (data == null) {
            throw new IOException("No data");
        }
        return read(data, password);
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.pageCount();
        }
    }

    /** Opens a page (PDFView opens each before drawing it) and answers its handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            checkOpen(doc);
            if (pageIndex < 0 || pageIndex >= doc.pageCount()) {
                throw new IllegalArgumentException("No page " + pageIndex + " in a document of "
                        + doc.pageCount() + " pages");
            }
            synchronized (doc.mNativePagesPtr) {
                Long handle = doc.mNativePagesPtr.get(pageIndex);
                if (handle == null) {
                    handle = nextPageHandle++;
                    doc.mNativePagesPtr.put(pageIndex, handle);
                }
                return handle;
            }
        }
    }

    /** Opens the pages fromIndex..toIndex (both included) and answers their handles. */
    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] handles = new long[Math.max(0, toIndex - fromIndex + 1)];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = openPage(doc, fromIndex + i);
        }
        return handles;
    }

    /** The page's width in pixels at this display's dpi, as shown (rotation applied). */
    public int getPageWidth(PdfDocument doc, int index) {
        return toPixels(shownWidth(doc, index));
    }

    /** The page's height in pixels at this display's dpi, as shown (rotation applied). */
    public int getPageHeight(PdfDocument doc, int index) {
        return toPixels(shownHeight(doc, index));
    }

    /** The page's width in points (1/72 inch), as shown. */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(shownWidth(doc, index));
    }

    /** The page's height in points (1/72 inch), as shown. */
    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(shownHeight(doc, index));
    }

    /** The page's size in pixels at this display's dpi, as shown; 0×0 for a page that isn't there. */
    public Size getPageSize(PdfDocument doc, int index) {
        return new Size(getPageWidth(doc, index), getPageHeight(doc, index));
    }

    /** Draws the page (see the top of this file) into bitmap; see the 8-argument form. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Draws the page into bitmap as if the whole page were drawSizeX × drawSizeY pixels placed with its
     * top-left corner at (startX, startY) of the bitmap: the part of it inside the bitmap is painted white,
     * and the page's edges get a one-pixel grey border. Nothing of the page's content is drawn.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            checkOpen(doc);
            if (pageIndex < 0 || pageIndex >= doc.pageCount()) {
                throw new IllegalArgumentException("No page " + pageIndex);
            }
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float left = startX;
        float top = startY;
        float right = startX + drawSizeX;
        float bottom = startY + drawSizeY;
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left + 0.5f, top + 0.5f, right - 0.5f, bottom - 0.5f, paint);
    }

    /** Forgets the document's pages and closes the file it came from. */
    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            synchronized (doc.mNativePagesPtr) {
                doc.mNativePagesPtr.clear();
            }
            doc.closed = true;
            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.w(TAG, "closeDocument: " + e);
                }
                doc.parcelFileDescriptor = null;
            }
        }
    }

    /** The document's information (title, author, ...). */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (lock) {
            return doc.meta;
        }
    }

    /** The document's outline, top-level entries first; empty when it has none. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (lock) {
            return doc.bookmarks;
        }
    }

    /** The links on a page; empty for a page without any. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            return doc.linksOf(pageIndex);
        }
    }

    /**
     * Where a point of the page (in points, PDF page space: y up) falls in a device area of
     * sizeX × sizeY pixels at (startX, startY) that shows the whole page turned rotate quarter turns
     * clockwise (on top of the page's own /Rotate).
     */
    public Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                       int sizeY, int rotate, double pageX, double pageY) {
        float left;
        float bottom;
        float width;
        float height;
        int turns;
        synchronized (lock) {
            if (pageIndex < 0 || pageIndex >= doc.pageCount()) {
                return new Point(startX, startY);
            }
            left = doc.boxLeft[pageIndex];
            bottom = doc.boxBottom[pageIndex];
            width = doc.boxWidth[pageIndex];
            height = doc.boxHeight[pageIndex];
            turns = (doc.quarterTurns[pageIndex] + rotate) & 3;
        }
        // u across, v down the unturned page, both 0..1.
        double u = width > 0 ? (pageX - left) / width : 0;
        double v = height > 0 ? (bottom + height - pageY) / height : 0;
        double x;
        double y;
        switch (turns) {
            case 1:
                x = 1 - v;
                y = u;
                break;
            case 2:
                x = 1 - u;
                y = 1 - v;
                break;
            case 3:
                x = v;
                y = 1 - u;
                break;
            default:
                x = u;
                y = v;
                break;
        }
        return new Point((int) Math.round(startX + x * sizeX), (int) Math.round(startY + y * sizeY));
    }

    /** A page rectangle (e.g. a link's bounds) mapped as mapPageCoordsToDevice maps points, sorted. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Point leftTop = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate,
                coords.left, coords.top);
        Point rightBottom = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate,
                coords.right, coords.bottom);
        RectF mapped = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        mapped.sort();
        return mapped;
    }

    // ---------------------------------------------------------------------------------------------

    private int toPixels(float points) {
        return (int) (points * mCurrentDpi / 72f);
    }

    private float shownWidth(PdfDocument doc, int index) {
        synchronized (lock) {
            if (index < 0 || index >= doc.pageCount()) {
                return 0;
            }
            return (doc.quarterTurns[index] & 1) == 0 ? doc.boxWidth[index] : doc.boxHeight[index];
        }
    }

    private float shownHeight(PdfDocument doc, int index) {
        synchronized (lock) {
            if (index < 0 || index >= doc.pageCount()) {
                return 0;
            }
            return (doc.quarterTurns[index] & 1) == 0 ? doc.boxHeight[index] : doc.boxWidth[index];
        }
    }

    private static void checkOpen(PdfDocument doc) {
        if (doc.closed) {
            throw new IllegalStateException("Document is closed");
        }
    }

    /** Reads everything the viewer asks for out of the file, then lets PDFBox's copy go. */
    private static PdfDocument read(byte[] data, String password) throws IOException {
        PDDocument pdf;
        try {
            pdf = PDDocument.load(data, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        try {
            PdfDocument doc = new PdfDocument();
            int count = pdf.getNumberOfPages();
            doc.boxLeft = new float[count];
            doc.boxBottom = new float[count];
            doc.boxWidth = new float[count];
            doc.boxHeight = new float[count];
            doc.quarterTurns = new int[count];
            int i = 0;
            for (PDPage page : pdf.getPages()) {
                if (i >= count) {
                    break;
                }
                PDRectangle box = page.getCropBox();
                doc.boxLeft[i] = box.getLowerLeftX();
                doc.boxBottom[i] = box.getLowerLeftY();
                doc.boxWidth[i] = Math.abs(box.getWidth());
                doc.boxHeight[i] = Math.abs(box.getHeight());
                doc.quarterTurns[i] = Math.floorMod(Math.round(page.getRotation() / 90f), 4);
                doc.links.add(readLinks(pdf, page));
                i++;
            }
            doc.meta = readMeta(pdf);
            doc.bookmarks = readOutline(pdf);
            return doc;
        } finally {
            pdf.close();
        }
    }

    private static PdfDocument.Meta readMeta(PDDocument pdf) {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        PDDocumentInformation info = pdf.getDocumentInformation();
        if (info == null) {
            return meta;
        }
        meta.title = orEmpty(info.getTitle());
        meta.author = orEmpty(info.getAuthor());
        meta.subject = orEmpty(info.getSubject());
        meta.keywords = orEmpty(info.getKeywords());
        meta.creator = orEmpty(info.getCreator());
        meta.producer = orEmpty(info.getProducer());
        meta.creationDate = orEmpty(info.getCOSObject().getString(COSName.CREATION_DATE));
        meta.modDate = orEmpty(info.getCOSObject().getString(COSName.MOD_DATE));
        return meta;
    }

    private static List<PdfDocument.Bookmark> readOutline(PDDocument pdf) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        try {
            PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                addBookmarks(pdf, outline.children(), list, 0, new IdentityHashMap<>());
            }
        } catch (Exception e) {
            // A broken outline leaves the entries read so far.
            Log.w(TAG, "outline: " + e);
        }
        return list;
    }

    private static void addBookmarks(PDDocument pdf, Iterable<PDOutlineItem> items, List<PdfDocument.Bookmark> into,
                                     int depth, Map<Object, Boolean> seen) throws IOException {
        if (depth > MAX_OUTLINE_DEPTH) {
            return;
        }
        for (PDOutlineItem item : items) {
            if (seen.put(item.getCOSObject(), Boolean.TRUE) != null) {
                return;
            }
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = orEmpty(item.getTitle());
            PDPage page = item.findDestinationPage(pdf);
            bookmark.pageIdx = page != null ? pdf.getPages().indexOf(page) : -1;
            into.add(bookmark);
            if (item.hasChildren()) {
                addBookmarks(pdf, item.children(), bookmark.getChildren(), depth + 1, seen);
            }
        }
    }

    private static List<PdfDocument.Link> readLinks(PDDocument pdf, PDPage page) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle rect = link.getRectangle();
                if (rect == null) {
                    continue;
                }
                String uri = null;
                PDDestination destination = null;
                PDAction action = link.getAction();
                if (action instanceof PDActionURI) {
                    uri = ((PDActionURI) action).getURI();
                } else if (action instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) action).getDestination();
                } else {
                    destination = link.getDestination();
                }
                Integer destPage = pageOf(pdf, destination);
                if (uri == null && destPage == null) {
                    continue;
                }
                // Page space, as pdfium gives it: top is the upper edge (the larger y).
                RectF bounds = new RectF(rect.getLowerLeftX(), rect.getUpperRightY(),
                        rect.getUpperRightX(), rect.getLowerLeftY());
                links.add(new PdfDocument.Link(bounds, destPage, uri));
            }
        } catch (Exception e) {
            // A broken annotation list leaves the links read so far.
            Log.w(TAG, "links: " + e);
        }
        return links.isEmpty() ? Collections.<PdfDocument.Link>emptyList() : links;
    }

    private static Integer pageOf(PDDocument pdf, PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination) {
            int index = ((PDPageDestination) destination).retrievePageNumber();
            return index >= 0 ? index : null;
        }
        return null;
    }

    private static String orEmpty(String text) {
        return text != null ? text : "";
    }
}
