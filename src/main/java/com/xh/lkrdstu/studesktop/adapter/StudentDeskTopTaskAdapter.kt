/*
 * Binds each MaterialInfoDTO to one task row. A row gets an icon chosen by type, the material
 * name, a finished marker, a report button for the yun zuo ye type and a progress bar for mp4
 * items. The report button hands its item to onStuReportClick, which the owner of the list sets.
 */
package com.xh.lkrdstu.studesktop.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.ITaskType
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.weiget.onNetAndQuickCheckClick
import com.xh.lkrdstu.utils.JSONUtil
import org.json.JSONException
import org.json.JSONObject

class StudentDeskTopTaskAdapter(data: MutableList<MaterialInfoDTO>?) :
    BaseQuickAdapter<MaterialInfoDTO, BaseViewHolder>(R.layout.ai_student_task_item_layout, data) {
    /**
     * Left null, report clicks do nothing.
     */
    var onStuReportClick: ((MaterialInfoDTO) -> Unit)? = null
    override fun convert(helper: BaseViewHolder, item: MaterialInfoDTO) {
        val ivTaskImg = helper.getView<ImageView>(R.id.ivTaskImg)
        val tvTaskName = helper.getView<TextView>(R.id.tvTaskName)
        val tvTaskViewStatus = helper.getView<TextView>(R.id.tvTaskViewStatus)
        val tvStuReport = helper.getView<TextView>(R.id.tvStuReport)
        val sbPlayProgress = helper.getView<SeekBar>(R.id.sbPlayProgress)
        ivTaskImg.setImageResource(getLocalTaskRes(item.type))
        val materialName = item.materialName
        tvTaskName.text =
            if (!TextUtils.isEmpty(materialName)) materialName else ""
        tvTaskViewStatus.visibility =
            if (item.type == ITaskType.TYPE_YUN_ZUO_YE || !item.isFinish) View.GONE else View.VISIBLE
        setYzyStatus(item, tvStuReport)
        setVideoPlayProgress(item, sbPlayProgress)
    }

    private fun setYzyStatus(
        item: MaterialInfoDTO,
        tvStuReport: TextView
    ) {
        val isShow = item.type == ITaskType.TYPE_YUN_ZUO_YE
        tvStuReport.visibility = if (isShow) View.VISIBLE else View.GONE
        // The listener is attached on every bind, even when the button is hidden, so a recycled
        // view always reports its current item.
        tvStuReport.onNetAndQuickCheckClick {
            onStuReportClick?.invoke(item)
        }
    }

    private fun setVideoPlayProgress(
        item: MaterialInfoDTO,
        sbPlayProgress: SeekBar
    ) {
        // viewedPoint holds JSON such as {"currProgress":49,"duration":200}, which sets the bar's
        // max to 200 and its progress to 49. It is parsed whenever it is non-empty, even on
        // non-mp4 rows where the bar stays hidden. Malformed JSON is printed and leaves the bar's
        // earlier values.
        val viewedPoint = item.viewedPoint ?: ""
        val isShow = item.type == ITaskType.TYPE_MP4
        sbPlayProgress.visibility =
            if (isShow && !TextUtils.isEmpty(viewedPoint)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(viewedPoint)) {
            try {
                val jsonObject = JSONObject(viewedPoint)
                val duration = JSONUtil.getInt(jsonObject, "duration")
                val currProgress = JSONUtil.getInt(jsonObject, "currProgress")
                sbPlayProgress.max = duration
                sbPlayProgress.progress = currProgress
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun getLocalTaskRes(type: String): Int {
        if (type == ITaskType.TYPE_PDF) {
            return R.mipmap.ic_pdf
        } else if (type == ITaskType.TYPE_MP4) {
            return R.mipmap.ic_video
        } else if (type == ITaskType.TYPE_YUN_ZUO_YE) {
            return R.mipmap.icon_yunzuoye
        }
        // Any other type falls back to the pdf icon.
        return R.mipmap.ic_pdf
    }
}
