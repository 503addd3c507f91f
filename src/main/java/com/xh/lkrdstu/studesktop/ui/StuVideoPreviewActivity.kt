/*
 * Plays one video from a URL passed in the intent, with play and pause, seeking, four speed
 * buttons and tap gestures, and reports viewing activity through the view model. The
 * isStuCourseLibPreviewMp4 extra picks one of two modes. In material mode the saved position is
 * restored and progress segments and viewed time are reported against lessonMaterialId. In the
 * other mode viewed time is reported with the recommendation bean. Control runs from initView to
 * findView, which creates the controller and wires listeners, and then to initCourse, which loads
 * the URL. The player callbacks onPrepareComplete, onProgressChange and onPlayComplete then drive
 * the UI and the reports. The shared state is the playing flag, currentProgress, progressDetail
 * and currentPreViewTime, and delayed work is posted on playerTextureView.
 */
package com.xh.lkrdstu.studesktop.ui

import android.graphics.SurfaceTexture
import android.os.Parcelable
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.views.GestureFrameLayout
import com.xh.android.exoplayer2.ui.BaseSurfaceTextureListener
import com.xh.android.exoplayer2.ui.PlayerTextureView
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.log.Log
import com.xh.common.util.ContextMessage
import com.xh.common.util.GsonUtil
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.TimeUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.common.util.ViewHandler
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.FrameActivity
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.req.TaskProgressReqManager
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.bean.StuCwpActionDetail
import com.xh.lkrdstu.studesktop.bean.UploadNowProgressBean
import com.xh.lkrdstu.studesktop.manager.ExoPlayerController
import com.xh.lkrdstu.studesktop.model.StuVideoPreviewViewModel
import com.xh.lkrdstu.studesktop.weiget.onNetAndQuickCheckClick
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.presenter.IPlayerController
import com.xh.xhcore.common.util.XHScreenUtil
import com.xuehai.provider.core.font.FontProvider
import com.xuehai.provider.core.font.FontType

import java.io.Serializable

import kotlin.math.min

/**
 * The activity implements the click, seek bar and player listener interfaces itself, so it passes
 * `this` to the views and to the controller instead of creating separate listener objects.
 */
class StuVideoPreviewActivity : FrameActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    IPlayerPrepareListener, IPlayerProgressChangeListener {
    /**
     * These are the four speed buttons. setPlaySpeed colours the selected one with
     * comm_btn_menu_text_color and the rest white. findView gives the 1x button that colour at
     * start.
     */
    private var mRateOneTv: TextView? = null
    private var mRateTwoTv: TextView? = null
    private var mRateThreeTv: TextView? = null
    private var mRateFourTv: TextView? = null

    private var mPauseOrStartIv: ImageView? = null
    private var tvTipCurrentTime: TextView? = null
    private var tvTipTotalTime: TextView? = null
    /**
     * The controller is created in findView as an ExoPlayerController and is cast back to that
     * type for the surface, OkHttp, error listener and release calls. onDestroy sets it to null,
     * and delayed callbacks check for that.
     */
    private var mPlayerController: IPlayerController? = null
    private var playerProgressBar: ProgressBar? = null
    private var mGestureFrameLayout: GestureFrameLayout? = null
    private var playerTextureView: PlayerTextureView? = null
    /**
     * This is the last position from onProgressChange, in the same units as the controller's
     * duration and the seek bar max. onPlayComplete sets it to the duration, and
     * getUploadNowProgressBean treats that value as finished.
     */
    private var currentProgress = 0

    private var mProgressLl: RelativeLayout? = null
    private var llSeekTip: LinearLayout? = null
    private var mSeekBar: SeekBar? = null
    private var mCurrentPlayTimeTv: TextView? = null
    private var mTotalTimeTv: TextView? = null
    /**
     * This records whether the user wants playback. onPause and seeking pause the controller
     * without clearing it, so onResume and onStopTrackingTouch know to play on.
     */
    private var playing = false
    /**
     * This holds the start of the current watched segment. startRecordCwpProgress sets it, and
     * reportStuCwpProgress copies it and adds an end point before sending.
     */
    private val progressDetail = StuCwpActionDetail()

    private val viewModel by lazy {
        ViewModelProvider(this).get(StuVideoPreviewViewModel::class.java)
    }

