/*
 * Delegates locking to runSynchronized and returns the action's result.
 */
package viewmodel

@Suppress("NOTHING_TO_INLINE")
internal inline fun <T> synchronizedWith(lock: SynchronizedObject, action: () -> T): T {
	return runSynchronized(lock, action)
}
