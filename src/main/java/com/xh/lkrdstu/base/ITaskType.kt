/*
 * Holds the string codes for task kinds: PDF, video and work.
 */
package com.xh.lkrdstu.base

object ITaskType {
    var TYPE_PDF
            : String = "PDF"
    var TYPE_MP4
            : String = "VIDEO"
    var TYPE_YUN_ZUO_YE
            : String = "WORK"
}
