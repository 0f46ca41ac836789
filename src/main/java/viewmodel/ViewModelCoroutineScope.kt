/*
 * A CoroutineScope that can be closed: close cancels the Job in its context, and with it the
 * running children.
 */
package viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class ViewModelCoroutineScope(override val coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {
	constructor(coroutineScope: CoroutineScope): this(coroutineScope.coroutineContext)

	override fun close() {
		coroutineContext.cancel()
	}
}
