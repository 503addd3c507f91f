package com.xh.lkrdstu.bean

import java.io.Serializable

/**
 * 课程表科目。Serializable, because it travels in fragment arguments.
 */
data class SubjectInfoDTO(
    val subjectId: String?,
    val subjectName: String?
) : Serializable
