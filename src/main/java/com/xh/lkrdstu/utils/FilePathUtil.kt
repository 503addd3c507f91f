/*
 * Builds per-user storage paths under the external storage directory from the school id and user
 * id held in UserInfoBean and the package name from XHAppUtil. Most paths extend
 * getXueHaiFileBasePath, so they change whenever the logged-in user or school changes. Only
 * getOperationLogPath creates its directory on disk.
 */
package com.xh.lkrdstu.utils

import android.os.Environment
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.xhcore.common.util.XHAppUtil
import com.xh.xhcore.common.util.XHLog
import java.io.File

/**
 * 文件描述：获取文件存储路径相关
 */
object FilePathUtil {
    private const val FILE_BASE = "filebases" // 根目录

    const val DOWNLOADRES = "xhmoralapp_resource" // 下载资源文件夹
    private const val CLOUD_SAMPLE_VIDEO = "sample_video" // 云教材临时镜子视频

    private const val PATH_XUEHAI = "xuehai" // sdcard/xuehai
    private const val PATH_DATABASE = "databases" // 存放db文件
    private const val OPERATION_LOG = "oper_log" //存放日志的文件
    private const val CACHE_FILE = "browser_cache" // 存放的为缓存文件

    /**
     * 获取userId
     */
    fun getUserIdByPackage(): Int {
        // A missing user id yields 0, so paths built before a user id is set land in a folder
        // named 0.
        return UserInfoBean.mUserId?.toInt() ?: 0
    }

    /**
     * /sdcard/xuehai/{schoolId}/filebases/{packageName}/{userId}
     */
    fun getXueHaiFileBasePath(): String {
        val sdcard = Environment.getExternalStorageDirectory().absoluteFile
        val schoolId = UserInfoBean.mSchoolId?.toInt()
        val userId = getUserIdByPackage()
        // The result has no trailing separator, so a caller appending a child must add
        // File.separator itself, as every method below does.
        return "${sdcard}${File.separator}${PATH_XUEHAI}${File.separator}${schoolId}${File.separator}${FILE_BASE}${File.separator}${XHAppUtil.getPackageName()}${File.separator}${userId}"
    }

    /**
     * db文件存储路径下级  /sdcard/xuehai/{schoolId}/databases/{packageName}/{userId}/
     */
    fun getDbPath(): String {
        val sdcard = Environment.getExternalStorageDirectory().absoluteFile
        val userId = getUserIdByPackage()
        val schoolId = UserInfoBean.mSchoolId?.toInt()
        // Unlike the file base path, the databases branch sits beside filebases under the school
        // folder, and this path ends with a separator.
        return "${sdcard}${File.separator}${PATH_XUEHAI}${File.separator}${schoolId}${File.separator}${PATH_DATABASE}${File.separator}${XHAppUtil.getPackageName()}${File.separator}${userId}${File.separator}"
    }

    /**
     * 操作日志存储路径  /xuehai/{schoolId}/filebases/{packageName}/{userId}/oper_log
     */
    fun getOperationLogPath(): String {
        return "${getXueHaiFileBasePath()}${File.separator}${OPERATION_LOG}".let {
            val file = File(it)
            // The folder is created on each call if absent, so the returned path can be written to
            // directly.
            if (!file.exists()) {
                file.mkdirs()
            }
            XHLog.d("xhhyj", "getOperationLogPath:${it}")
            it
        }
    }

    /**
     * 缓存文件存放路径 /sdcard/xuehai/{schoolId}/filebases/{packageName}/{userId}/browser_cache
     */
    fun getCachePath(): String {
        return getXueHaiFileBasePath() + File.separator + CACHE_FILE
    }


    /**
     * 单词音频本地存放路径；文件名为链接中去掉路径和后缀名的部分
     */
    fun getWordAudioLocalPath(audioUrl: String): String {
        // The URL needs a dot after its last slash: a/b/cat.mp3 yields cat, while a URL with no
        // dot makes the end index -1 and substring throws.
        val removePath = audioUrl.substring(
            audioUrl.lastIndexOf("/") + 1,
            audioUrl.lastIndexOf(".")
        ) // 截掉路径并去掉后缀名

        return getXueHaiFileBasePath() + File.separator + "word_audio" + File.separator + removePath
    }

    /**
     * 下载资源存放路径
     */
    fun getDownLoadPath(): String {
        // Ends with a separator so DownloadFileManager can append a bare file name.
        return getXueHaiFileBasePath() + File.separator + DOWNLOADRES + File.separator
    }


    /**
     * 云教材下载存放路径 文件名称 例23534.mp4
     */
    fun getCloudBeanDownloadPath(fileName: String): String {
        return getXueHaiFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + fileName
    }

    /**
     * 云教材下载临时路径
     */
    fun getCloudBeanDownloadTempPath(fileName: String): String {
        return getXueHaiFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + fileName + "temp"
    }

}
