/*
 * Extension helpers on Context and Fragment for shared preferences, the clipboard, saving an image
 * to the media store, top drawables, permission checks and opening the system Wi-Fi settings. All
 * preference access goes through the one private file named by SP_NAME, so a value written through
 * a Fragment is the same value read through any Context.
 */
package com.cybero.live.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.io.File

//应用唯一的SharedPreferences文件名
private const val SP_NAME = "cybero_live"

fun Context.getSharedPreferences(): SharedPreferences {
    return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}

/**
 * requireContext throws when the fragment is not attached, so call this only while it is attached.
 */
fun Fragment.getSharedPreferences(): SharedPreferences {
    return requireContext().getSharedPreferences()
}

/**
 * 复制到剪贴板
 */
fun Context.copy(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

/**
 * 保存图片到相册
 */
fun Context.savePhoto(file: File, fileName: String) {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    // Each call inserts a new media-store entry, so saving twice adds two images. If the insert is
    // refused, the function returns without writing anything and without raising an error.
    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
    contentResolver.openOutputStream(uri)?.use { output ->
        file.inputStream().use { it.copyTo(output) }
    }
}

/**
 * 设置TextView顶部图片
 */
fun setDrawableTop(textView: TextView, res: Int) {
    // Only the top slot gets the drawable; the 0s leave the other three sides empty.
    textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0)
}

fun checkPermission(context: Context, permission: String): Boolean {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * 跳转系统Wi-Fi设置，结果在onActivityResult中以requestCode返回
 */
fun Fragment.toWifiSwitchForResult(requestCode: Int) {
    startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), requestCode)
}
