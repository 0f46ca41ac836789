/*
 * Wraps viewModelScope launches so that failures go to an optional callback instead of
 * propagating, and records each Job in jobs so onCleared can cancel it. launchWithLoading also
 * drives a shared loading flag through a counter of running loading jobs. The other launch
 * variants only forward to these two.
 */
package com.cynorel.faceflare.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

open class BaseViewModel : ViewModel() {
    val jobs = mutableListOf<Job>()
    private val _loading by lazy { MutableStateFlow(false) }
    private val loadingCount = AtomicInteger(0)
    val loading get() = _loading
    /**
     * loading, loading() and loadingState all return the same lazily created flow.
     */
    fun loading() = _loading
    val loadingState get() = _loading

    override fun onCleared() {
        super.onCleared()
        runCatching {
            jobs.forEach { job ->
                job.cancel()
            }
        }
    }

    fun launch(launch: suspend CoroutineScope.() -> Unit, onFail: ((Throwable) -> Unit)? = null): Job {
        val thread = viewModelScope.launch {
            // Any Throwable from the block stops here, and it is dropped when onFail is null.
            runCatching {
                launch()
            }.onFailure { error ->
                onFail?.invoke(error)
            }
        }
        jobs.add(thread)
        return thread
    }

    fun launchSafe(block: suspend CoroutineScope.() -> Unit, onError: ((Throwable) -> Unit)? = null) = launch(block, onError)

    fun launchWithErrorHandler(block: suspend CoroutineScope.() -> Unit, catch: ((Throwable) -> Unit)? = null) = launch(block, catch)

    fun launchTask(block: suspend CoroutineScope.() -> Unit) = launch(block)

    fun launchRequest(block: suspend CoroutineScope.() -> Unit) = launchWithLoading(launch = block)

    fun launchWithLoading(onFail: ((Throwable) -> Unit)? = null, launch: suspend CoroutineScope.() -> Unit): Job {
        val thread = viewModelScope.launch {
            loadingCount.incrementAndGet()
            loading.value = true
            runCatching {
                launch()
            }.onFailure { error ->
                onFail?.invoke(error)
            }
            // The counter keeps the flag true while other loading jobs run: two overlapping
            // requests raise it to 2, the first to finish drops it to 1 and the flag stays true,
            // and the second reaches 0 and sets it false.
            loading.value = loadingCount.decrementAndGet() > 0
        }
        jobs.add(thread)
        return thread
    }
}
