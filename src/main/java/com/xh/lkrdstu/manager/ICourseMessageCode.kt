/*
 * Holds string keys for course messages, such as saving a student's self-arranged schedule.
 */
package com.xh.lkrdstu.manager

object ICourseMessageCode {
    /**
     * 保存学生自排课程
     */
    const val CODE_SAVE_STUDENT_SELF_SCHEDULE = "code_save_student_self_schedule"
    const val CODE_SAVE_STUDENT_SELF_SCHEDULE2 = "code_save_student_self_schedule2"
}
