/*
 * Checks the storage paths built for the signed-in stub user, user 10001 in school 2001, and a
 * download through DownloadFileManager against the test server. The download test records each
 * observer callback in order. It then checks the success path with its passed-through arguments
 * and the 404 failure path.
 */
package com.xh.lkrdstu.rules

import android.os.Environment
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.utils.DownloadFileManager
import com.xh.lkrdstu.utils.FilePathUtil
import com.xh.lkrdstu.utils.SimpleCommonUtils
import org.junit.Assert.*
import org.junit.Test
import java.io.File

class DownloadTest : ServerTest() {
    @Test
    fun pathsFollowTheSignedInUser() {
        val base = "${Environment.getExternalStorageDirectory().absoluteFile}/xuehai/2001"
        // The download and database paths end with a slash and the cache path does not. The word
        // audio path drops the url's directory and extension, so hello.mp3 becomes hello.
        assertEquals("$base/filebases/com.xh.lkrdstu/10001/xhmoralapp_resource/", FilePathUtil.getDownLoadPath())
        assertEquals("$base/databases/com.xh.lkrdstu/10001/", FilePathUtil.getDbPath())
        assertEquals("$base/filebases/com.xh.lkrdstu/10001/browser_cache", FilePathUtil.getCachePath())
        assertEquals("$base/filebases/com.xh.lkrdstu/10001/word_audio/hello", FilePathUtil.getWordAudioLocalPath("http://h/a/hello.mp3"))
        // Only the operation log path is checked on disk, where it must exist as a directory after
        // the call.
        assertTrue(File(FilePathUtil.getOperationLogPath()).isDirectory)
    }

    @Test
    fun downloadReachesTheObserver() {
        val events = mutableListOf<String>()
        val progress = mutableListOf<Int>()
        val observer = object : DownloadFileManager.DownloadFileObserver() {
            override fun onStartDownload(isOutSide: Boolean) { events += "start" }
            override fun onDownloadProgress(currentProgress: Int) { progress.add(currentProgress) }
            override fun onDownloadSuccess(localPath: String?, vararg objectParameter: Any) { events += "ok $localPath ${objectParameter.toList()}" }
            override fun onDownloadFailed(code: Int, msg: String) { events += "fail $code" }
        }
        val url = server.baseUrl() + "/files/sample.pdf?v=1"
        // The local name is the url's last path segment without the query, so sample.pdf?v=1 is
        // stored as sample.pdf.
        val local = DownloadFileManager.getDownloadFileRoot(url)
        assertEquals(FilePathUtil.getDownLoadPath() + "sample.pdf", local)
        DownloadFileManager.downloadFile(url, observer, 5, "x")
        // Exactly two events are expected: start, then success carrying the local path and the
        // extra arguments 5 and x in the order given.
        waitFor("download") { events.size == 2 }
        assertEquals(listOf("start", "ok $local [5, x]"), events)
        assertEquals(100, progress.last())
        // Progress may repeat a value but never goes backwards, and it ends at 100.
        assertEquals(progress.sorted(), progress)
        assertTrue(SimpleCommonUtils.compareFileContent(local, "stubs/server/files/sample.pdf"))
        events.clear()
        // This overload takes an explicit target path; a 404 reports its code and leaves no file
        // at that path.
        DownloadFileManager.downloadFile(server.baseUrl() + "/files/none.pdf", File(local).parent + "/n.pdf", observer)
        waitFor("failure") { events.size == 2 }
        assertEquals(listOf("start", "fail 404"), events)
        assertFalse(File(File(local).parent, "n.pdf").exists())
    }
}
