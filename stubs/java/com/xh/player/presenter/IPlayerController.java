// Stand-in for the maker's player library (com.xh.player): the controller a preview screen drives.
// Positions and durations are milliseconds; once prepared the player stays paused until started.
package com.xh.player.presenter;

import com.xh.player.base.IPlayerPrepareListener;
import com.xh.player.base.IPlayerProgressChangeListener;

public interface IPlayerController {

    void setPptAllWaysFullScreen(boolean allWaysFullScreen);

    void setPlayerPrepareCallBack(IPlayerPrepareListener listener);

    void setPlayerProgressChangeCallBack(IPlayerProgressChangeListener listener);

    /** Loads and prepares the source at url (http(s) or a local path). */
    void initCourse(String url);

    /** Seeks to position and plays. */
    void startPlayer(int position);

    void resumePlayer();

    void pausePlayer();

    /** Seeks to position and stays paused. */
    void pausePlayer(int position);

    void setSpeed(float speed);

    /** Gain, 1 = the source's level. */
    void setVolume(float volume);

    /** 0 before the source is prepared. */
    int getDuration();

    /** {width, height} in pixels, both above 0 ({1920, 1080} while unknown). */
    int[] getCourseWidthHeight();
}
