/*
 * A Compose activity that hosts GalleryPickerScreen. It reads the media type and max count from
 * the intent and builds GalleryPickerViewModel through a factory that passes the type. It picks
 * the read permission that fits the API level and the type, and shows the screen only once
 * permitted is true, asking at start when needed. A single tap or a confirm goes through
 * finishWith, which sets the result and closes.
 */
package com.cynorel.faceflare.gallery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cynorel.faceflare.gallery.ui.GalleryPickerScreen
import model.MediaItem
import ui.theme.AppTheme

/** Picks photos or videos from the device's media library; answers RESULT_OK with data = the uri (and "result_uris" when several). */
class GalleryPickerActivity : ComponentActivity() {
    companion object {
        private const val EXTRA_TYPE = "media_type"
        private const val EXTRA_MAX = "max_count"
        private const val EXTRA_DEMO = "show_demo_faces"
        const val RESULT_URIS = "result_uris"

        /**
         * The default maxCount of 1 opens single-pick mode, where one tap returns at once.
         */
        fun createIntent(context: Context, type: MediaType, maxCount: Int = 1): Intent =
            Intent(context, GalleryPickerActivity::class.java).putExtra(EXTRA_TYPE, type.name).putExtra(EXTRA_MAX, maxCount)

        fun createIntentWithDemoFaces(activity: Activity, type: MediaType, showDemoFaces: Boolean): Intent =
            createIntent(activity, type).putExtra(EXTRA_DEMO, showDemoFaces)
    }

    /**
     * Held as Compose state, so a grant in the permission callback recomposes setContent and the
     * screen appears.
     */
    private val permitted = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing type falls back to Image; a name that is not a MediaType value makes valueOf
        // throw.
        val type = MediaType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: MediaType.Image.name)
        // A factory is needed because the view model takes the type in its constructor.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = GalleryPickerViewModel(application, type) as T
        })[GalleryPickerViewModel::class.java]
        // Below Android 13 one storage permission covers both kinds of media; from 13 the images
        // and video permissions are separate.
        val permission = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_EXTERNAL_STORAGE
            type == MediaType.Video -> Manifest.permission.READ_MEDIA_VIDEO
            else -> Manifest.permission.READ_MEDIA_IMAGES
        }
        permitted.value = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        if (!permitted.value) {
            // Registered inside onCreate, before the activity starts. A denial finishes without
            // setting a result.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) permitted.value = true else finish()
            }.launch(permission)
        }
        setContent {
            AppTheme {
                if (permitted.value) {
                    // onAction finishes without setting a result.
                    GalleryPickerScreen(
                        viewModel = viewModel,
                        mediaType = type,
                        onSelected = { finishWith(listOf(it)) },
                        onAction = { finish() },
                        showDemoFaces = intent.getBooleanExtra(EXTRA_DEMO, false),
                        maxCount = intent.getIntExtra(EXTRA_MAX, 1),
                        onConfirm = { finishWith(it) },
                    )
                }
            }
        }
    }

    private fun finishWith(items: List<MediaItem>) {
        // An empty list is ignored, so the picker stays open.
        if (items.isEmpty()) return
        // data holds the first uri for single-pick callers; RESULT_URIS lists every uri as a
        // string in selection order.
        setResult(RESULT_OK, Intent().setData(items.first().uri)
            .putStringArrayListExtra(RESULT_URIS, ArrayList(items.map { it.uri.toString() })))
        finish()
    }
}
