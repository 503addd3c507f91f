/*
 * Wraps HttpBaseDownload so callers receive download events through an optional
 * DownloadFileObserver. The short overload saves into the path from getDownloadFileRoot and
 * delegates to the full one. The full overload forwards start, progress, success and failure from
 * the library callback to the observer, and passes the caller's extra arguments unchanged to
 * onDownloadSuccess.
 */
package com.xh.lkrdstu.utils

import com.xh.common.http.HttpBaseDownload
import com.xh.common.util.FileUtil

/**
 * 文件描述：下载文件管理器，文件会下载在{FilePathUtil.getDownLoadPath()}目录下
 */
object DownloadFileManager {
    /**
     * Every callback has an empty default, so a subclass overrides only the events it needs.
     */
    abstract class DownloadFileObserver {
        /**
         * 下载失败
         */
        open fun onDownloadFailed(code: Int, msg: String) {}

        /**
         * 下载进度回调
         */
        open fun onDownloadProgress(currentProgress: Int) {}

        /**
         * 下载成功回调
         */
        open fun onDownloadSuccess(localPath: String?, vararg objectParameter: Any) {}

        /**
         * 开始下载
         */
        open fun onStartDownload(isOutSide: Boolean) {}
    }

    /**
     * 下载文件统一处理方法
     * @param onlineUrl 在线文件链接
     * @param downloadFileObserver 下载进度处理回调
     * @param objectParameter 需要传递进去的参数
     */
    fun downloadFile(
        onlineUrl: String,
        downloadFileObserver: DownloadFileObserver,
        vararg objectParameter: Any,
    ) {
        downloadFile(onlineUrl, getDownloadFileRoot(onlineUrl), downloadFileObserver, *objectParameter)
    }

    /**
     * 下载文件统一处理方法
     * @param onlineUrl 在线文件链接
     * @param localPath 本地保存路径
     * @param downloadFileObserver 下载进度处理回调
     * @param objectParameter 需要传递进去的参数
     */
    fun downloadFile(
        onlineUrl: String,
        localPath: String,
        downloadFileObserver: DownloadFileObserver?,
        vararg objectParameter: Any
    ) {
        // A null observer still starts the download; each forwarded call is then skipped by the
        // safe calls.
        HttpBaseDownload.download(
            onlineUrl,
            localPath,
            true,
            object : HttpBaseDownload.BaseDownloadCallBack {
                override fun onStart(isOutSide: Boolean) {
                    downloadFileObserver?.onStartDownload(isOutSide)
                }

                override fun onProgress(progress: Int) {
                    downloadFileObserver?.onDownloadProgress(progress)
                }

                override fun onSuccess(path: String?) {
                    downloadFileObserver?.onDownloadSuccess(path, *objectParameter)
                }

                override fun onFailed(code: Int, msg: String?) {
                    // A null message becomes an empty string, because the observer's msg parameter
                    // is non-null.
                    downloadFileObserver?.onDownloadFailed(code, msg ?: "")
                }
            }
        )
    }

    /**
     * 下载的文件本地存储路径
     */
    fun getDownloadFileRoot(onlineUrl: String?): String {
        // The target is the download folder, which ends with a separator, followed by the result
        // of FileUtil.getFileName on the URL, so two URLs giving the same name share one local
        // file.
        return FilePathUtil.getDownLoadPath() + FileUtil.getFileName(onlineUrl)
    }
}
