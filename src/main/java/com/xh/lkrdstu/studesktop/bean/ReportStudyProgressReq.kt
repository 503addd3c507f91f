/*
 * Study progress report; only lessonMaterialId is required, the rest default to null.
 */
package com.xh.lkrdstu.studesktop.bean

data class ReportStudyProgressReq(
    var lessonMaterialId: Long,
    var isCompleted: Boolean? = null,
    var viewedTime: Long? = null,
    var viewedProgress: String? = null,
    var playbackTime: String? = null
)
