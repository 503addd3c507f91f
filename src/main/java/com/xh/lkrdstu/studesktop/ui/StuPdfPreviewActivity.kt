/*
 * Shows a PDF downloaded from the URL in the launch intent, with page labels, zoom limits set
 * after the first render, and an optional horizontal thumbnail strip with a seek bar. initView
 * checks the extras and calls findView, which starts loadPdfFile. loadPdfFile opens the URL stream
 * on a worker thread and passes it to realLoadPdfFile on the UI thread; its onRender callback sets
 * the zoom range and thumbnail width, reports progress and sets up the next-task button. The
 * shared fields curPage, isScroll and isFling decide how each thumbnail is bound. The strip is
 * built only on the first tap of the page label, once the page count is known.
 */
package com.xh.lkrdstu.studesktop.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.log.LLog
import com.xh.common.log.Log
import com.xh.common.log.ZhLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.ToastUtils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.FrameActivity
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.req.TaskProgressReqManager
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.bean.ReportStudyProgressReq
import com.xh.lkrdstu.studesktop.weiget.PdfInterceptRelativeLayout
import com.xh.lkrdstu.studesktop.weiget.onNetAndQuickCheckClick
import com.xh.lkrdstu.studesktop.weiget.ZoomPDFView
import com.xh.lkrdstu.utils.PreviewUtils
import com.xh.lkrdstu.utils.SimpleCommonUtils
import com.xh.xhcore.common.util.DensityUtil

import java.io.File
import java.io.InputStream
import java.net.URL

/**
 * Runs in one of two modes, chosen by the isStuCourseLibPreviewPdf extra. Course-library preview
 * needs only testUrl. The default mode also needs non-zero lessonId and scheduleId and a
 * MaterialInfoDTO, and it reports task progress and can show the next-task button.
 */
class StuPdfPreviewActivity : FrameActivity() {

    private var testUrl:String? = ""
    /**
     * Set by scrollHandle.setScroll while the document scrolls and cleared by onScrollStop and
     * myNotifyDataChange; while it is true, the adapter highlights no thumbnail.
     */
    private var isScroll: Boolean = false

    var materialInfoDTO: MaterialInfoDTO? = null
    protected var rlContainer:PdfInterceptRelativeLayout? = null
    protected var flContent: FrameLayout? = null
    private var lessonId: Long? = null
    private var scheduleId: Long? = null
    protected var pdfView: ZoomPDFView? = null
    /**
     * 1-based number of the current page, 0 until the first page change; the thumbnail at index
     * curPage - 1 is highlighted.
     */
    private var curPage: Int = 0
    protected var ivPdfThumb: ImageView? = null
    private var llBottom: View? = null
    private var recyclerView: RecyclerView? = null
    private var pdfSeekBar: SeekBar? = null
    /**
     * Set on every document scroll callback and consumed by the next stylus touch-down in
     * dispatchTouchEvent.
     */
    protected var scrolled: Boolean = false
    protected var tvNavInfo: TextView? = null
    protected var tvNavInfo2: TextView? = null
    private var playerProgressBar: ProgressBar? = null
    private var previewUtils: PreviewUtils? = null

    // 当前屏的高度
    private var screenHeight = SimpleCommonUtils.getRealHeight()

    /**
     * 这个是  stu_course 模块点击播放pdf页面,进行初始化的参数
     */
    private var isStuCourseLibPreviewPdf: Boolean = false
    /**
     * Passed to the configurator so the viewer's scroll events reach this activity. Only setScroll
     * and hideDelayed act; the other methods do nothing, and shown() reports false.
     */
    private val scrollHandle = object : ScrollHandle {

        override fun destroyLayout() {
        }

        override fun setScroll(position: Float) {
            // Called as the document scrolls; marks scrolling so that rebinds drop the thumbnail
            // highlight.
            isScroll = true
        }

        override fun setupLayout(pdfView: PDFView) {

        }

        override fun setPageNum(pageNum: Int) {

        }

        override fun shown(): Boolean {
            return false
        }

        override fun show() {

        }

        override fun hide() {
        }

        override fun hideDelayed() {
            // Treated as the end of a scroll: clears isScroll and moves the strip to the current
            // page.
            onScrollStop()
            LLog.i("ggg", "hideDelayed")
        }
    }

