/*
 * Each show posts a short Toast, built with App.app, to a main-looper Handler, so it appears on
 * the main thread.
 */
package com.cynorel.faceflare.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cynorel.App

/**
 * Short toasts from any thread.
 */
object ToastHelper {
    private val main = Handler(Looper.getMainLooper())

    fun show(message: String) {
        main.post { Toast.makeText(App.app, message, Toast.LENGTH_SHORT).show() }
    }
}
