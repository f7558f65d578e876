package com.tool.plant.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

object GlideUtil {

    /**
     * The placeholder also stands in when the url is null, empty or fails to load.
     */
    fun loadImage(context: Context, url: String?, placeholder: Int, imageView: ImageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun loadImageFile(context: Context, file: File, imageView: ImageView) {
        Glide.with(context).load(file).into(imageView)
    }
}
