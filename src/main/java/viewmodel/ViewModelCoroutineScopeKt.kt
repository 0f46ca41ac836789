/*
 * Builds ViewModelCoroutineScope instances. One wraps an existing scope's context. The other uses
 * the immediate main dispatcher, or an empty context where none is available, plus a
 * SupervisorJob, so a failing child does not cancel its siblings.
 */
package viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal const val jobKey = "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY"

fun CoroutineScope.toViewModelScope() : ViewModelCoroutineScope = ViewModelCoroutineScope(this)

internal fun createViewModelScope(): ViewModelCoroutineScope {
	// Falls back to an empty context where no main dispatcher is available
	val coroutineContext: CoroutineContext = try {
		Dispatchers.Main.immediate
	} catch (_: NotImplementedError) {
		EmptyCoroutineContext
	} catch (_: IllegalStateException) {
		EmptyCoroutineContext
	}
	return ViewModelCoroutineScope(coroutineContext + SupervisorJob())
}
