/*
 * Checks BaseViewModel.launchWithLoading: the block sees loading set while it runs, its thrown
 * error reaches onFail, and loading is cleared afterwards.
 */
package com.cynorel.faceflare.base

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    @Test
    fun launchWithLoadingShowsLoadingWhileRunningAndHandsAFailureToOnFail() {
        val vm = BaseViewModel()
        var loadingInside = false
        var failure: Throwable? = null
        vm.launchWithLoading(onFail = { failure = it }) {
            loadingInside = vm.loading.value
            error("boom")
        }
        // Draining the main looper runs the launched work before the asserts read what it
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loadingInside)
        assertEquals("boom", failure?.message)
        assertFalse(vm.loading.value)
    }
}
