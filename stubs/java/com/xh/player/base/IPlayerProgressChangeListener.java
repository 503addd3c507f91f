// Stand-in for the maker's player library (com.xh.player): the callback told of playback progress.
package com.xh.player.base;

public interface IPlayerProgressChangeListener {

    /** Position in ms while playing, on the main thread. */
    void onProgressChange(int progress);

    /** Playback reached the end; may be called on any thread. */
    void onPlayComplete();
}
