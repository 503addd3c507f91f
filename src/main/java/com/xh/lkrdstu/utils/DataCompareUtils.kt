/*
 * Decides whether a newly fetched list of subjects, recommendations or schedule items differs from
 * the one held, returning true when an update is needed, and separately tests whether two stage
 * lists carry the same stage codes. The three update checks share one pattern: null and empty
 * count as the same, a change between empty and non-empty or a change of size means an update, and
 * only after that are items compared field by field. compareStageCodes reverses the sense,
 * returning true when the lists match, and it does not treat null like empty.
 */
package com.xh.lkrdstu.utils

import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.bean.RecommendationList
import com.xh.lkrdstu.bean.ScheduleInfoDTO
import com.xh.lkrdstu.bean.SubjectInfoDTO

/**
 * 文件描述：数据比较工具类
 */
object DataCompareUtils {
    /**
     * 判断两个 List<SubjectInfoDTO> 是否需要更新（按下标逐项比较）
     */
    fun needUpdateSubjects(oldList: List<SubjectInfoDTO>?, newList: List<SubjectInfoDTO>?): Boolean {
        if (oldList.isNullOrEmpty() && !newList.isNullOrEmpty()) return true
        if (newList.isNullOrEmpty() && !oldList.isNullOrEmpty()) return true
        if (oldList.isNullOrEmpty() && newList.isNullOrEmpty()) return false
        if (oldList?.size != newList?.size) return true

        // The checks above leave both lists non-null and of equal size, so the index is valid in
        // both; items are compared by position, so the same subjects in another order count as an
        // update.
        for (index in oldList!!.indices) {
            val old = oldList[index]
            val matched = newList?.get(index)
            if (matched == null || old.subjectId != matched.subjectId || old.subjectName != matched.subjectName) return true
        }

        return false
    }

    /**
     * 判断两个 RecommendationList 是否需要更新
     */
    fun needUpdateRecommendations(oldList: RecommendationList?, newList: RecommendationList?): Boolean {
        if (oldList == null && newList != null) return true
        if (newList == null && oldList != null) return true
        if (oldList == null && newList == null) return false

        // 逐个判断各分类列表
        if (needListUpdate(oldList!!.likeListFromMyTeacher, newList!!.likeListFromMyTeacher)) return true
        if (needListUpdate(oldList.likeListFromPeer, newList.likeListFromPeer)) return true
        if (needListUpdate(oldList.likeListFromPlatform, newList.likeListFromPlatform)) return true
        if (needListUpdate(oldList.likeListFromSchool, newList.likeListFromSchool)) return true
        if (needListUpdate(oldList.myLikeList, newList.myLikeList)) return true

        return false
    }

    /**
     * 通用的 List<RecommendationBean> 比较方法
     */
    private fun needListUpdate(
        oldList: List<RecommendationBean>?,
        newList: List<RecommendationBean>?
    ): Boolean {
        if (oldList.isNullOrEmpty() && !newList.isNullOrEmpty()) return true
        if (newList.isNullOrEmpty() && !oldList.isNullOrEmpty()) return true
        if (oldList.isNullOrEmpty() && newList.isNullOrEmpty()) return false
        if (oldList?.size != newList?.size) return true

        if (oldList != null) {
            for (old in oldList) {
                // Items are matched by materialNo rather than by position, so reordering alone is
                // no update; matching is not one-to-one, so old items A, A against new items A, B
                // both find the new A and the list is reported unchanged.
                val matched = newList?.firstOrNull { it.materialNo == old.materialNo } ?: return true
                if (old.content != matched.content ||
                    old.createdDate != matched.createdDate ||
                    old.courseNo != matched.courseNo ||
                    old.lectureNo != matched.lectureNo ||
                    old.name != matched.name ||
                    old.type != matched.type ||
                    old.viewTime != matched.viewTime
                ) return true
            }
        }
        return false
    }

    /**
     * 判断两个 List<ScheduleInfoDTO> 是否需要更新
     */
    fun needUpdate(oldList: List<ScheduleInfoDTO>?, newList: List<ScheduleInfoDTO>?): Boolean {
        if (oldList.isNullOrEmpty() && !newList.isNullOrEmpty()) return true
        if (newList.isNullOrEmpty() && !oldList.isNullOrEmpty()) return true
        if (oldList.isNullOrEmpty() && newList.isNullOrEmpty()) return false
        if (oldList!!.size != newList!!.size) return true

        for (old in oldList) {
            // 找出 new 中对应 scheduleId 的项
            val new = newList.firstOrNull { it.scheduleId == old.scheduleId } ?: return true

            // 对比我们关心的字段
            if (
                old.itemType != new.itemType ||
                old.completionStatus != new.completionStatus ||
                old.endTime != new.endTime ||
                old.scheduleName != new.scheduleName ||
                old.scheduleType != new.scheduleType ||
                old.startTime != new.startTime ||
                old.studentScheduleId != new.studentScheduleId ||
                old.subjectId != new.subjectId
            ) {
                return true
            }
        }
        return false
    }

    // 对比两个学段列表中的stageCode是否一致
    fun compareStageCodes(
        mCourseLibraryStageList: List<CourseLibraryStage>?,
        courseLibraryStageList: List<CourseLibraryStage>?
    ): Boolean {
        // 1. 处理两个列表都为null的情况
        if (mCourseLibraryStageList == null && courseLibraryStageList == null) {
            return true
        }

        // 2. 一个列表为null，另一个不为null，则内容不同
        if (mCourseLibraryStageList == null || courseLibraryStageList == null) {
            return false
        }

        // 3. 比较列表大小，如果大小不同，则内容不同
        if (mCourseLibraryStageList.size != courseLibraryStageList.size) {
            return false
        }

        // 4. 提取所有不为null的stageCode，使用mapNotNull避免空指针异常
        val mCourseStageCodes = mCourseLibraryStageList.mapNotNull { it.stageCode }
        val courseStageCodes = courseLibraryStageList.mapNotNull { it.stageCode }

        // 5. 检查两个列表是否互相包含对方的所有stageCode
        return mCourseStageCodes.containsAll(courseStageCodes) &&
                courseStageCodes.containsAll(mCourseStageCodes)
    }

}
