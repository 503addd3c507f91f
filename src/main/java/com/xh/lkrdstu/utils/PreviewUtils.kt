/*
 * Turns PDF page indexes into thumbnail bitmaps for ImageViews. The single-thread executor alone
 * touches the Pdfium handle, while the main thread alone writes views and the cache. A request
 * stamps the view's tag with its page, so a later request on the same view wins, and a worker
 * result is dropped when clear() has run. clear() must be the last call: it blocks new requests,
 * queues the close behind pending renders and shuts the executor down.
 */
package com.xh.lkrdstu.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.xh.common.log.HLog
import java.io.File
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * PDF 缩略图工具：打开 url 指向的 PDF(网络地址或本地路径)，按页渲染指定高度的缩略图。
 * The document is fetched and opened once, on a background thread, on the first request; pages
 * are rendered there too and set on the main thread. Rendered pages are cached by index.
 */
class PreviewUtils(private val url: String?, private val pdfView: PDFView?) {

    /**
     * One thread keeps open, render and close in order, so no two Pdfium calls ever overlap.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Sized in bitmap bytes, not entries: at 16 MiB, pages of 200×300 ARGB_8888 (240,000 bytes
     * each) allow about 69 cached thumbnails.
     */
    private val cache = object : LruCache<Int, Bitmap>(CACHE_SIZE_BYTES) {
        override fun sizeOf(key: Int, value: Bitmap): Int = value.byteCount
    }

    // Touched only on the executor thread.
    private var pdfiumCore: PdfiumCore? = null
    private var document: PdfDocument? = null
    /**
     * Once an open fails, later renders return at once instead of fetching the file again.
     */
    private var openFailed = false

    /**
     * Written on the main thread and read on the worker, hence volatile.
     */
    @Volatile
    private var cleared = false

    /**
     * 把第 pageIndex 页(从 0 开始)渲染成高 heightDp 的缩略图显示在 imageView 上，宽度按页面比例计算。
     * A recycled imageView asked for another page meanwhile keeps the later page.
     */
    fun loadBitmapFromPdf(imageView: ImageView?, pageIndex: Int, heightDp: Int) {
        if (imageView == null || cleared) {
            return
        }
        // The tag records which page this view wants now; the posted result is compared against
        // it.
        imageView.tag = pageIndex
        val cached = cache.get(pageIndex)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        // Blanking first stops a recycled view from showing its previous page while this one
        // renders.
        imageView.setImageDrawable(null)
        // Rounds dp to the nearest pixel: 33 dp at density 1.5 is 49.5, and adding 0.5 gives 50.
        val heightPx = (heightDp * imageView.resources.displayMetrics.density + 0.5f).toInt()
        executor.execute {
            val bitmap = renderPage(pageIndex, heightPx) ?: return@execute
            mainHandler.post {
                if (cleared) {
                    return@post
                }
                // Cached even when the view has moved on, so scrolling back to this page is a
                // cache hit.
                cache.put(pageIndex, bitmap)
                if (imageView.tag == pageIndex) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * 释放文档与缓存，之后不再加载
     */
    fun clear() {
        cleared = true
        // Drops results already posted but not yet run; the volatile flag stops those posted
        // later.
        mainHandler.removeCallbacksAndMessages(null)
        // Queued behind any pending render, so the document is not closed while a page is being
        // drawn.
        executor.execute {
            try {
                document?.let { pdfiumCore?.closeDocument(it) }
            } catch (e: Throwable) {
                HLog.e(TAG, "clear: $e")
            }
            document = null
            pdfiumCore = null
        }
        // shutdown still runs the queued close but rejects later tasks, which is why
        // loadBitmapFromPdf checks cleared first.
        executor.shutdown()
        cache.evictAll()
    }

    private fun renderPage(pageIndex: Int, heightPx: Int): Bitmap? {
        if (cleared || heightPx <= 0) {
            return null
        }
        val doc = openDocument() ?: return null
        val core = pdfiumCore ?: return null
        return try {
            if (pageIndex < 0 || pageIndex >= core.getPageCount(doc)) {
                return null
            }
            core.openPage(doc, pageIndex)
            val size = core.getPageSize(doc, pageIndex)
            if (size.width <= 0 || size.height <= 0) {
                return null
            }
            // Keeps the page's aspect ratio, multiplied in Long to avoid Int overflow: 300 px high
            // on a 612×792 page gives 183600 / 792 = 231; never below 1.
            val widthPx = (heightPx.toLong() * size.width / size.height).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            // Pages are drawn over white, as PDF pages are.
            bitmap.eraseColor(Color.WHITE)
            core.renderPageBitmap(doc, bitmap, pageIndex, 0, 0, widthPx, heightPx, false)
            bitmap
        } catch (e: Throwable) {
            HLog.e(TAG, "renderPage: page=$pageIndex $e")
            null
        }
    }

    private fun openDocument(): PdfDocument? {
        document?.let { return it }
        if (openFailed) {
            return null
        }
        val context = pdfView?.context
        if (url.isNullOrEmpty() || context == null) {
            openFailed = true
            return null
        }
        return try {
            // Any string with a scheme separator goes through java.net.URL; anything else is read
            // as a file path.
            val bytes = if (url.contains("://")) {
                URL(url).openStream().use { it.readBytes() }
            } else {
                File(url).readBytes()
            }
            val core = PdfiumCore(context)
            val doc = core.newDocument(bytes, null)
            // The fields are set only after newDocument succeeds, so a failure leaves both null
            // and openFailed true.
            pdfiumCore = core
            document = doc
            doc
        } catch (e: Throwable) {
            HLog.e(TAG, "openDocument: url=$url $e")
            openFailed = true
            null
        }
    }

    companion object {
        private const val TAG = "PreviewUtils"
        private const val CACHE_SIZE_BYTES = 16 * 1024 * 1024
    }
}
