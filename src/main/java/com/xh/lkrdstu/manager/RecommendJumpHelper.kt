/*
 * Opens a preview for a recommended resource. startPreview first checks the network, then rejects
 * a bean whose content is null or empty, then picks a path from the bean's numeric type. Types 0,
 * 8 and 1 each ask ResourceInfoReqManager to resolve a URL from the content id, each with its own
 * ResourceType, and every other type only shows a toast. In the success callback, an empty URL
 * ends with a toast. Otherwise type 0 opens the URL in an ACTION_VIEW intent, and types 8 and 1
 * start a PDF or video preview activity. A failed request is only logged.
 */
package com.xh.lkrdstu.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xh.common.base.AppManager
import com.xh.common.log.HLog
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.lkrdstu.base.ResourceType
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.req.ResourceInfoReqManager
import com.xh.lkrdstu.studesktop.ui.StuPdfPreviewActivity
import com.xh.lkrdstu.studesktop.ui.StuVideoPreviewActivity
import com.xh.xhcore.common.util.XHActivityUtil

object  RecommendJumpHelper{

    //点击跳转到预览界面的方法
    fun startPreview(
        context: Context?,
        recommendationBean: RecommendationBean,
    ) {
        //检查网络
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            // Stops before any type check or request whenever noNetWorkCheck reports true.
            return
        }
        //判断跳转至预览界面
        recommendationBean.content.let {
            // The content check here is what lets each jump method below use content!! without
            // throwing on null.
            if (it.isNullOrEmpty()) {
                ToastUtils.showLong("资源id为空")
                return
            }
        }
        // Example: type 8 with a content id goes to jumpPreviewPdf, while type 2 falls to the
        // unsupported-type toast.
        when (recommendationBean.type) {
            0 -> {
                jumpPreviewYzyResource(context, recommendationBean)
            }

            8 -> {
                jumpPreviewPdf(context, recommendationBean)
            }

            1 -> {
                jumpPreviewMp4(context, recommendationBean)
            }

            else -> {
                ToastUtils.showLong("材料类型不支持")
            }
        }
    }

    private fun jumpPreviewYzyResource(
        context: Context?,
        recommendationBean: RecommendationBean,
    ) {
        // The callbacks may run after this method has returned, so the empty-URL checks inside
        // them can only toast and return.
        ResourceInfoReqManager.getSourceUrlBySourceId(
            recommendationBean.content!!,
            ResourceType.H5_STUDENT_WORK,
            { info ->
                HLog.d(
                    "MyScheduleContentFragment",
                    "资源信息info: $info "
                )
                if (info.url.isNullOrEmpty()){
                    ToastUtils.showLong("资源url为空!")
                    return@getSourceUrlBySourceId
                }
                // Starts the view intent from AppManager's current activity rather than from the
                // context passed in.
                AppManager.getAppManager().currentActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
            },
            { code, msg ->
                HLog.d("RecommendJumpHelper", "获取资源失败 code: $code msg: $msg")
            }
        )
    }


    private fun jumpPreviewPdf(
        context: Context?,
        recommendationBean: RecommendationBean,
    ) {
        ResourceInfoReqManager.getSourceUrlBySourceId(
            recommendationBean.content!!,
            ResourceType.TYPE_PDF,
            { info ->
                HLog.d(
                    "MyScheduleContentFragment",
                    "pdf 资源信息info: $info "
                )
                if (info.url.isNullOrEmpty()){
                    ToastUtils.showLong("pdf资源url为空!")
                    return@getSourceUrlBySourceId
                }
                // Passes both the whole bean and the resolved URL, so the preview screen gets the
                // recommendation along with its address.
                val intent = Intent().apply {
                    putExtra("isStuCourseLibPreviewPdf", true)
                    putExtra("RecommendationBean", recommendationBean)
                    putExtra("testUrl", info.url.toString())
                }
                XHActivityUtil.startActivity(
                    context,
                    StuPdfPreviewActivity::class.java,
                    intent
                )
            },
            { code, msg ->
                HLog.d("RecommendJumpHelper", "获取资源失败 code: $code msg: $msg")
            }
        )
    }

    private fun jumpPreviewMp4(
        context: Context?,
        recommendationBean: RecommendationBean,
    ) {
        ResourceInfoReqManager.getSourceUrlBySourceId(
            recommendationBean.content!!,
            ResourceType.TYPE_MP4,
            { info ->
                HLog.d(
                    "MyScheduleContentFragment",
                    "mp4 资源信息info: $info "
                )
                if (info.url.isNullOrEmpty()){
                    ToastUtils.showLong("mp4资源url为空!")
                    return@getSourceUrlBySourceId
                }
                val intent = Intent().apply {
                    putExtra("isStuCourseLibPreviewMp4", true)
                    putExtra("RecommendationBean", recommendationBean)
                    putExtra("testUrl", info.url.toString())
                }
                // Uses the same extras as the PDF path, but with the Mp4 flag key and the video
                // preview activity.
                XHActivityUtil.startActivity(context, StuVideoPreviewActivity::class.java, intent)
            },
            { code, msg ->
                HLog.d("RecommendJumpHelper", "获取资源失败 code: $code msg: $msg")
            }
        )
    }
}
