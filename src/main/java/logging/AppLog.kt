package logging

import timber.log.Timber

/**
 * The app's log, on Timber: `AppLog.tag(TAG).d(...)` or the untagged `AppLog.d(...)`.
 */
object AppLog {
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    fun d(message: String) = Timber.d(message)

    /** The context only marks where the message comes from; the log is the same. */
    fun d(context: android.content.Context, message: String) = Timber.tag(context.javaClass.simpleName).d(message)

    fun w(message: String) = Timber.w(message)

    fun e(message: String) = Timber.e(message)

    fun e(tag: String, message: String, error: Throwable?) = Timber.tag(tag).e(error, message)
}

/** A debug line whose text [message] makes, for `AppLog.tag(TAG).d { ... }`. */
inline fun Timber.Tree.d(message: () -> String) = d(message())

/** A debug line, as `d(String)`; the frame pipeline's progress lines use it. */
fun Timber.Tree.dot(message: String) = d(message)
