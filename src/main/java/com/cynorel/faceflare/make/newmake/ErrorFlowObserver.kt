package com.cynorel.faceflare.make.newmake

import com.cynorel.faceflare.utils.ToastHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Observes error messages from [errorFlow] and shows each non-null one as a toast.
 * With [useStreaming] the stream view model is notified (onStreamError),
 * otherwise the view model (onError).
 */
internal suspend fun NewMakeActivity.observeErrors(
    errorFlow: Flow<String?>,
    useStreaming: Boolean,
) {
    errorFlow.collect(object : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            handleError(value)
        }

        private fun handleError(msg: String?) {
            // Null messages are skipped: no toast, no view model notified.
            msg?.let {
                ToastHelper.show(it)
                // Only one view model is notified, chosen once by useStreaming.
                if (useStreaming) streamingViewModel.onStreamError() else viewModel.onError()
            }
        }
    })
}
