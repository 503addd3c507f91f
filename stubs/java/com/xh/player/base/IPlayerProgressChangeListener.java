// Stand-in for the maker's player library (com.xh.player): the callback told of playback progress.
package com.xh.player.base;

/**
 * Told of the playback position of an {@link com.xh.player.presenter.IPlayerController} and of the
 * end of playback.
 */
public interface IPlayerProgressChangeListener {

    /** The position changed while playing, in ms from the start; called on the main thread. */
    void onProgressChange(int progress);

    /** Playback reached the end of the source. May be called on any thread. */
    void onPlayComplete();
}
