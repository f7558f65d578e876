/*
 * Shows an update dialog from a version-check result and, when the user confirms, downloads the
 * package and hands it to the system installer. The positive button calls downloadApk, which
 * writes the file on a worker thread and then posts installApk back to the main looper. The file
 * is passed to the installer through the FileProvider whose authority is the package name followed
 * by .fileprovider.
 */
package com.tool.plant.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ToastUtils
import com.cybero.live.app.Constants
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.utils.RetrofitService

import java.io.File

import kotlin.concurrent.thread

object UpdateApkUtil {

    /**
     * Does nothing without a download_url; force_install "1" leaves no way to dismiss the dialog.
     */
    fun initMustUpdateApp(context: Context, bean: CheckVersionBean) {
        if (TextUtils.isEmpty(bean.download_url)) {
            return
        }
        // Only the exact string "1" forces the update; any other value lets the user cancel.
        val mustUpdate = bean.force_install == "1"
        val builder = AlertDialog.Builder(context)
            .setTitle(bean.version_name)
            .setMessage(bean.version_desc)
            .setCancelable(!mustUpdate)
            .setPositiveButton("立即更新") { _, _ ->
                downloadApk(context, bean.download_url)
            }
        if (!mustUpdate) {
            builder.setNegativeButton("取消", null)
        }
        builder.show()
    }

    /**
     * Downloads into Constants.APK_PATH on a background thread, then opens the installer on the
     * main thread.
     */
    private fun downloadApk(context: Context, url: String) {
        thread {
            try {
                val body = RetrofitService.instance.downloadFileUrl(url).execute().body()
                    ?: throw IllegalStateException("download failed: $url")
                // If APK_PATH is null, the !! throws inside the try, and the catch turns that into
                // the failure toast.
                val dir = File(Constants.APK_PATH!!)
                dir.mkdirs()
                // The file is named after the last path segment of the URL, so a link ending in
                // app-2.apk is saved as app-2.apk. When there is no segment, the name update.apk
                // is used.
                val file = File(dir, Uri.parse(url).lastPathSegment ?: "update.apk")
                body.byteStream().use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                Handler(Looper.getMainLooper()).post {
                    installApk(context, file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showShort("下载失败，请稍后重试")
            }
        }
    }

    private fun installApk(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file),
            "application/vnd.android.package-archive"
        )
        // NEW_TASK lets a context that is not an activity start the installer; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
