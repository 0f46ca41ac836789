package com.cynorel

import androidx.lifecycle.ViewModel
import com.cynorel.swaplib.model.FSHandle

/**
 * App-wide state reached through [App.globalViewModel]: the face-swap engine handles, set by
 * [App] once the model is ready.
 */
class GlobalViewModel : ViewModel() {
    /** The engine every make job swaps with; null until the model is downloaded and loaded. */
    @Volatile
    var engine: FSHandle? = null

    fun swapEngineHandle(): FSHandle? = engine

    /** A second engine handle, for a second source face next to [engine]. */
    @Volatile
    var fsHandle_watch: FSHandle? = null

    /** Set while a template download runs, so a second one is refused until it ends. */
    @Volatile
    private var busy = false

    fun setBusy(value: Boolean) { busy = value }

    fun isBusy(): Boolean = busy

    fun isDownloading(): Boolean = busy
}
