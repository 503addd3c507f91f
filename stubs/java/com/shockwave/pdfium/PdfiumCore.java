// Stand-in for pdfium-android's PdfiumCore (com.github.mhiew:pdfium-android 1.9.2), whose native renderer
// can't load on the JVM. Page count and sizes come from the real file (PDFBox); pages render as plain
// white sheets with a grey border. Outline, links and metadata are empty.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {

    /** Page sizes in pixels are points × dpi / 72. */
    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the PDF the descriptor holds; closeDocument closes the descriptor. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        PdfDocument document = newDocument(bytes.toByteArray(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    /** Reads page count and page sizes (points, rotation applied); a bad file or password throws. */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try (PDDocument pdf = PDDocument.load(data, password == null ? "" : password)) {
            int count = pdf.getNumberOfPages();
            PdfDocument doc = new PdfDocument(count);
            for (int i = 0; i < count; i++) {
                PDPage page = pdf.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = Math.floorMod(Math.round(page.getRotation() / 90f), 2) == 1;
                doc.widths[i] = Math.abs(turned ? box.getHeight() : box.getWidth());
                doc.heights[i] = Math.abs(turned ? box.getWidth() : box.getHeight());
            }
            return doc;
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.widths.length;
    }

    /** Checks the page is there and answers a handle for it. */
    public long openPage(PdfDocument doc, int pageIndex) {
        checkPage(doc, pageIndex);
        return pageIndex + 1;
    }

    /** The page's size in pixels at this display's dpi; 0×0 for a page that isn't there. */
    public Size getPageSize(PdfDocument doc, int index) {
        if (index < 0 || index >= doc.widths.length) {
            return new Size(0, 0);
        }
        return new Size((int) (doc.widths[index] * mCurrentDpi / 72f), (int) (doc.heights[index] * mCurrentDpi / 72f));
    }

    /** Paints the page, drawSizeX × drawSizeY placed at (startX, startY), white with a grey border. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        checkPage(doc, pageIndex);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(startX + 0.5f, startY + 0.5f, startX + drawSizeX - 0.5f, startY + drawSizeY - 0.5f, paint);
    }

    public void closeDocument(PdfDocument doc) {
        doc.closed = true;
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** A page rectangle (points, y up) mapped into the sizeX × sizeY area at (startX, startY). */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        float sx = sizeX / doc.widths[pageIndex];
        float sy = sizeY / doc.heights[pageIndex];
        float h = doc.heights[pageIndex];
        RectF mapped = new RectF(startX + coords.left * sx, startY + (h - coords.top) * sy,
                startX + coords.right * sx, startY + (h - coords.bottom) * sy);
        mapped.sort();
        return mapped;
    }

    private static void checkPage(PdfDocument doc, int pageIndex) {
        if (doc.closed || pageIndex < 0 || pageIndex >= doc.widths.length) {
            throw new IllegalArgumentException("No page " + pageIndex);
        }
    }
}
