// Stand-in for the maker's player library (com.xh.player): the callback told of a player's preparation
// (main thread).
package com.xh.player.base;

public interface IPlayerPrepareListener {

    void onPrepareStart();

    /** The source is ready: its duration and video size can be read from the controller. */
    void onPrepareComplete();
}
