// Stand-in for the maker's player library (com.xh.player): the callback told of a player's preparation.
package com.xh.player.base;

/**
 * Told when an {@link com.xh.player.presenter.IPlayerController} starts and finishes preparing a
 * source. Called on the main thread.
 */
public interface IPlayerPrepareListener {

    /** initCourse began loading the source. */
    void onPrepareStart();

    /** The source is ready: its duration and video size can be read from the controller. */
    void onPrepareComplete();
}
