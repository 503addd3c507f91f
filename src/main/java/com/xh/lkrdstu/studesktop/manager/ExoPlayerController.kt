/*
 * Wraps one ExoPlayer behind IPlayerController, turning its events into prepare, progress,
 * completion and error callbacks. initCourse tears down any previous player and builds a fresh
 * one, reapplying the stored surface, speed and volume, so those settings outlive each course.
 * playerListener feeds prepare and end events to the listeners and starts or stops
 * progressRunnable, which polls the position on the main handler while playing. release ends all
 * callbacks; initCourse can still be called afterwards.
 */
package com.xh.lkrdstu.studesktop.manager

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.video.VideoSize
import com.xh.common.log.HLog
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.presenter.IPlayerController

/**
 * 基于 ExoPlayer 的视频播放控制器。Create it, set its callbacks and surface on the main thread; the
 * player itself is built by initCourse, so setUseOkHttp must come before it. Progress is reported
 * every PROGRESS_INTERVAL_MS on the main thread while playing.
 */
class ExoPlayerController(context: Context) : IPlayerController {

    /**
     * The application context is kept so the player does not hold an Activity.
     */
    private val appContext: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Null before initCourse, after an empty url and after release; every control method then does
     * nothing or returns 0.
     */
    private var player: ExoPlayer? = null
    private var prepareListener: IPlayerPrepareListener? = null
    private var progressListener: IPlayerProgressChangeListener? = null
    private var errorListener: (() -> Unit)? = null
    private var surface: Surface? = null

    private var useOkHttp = false
    private var allWaysFullScreen = false
    /**
     * speed and volume are remembered here so a player built by a later initCourse starts with
     * them.
     */
    private var speed = 1f
    private var volume = 1f
    /**
     * Reset by initCourse and release; getDuration returns 0 until it is true.
     */
    private var isPrepared = false
    /**
     * 0 means no size known yet, and getCourseWidthHeight then falls back to DEFAULT_WIDTH x
     * DEFAULT_HEIGHT.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    /**
     * Reposts itself only while the player is playing, so the loop ends by itself on pause;
     * positions are milliseconds narrowed to Int.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            val exoPlayer = player ?: return
            progressListener?.onProgressChange(exoPlayer.currentPosition.toInt())
            if (exoPlayer.isPlaying) {
                mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            HLog.d(TAG, "onPlaybackStateChanged: state=$playbackState")
            when (playbackState) {
                Player.STATE_READY -> {
                    // Only the first READY after initCourse counts as prepared; later ones follow
                    // seeks and buffering.
                    if (!isPrepared) {
                        isPrepared = true
                        prepareListener?.onPrepareComplete()
                    }
                }
                // Reporting the duration as the last progress brings the listener to the very end,
                // since the last tick may be up to PROGRESS_INTERVAL_MS earlier.
                Player.STATE_ENDED -> {
                    stopProgressLoop()
                    progressListener?.onProgressChange(duration)
                    progressListener?.onPlayComplete()
                }
            }
        }

        // This is the only place the loop is started, so progress flows exactly while ExoPlayer
        // reports playing.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                startProgressLoop()
            } else {
                stopProgressLoop()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // The file's own size, known before READY; a rendered frame's size replaces it.
            val format = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO }?.getTrackFormat(0)
            if (videoWidth == 0 && format != null && format.width > 0 && format.height > 0) {
                // A 720-pixel-wide track with a pixel ratio of 1.5 gives a width of 1080.
                videoWidth = (format.width * format.pixelWidthHeightRatio).toInt()
                videoHeight = format.height
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // A zero size is skipped so the last known size stays.
            if (videoSize.width > 0 && videoSize.height > 0) {
                // Non-square pixels are widened so the ratio matches what is shown.
                videoWidth = (videoSize.width * videoSize.pixelWidthHeightRatio).toInt()
                videoHeight = videoSize.height
                HLog.d(TAG, "onVideoSizeChanged: ${videoWidth}x${videoHeight}")
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            HLog.e(TAG, "onPlayerError: ${error.errorCodeName} ${error.message}")
            // The player is not released here; after an error a new initCourse or release is still
            // needed.
            stopProgressLoop()
            errorListener?.invoke()
        }
    }

    /**
     * 是否使用 OkHttp 加载网络视频 (see createDataSourceFactory)
     */
    fun setUseOkHttp(useOkHttp: Boolean) {
        this.useOkHttp = useOkHttp
    }

    /**
     * 播放出错(加载失败、网络异常等)时的回调，在主线程调用
     */
    fun setErrorListener(listener: (() -> Unit)?) {
        this.errorListener = listener
    }

    /**
     * 视频输出的 Surface；可在 initCourse 之前或之后设置
     */
    fun setSurface(surface: Surface?) {
        // Kept so a player built later in initCourse gets the same surface.
        this.surface = surface
        player?.setVideoSurface(surface)
    }

