package com.xh.lkrdstu.studesktop.bean

/**
 * 一段视频播放记录：从 startTime 播到 endTime(毫秒)，isPause 表示这段以暂停结束，totalTime 为视频总时长
 */
class StuCwpActionDetail {
    var startTime: Int = 0
    var endTime: Int = 0
    var isPause: Boolean = false
    var totalTime: Int = 0

    /**
     * 当前状态，1 表示播放中
     */
    @Transient
    var currentStatus: Int = 0

    /**
     * Opens a new segment at start; the end is filled in when the segment is reported.
     */
    fun setCurrentStatus(status: Int, start: Int) {
        currentStatus = status
        startTime = start
        endTime = start
        isPause = false
    }

    fun copeData(other: StuCwpActionDetail) {
        startTime = other.startTime
        endTime = other.endTime
        isPause = other.isPause
        totalTime = other.totalTime
        currentStatus = other.currentStatus
    }

    override fun toString(): String {
        return "StuCwpActionDetail(startTime=$startTime, endTime=$endTime, isPause=$isPause, totalTime=$totalTime)"
    }
}
