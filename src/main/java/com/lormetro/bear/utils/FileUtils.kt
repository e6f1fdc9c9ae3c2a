/*
 * File helpers for downloads: blank checks, existence, deletion, length, a remote content-length
 * probe and path planning for a DownloadRops. createDownloadRopsFile picks a subfolder and a file
 * name, then creates the folder. It writes the name, absolute path and File back onto the same
 * object it returns. Any failure is recorded on that object instead of thrown, so callers must
 * check finished before using downloadPath.
 */
package com.lormetro.bear.utils

import com.lormetro.bear.KApplication
import com.lormetro.bear.KConstants
import com.lormetro.bear.enumc.CmdCode
import com.lormetro.bear.mode.DownloadRops
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {

    private val client by lazy { OkHttpClient() }

    /** null 或只含空白 */
    fun isSpace(s: String?): Boolean = s == null || s.isBlank()

    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    /** 删除文件或目录，不存在视为成功 */
    fun delete(path: String?): Boolean {
        // A blank path returns false, but a missing file returns true. So false means either there
        // was no path or the delete failed.
        if (isSpace(path)) return false
        val file = File(path!!)
        if (!file.exists()) return true
        return if (file.isDirectory) file.deleteRecursively() else file.delete()
    }

    /** 文件长度，不存在或不可读返回 -1 */
    fun getFileLength(file: File?): Long {
        // -1 separates "no readable file" from a real empty file, which has length 0.
        if (file == null || !file.isFile || !file.canRead()) return -1
        return file.length()
    }

    /** 远程内容长度 */
    @Throws(IOException::class)
    fun getContentLength(url: String): Long {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Unexpected code " + response.code() + " for " + url)
            // A missing body gives 0, and OkHttp reports -1 when the server sends no length, so
            // callers can see either value.
            response.body()?.contentLength() ?: 0L
        }
    }

    /**
     * 计算下载目录与文件：<filesDir>/FOLDER_ROOT/<子目录>/<文件名>；
     * 失败时 finished 置为 download_status_failure 并写入 message
     */
    fun createDownloadRopsFile(rops: DownloadRops): DownloadRops {
        try {
            // foldName takes priority over foldType. foldType 1 maps to the apk folder, and any
            // other value maps to the download folder.
            val sub = if (!isSpace(rops.foldName)) rops.foldName else folderOf(rops.foldType)
            val folder = File(File(KApplication.getApplication().filesDir, KConstants.FOLDER_ROOT), sub)
            if (!folder.isDirectory && !folder.mkdirs()) {
                throw IOException("Cannot create folder " + folder.absolutePath)
            }
            var name = if (!isSpace(rops.fileName)) rops.fileName else nameOfUrl(rops.url)
            if (isSpace(name)) throw IllegalArgumentException("No file name for url: " + rops.url)
            // The 14-digit timestamp is prefixed with no separator, giving a name such as the
            // digits followed by a.apk.
            if (rops.timeOfName) {
                name = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()) + name
            }
            val file = File(folder, name)
            // These fields are written only after every check passes, so a failure leaves fileName
            // and both paths unchanged.
            rops.fileName = name
            rops.downloadPath = file.absolutePath
            rops.downloadResultFile = file
        } catch (e: Exception) {
            rops.finished = CmdCode.download_status_failure
            rops.message = e.message
        }
        return rops
    }

    private fun folderOf(foldType: Int): String =
        if (foldType == 1) KConstants.FOLDER_APK else KConstants.FOLDER_DOWNLOAD

    // url 路径的最后一段（去掉 query 与 fragment）
    private fun nameOfUrl(url: String?): String {
        if (url == null) return ""
        val noQuery = url.substringBefore('#').substringBefore('?')
        val path = if (noQuery.contains("://")) noQuery.substringAfter("://").substringAfter('/', "") else noQuery
        return path.substringAfterLast('/')
    }
}
