/*
 * Holds one shared stage list, set through setSubjectCategoryList, and answers lookups that walk
 * it stage by stage, then subject, then classify. Each lookup takes the first match by equality on
 * nullable codes, so a null code matches an entry whose code is also null. When the list is unset
 * or nothing matches, the list lookups return a new empty list and the single lookups return null.
 * The returned lists are new list objects, but the elements in them are the stored ones.
 */
package com.xh.lkrdstu.manager

import com.xh.lkrdstu.bean.CourseLibraryClassify
import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.bean.CourseLibrarySubject

object SubjectClassifyUtil {

    /**
     * 学科阶段列表
     */
    private var courseLibraryStageList: List<CourseLibraryStage>? = null

    fun setSubjectCategoryList(courseLibraryStageList: List<CourseLibraryStage>?) {
        // Stores the reference without copying it, so later changes made through that same list
        // object show up in lookups.
        this.courseLibraryStageList = courseLibraryStageList
    }

    /**
     * 根据 [stageCode]获取到 阶段下的学科列表。
     */
    fun getSubjectsByStageCode(stageCode: Int?): List<CourseLibrarySubject> {
        courseLibraryStageList?.forEach {
            if (it.stageCode == stageCode) {
                // A return inside forEach leaves the whole function. The first stage with a
                // matching code wins, even if later stages share that code.
                return it.subjectList?.toMutableList() ?: mutableListOf()
            }
        }
        return mutableListOf()
    }

    /**
     * 根据学段[stageCode]和学科[subjectCode]编码查找到自己学科下的对象并返回
     */
    fun getSubjectBySubjectCode(stageCode: Int?, subjectCode: Int?): CourseLibrarySubject? {
        courseLibraryStageList?.forEach { stage ->
            if (stage.stageCode == stageCode) {
                stage.subjectList?.forEach { subject ->
                    if (subject.subjectCode == subjectCode) {
                        return subject
                    }
                }
            }
        }
        return null
    }

    /**
     * 根据 [stageCode]获取subject下的分类列表。
     */
    fun getClassifyList(stageCode: Int?, subject: CourseLibrarySubject?): List<CourseLibraryClassify> {
        // Only subject's subjectCode is read. A null subject compares as a null code, so it can
        // match a stored subject whose code is null.
        courseLibraryStageList?.forEach { stage ->
            if (stage.stageCode == stageCode) {
                stage.subjectList?.forEach { s ->
                    if (s.subjectCode == subject?.subjectCode) {
                        return s.classifyList?.toMutableList() ?: mutableListOf()
                    }
                }
            }
        }
        return mutableListOf()
    }

    /**
     * 获取对应subject的课程分类
     */
    fun getClassifyList(stageCode: Int?, subjectCode: Int?): List<CourseLibraryClassify> {
        courseLibraryStageList?.forEach { stage ->
            if (stage.stageCode == stageCode) {
                stage.subjectList?.forEach { subject ->
                    if (subject.subjectCode == subjectCode) {
                        return subject.classifyList?.toMutableList() ?: mutableListOf()
                    }
                }
            }
        }
        return mutableListOf()
    }

    /**
     * Example: (1, 2, 5) finds stage 1, then subject 2 within it, then the classify with itemId 5.
     * A classifyId that exists only under another subject gives null.
     */
    fun getClassifyByClassifyId(stageCode: Int?, subjectCode: Int?, classifyId: Int?): CourseLibraryClassify? {
        courseLibraryStageList?.forEach { stage ->
            if (stage.stageCode == stageCode) {
                stage.subjectList?.forEach { subject ->
                    if (subject.subjectCode == subjectCode) {
                        subject.classifyList?.forEach { classify ->
                            if (classify.itemId == classifyId) {
                                return classify
                            }
                        }
                    }
                }
            }
        }
        return null
    }

}