    //恢复播放进度
    private var recoverProgress = 0

    //是否播放完毕
    private var isPlayFinish = false

    /**
     * This keeps the last known network state so that only real transitions act.
     * mPlayingBeforeNoNetWork is captured only on the first drop.
     */
    private var mHasNetWork = true

    //断网时是否正在播放
    private var mPlayingBeforeNoNetWork = false

    private var mRlContent: RelativeLayout? = null

    /**
     * This becomes true in onPrepareComplete. It keeps onResume from starting the time-report
     * timer before the video is ready.
     */
    private var isProgressLayoutShow = false

    //延时上报任务完成
    private val reportTaskFinishRunnable = object : Runnable {
        // The runnable is posted 2000 ms after prepare. It does nothing if onDestroy has already
        // cleared playerTextureView, and it reports finish only in material mode.
        override fun run() {
            if (playerTextureView == null) {
                return
            }
            if (!isStuCourseLibPreviewMp4) {
                viewModel.reportTaskFinish(mMaterialInfoDTO!!.lessonMaterialId!!)
            }
        }
    }

    //按固定时间间隔上报预习时长
    private val DELAY_TIME: Int = 5 * 60 * 1000
    /**
     * This is the timestamp at which the current timing interval began. Zero means timing never
     * started, and both pause and exit check for that.
     */
    private var currentPreViewTime: Long = 0
    private val previewMp4TimeRunnable = object : Runnable {
        // Each tick reports a full DELAY_TIME (300000 ms), resets the start timestamp and reposts
        // itself. A pause 120000 ms after a tick therefore reports only 120000.
        override fun run() {
            currentPreViewTime = System.currentTimeMillis()
            if (isStuCourseLibPreviewMp4) {
                viewModel.reportPreViewedTime(mRecommendationBean!!, DELAY_TIME.toLong())
            } else {
                uploadPreviewTime(DELAY_TIME.toLong())
            }
            playerTextureView?.postDelayed(this, DELAY_TIME.toLong())
        }
    }

    /**
     * The flag picks the mode. When true, the recommendation bean is used and no progress segments
     * or finish report are sent.
     */
    private var isStuCourseLibPreviewMp4 = false
    private var mMaterialInfoDTO: MaterialInfoDTO? = null
    private var mRecommendationBean: RecommendationBean? = null

    /**
     * `return` inside the inline `also` leaves initView itself, so findView and initCourse are
     * skipped when the extras are invalid. Otherwise findView must run before initCourse, because
     * initCourse needs mPlayerController.
     */
    override fun initView() {
        super.initView()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        intent?.also {
            val stuMaterialBean: Serializable? = it.getSerializableExtra("MaterialInfoDTO")
            val recommendationBean = it.getParcelableExtra<Parcelable>("RecommendationBean")
            testUrl = it.getStringExtra("testUrl")
            isStuCourseLibPreviewMp4 = it.getBooleanExtra("isStuCourseLibPreviewMp4", false)
            HLog.d(
                TAG, "mp4播放页面开启" +
                        "，materialInfoDTO = $stuMaterialBean , isStuCourseLibPreviewMp4 = $isStuCourseLibPreviewMp4 " +
                        ",recommendationBean = $recommendationBean "
            )
            // Material mode needs the MaterialInfoDTO extra and library mode needs the
            // RecommendationBean extra. Either one missing closes the page.
            if (stuMaterialBean == null && !isStuCourseLibPreviewMp4) {
                ToastUtils.showShort("传递参数错误")
                finish()
                return
            }
            if (isStuCourseLibPreviewMp4 && recommendationBean == null) {
                ToastUtils.showShort("传递参数错误")
                finish()
                return
            }
            if (!isStuCourseLibPreviewMp4) {
                mMaterialInfoDTO = stuMaterialBean as MaterialInfoDTO
                var progressBean: UploadNowProgressBean? = null
                // A missing viewedPoint, or a null currProgress inside it, leaves recoverProgress
                // at 0.
                stuMaterialBean.viewedPoint?.let {
                    progressBean = GsonUtil.fromJson(UploadNowProgressBean::class.java, stuMaterialBean.viewedPoint)
                }
                recoverProgress = progressBean?.let {
                    it.currProgress ?: 0
                } ?: 0
            } else {
                // 上报已预习
                mRecommendationBean = recommendationBean as RecommendationBean?
                mRecommendationBean?.let {
                    // In library mode the previewed state is reported once, when the page opens.
                    TaskProgressReqManager.reportPreViewed(it)
                }
            }
        }

        findView()
        initCourse(testUrl)
    }

