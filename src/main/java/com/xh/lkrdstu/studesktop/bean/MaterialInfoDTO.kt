/*
 * Serializable record of one lesson material on the student desktop, whose identity rests on
 * lessonMaterialId alone.
 */
package com.xh.lkrdstu.studesktop.bean

import java.io.Serializable

class MaterialInfoDTO : Serializable{
    var lessonMaterialId: Long? = 0

    //课本类型 pdf mp4 yunzy
    var type: String = ""

    // 课本名称
    var materialName: String? = null

    // 课本id
    var resourceId: String? = null

    // 课本作业id
    var workId: String? = null

    //所处进度 {"currProgress":49,"duration":200}
    //只对mp4类型有效
    var viewedPoint: String? = null

    //是否完成
    var isFinish = false
    /**
     * Compares only lessonMaterialId, so items with different names or progress are equal, as are
     * two with null ids. hashCode matches this by mapping null to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MaterialInfoDTO) {
            return this.lessonMaterialId == other.lessonMaterialId
        }
        return false
    }

    override fun hashCode(): Int {
        return this.lessonMaterialId?.hashCode() ?: 0
    }
}
