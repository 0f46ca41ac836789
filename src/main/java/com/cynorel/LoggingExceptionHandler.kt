/*
 * Logs uncaught coroutine exceptions with their message through Timber under the GlobalViewModel
 * tag.
 */
package com.cynorel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * The key must be CoroutineExceptionHandler.Key so a coroutine context finds this element as its
 * handler.
 */
class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("GlobalViewModel").e(exception, exception.message)
    }
}