    /**
     * 检测是否有下一个任务,预习中不显示这个按钮
     */
    private fun checkNextTask() {
        // This is called only in material mode, from onPrepareComplete. The button shows unless
        // isFinish is true, and a null isFinish counts as not finished. A click hides it, closes
        // the page and broadcasts "stu_study_next_task" with the lessonMaterialId.
        val tvNext = findViewById<TextView>(R.id.tvNext)
        tvNext.onNetAndQuickCheckClick {
            tvNext.visibility = View.GONE
            finish()
            ContextMessage.sendMsg("stu_study_next_task", mMaterialInfoDTO?.lessonMaterialId)
        }
        tvNext.visibility = if ((mMaterialInfoDTO?.isFinish != true)) View.VISIBLE else View.GONE
    }

    private var testUrl: String? = ""
    /**
     * A null or empty URL closes the page. testUrl starts as an empty string but initView
     * overwrites it with the extra.
     */
    private fun initCourse(materialUrl: String?) {
        if (materialUrl.isNullOrEmpty()) {
            finish()
            ToastUtils.showShort("url地址为空")
            return
        }
        // The callbacks are set before initCourse so that prepare and progress events reach this
        // activity from the first load.
        mPlayerController!!.apply {
            setPptAllWaysFullScreen(true)
            setPlayerPrepareCallBack(this@StuVideoPreviewActivity)
            setPlayerProgressChangeCallBack(this@StuVideoPreviewActivity)
            //设置播放器使用OKHttp
            mPlayerController?.let {
                (it as ExoPlayerController).setUseOkHttp(true)
            }
            playerProgressBar?.visibility = View.VISIBLE
            mPlayerController?.initCourse(materialUrl)
            //设置播放器的监听器
            (mPlayerController as ExoPlayerController).setErrorListener {
                playerProgressBar?.visibility = View.GONE
                //不可描述的异常
                showErrorDialog("加载异常", isAutoDiss = true) {
                    playerProgressBar?.visibility = View.VISIBLE
                    mPlayerController?.initCourse(materialUrl)
                }
            }
        }
    }

    /**
     * This uses the shared dialog singleton. The first button dismisses and closes the page. The
     * second runs reTryRun without dismissing here. The network dialog passes false for
     * auto-dismiss and is closed in netWorkChange instead.
     */
    private fun showErrorDialog(errorMsg: String, isAutoDiss: Boolean, reTryRun: Runnable) {
        CommonDialogHelper.getInstance().setTitle(errorMsg).setFirstButtonText("退出")
            .setSecButtonText("重试").setCallBackListener(
                object : CommonDialogHelper.IDialogButtonOnClickListener {
                    override fun firstButtonClick() {
                        CommonDialogHelper.getInstance().dissmissDialog()
                        finish()
                    }

                    override fun secButtonClick() {
                        reTryRun.run()
                    }
                }).show(false, isAutoDiss)
    }

