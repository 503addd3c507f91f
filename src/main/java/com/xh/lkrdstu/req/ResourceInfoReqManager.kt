/*
 * Looks up a resource's URL by its id. It shows the shared progress dialog, then sends a GET whose
 * reply goes to ResourceInfoSourceUrlCallBack along with the caller's success and failure lambdas.
 */
package com.xh.lkrdstu.req

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.lkrdstu.base.HttpRequestResources
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.studesktop.bean.SourceInfoBean
import com.xh.networkclient.HttpRequest

/**
 * @Description : 资源相关请求管理类
 */
object ResourceInfoReqManager {
    private val TAG = "ResourceInfoReqManager"
    /**
     * 根据资源ID获取资源URL
     * @param sourceId 资源ID
     * @param type 资源类型
     */
    fun getSourceUrlBySourceId(
        sourceId: String,
        type: String,
        callback: (SourceInfoBean) -> Unit,
        failedCallback: (Int, String)-> Unit
    ) {
        // The format uses no locale. The first %s takes the user id and the second takes type, so
        // the argument order must match the template.
        var url = String.format(
            HttpRequestResources.GET_SOURCE_URL_BY_SOURCE_ID,
            UserInfoBean.mUserId, type
        )
        // sourceId is appended without encoding, as the only query parameter.
        url += "?sourceId=$sourceId"
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            ResourceInfoSourceUrlCallBack(callback,failedCallback)
        )
    }

}
