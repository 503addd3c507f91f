/*
 * Holds string codes for resource types; the PDF and video codes match ITaskType's values.
 */
package com.xh.lkrdstu.base

object ResourceType {

    /** 类型： PDF */
    var TYPE_PDF
            : String = "PDF"

    /** 类型: MP4 */
    var TYPE_MP4
            : String = "VIDEO"

    var H5_STUDENT_WORK
            : String = "H5_STUDENT_WORK"

    var APP_STUDENT_WORK
            : String = "APP_STUDENT_WORK"

}