    /**
     * This binds the views and sets their fonts and listeners, and it is also where the controller
     * is created. It must run before initCourse.
     */
    private fun findView() {
        mRateOneTv = findViewById(R.id.play_rate_one_tv)
        mRateOneTv?.setTextColor(resources.getColor(R.color.comm_btn_menu_text_color))
        mRateTwoTv = findViewById(R.id.play_rate_two_tv)
        mRateThreeTv = findViewById(R.id.play_rate_three_tv)
        mRateFourTv = findViewById(R.id.play_rate_four_tv)
        mRateOneTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mRateTwoTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mRateThreeTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mRateFourTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mRateOneTv?.setOnClickListener(this)
        mRateTwoTv?.setOnClickListener(this)
        mRateThreeTv?.setOnClickListener(this)
        mRateFourTv?.setOnClickListener(this)
        mRlContent = findViewById(R.id.player_rl)
        val playBackIv = findViewById<ImageView>(R.id.play_back_iv)
        playBackIv.setOnClickListener(this)
        // 播放暂停按钮
        mPauseOrStartIv = findViewById<ImageView>(R.id.pause_start_iv)
        mPauseOrStartIv?.setOnClickListener(this)
        mPlayerController = ExoPlayerController(this)
        playerTextureView = findViewById(R.id.player_texture_view)
        playerProgressBar = findViewById(R.id.player_progress_bar)
        mGestureFrameLayout = findViewById<GestureFrameLayout>(R.id.gesture_frameLayout)
        mGestureFrameLayout?.visibility = View.VISIBLE
        playerTextureView?.visibility = View.VISIBLE
        playerTextureView?.setSurfaceTextureListener(object : BaseSurfaceTextureListener() {
            // The player gets its output surface only once the texture view's SurfaceTexture
            // exists, wrapped in a Surface.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                (mPlayerController!! as ExoPlayerController).setSurface(
                    Surface(surface)
                )
            }
        })
        //设置手势的监听, 使用插件的手势控制器
        mGestureFrameLayout?.controller?.setOnGesturesListener(gestureListener)
        // The play icon is shown at start because playing begins as false.
        mPauseOrStartIv?.setImageResource(R.mipmap.player_play_icon)
        mProgressLl = findViewById(R.id.progress_ll)
        // The progress area stays invisible until onPrepareComplete makes it visible.
        mProgressLl?.visibility = View.INVISIBLE
        mSeekBar = findViewById<SeekBar>(R.id.seek_bar)
        mCurrentPlayTimeTv = findViewById<TextView>(R.id.current_time_tv)
        mTotalTimeTv = findViewById(R.id.total_time_tv)

        mCurrentPlayTimeTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mTotalTimeTv?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        mSeekBar?.setOnSeekBarChangeListener(this)
        mCurrentPlayTimeTv?.visibility = View.VISIBLE
        mTotalTimeTv?.visibility = View.VISIBLE
        // The cast needs the seek bar's parent to be a LinearLayout.
        val seekBarParams = mSeekBar?.layoutParams as LinearLayout.LayoutParams
        seekBarParams.width = Utils.getPixelsFromDp(1)
        mSeekBar?.layoutParams = seekBarParams
        llSeekTip = findViewById(R.id.llSeekTip)
        tvTipCurrentTime = findViewById(R.id.tvTipCurrentTime)
        tvTipTotalTime = findViewById(R.id.tvTipTotalTime)
        tvTipCurrentTime?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        tvTipTotalTime?.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_stu_video_view_layout
    }

    /**
     * The four speed buttons map to 1, 1.25, 1.5 and 2.0. The back button closes the page, and the
     * centre button shares togglePauseOrResume with the single tap.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.play_back_iv) {
            finish()
        } else if (id == R.id.play_rate_one_tv) {
            setPlaySpeed(
                R.color.comm_btn_menu_text_color,
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_ffffff,
                1f
            )
        } else if (id == R.id.play_rate_two_tv) {
            setPlaySpeed(
                R.color.color_ffffff,
                R.color.comm_btn_menu_text_color,
                R.color.color_ffffff,
                R.color.color_ffffff,
                1.25f
            )
        } else if (id == R.id.play_rate_three_tv) {
            setPlaySpeed(
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.comm_btn_menu_text_color,
                R.color.color_ffffff,
                1.5f
            )
        } else if (id == R.id.play_rate_four_tv) {
            setPlaySpeed(
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.comm_btn_menu_text_color,
                2.0f
            )
        } else if (id == R.id.pause_start_iv) {
            //播放暂停按钮
            //防止快速点击
            this.togglePauseOrResume()
        }
    }

    /**
     * The player is released here. onDestroy later only clears the references.
     */
    override fun onMyDestroy() {
        super.onMyDestroy()
        (mPlayerController as ExoPlayerController?)?.release()
    }

    /**
     * The four colour resources go to the four buttons in order, and exactly one of them is the
     * highlight colour in each call from onClick.
     */
    private fun setPlaySpeed(
        rateOneId: Int,
        rateTwoId: Int,
        rateThreeId: Int,
        rateFourId: Int,
        speed: Float
    ) {
        mRateOneTv!!.setTextColor(resources.getColor(rateOneId))
        mRateTwoTv!!.setTextColor(resources.getColor(rateTwoId))
        mRateThreeTv!!.setTextColor(resources.getColor(rateThreeId))
        mRateFourTv!!.setTextColor(resources.getColor(rateFourId))
        mPlayerController!!.setSpeed(speed)
    }

    /**
     * Rapid repeats are dropped by the quick-click guard. Resuming opens a new segment at
     * currentProgress. Pausing closes the segment there with isPause true and shows the progress
     * area again if a double tap had hidden it.
     */
    private fun togglePauseOrResume() {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        playing = !playing
        if (playing) {
            //需要播放
            resumePlayer()
            startRecordCwpProgress(currentProgress)
        } else {
            pausePlayer()
            // Only GONE is checked, so the INVISIBLE state before prepare is left unchanged.
            if (mProgressLl!!.visibility == View.GONE) {
                mProgressLl!!.visibility = View.VISIBLE
            }
            reportStuCwpProgress(currentProgress, true)
        }
    }

    /**
     * 开始记录cwp协议数据
     */
    private fun startRecordCwpProgress(startProgress: Int) {
        // The segment is marked with status value 1 and its start position.
        progressDetail.setCurrentStatus(1, startProgress)
    }

    /**
     * This is used only in material mode. It sends the elapsed milliseconds together with the
     * current position JSON.
     */
    private fun uploadPreviewTime(previewTime: Long) {
        viewModel.reportViewedTimeAndPlaybackTime(
            mMaterialInfoDTO!!.lessonMaterialId!!,
            previewTime, getUploadNowProgressBean()
        )
    }

    /**
     * 获取上报当前播放进度的json字符传
     */
    private fun getUploadNowProgressBean(): String {
        // Once currentProgress equals the duration, as onPlayComplete sets it, the method returns
        // an empty string instead of a position. For example, with duration 600000 and
        // currentProgress 600000 no position is saved. Otherwise it builds the same bean type that
        // initView parses from viewedPoint.
        val endTime = mPlayerController!!.duration
        if (currentProgress == endTime) {
            HLog.d(TAG, "saveProgress: 保存当前播放进度 播放结束，不保存")
            return ""
        }
        HLog.d(
            TAG, "saveProgress: 保存当前播放进度 currentPosition=" + currentProgress
                    + ", duration=" + endTime
        )
        return GsonUtil.toJsonStr(UploadNowProgressBean(endTime, currentProgress))
    }

    private val gestureListener: GestureController.SimpleOnGestureListener =
        object : GestureController.SimpleOnGestureListener() {
            // A single tap toggles play or pause, and a double tap shows or hides the progress
            // area. Both consume the event.
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                togglePauseOrResume()
                HLog.d(TAG, "单击 onSingleTapConfirmed")
                return true
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                HLog.d(TAG, "双击 onDoubleTap")
                toggleSeekBarVisibility()
                return true
            }
        }

    /**
     * VISIBLE becomes GONE and GONE becomes VISIBLE. The initial INVISIBLE state also becomes
     * GONE.
     */
    private fun toggleSeekBarVisibility() {
        if (mProgressLl!!.visibility == View.GONE) {
            mProgressLl!!.visibility = View.VISIBLE
        } else {
            mProgressLl!!.visibility = View.GONE
        }
    }

    /**
     * This reports only in material mode. It sends a copy so that progressDetail keeps its start
     * for later segments. A segment with no forward movement is dropped: for start 30000 and end
     * 30000, or an end before the start, nothing is sent.
     */
    private fun reportStuCwpProgress(endProgress: Int, isPause: Boolean) {
        if (isStuCourseLibPreviewMp4) {
            return
        }
        val reportProgress = StuCwpActionDetail()
        reportProgress.copeData(progressDetail)
        reportProgress.endTime = endProgress
        reportProgress.isPause = isPause
        reportProgress.totalTime = mPlayerController?.duration ?: 0
        if (reportProgress.endTime <= reportProgress.startTime) {
            return
        }
        val progressJson = GsonUtil.toJsonStr(reportProgress)
        viewModel.reportViewedProgress(
            mMaterialInfoDTO!!.lessonMaterialId!!, progressJson
        )
    }

    /**
     * When the network drops, playback pauses and a dialog that does not auto-dismiss offers a
     * network check as retry. When it returns after a drop, playback resumes if it was playing at
     * the drop and the video had not finished, and the dialog is closed.
     */
    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
        super.netWorkChange(hasNetWork, netWorkType)
        if (!hasNetWork) {
            // pausePlayer below sets playing to false. Capturing the state only while the network
            // was still up stops repeated no-network events from overwriting it.
            if (mHasNetWork) mPlayingBeforeNoNetWork = playing
            mHasNetWork = false
            //无网络，暂停播放
            pausePlayer()
            HLog.d(TAG, "netWorkChange: ai上课中无网络，弹窗提示用户没有网络")
            showErrorDialog("网络已断开，请连接网络后点击重试", isAutoDiss = false) { NetWorkCheckHelper.getInstance().noNetWorkCheck() }
        } else {
            if (!mHasNetWork) {
                if (!isPlayFinish && mPlayingBeforeNoNetWork) {
                    resumePlayer()
                }
                mHasNetWork = true
                // Whatever the shared dialog singleton is showing is dismissed, including the
                // network dialog.
                CommonDialogHelper.getInstance().dissmissDialog()
            }
        }
    }

    /**
     * Playback resumes only if playing is still true from before onPause, and a new segment starts
     * at currentProgress. The time-report timer restarts only after prepare.
     */
    override fun onResume() {
        super.onResume()
        if (playerTextureView != null && playing) {
            resumePlayer()
            startRecordCwpProgress(currentProgress)
        }
        resumeStuCourseLibPreViewTime()
    }

    override fun onPause() {
        super.onPause()
        try {
            if (playerTextureView != null && playing) {
                // Only the player pauses; playing stays set, so onResume plays on.
                mPlayerController!!.pausePlayer()
                // The segment watched so far is closed with isPause true, so it is not lost when
                // the page leaves the foreground.
                reportStuCwpProgress(currentProgress, true)
            }
            // The time elapsed since the last tick or resume is reported, and any exception in
            // this path is only printed.
            pauseStuCourseLibPreViewTime()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This sets the playing flag and the icon. With a position it starts from that point through
     * startPlayer, and without one it resumes where the player stopped.
     */
    private fun resumePlayer(currentPosition: Int? = null) {
        playing = true
        mPauseOrStartIv!!.setImageResource(R.mipmap.player_pause_icon)
        if (currentPosition != null) {
            mPlayerController!!.startPlayer(currentPosition)
        } else {
            mPlayerController!!.resumePlayer()
        }
    }

    /**
     * This mirrors resumePlayer: it clears playing, shows the play icon, and pauses at the given
     * position if one is supplied.
     */
    private fun pausePlayer(currentPosition: Int? = null) {
        playing = false
        mPauseOrStartIv!!.setImageResource(R.mipmap.player_play_icon)
        if (currentPosition != null) {
            mPlayerController!!.pausePlayer(currentPosition)
        } else {
            mPlayerController!!.pausePlayer()
        }
    }

    //--------------------seekbar 相关监听---------------------------------
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags update the tip labels. Playback updates set the progress in code, which
        // reports fromUser as false.
        if (fromUser) {
            tvTipCurrentTime!!.text = TimeUtil.getGapTime(progress)
            tvTipTotalTime!!.text = " / " + TimeUtil.getGapTime(seekBar.max)
        }
    }

    /**
     * The drag shows the time tip and the larger drawables. The controller is paused directly so
     * that playing keeps its value for onStopTrackingTouch, and the open segment is closed with
     * isPause false.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        llSeekTip!!.visibility = View.VISIBLE
        val seekBarParams = mSeekBar?.layoutParams as LinearLayout.LayoutParams
        mSeekBar?.layoutParams = seekBarParams
        mSeekBar?.progressDrawable = getDrawable(R.drawable.player_stu_seekbar_6_bg)
        mSeekBar?.thumb = getDrawable(R.drawable.player_tea_seekbar_thumb_bg)
        mPlayerController!!.pausePlayer()
        if (playing) {
            reportStuCwpProgress(seekBar.progress, false)
        }
    }

    /**
     * This restores the normal look, then seeks to the dropped position. It either plays from
     * there and opens a new segment, or stays paused at that point.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        llSeekTip!!.visibility = View.GONE
        val seekBarParams = mSeekBar?.layoutParams as LinearLayout.LayoutParams
        mSeekBar?.layoutParams = seekBarParams
        mSeekBar?.progressDrawable = getDrawable(R.drawable.player_stu_seekbar_bg)
        mSeekBar?.thumb = null
        if (mPlayerController == null) {
            return
        }
        if (playing) {
            resumePlayer(seekBar.progress)
            startRecordCwpProgress(seekBar.progress)
        } else {
            pausePlayer(seekBar.progress)
        }
    }

    //-------------IPlayerPrepareListener-------------------
    override fun onPrepareStart() {
        HLog.d(TAG, "onPrepareStart: ")
    }

    /**
     * Prepare complete hides the spinner, sizes the container and sets up the seek range and total
     * time. It then optionally restores the saved position, schedules the finish report and starts
     * viewing-time reporting.
     */
    override fun onPrepareComplete() {
        HLog.d(TAG, "onPrepareComplete: ")
        playerProgressBar?.visibility = View.GONE
        isProgressLayoutShow = true
        CommonDialogHelper.getInstance().hideProgress()
        if (mPlayerController == null) {
            return
        }
        //动态设置课件的宽高
        initPlayerViewWidthAndHeight()
        if (!isStuCourseLibPreviewMp4) {
            checkNextTask();
        }
        mProgressLl!!.visibility = View.VISIBLE
        val duration = mPlayerController!!.duration
        mPlayerController!!.setVolume(6.0F);
        HLog.d(TAG, "放大系数 ： " + 6.0f);
        HLog.d(TAG, "完成: $duration recoverProgress = $recoverProgress")
        // The seek bar max equals the duration, so seek progress, currentProgress and
        // recoverProgress share one scale.
        mSeekBar!!.max = duration
        mTotalTimeTv!!.text = TimeUtil.getGapTime(duration)
        // After 200 ms, playback starts from the saved point and a segment opens there. The null
        // check covers the page being destroyed within that delay.
        if (recoverProgress != 0) {//如果进度条不为零，上次播放未播完，需要从上次位置开始播放。
            mTotalTimeTv!!.postDelayed({
                if (mPlayerController == null) {
                    return@postDelayed
                }
                playing = true
                mPauseOrStartIv!!.setImageResource(R.mipmap.player_pause_icon)
                mPlayerController!!.startPlayer(recoverProgress)
                startRecordCwpProgress(recoverProgress)
            }, 200)
        }
        // The finish report is sent 2000 ms after prepare, and only if the page still exists.
        playerTextureView?.postDelayed(reportTaskFinishRunnable, 2000)
        checkStuCourseLibPreViewTime()
    }


    /**
     * 设置录播课件的宽高
     */
    private fun initPlayerViewWidthAndHeight() {
        var defaultWidth = XHScreenUtil.getScreenWidth()
        var defaultHeight = XHScreenUtil.getScreenHeight()
        val courseMetaInfo = mPlayerController!!.courseWidthHeight
        //课件原来的宽高比例
        Log.d(TAG, "stuPreview 课件的宽高 courseWidthHeight[0]: " + courseMetaInfo[0] + " 高courseWidthHeight[1]: " + courseMetaInfo[1])
        val scaleSize = min(
            (defaultWidth.toFloat() / courseMetaInfo[0]),
            (defaultHeight.toFloat() / courseMetaInfo[1])
        )
        val realWidth = (courseMetaInfo[0] * scaleSize).toInt()
        val realHeight = (courseMetaInfo[1] * scaleSize).toInt()

        Log.d(TAG, "stuPreview realWidth： $realWidth realHeight： $realHeight scaleSize：  $scaleSize")
        //计算课件实际应该显示的宽高
        var layoutParams = mRlContent!!.layoutParams
        // A fallback wrap-content LayoutParams is used when the container has none yet.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        layoutParams.height = realHeight
        layoutParams.width = realWidth
        Log.d(TAG, "stuPreview setArea 学生原来高=" + defaultHeight + " 原来宽=" + defaultWidth)
        Log.d(TAG, "stuPreview setArea 学生现在高=" + realHeight + " 现在宽=" + realWidth)
        mRlContent!!.layoutParams = layoutParams
    }
    //-------------IPlayerPrepareListener-------------------


    //---------------mp4预习埋点
    /**
     * 先上报一次观看时长,然后开始计时,按固定时间间隔把观看时长上报给服务端
     */
    private fun checkStuCourseLibPreViewTime() {
        // The first report is a fixed 5000 ms. Removing the runnable before posting keeps a
        // repeated prepare from running two timers.
        if (isStuCourseLibPreviewMp4) {
            viewModel.reportPreViewedTime(mRecommendationBean!!, 5000)
        } else { // <editor-fold desc="上报学生当前mp4预习视频观看时长">
            uploadPreviewTime(5000)
            // </editor-fold>
        }
        currentPreViewTime = System.currentTimeMillis()
        playerTextureView?.removeCallbacks(previewMp4TimeRunnable)
        playerTextureView?.postDelayed(previewMp4TimeRunnable, DELAY_TIME.toLong())
    }

    /**
     * This does nothing before prepare. The wait restarts at a full DELAY_TIME, because
     * pauseStuCourseLibPreViewTime already reported the partial interval.
     */
    private fun resumeStuCourseLibPreViewTime() {
        if (isProgressLayoutShow) {
            //重新开始计时
            currentPreViewTime = System.currentTimeMillis()
            playerTextureView?.removeCallbacks(previewMp4TimeRunnable)
            playerTextureView?.postDelayed(previewMp4TimeRunnable, DELAY_TIME.toLong())
        }
    }

    /**
     * This stops the timer and reports the time since the last tick or resume. For example,
     * resuming and then pausing 90 s later reports 90000. Timing is then re-based to now.
     */
    private fun pauseStuCourseLibPreViewTime() {
        if (playerTextureView != null && currentPreViewTime != 0L) {
            playerTextureView?.removeCallbacks(previewMp4TimeRunnable)
            if (isStuCourseLibPreviewMp4) {
                viewModel.reportPreViewedTime(mRecommendationBean!!, System.currentTimeMillis() - currentPreViewTime)
            } else { // <editor-fold desc="上报学生当前mp4预习视频观看时长">
                uploadPreviewTime(System.currentTimeMillis() - currentPreViewTime)
                // </editor-fold>
            }
            //每次暂停的时候需要上传
            currentPreViewTime = System.currentTimeMillis()
        }
    }

    /**
     * This only cancels the periodic runnable when timing has started. It sends no report of its
     * own.
     */
    private fun exitStuCourseLibPreViewTime() {
        if (playerTextureView != null && currentPreViewTime != 0L) {
            playerTextureView?.removeCallbacks(previewMp4TimeRunnable)
        }
    }
    //---------------

    //-------------IPlayerProgressChangeListener-------------------
    override fun onProgressChange(progress: Int) {
        // Setting the seek bar here calls onProgressChanged with fromUser false, so the drag tip
        // is left alone.
        currentProgress = progress
        mCurrentPlayTimeTv!!.text = TimeUtil.getGapTime(progress)
        mSeekBar!!.progress = progress
    }
    //-------------IPlayerProgressChangeListener-------------------

    override fun onPlayComplete() {
        // The state and icon are updated on the main thread. isPlayFinish stops netWorkChange from
        // auto-resuming, and the final segment is closed at the duration with isPause false.
        ViewHandler.runOnMain {
            isPlayFinish = true
            currentProgress = mPlayerController!!.duration
            playing = false
            mPauseOrStartIv!!.setImageResource(R.mipmap.player_play_icon)
            reportStuCwpProgress(currentProgress, false)
        }
    }

    /**
     * A "refresh_data" message is broadcast and the periodic timer is stopped before the view is
     * cleared. The cleared references make the pending finish runnable and the 200 ms restore
     * return early.
     */
    override fun onDestroy() {
        super.onDestroy()
        ContextMessage.sendMsg("refresh_data", "")
        Log.d(TAG, "mp4 播放页面关闭 onDestroy ")
        exitStuCourseLibPreViewTime()
        playerTextureView = null
        mPlayerController = null
        mRlContent = null
        mGestureFrameLayout = null
    }

    companion object {
        /**
         * This is the tag used for every HLog and Log call in the activity.
         */
        private const val TAG = "StuVideoPreviewActivity"
    }

}
