/*
 * Holds the path templates for course library and class schedule requests. Each template is a
 * compile-time constant built by joining one of two private version prefixes to a suffix.
 * Templates that contain %s are filled with String.format, as the request managers do with user
 * ids and course numbers. Arguments must follow the order the placeholders appear, which matters
 * for templates with two placeholders, such as the self schedule detail.
 */
package com.xh.lkrdstu.req

/**
 * 课程相关接口定义
 */
object CourseRequestInterface {
    /**
     * 接口版本号
     */
    private const val COURSE_VERSION_CODE_V1 = "/course/api/v1"
    /**
     * Schedule paths use this shorter prefix, and course library paths use the /course prefix
     * above.
     */
    private const val COMMON_VERSION_CODE_V1 = "/api/v1"

    /*******************************************************************
     *
     * 课程库相关接口
     *
     *******************************************************************/

    /**
     * 获取课程库科目分类列表
     */
    const val GET_COURSE_LIBRARY_CATEGORY_LIST =
        COURSE_VERSION_CODE_V1 + "/share/search/meta_data/cascade"

    /**
     * 查询发布的课程详情
     */
    const val GET_COURSE_LIBRARY_COURSE_DETAIL =
        COURSE_VERSION_CODE_V1 + "/share/courseNo/%s"

    /**
     * 分页查询我的课程库
     */
    const val GET_COURSE_LIBRARY_MY_COURSE =
        COURSE_VERSION_CODE_V1 + "/share/userId/%s"

    /**
     * 获取推荐列表 path：userId
     */
    const val GET_RECOMMENDATION_LIST =
            COURSE_VERSION_CODE_V1 + "/material/like/search/userId/%s"


    /*******************************************************************
     *
     * 课程表相关接口
     *
     *******************************************************************/

    /**
     * 获取学生课程科目列表
     */
    const val GET_STUDENT_COURSE_SUBJECT_LIST =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/subject"

    /**
     * 创建自建课程
     */
    const val SAVE_STUDENT_SELF_SCHEDULE =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule"

    /**
     * 获取学生自建课程详情
     */
    const val GET_STUDENT_SELF_SCHEDULE_DETAIL =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule/%s"

    /**
     * 获取学生正在上的课程列表
     */
    const val GET_STUDENT_ONGOING_COURSE_LIST =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule"

    /**
     * 获取学生当前课程表历史课程列表
     */
    const val GET_STUDENT_HISTORY_COURSE_LIST =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule/history"

    /**
     * 查询学生正在上课程详情
     */
    const val GET_STUDENT_ONGOING_COURSE_DETAIL =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule/%s/detail"

    /**
     * 学生将课程移入历史课程表
     */
    const val MOVE_STUDENT_COURSE_TO_HISTORY =
        COMMON_VERSION_CODE_V1 + "/pub/study/user/%s/schedule/history"

    /**
     * 自建课状态接口
     */
    const val GET_COURSE_SELF_SCHEDULE_STATUS =
        COMMON_VERSION_CODE_V1 + "/pub/study/student/%s/schedule/courses/%s/detail"
}
