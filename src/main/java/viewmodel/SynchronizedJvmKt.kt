/*
 * Runs action while holding the monitor of lock and returns its result.
 */
package viewmodel

@Suppress("NOTHING_TO_INLINE")
internal inline fun <T> runSynchronized(lock: SynchronizedObject, action: () -> T): T {
	return kotlin.synchronized(lock, action)
}