    /**
     * A stylus touch-down stops any document fling still running and re-syncs the strip. A touch
     * whose rawY lies within the strip's height above the screen bottom passes through untouched.
     * For example, with a screen height of 1200 and a strip height of 200, rawY 1050 is left
     * alone. Every event still reaches super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN &&
            ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
        ) {
            if (recyclerView != null) {
                //判断是否点击了recycleView,点击了估就不判断了
                if (ev.rawY > (screenHeight - recyclerView!!.height)) {
                    return super.dispatchTouchEvent(ev)
                }
            }
            // Reset first, so that only the first touch after a scroll stops the fling.
            if (scrolled) {
                scrolled = false
                pdfView!!.stopFling()
                onScrollStop()
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * 放大localPdfView的控制变量
     */
    private var initZoom: Float = 0f
    /**
     * Thumbnail height in pixels; the same 122 is passed to loadBitmapFromPdf when a thumbnail is
     * rendered.
     */
    private var thumbHeight: Int = DensityUtil.dp2px(122f)
    private var thumbWidth: Int = 0 //应该在pdf加载结束后计算, 根据宽高比例计算
    /**
     * True while the thumbnail strip is settling after a fling; thumbnails are not rendered while
     * it is set.
     */
    private var isFling: Boolean = false


    /**
     * Clears the scrolling flag and scrolls the strip to curPage; before the strip exists, only
     * the flag changes.
     */
    protected fun onScrollStop() {
        isScroll = false
        onPageChange(curPage)
    }

    /**
     * Takes a 1-based page and scrolls to adapter index page - 1; it does nothing until
     * initThumbnail has created the strip.
     */
    fun onPageChange(page: Int) {
        if (recyclerView != null) {
            recyclerView!!.scrollToPosition(page - 1)
        }
    }

    /**
     * Clears isScroll before the full rebind so that the current-page highlight is drawn again. It
     * dereferences the strip and its adapter, so callers reach it only after initThumbnail has set
     * them up.
     */
    private fun myNotifyDataChange() {
        isScroll = false
        recyclerView!!.adapter!!.notifyDataSetChanged()
    }

