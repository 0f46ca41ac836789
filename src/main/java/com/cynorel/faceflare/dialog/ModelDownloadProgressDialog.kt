/*
 * Builds its layout in code, a spinner over a text, and wraps the root in a ViewBinding lambda.
 * Once the view exists it calls App.app.downloadModel and waits in lifecycleScope for modelReady
 * to emit true, then dismisses itself.
 */
package com.cynorel.faceflare.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.dialog.base.BaseDialogFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shown while the face-swap model downloads: starts the download (if it is not running yet) and
 * closes itself once the model is ready. The user taps the feature again afterwards.
 */
class ModelDownloadProgressDialog : BaseDialogFragment<ViewBinding>() {

    /**
     * Outside taps do not close it.
     */
    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val ctx = inflater.context
        // 24 dp in pixels; for example a density of 3 gives 72 px.
        val pad = (24 * ctx.resources.displayMetrics.density).toInt()
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(ctx).apply { isIndeterminate = true })
            addView(TextView(ctx).apply { setText(R.string.str_model_download_des); gravity = Gravity.CENTER })
        }
        // ViewBinding has a single method, so the lambda is its getRoot and returns this layout.
        return ViewBinding { root }
    }

    override fun onDialogViewCreated(savedInstanceState: Bundle?) {
        App.app.downloadModel()
        lifecycleScope.launch {
            // first suspends until a true value arrives, or returns at once if the model is
            // already ready.
            App.app.modelReady.first { it }
            // Allowing state loss keeps the dismiss from throwing if the host has already saved
            // its state.
            dismissAllowingStateLoss()
        }
    }
}
