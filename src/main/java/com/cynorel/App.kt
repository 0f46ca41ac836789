package com.cynorel

import android.app.Application
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.analytics.AnalyticsProviderConfig
import com.cynorel.faceflare.analytics.AnalyticsProviderPriority
import com.cynorel.faceflare.analytics.FirebaseAnalyticsProvider
import com.cynorel.faceflare.analytics.MixpanelAnalyticsProvider
import com.cynorel.faceflare.analytics.make.MakeAnalytics
import com.cynorel.faceflare.data.manager.NSFWConfigManager
import com.cynorel.faceflare.data.manager.BannerManager
import com.cynorel.faceflare.data.manager.RemoteConfigManager
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.analytics.ModelDownloadAnalytics
import com.cynorel.faceflare.make.MultiFaceSwapProcessor.FaceSwapConfig
import com.cynorel.faceflare.nsfw.NSFWDetector
import com.cynorel.faceflare.utils.ZipUtils
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FSHandle
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The application. [app] is the one way the rest of the code reaches it and its context.
 */
class App : Application() {

    companion object {
        @JvmStatic
        lateinit var app: App
            private set

        /** The same application, under the name the frame-by-frame make helpers use. */
        @JvmStatic
        val current: App get() = app

        /** Mixpanel project token, handed to MixpanelAnalyticsProvider as its "project_token" config. */
        const val MIXPANEL_PROJECT_TOKEN = "faceflare-mixpanel-token"

        /** App-wide state, among it the face-swap engine handle. */
        @JvmStatic
        val globalViewModel = GlobalViewModel()

        /** The face-swap model, a zip served by the backend next to its other media. */
        const val MODEL_FILE = "faceswap_model.zip"
    }

    /** The open screens, for going back to home. */
    val pageStack = PageStack()

    /** Multi-face jobs: the face/avatar pairs handed from NewMakeActivity.startMultiFaceSwap to its screen. */
    var faceSwapConfigs: List<FaceSwapConfig>? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _modelReady = MutableStateFlow(false)
    @Volatile private var downloading = false

    /** True once the model is on disk and the engine is loaded with it. */
    val modelReady: StateFlow<Boolean> = _modelReady

    fun modelReadyState(): StateFlow<Boolean> = modelReady

    /** The face-swap engine handle, null until [modelReady]. */
    fun getSwapHandle(): FSHandle? = globalViewModel.engine

    /** Turns a make's analytics context (what it was made from, see MakeAnalytics) on or, when its screen closes, off. */
    fun setupAnalyticsOn(on: Boolean) {
        if (!on) {
            MakeAnalytics.setSourceId("")
            MakeAnalytics.setSourceName("")
        }
    }

    private fun modelDir() = File(filesDir, "faceswap_model")

    /** Downloads and unpacks the model unless it is there or on its way, then loads the engine. */
    fun downloadModel() {
        if (_modelReady.value || downloading) return
        downloading = true
        scope.launch {
            val url = System.getProperty("faceflare.api.url", "https://androidapi.example/").trimEnd('/') + "/media/" + MODEL_FILE
            val start = System.currentTimeMillis()
            ModelDownloadAnalytics.trackModelDownloadStart(url)
            try {
                val zip = File(cacheDir, MODEL_FILE)
                URL(url).openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
                val tmp = File(filesDir, "faceswap_model.tmp").apply { deleteRecursively() }
                ZipUtils.unzip(zip.path, tmp.path)
                if (tmp.list().isNullOrEmpty()) throw IllegalStateException("empty model archive")
                modelDir().deleteRecursively()
                tmp.renameTo(modelDir())
                ModelDownloadAnalytics.trackModelDownloadSuccess(url, System.currentTimeMillis() - start, zip.length())
                zip.delete()
                loadEngine(true)
            } catch (e: Exception) {
                Timber.tag("App").e(e, "model download failed")
                ModelDownloadAnalytics.trackModelDownloadFailed(url, System.currentTimeMillis() - start, e.message ?: e.javaClass.simpleName)
            } finally {
                downloading = false
            }
        }
    }

    /** Loads the engine from the unpacked model; the model is ready once it has a handle. */
    private fun loadEngine(downloadRequired: Boolean) {
        if (modelDir().list().isNullOrEmpty()) return
        val start = System.currentTimeMillis()
        try {
            if (globalViewModel.engine == null) {
                globalViewModel.engine = NativeLib.INSTANCE.DLFaceSwapInitJNI(com.cynorel.swaplib.model.FaceSwapConfig(modelDir().path))
            }
        } catch (e: Throwable) {
            Timber.tag("App").e(e, "engine init failed")
            return
        }
        ModelDownloadAnalytics.trackModelInitComplete(downloadRequired, System.currentTimeMillis() - start)
        _modelReady.value = true
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(pageStack)
        AnalyticsManager.initialize(this, listOf(
            AnalyticsProviderConfig(FirebaseAnalyticsProvider(), AnalyticsProviderPriority.HIGH),
            AnalyticsProviderConfig(MixpanelAnalyticsProvider(), config = mapOf("project_token" to MIXPANEL_PROJECT_TOKEN) +
                // system property faceflare.mixpanel.url points Mixpanel at another server, e.g. a local stand-in
                listOfNotNull(System.getProperty("faceflare.mixpanel.url")?.let { "server_url" to it }))
        ))
        UserManager.initialize()
        RemoteConfigManager.init(this)
        BannerManager.initialize()
        // A model downloaded on an earlier run is loaded at once.
        scope.launch { loadEngine(false) }
        NSFWConfigManager.initialize()
        // The NSFW classifier loads its model asset off the main thread; the checks are skipped until it is ready.
        scope.launch { NSFWDetector.init(this@App) }
    }
}
