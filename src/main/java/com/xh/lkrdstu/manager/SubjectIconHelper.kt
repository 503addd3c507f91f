/*
 * Maps subject codes and task types to drawable resource ids.
 */
package com.xh.lkrdstu.manager

import com.xh.lkrdstu.R

object SubjectIconHelper {

    /**
     * 根据学科编码得到对应的ICON
     */
    fun getSubjectIconBySubjectType(subjectCode: Int?): Int {
        return when (subjectCode) {
            1 -> R.drawable.icon_yuwen//语文
            2 -> R.drawable.icon_shuxue//数学
            3 -> R.drawable.icon_yingyu//英语

            4 -> R.drawable.icon_kexue//科学
            // Codes 5 and 16 share one icon. Unlisted codes, including null, fall back to
            // icon_other.
            5, 16 -> R.drawable.icon_lishi//历史
            7 -> R.drawable.icon_wuli//物理
            8 -> R.drawable.icon_huaxue//化学
            9 -> R.drawable.icon_shengwu//生物
            10 -> R.drawable.icon_dili//地理
            14 -> R.drawable.icon_zhengzhi//政治

            else -> R.drawable.icon_other
        }
    }
    fun getTaskIconByTaskType(taskType:Int):Int{
        // Unlike the subject map, this has no fallback drawable. Unknown types return -1, so
        // callers need to check for -1 before using the result as a resource id.
        return when(taskType){
            0->R.drawable.ic_pdf
            1->R.drawable.ic_video
            2->R.drawable.ic_word
            else-> {
                -1
            }
        }
    }
}
