/*
 * Keeps the logged-in user's identity in process-wide mutable fields. initUserInfo fills them from
 * the user record read through CPVDUserData, after clearing the "user" cache entry. Callers should
 * check the returned boolean before using the fields. On failure the fields keep whatever values
 * they held before.
 */
package com.xh.lkrdstu.base

import android.content.Context
import com.xh.common.log.HLog
import com.xuehai.provider.core.db.CPVDUserData

/**
 * initUserInfo never sets avatar or grade, so they keep these defaults.
 */
object UserInfoBean {
    var avatar = ""
    var grade = 11
    var mEnvironment = 1

    var mUserId: String? = null // 用户id
    var mSchoolId: String? = null // 学校id
    var mToken: String? = null // token
    var mSchoolName: String? = null // 学校
    var userName: String? = null

    /**
     * 从用户数据中读取当前登录用户，用户id与学校id均有效时返回 true
     */
    fun initUserInfo(context: Context?): Boolean {
        CPVDUserData.clearCache("user")
        // A null context throws NullPointerException here because of the !! operator.
        val userBean = CPVDUserData.getUser(context!!)

        if (userBean == null) {
            HLog.d(
                "initUserInfo",
                "user 为空!"
            )
            return false
        }

        HLog.d("initUserInfo", userBean.toString())
        val userId: Int = userBean.userId.toInt() // 用户编号
        val schoolId: Int = userBean.schoolId // 学校编号
        val userName = userBean.username
        val accessToken = userBean.accessToken // token
        val environment: Int = userBean.environment
        // Fields are assigned only when both ids are nonzero. For example, userId 0 leaves every
        // field unchanged and returns false.
        if (userId != 0 && schoolId != 0) {
            this.mUserId = userId.toString()
            this.mSchoolId = schoolId.toString()
            this.mSchoolName = userBean.schoolName
            this.mToken = accessToken
            this.mEnvironment =
                environment
            this.userName = userName
            return true
        } else {
            // 用户信息提示
            HLog.d(
                "initUserInfo",
                "userId: $userId schoolId:$schoolId"
            )
            return false
        }
    }


}
