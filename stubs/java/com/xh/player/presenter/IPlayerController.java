// Stand-in for the maker's player library (com.xh.player): the controller a preview screen drives.
package com.xh.player.presenter;

import com.xh.player.base.IPlayerPrepareListener;
import com.xh.player.base.IPlayerProgressChangeListener;

/**
 * Plays one video source. Positions and durations are whole milliseconds. The callbacks are set before
 * {@link #initCourse(String)}; once prepared the player stays paused until started or resumed.
 * In Kotlin, {@link #getDuration()} reads as `duration` and {@link #getCourseWidthHeight()} as
 * `courseWidthHeight`.
 */
public interface IPlayerController {

    /** Whether the video always fills its view (true) or keeps its size. */
    void setPptAllWaysFullScreen(boolean allWaysFullScreen);

    /** Receives onPrepareStart / onPrepareComplete; null stops the calls. */
    void setPlayerPrepareCallBack(IPlayerPrepareListener listener);

    /** Receives onProgressChange / onPlayComplete; null stops the calls. */
    void setPlayerProgressChangeCallBack(IPlayerProgressChangeListener listener);

    /** Loads and prepares the source at url (http(s) or a local path); calling again reloads. */
    void initCourse(String url);

    /** Seeks to position (ms) and plays. */
    void startPlayer(int position);

    /** Plays on from the current position. */
    void resumePlayer();

    /** Pauses at the current position. */
    void pausePlayer();

    /** Seeks to position (ms) and stays paused. */
    void pausePlayer(int position);

    /** Playback speed, 1 = normal (e.g. 1, 1.25, 1.5, 2). */
    void setSpeed(float speed);

    /**
     * Volume as a gain, 1 = the source's level; above 1 amplifies where the player can, else it is
     * held at the player's maximum.
     */
    void setVolume(float volume);

    /** The source's duration in ms; 0 before it is prepared. */
    int getDuration();

    /**
     * The video's size in pixels as {width, height}, both above 0 (callers divide by them): the size
     * the source reports, or 16:9 ({1920, 1080}) while it is unknown.
     */
    int[] getCourseWidthHeight();
}
