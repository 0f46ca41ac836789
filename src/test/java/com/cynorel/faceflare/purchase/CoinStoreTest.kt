/*
 * Robolectric Compose tests of the coin store, subscribe and history screens. Each test starts
 * with signIn, which clears the session, sets a fresh random device id and logs in anonymously, so
 * each test works on its own new account. idleUntil turns the main looper in 100 ms steps until a
 * condition holds or its step budget ends. Checkout orders are created directly through the API.
 * Their return links are then opened as VIEW intents to see how the screens treat an order that is
 * still unpaid.
 */
package com.cynorel.faceflare.purchase

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.network.ApiClient
import app.network.FaceFlareApi
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.StandInServer
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.PendingBillingOrders
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.PaymentCheckoutRequest
import com.cynorel.faceflare.data.model.SubscriptionCheckoutRequest
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.data.repository.UserRepository
import com.cynorel.faceflare.features.ProFeaturesActivity
import com.cynorel.faceflare.utils.DebounceClickManager
import com.cynorel.faceflare.utils.PreferenceHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** Coin Store, its coin rules, and credit history against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CoinStoreTest {
    @get:Rule
    val compose = createAndroidComposeRule<CoinStoreActivity>()

    private fun signIn() = runBlocking {
        StandInServer.url
        // Clearing first makes the anonymous login run instead of reusing an earlier test's
        // session.
        UserManager.clearSession()
        // A random device id keeps this login from reusing an earlier test's device.
        SPUtils.getInstance().put("device_id", "test-" + UUID.randomUUID())
        UserRepository.performAnonymousLogin(App.app).getOrThrow() // a new account has 20 credits
    }

    /**
     * Returns as soon as done() is true but never fails when the budget runs out, so the
     * assertions after it decide. With done = { false } it only runs the looper for times × 100
     * ms; for example, 20 gives 2 s.
     */
    private fun idleUntil(times: Int = 100, done: () -> Boolean) {
        repeat(times) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
        }
    }

    @Test
    fun showsTheProductsAndOpensCheckoutOnlyAfterTheTermsAreAccepted() {
        signIn()
        // The product list loads asynchronously; three credit products are expected.
        compose.waitUntil(10_000) { compose.activity.viewModel.creditProducts.value.size == 3 }
        compose.onNodeWithText("USD$11.99").assertExists()
        val shadow = shadowOf(compose.activity)
        compose.onNodeWithText("Continue").performClick()
        // Gives any delayed start time to happen before the test asserts that nothing started.
        idleUntil(20) { false }
        assertNull(shadow.peekNextStartedActivity())
        // Agree stays disabled until the terms checkbox is ticked, and clicking it then does
        // nothing.
        compose.onNodeWithText("Agree").assertIsNotEnabled().performClick()
        compose.onNodeWithText("I agree to the", substring = true).performClick()
        compose.onNodeWithText("Agree").assertIsEnabled().performClick()
        // After acceptance, checkout opens as a VIEW intent whose URL holds an order number
        // beginning ORD.
        idleUntil { shadow.peekNextStartedActivity() != null }
        val tab = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertTrue(tab.dataString!!.contains("/checkout/ORD"))
        // The acceptance is stored, not just shown.
        assertTrue(PreferenceHelper.isLegalDisclaimerAccepted(compose.activity))
    }

    @Test
    fun coinRulesOpenFromTheCoinStoreAndTheSubscribeScreen() {
        signIn()
        compose.waitUntil(10_000) { compose.activity.viewModel.creditProducts.value.isNotEmpty() }
        DebounceClickManager.canClick.set(true) // a click of an earlier test may hold the app-wide debounce
        compose.onNodeWithText(App.app.getString(R.string.str_coin_usage_rules), substring = true).performScrollTo().performClick()
        val rules = shadowOf(compose.activity).nextStartedActivity
        assertEquals(ProFeaturesActivity::class.java.name, rules.component!!.className)
        // The rules screen must open on the coin-rules tab; -1 would mean the extra is missing.
        assertEquals(ProFeaturesActivity.TAB_COIN_RULES, rules.getIntExtra(ProFeaturesActivity.EXTRA_INITIAL_TAB, -1))
        val subscribe = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        DebounceClickManager.canClick.set(true)
        compose.onNodeWithText(App.app.getString(R.string.str_learn_how_coins_work), substring = true).performClick()
        // The dialog is looked up by its fragment tag once the click has been processed.
        idleUntil { subscribe.supportFragmentManager.findFragmentByTag("CoinsRulesDialog") != null }
        assertTrue(subscribe.supportFragmentManager.findFragmentByTag("CoinsRulesDialog") is CoinsRulesDialog)
    }

    @Test
    fun paymentReturnLinkSyncsTheOrderAndCreditsNothingWhileUnpaid() {
        val user = signIn().user
        val api = ApiClient.createService(FaceFlareApi::class.java)
        val order = runBlocking {
            api.createPaymentCheckout("Bearer ${UserManager.getAccessToken()}", PaymentCheckoutRequest("credits_300", "beauto://payment-return"))
        }.data!!.orderNo
        // The created order is recorded as pending for this user, as a real purchase would leave
        // it.
        PendingBillingOrders.savePendingCreditOrder(order, user.uuid)
        // Builds a coin store launched by the payment return link for orderId and returns its view
        // model.
        fun open(orderId: String) = Robolectric.buildActivity(CoinStoreActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("beauto://payment-return?order_id=$orderId"))).setup().get().viewModel

        val unknown = open("ORD-UNKNOWN")
        idleUntil { unknown.errorMessage.value != null } // the link's order was sent to sync and refused
        assertTrue(unknown.errorMessage.value!!.isNotEmpty())

        // A known but unpaid order syncs without an error.
        val vm = open(order)
        idleUntil(30) { false }
        assertNull(vm.errorMessage.value)
        // The new account's 20 credits are unchanged.
        assertEquals(20, runBlocking { CreditsRepository.checkCredits(UserManager.getAccessToken()!!) }!!.leftCredits)
        // Taking the pending order still returns it, so the sync did not clear an unpaid order.
        assertEquals(order, PendingBillingOrders.takePendingCreditOrderId(user.uuid)) // unpaid: still pending
    }

    @Test
    fun subscriptionReturnLinkLeavesTheUserUnsubscribedWhileUnpaid() {
        signIn()
        val order = runBlocking {
            ApiClient.createService(FaceFlareApi::class.java).createSubscriptionCheckout("Bearer ${UserManager.getAccessToken()}",
                SubscriptionCheckoutRequest("yearly", "beauto://subscription-return"))
        }.data!!.orderNo
        val activity = Robolectric.buildActivity(SubscribeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("beauto://subscription-return?order_id=$order"))).setup().get()
        idleUntil(40) { false }
        // The subscribe screen still loads its two products, in this order, after handling the
        // return link.
        assertEquals(listOf("yearly", "weekly"), activity.viewModel.products.value.map { it.slug })
        assertNull(activity.viewModel.error.value)
        // An unpaid subscription order neither closes the screen nor marks the user subscribed.
        assertFalse(activity.isFinishing || UserManager.isSubscribed)
    }

    @Test
    fun historyPagesThroughTheServerHistory() {
        signIn()
        // Spending 1 credit 20 times leaves 20 spend records. Together with the sign-up grant the
        // server holds 21 entries.
        runBlocking { repeat(20) { CreditsRepository.safeConsumeCredits(1, "custom_photo_faceswap") } }
        val history = Robolectric.buildActivity(CoinsHistoryActivity::class.java).setup().get()
        val vm = history.viewModel // its page loads page 1
        idleUntil { !vm.isLoading.value }
        // The first page holds 20 of the 21 entries.
        assertEquals(20, vm.historyList.value.size)
        assertTrue(Regex("\\d\\d-\\d\\d \\d\\d:\\d\\d").matches(history.formatCreatedAt(vm.historyList.value[0].createdAt))) // the server's date, read
        vm.loadMore()
        idleUntil { vm.historyList.value.size == 21 }
        // The second page brings only the 21st entry, the new-user grant.
        assertEquals("new_user", vm.historyList.value.last().transType)
        vm.loadMore()
        idleUntil { !vm.hasMore.value }
        // A third load finds no more entries; hasMore turns false and the list stays at 21.
        assertFalse(vm.hasMore.value)
        assertEquals(21, vm.historyList.value.size)
    }
}
