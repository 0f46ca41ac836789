package com.cynorel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynorel.faceflare.main.home.CategoryTemplatePair
import com.cynorel.swaplib.model.FSHandle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * App-wide state reached through [App.globalViewModel]: the face-swap engine handles, set by
 * [App] once the model is ready, and the home page's templates per category.
 */
class GlobalViewModel : ViewModel() {
    /** The engine every make job swaps with; null until the model is downloaded and loaded. */
    @Volatile
    var engine: FSHandle? = null

    fun swapEngineHandle(): FSHandle? = engine

    /** A second engine handle, for a second source face next to [engine]. */
    @Volatile
    var watchEngine: FSHandle? = null

    /** Set while a template download runs, so a second one is refused until it ends. */
    @Volatile
    private var busy = false

    fun setBusy(value: Boolean) { busy = value }

    fun isBusy(): Boolean = busy

    fun isDownloading(): Boolean = busy

    /** The home page's sections: each category (in the backend's order) with its templates; empty until loaded. */
    val categoryTemplates = MutableStateFlow<List<CategoryTemplatePair>>(emptyList())

    /** Fetches every category's templates ([FetchTemplateDataLambda]) unless they are here already. */
    fun loadCategoryTemplates() {
        if (categoryTemplates.value.isNotEmpty()) return
        viewModelScope.launch {
            val byCategory = FetchTemplateDataLambda()(this) ?: return@launch
            categoryTemplates.value = byCategory.entries.mapIndexed { index, (name, templates) -> CategoryTemplatePair(index, name, templates) }
        }
    }
}
