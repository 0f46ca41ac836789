/*
 * Exercises the backend client and the data repositories against the server at StandInServer.url:
 * anonymous sign-in, credit consumption with an offline queue and its replay, templates by
 * category with paging, and the account-restriction check. Sign-ins go through signIn, which
 * clears the session and stores a device id before logging in, so a fresh id gives a fresh
 * account. State lives in UserManager and the repositories' flows, which the asserts read after
 * each call.
 */
package com.cynorel.faceflare.data

import app.network.ApiClient
import app.network.FaceFlareApi
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.FetchCategoryTemplatesLambda
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditResult
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.data.repository.RecordState
import com.cynorel.faceflare.data.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.cynorel.faceflare.utils.CountryInfoManager
import java.util.Locale
import java.util.UUID

/** The app's backend client (app.network + data/) against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    /**
     * Clearing the session and then storing the device id makes performAnonymousLogin sign in as
     * that id. getOrThrow turns a failed login into a test failure.
     */
    private fun signIn(deviceId: String = "test-" + UUID.randomUUID()) = runBlocking {
        UserManager.clearSession()
        SPUtils.getInstance().put("device_id", deviceId)
        UserRepository.performAnonymousLogin(App.app).getOrThrow()
    }

    @Test
    fun signInGivesTokenAndUserAndTheSameDeviceGetsTheSameAccount() {
        val first = signIn("test-same-device")
        assertTrue(first.token.isNotEmpty() && UserManager.isLoggedIn)
        assertEquals(first.user.uuid, UserManager.getUserId())
        assertEquals(RecordState.Success, UserManager.subscriptionStatusFlow.value)
        val again = signIn("test-same-device")
        assertEquals(first.user.uuid, again.user.uuid)
        // A new random device id yields a different account.
        assertNotEquals(first.user.uuid, signIn().user.uuid)
        UserManager.clearSession()
        // Clearing the session also resets the credit balance flow to 0.
        assertEquals(0, UserRepository.creditsFlow.value)
    }

    @Test
    fun consumeLowersBalanceIsRefusedWhenShortAndIsQueuedOfflineThenReplayed() = runBlocking {
        signIn() // a new account has 20 credits
        assertEquals(CreditResult.Success(15), CreditsRepository.safeConsumeCredits(5, "custom_photo_faceswap"))
        assertEquals(15, UserRepository.creditsFlow.value)

        // server unreachable: every request goes to a closed proxy port
        val proxy = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "9", "http.nonProxyHosts" to "")
        // Every HTTP request now goes to localhost port 9, so the consume below cannot reach the
        // server. Evicting pooled connections keeps an already open connection from skipping the
        // proxy.
        proxy.forEach { (k, v) -> System.setProperty(k, v) }
        ApiClient.getHttpClient().connectionPool.evictAll()
        try {
            assertEquals(CreditResult.Failed, CreditsRepository.safeConsumeCredits(4, "custom_photo_faceswap"))
        } finally {
            // Clearing in finally lets later requests reach the server again even if the assert
            // fails.
            proxy.keys.forEach { System.clearProperty(it) }
        }
        // The failed consume of 4 is kept locally, and sumStoredCredits reports it.
        assertEquals(4, CreditsRepository.sumStoredCredits())
        UserManager.setUser(UserRepository.userFlow.value!!.copy(credits = 15)) // the server's total, 4 still queued
        // Worked: the server's total of 15 minus the 4 still queued gives the 11 shown.
        assertEquals(11, UserRepository.creditsFlow.value)
        // Replaying sends the queued 4 and empties the queue. The balance stays 11, the same as
        // the total that checkCredits returns below.
        CreditsRepository.tryToConsumeCoins()
        assertEquals(0, CreditsRepository.sumStoredCredits())
        assertEquals(11, UserRepository.creditsFlow.value)

        // Asking for 12 with 11 available is refused and reports both numbers.
        assertEquals(CreditResult.InsufficientCredits(required = 12, available = 11),
            CreditsRepository.safeConsumeCredits(12, "template_video_faceswap"))
        assertEquals(11, CreditsRepository.checkCredits(UserManager.getAccessToken()!!)!!.leftCredits)
    }

    @Test
    fun templatesComeBackByCategoryWithPaging() = runBlocking {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.CHINA) // the lang header (a localised region name) is then non-ASCII
        // Guards that the locale switch really produced characters above 127, so the header is
        // tested with non-ASCII text.
        assertTrue(CountryInfoManager.getRegionDisplayName().any { it.code > 127 })
        val byCategory = FetchCategoryTemplatesLambda()(this)!!
        assertEquals(setOf("Trending", "Portraits", "Video"), byCategory.keys)
        assertTrue(byCategory.getValue("Portraits")!!.all { it.categoryUuid == "cat-portraits" })
        val api = ApiClient.createService(FaceFlareApi::class.java)
        val page1 = api.getTemplates(limit = 2, offset = 0, categoryId = "cat-trending").data!!
        val page2 = api.getTemplates(limit = 2, offset = 2, categoryId = "cat-trending").data!!
        // Worked: "cat-trending" gives 2 items at offset 0 and 1 at offset 2. That makes three
        // templates, and the next line checks that the two pages share none.
        assertEquals(listOf(2, 1), listOf(page1.size, page2.size))
        assertTrue(page1.none { it in page2 })
        Locale.setDefault(locale)
    }

    @Test
    fun restrictedAccountIsReportedBlocked() = runBlocking {
        // A device id starting with "blocked-region-" signs into an account that the server
        // reports restricted, with reason "region". A plain "test-" id is not restricted.
        signIn("blocked-region-" + UUID.randomUUID())
        assertEquals(true, UserRepository.refreshAccountRestriction(force = true))
        assertEquals("region", UserRepository.restrictionReasonFlow.value)
        signIn()
        assertEquals(false, UserRepository.refreshAccountRestriction(force = true))
    }
}
