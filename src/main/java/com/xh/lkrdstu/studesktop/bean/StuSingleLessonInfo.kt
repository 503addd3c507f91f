/*
 * Holds one scheduled lesson's details as nullable, mutable fields;
 * StudentDeskTopViewModel.getLessonDetailInfo receives it as the typed result of its lesson-detail
 * request.
 */
package com.xh.lkrdstu.studesktop.bean

import java.util.ArrayList

data class StuSingleLessonInfo(
    var scheduleId: Long?,
    var lessonId: Long?,
    var lessonName: String?,
    var lessonDescription: String?,
    var scheduledTime: Long?,
    var videoDuration: Long?,
    var started: Boolean?,
    var teacherFeedBack: String?,
    var homeworkCorrectRate: Int?,
    var homeworkDuration: Long?,
    var listenDuration: Long?,
    var materialInfoDTOs: ArrayList<MaterialInfoDTO>?
)
