package com.cynorel.faceflare.make.newmake

import com.cynorel.faceflare.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * ViewModel of [NewMakeActivity], the progress screen every make job runs under. Holds only the
 * members the jobs in the build use so far.
 */
class NewMakeActivityViewModel : BaseViewModel() {
    /** The job's progress, 0..1. */
    val progressFlow = MutableStateFlow(0f)

    fun setProgress(progress: Float) {
        progressFlow.value = progress
    }
}
