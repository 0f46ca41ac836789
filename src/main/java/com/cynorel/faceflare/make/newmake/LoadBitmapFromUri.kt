/*
 * Opens the Uri through the app content resolver and decodes an ARGB_8888 bitmap. It returns null
 * when no stream is returned or decoding fails, and use closes the stream.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cynorel.App

suspend fun loadBitmapFromUri(targetImageUri: Uri): Bitmap? {
    return App.app.contentResolver.openInputStream(targetImageUri)?.use { inputStream ->
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888  // 使用ARGB_8888配置
        }
        BitmapFactory.decodeStream(inputStream, null, options)
    }
}
