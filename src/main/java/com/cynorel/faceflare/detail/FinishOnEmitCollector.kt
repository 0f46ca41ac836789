package com.cynorel.faceflare.detail

import kotlinx.coroutines.flow.FlowCollector

// Finishes the activity whenever a value is emitted
class FinishOnEmitCollector(private val activity: NewCreationDetailActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        finishActivity(value)
    }

    /**
     * The emitted value is ignored. Even false finishes the activity.
     */
    private fun finishActivity(value: Boolean) {
        activity.finish()
    }
}