    /**
     * 释放播放器，之后不再回调
     */
    fun release() {
        // The loop is stopped and the listener removed before the player is released, so no tick
        // or event arrives afterwards.
        stopProgressLoop()
        player?.removeListener(playerListener)
        player?.release()
        player = null
        isPrepared = false
        prepareListener = null
        progressListener = null
        errorListener = null
        surface = null
    }

    /**
     * Only stored and logged in this class.
     */
    override fun setPptAllWaysFullScreen(allWaysFullScreen: Boolean) {
        this.allWaysFullScreen = allWaysFullScreen
        HLog.d(TAG, "setPptAllWaysFullScreen: $allWaysFullScreen")
    }

    override fun setPlayerPrepareCallBack(listener: IPlayerPrepareListener?) {
        this.prepareListener = listener
    }

    override fun setPlayerProgressChangeCallBack(listener: IPlayerProgressChangeListener?) {
        this.progressListener = listener
    }

    override fun initCourse(url: String?) {
        HLog.d(TAG, "initCourse: url=$url")
        // The old player is released first, so a second initCourse never leaves two players
        // running.
        stopProgressLoop()
        player?.removeListener(playerListener)
        player?.release()
        isPrepared = false
        videoWidth = 0
        videoHeight = 0
        // An empty or null url leaves no player and fires errorListener at once; onPrepareStart is
        // not called.
        if (url.isNullOrEmpty()) {
            player = null
            errorListener?.invoke()
            return
        }
        val exoPlayer = ExoPlayer.Builder(appContext).build()
        player = exoPlayer
        exoPlayer.addListener(playerListener)
        surface?.let { exoPlayer.setVideoSurface(it) }
        exoPlayer.setPlaybackSpeed(speed)
        exoPlayer.volume = volume
        val mediaSource = ProgressiveMediaSource.Factory(createDataSourceFactory())
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        exoPlayer.setMediaSource(mediaSource)
        // Prepared paused: playback starts only through startPlayer or resumePlayer.
        exoPlayer.playWhenReady = false
        // onPrepareStart comes before prepare; onPrepareComplete follows from the first
        // STATE_READY.
        prepareListener?.onPrepareStart()
        exoPlayer.prepare()
    }

    /**
     * position is in milliseconds; seeking before play makes playback begin there.
     */
    override fun startPlayer(position: Int) {
        val exoPlayer = player ?: return
        exoPlayer.seekTo(position.toLong())
        exoPlayer.play()
    }

    override fun resumePlayer() {
        val exoPlayer = player ?: return
        // After the end, resuming plays again from the start.
        if (exoPlayer.playbackState == Player.STATE_ENDED) {
            exoPlayer.seekTo(0)
        }
        exoPlayer.play()
    }

    override fun pausePlayer() {
        player?.pause()
    }

    override fun pausePlayer(position: Int) {
        val exoPlayer = player ?: return
        // Pausing before seeking leaves the player paused at position.
        exoPlayer.pause()
        exoPlayer.seekTo(position.toLong())
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        player?.setPlaybackSpeed(speed)
    }

    override fun setVolume(volume: Float) {
        // ExoPlayer's volume stops at 1, so a gain above 1 plays at full volume.
        val playerVolume = volume.coerceIn(0f, 1f)
        // A request of 1.5 is stored as 1.0 and logged; -0.2 becomes 0.
        if (playerVolume != volume) {
            HLog.d(TAG, "setVolume: $volume is held at $playerVolume")
        }
        this.volume = playerVolume
        player?.volume = playerVolume
    }

    override fun getDuration(): Int {
        val exoPlayer = player ?: return 0
        if (!isPrepared) {
            return 0
        }
        val duration = exoPlayer.duration
        // ExoPlayer returns C.TIME_UNSET while the length is unknown, which comes out as 0 here.
        return if (duration == C.TIME_UNSET || duration < 0) 0 else duration.toInt()
    }

    override fun getCourseWidthHeight(): IntArray {
        if (videoWidth > 0 && videoHeight > 0) {
            return intArrayOf(videoWidth, videoHeight)
        }
        return intArrayOf(DEFAULT_WIDTH, DEFAULT_HEIGHT)
    }

    private fun startProgressLoop() {
        // Removing before posting keeps a single loop running when playing starts again.
        mainHandler.removeCallbacks(progressRunnable)
        mainHandler.post(progressRunnable)
    }

    private fun stopProgressLoop() {
        mainHandler.removeCallbacks(progressRunnable)
    }

    /**
     * ExoPlayer's OkHttp extension is not served, so the default data source is used either way;
     * the log says which was asked for.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        HLog.d(TAG, "createDataSourceFactory: useOkHttp=$useOkHttp, OkHttp 扩展不可用，使用 DefaultDataSource")
        return DefaultDataSource.Factory(appContext)
    }

    companion object {
        private const val TAG = "ExoPlayerController"
        private const val PROGRESS_INTERVAL_MS = 200L
        private const val DEFAULT_WIDTH = 1920
        private const val DEFAULT_HEIGHT = 1080
    }
}