    /**
     * Reads and checks the launch extras. On invalid input it finishes before findView, so no view
     * is bound and nothing is loaded. A missing id reads as the default 0.
     */
    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.ivPdfBack).setOnClickListener { finish() }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val intent = getIntent()
        if (intent != null) {
            lessonId = intent.getLongExtra("lessonId", 0)
            scheduleId = intent.getLongExtra("scheduleId", 0)
            val serializableExtra = intent.getSerializableExtra("MaterialInfoDTO")
            testUrl = intent.getStringExtra("testUrl")

            isStuCourseLibPreviewPdf = intent.getBooleanExtra("isStuCourseLibPreviewPdf", false)
            Log.d(
                "StuPdfPreviewActivity",
                "pdf 页面开启，lessonId = " + lessonId + ",scheduleId= " + scheduleId + ",url = " + testUrl + " ，serializableExtra = " + serializableExtra
            )
            // In course-library mode, testUrl is the only required extra.
            if (testUrl.isNullOrEmpty() && isStuCourseLibPreviewPdf) {
                ToastUtils.showShort("传递参数错误")
                finish()
                return
            }

            // In the default mode, both ids, the URL and the material object must all be present.
            if ((lessonId == 0L || scheduleId == 0L || testUrl.isNullOrEmpty() || serializableExtra == null)
                && !isStuCourseLibPreviewPdf
            ) {
                ToastUtils.showShort("传递参数错误")
                finish()
                return
            } else {
                //正常流程
                if (!isStuCourseLibPreviewPdf) {
                    // Non-null here because the check above rejected a null extra in this mode.
                    materialInfoDTO = serializableExtra as MaterialInfoDTO
                } else {
                    val bean =
                        intent.getParcelableExtra<RecommendationBean>("RecommendationBean")
                    if (bean != null) {
                        // The preview is reported only when a RecommendationBean was passed.
                        TaskProgressReqManager.reportPreViewed(bean)
                    }
                }
            }
        }
        findView()
    }

    /**
     * Binds the views, wires the page-label tap and starts the download.
     */
    private fun findView() {
        playerProgressBar = findViewById<ProgressBar>(R.id.player_progress_bar)
        pdfView = generateFindViewById(R.id.dpf_view_preview_office_word)
        tvNavInfo = generateFindViewById(R.id.tv_page_num_preview_office_word)
        tvNavInfo2 = generateFindViewById(R.id.tv_page_num_preview_office_word2)
        ivPdfThumb = generateFindViewById(R.id.iv_pdf_thumb)
        if (tvNavInfo2 != null) {
            tvNavInfo2!!.setOnClickListener(View.OnClickListener {
                // The thumbnail strip is built lazily on the first tap of the page label, after
                // the PDF has loaded and thumbWidth is known; until then a tap does nothing.
                if (pdfView!!.pageCount == 0) return@OnClickListener
                if (recyclerView == null) {
                    initThumbnail()
                }
                // The selected state of ivPdfThumb records whether the strip is shown; a missing
                // view counts as hidden, so the first tap slides the strip up.
                showThumbnail(!(ivPdfThumb?.isSelected ?: false))
            })
        }
        rlContainer = generateFindViewById(R.id.rlContainer)
        flContent = generateFindViewById(R.id.fl_content)
        if (pdfView != null) {
            pdfView!!.isSelected = true
        }
        loadPdfFile(testUrl)
    }


    /**
     * The button is hidden when the material is already finished or in course-library mode. A
     * click hides it, closes this screen and sends the material id under "stu_study_next_task".
     */
    private fun checkNextTask() {
        val tvNext = findViewById<TextView>(R.id.tvNext)
        tvNext.onNetAndQuickCheckClick {
            tvNext.visibility = View.GONE
            finish()
            ContextMessage.sendMsg("stu_study_next_task", materialInfoDTO?.lessonMaterialId)
        }
        tvNext.visibility =
            if ((materialInfoDTO != null && materialInfoDTO!!.isFinish) || isStuCourseLibPreviewPdf) View.GONE else View.VISIBLE
    }

    /**
     * An empty URL only shows a toast, and the progress bar is never shown. Otherwise the stream
     * is opened on a new thread, because Android forbids network access on the main thread. Any
     * exception hides the progress bar and shows an error toast.
     */
    private fun loadPdfFile(testUrl: String?) {
        HLog.e("cb", "学生加载的同步地址是：$testUrl")
        if (TextUtils.isEmpty(testUrl)) {
            ToastUtils.showShort("文件路径不存在！")
        } else {
            if (playerProgressBar != null)
                playerProgressBar!!.visibility = View.VISIBLE

            Thread { // 下面的代码在子线程中执行
                try {
                    val url = URL(testUrl)
                    val inputStream = url.openStream()
                    // The configurator is built and loaded on the UI thread because it works on
                    // the view.
                    runOnUiThread {
                        realLoadPdfFile(
                            loadFromFile(inputStream)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        playerProgressBar?.visibility = View.GONE
                        ToastUtils.showShort("文件加载异常，请稍后再试！")
                    }
                }
            }.start()
        }
    }


    /**
     * page is 0-based. For page 4 of 10, curPage becomes 5, both labels read "5/10", seek progress
     * becomes 5 (the seek bar's max is the page count) and the strip scrolls to index 4.
     */
    private fun onPdfPageChanged(page: Int, pageCount: Int) {
        curPage = page + 1
        tvNavInfo!!.text = "${curPage}/$pageCount"
        tvNavInfo2!!.text = "${curPage}/$pageCount"
        if (recyclerView != null) {
            pdfSeekBar!!.progress = curPage
            recyclerView!!.scrollToPosition(page)
            myNotifyDataChange()
        }

    }

    private fun realLoadPdfFile(configurator: PDFView.Configurator?) {
        if (configurator == null) return
        configurator
            .onLoad {
                CommonDialogHelper.getInstance().hideProgress()
                tvNavInfo!!.text = "1" + "/" + it
                tvNavInfo2!!.text = "1" + "/" + it
                HLog.d("stuPdfPreviewActivity", "pdf load 1 /$it")
            }
            .enableAnnotationRendering(true)
            .password(null)
            .onPageChange { page, pageCount ->
                onPdfPageChanged(page, pageCount)
            }
            .onTap { false }
            .onPageScroll { currentPage, offset ->
                scrolled = true
            }
            .linkHandler(null)
            .enableDoubletap(false)
            .enableAnnotationRendering(true)
            .scrollHandle(scrollHandle)
            .enableAntialiasing(true)
            .spacing(0)
            .pageFitPolicy(FitPolicy.HEIGHT)
            .onRender {
                // Fit to the widest page, not page 0, so that no page in a mixed-size document is
                // wider than the view at the base zoom. fitToWidth also jumps to that page, so the
                // document is taken back to its first page.
                var maxWidth = 0f;
                var maxIndex = 0;
                for (i in 0 until pdfView!!.pageCount) {
                    if (pdfView!!.getPageSize(i).width > maxWidth) {
                        maxIndex = i
                        maxWidth = pdfView!!.getPageSize(i).width
                    }
                }
                pdfView!!.fitToWidth(maxIndex)
                pdfView!!.jumpTo(0)
                // The zoom reached after fitting the widest page becomes the base for the zoom
                // range.
                initZoom = pdfView!!.zoom
                val ratio: Float = pdfView!!.width.toFloat() / pdfView!!.height.toFloat()
                // A fixed container width scales the base zoom; for example, zoom 1.0 with an
                // 800-pixel container and a 1000-pixel view gives 0.8. MATCH_PARENT and
                // WRAP_CONTENT are negative, so they skip the scaling.
                val containerWidth = rlContainer!!.layoutParams.width
                if (containerWidth > 0) {
                    initZoom = initZoom * containerWidth / pdfView!!.width.toFloat()
                }
                // Users can zoom from the base zoom up to three times it.
                pdfView!!.minZoom = initZoom
                pdfView!!.maxZoom = initZoom * 3
                // The thumbnail width follows page 0's aspect ratio. For example, a 366-pixel
                // height on a 595 × 842 page gives 366 × 595 / 842 ≈ 258.
                thumbWidth = (thumbHeight.toFloat() * pdfView!!.getPageSize(0).width / pdfView!!.getPageSize(0).height).toInt()
                // On the first render the strip usually does not exist yet, so this mainly clears
                // isScroll.
                onScrollStop()
                if (playerProgressBar != null)
                    playerProgressBar!!.visibility = View.GONE
                // Progress is reported only in the default mode, once the document has rendered.
                checkUploadTaskProgress()

                //点击下一个任务的按钮
                checkNextTask()
            }
            .onError {
                playerProgressBar?.visibility = View.GONE
                ToastUtils.showShort("文件加载异常，请稍后再试！")
            }.load()
    }

    /**
     * Reports the material as studied (true); the success and failure callbacks are empty, so the
     * result is ignored. In this mode materialInfoDTO was set in initView.
     */
    private fun checkUploadTaskProgress() {
        if (!isStuCourseLibPreviewPdf) {
            TaskProgressReqManager.reportTaskProgress(
                ReportStudyProgressReq(materialInfoDTO!!.lessonMaterialId!!, true),
                { },
                { _, _ -> }
            )
        }
    }

    /**
     * A String is read as a local file path and an InputStream as the document stream; anything
     * else yields null, which realLoadPdfFile ignores.
     */
    private fun loadFromFile(source: Any?): PDFView.Configurator? {
        return if (source is String) {
            pdfView!!.fromFile(File(source))
        } else if (source is InputStream) {
            pdfView!!.fromStream(source)
        } else {
            null
        }
    }

    /**
     * Called once, on the first label tap after load. The seek bar's max is the page count and its
     * progress is the 1-based curPage.
     */
    private fun initThumbnail() {
        llBottom = generateFindViewById(R.id.llBottom)
        pdfSeekBar = generateFindViewById(R.id.pdfSeekBar)
        recyclerView = generateFindViewById(R.id.recycleView)
        if (llBottom != null) llBottom!!.setVisibility(View.VISIBLE)


        if (pdfSeekBar != null) {
            pdfSeekBar!!.max = pdfView!!.pageCount
        }
        if (pdfSeekBar != null) {
            pdfSeekBar!!.progress = curPage
        }
        val realWidth: Int = SimpleCommonUtils.getRealWidth()
        // The seek bar is disabled when all thumbnails fit across the screen. For example, at
        // density 3 with 5 pages: 5 × (258 + 30) = 1440, which is less than 1920.
        if (pdfView!!.pageCount * (thumbWidth + DensityUtil.dp2px(10f)) < realWidth) {
            if (pdfSeekBar != null) {
                pdfSeekBar!!.isEnabled = (false)
            }
        }
        if (pdfSeekBar != null) {
            pdfSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The last 1-based page chosen during the current drag.
                var mProgress: Int = 0

                // While the user drags, only the labels and the strip follow; the document jumps
                // only on release.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        mProgress = progress
                        tvNavInfo!!.text = progress.toString() + "/" + pdfView!!.pageCount
                        tvNavInfo2!!.text = progress.toString() + "/" + pdfView!!.pageCount
                        recyclerView?.scrollToPosition(progress - 1)
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    mProgress = seekBar.progress
                }

                // Converts the 1-based progress to the viewer's 0-based page and then rebinds to
                // move the highlight.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    pdfView!!.stopFling()
                    pdfView!!.jumpTo(mProgress - 1)
                    recyclerView?.scrollToPosition(mProgress - 1)
                    myNotifyDataChange()
                }
            })
        }
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Thumbnails are not rendered while the strip flings. When it goes idle, a full
                // rebind draws the visible ones.
                if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isFling = true
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isFling = false
                    myNotifyDataChange()
                } else {
                    isFling = false
                }
            }
        })
        // Renders page bitmaps for the thumbnails from the same URL and view.
        previewUtils = PreviewUtils(testUrl, pdfView)
        recyclerView?.adapter = object : RecyclerView.Adapter<Holder>() {
            override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
                val item = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_pdf_thumbnail, viewGroup, false)
                val holder = Holder(item)
                // Each item gets its size once, at creation, from thumbWidth as computed at that
                // moment.
                holder.initHeightAndWidth(thumbHeight, thumbWidth)
                holder.itemView.setOnClickListener {
                    // adapterPosition is 0-based: the viewer jumps to it, while the seek bar and
                    // onPageChange get the 1-based value.
                    val adapterPosition = holder.adapterPosition
                    pdfView!!.stopFling()
                    pdfView!!.jumpTo(adapterPosition)
                    pdfSeekBar?.let {
                        it.progress = adapterPosition + 1
                    }
                    onPageChange(adapterPosition + 1)
                    myNotifyDataChange()
                }
                return holder

            }

            // The highlight goes only to curPage - 1, and only when the document is not scrolling.
            // The bitmap is skipped while the strip flings; the idle-state rebind fills it in.
            override fun onBindViewHolder(holder: Holder, position: Int) {
                if (isScroll) {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                } else if (curPage - 1 == position) {
                    holder.itemView.setBackgroundColor(0xff458ffd.toInt())
                } else {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                }

                if (!isFling) {
                    previewUtils?.loadBitmapFromPdf(holder.ivImage, position, 122)
                } else {
                    holder.ivImage.setImageResource(R.color.color_transparent)
                }
                holder.tvIndex.text = (position + 1).toString()
            }

            // One item per document page.
            override fun getItemCount(): Int {
                return pdfView!!.pageCount
            }
        }
        // Opens the strip at the current page and draws the highlight.
        recyclerView?.scrollToPosition(curPage - 1)
        myNotifyDataChange()
    }

    /**
     * The selected state of the toggle button also serves as the visible flag read by the label
     * tap.
     */
    private fun showThumbnail(show: Boolean) {
        ivPdfThumb!!.setSelected(show)
        if (show) {
            animUp()
        } else {
            animDown()
        }
    }

    /**
     * Slides the strip, the second label and the toggle button together by the strip's height,
     * over 200 ms, from hidden back to their laid-out places.
     */
    private fun animUp() {
        val translationY = ObjectAnimator.ofFloat(llBottom, "translationY", llBottom!!.getHeight().toFloat(), 0f)
        val translationY2 = ObjectAnimator.ofFloat(tvNavInfo2, "translationY", llBottom!!.getHeight().toFloat(), 0f)
        val translationYButton = ObjectAnimator.ofFloat(ivPdfThumb, "translationY", llBottom!!.getHeight().toFloat(), 0f)
        val set = AnimatorSet()
        set.playTogether(translationY, translationY2, translationYButton)
        set.setDuration(200)
        set.start()
    }

    /**
     * The reverse of animUp: the three views slide down by the strip's height, over 200 ms.
     */
    private fun animDown() {
        val translationY = ObjectAnimator.ofFloat(llBottom, "translationY", 0f, llBottom!!.getHeight().toFloat())
        val translationY2 = ObjectAnimator.ofFloat(tvNavInfo2, "translationY", 0f, llBottom!!.getHeight().toFloat())
        val translationYButton = ObjectAnimator.ofFloat(ivPdfThumb, "translationY", 0f, llBottom!!.getHeight().toFloat())
        val set = AnimatorSet()
        set.playTogether(translationY, translationY2, translationYButton)
        set.setDuration(200)
        set.start()
    }

    /**
     * Releases the thumbnail renderer and broadcasts "refresh_data". Any exception is logged
     * rather than thrown.
     */
    override fun onMyDestroy() {
        super.onMyDestroy()
        try {
            if (previewUtils != null) {
                previewUtils!!.clear()
            }
            ContextMessage.sendMsg("refresh_data", "")
        } catch (e: Exception) {
            ZhLog.log(e.message)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_stu_pdf_preview_layout
    }

    /**
     * Holds a thumbnail item's image and its 1-based page number label.
     */
    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        var tvIndex: TextView = itemView.findViewById(R.id.tvIndex)

        fun initHeightAndWidth(height: Int, width: Int) {
            ivImage.layoutParams.height = height
            ivImage.layoutParams.width = width
            // Assigning the params back makes the view request a new layout with the changed size.
            ivImage.layoutParams = ivImage.layoutParams
        }

    }
}
