/*
 * Drives a subscription page that lists the view model's products and lets the user select one. On
 * Continue it either opens the checkout URL directly or first shows a redirect notice. The first
 * intent and any later one from onNewIntent both go through handleIntent, which syncs the order
 * only for a payment-return intent. If the subscription is active, it raises a success overlay
 * that closes the activity after three seconds. The two dialog flags are Compose state fields on
 * the activity, so plain callbacks outside composition can flip them and ComposePage redraws.
 * Every resume refreshes credits and then forces a subscription status check.
 */
package com.cynorel.faceflare.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.navigation.NoRippleButton
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.SubscriptionProduct
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.utils.BrowserOpener
import com.cynorel.faceflare.utils.PreferenceHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.components.FLText
import ui.components.FLToast
import ui.components.FLTopBar
import ui.theme.ColorPalette
import ui.theme.TextStyles
import java.util.Locale

// Subscription plans, web checkout in a Custom Tab, and the beauto://subscription-return link that syncs the order.
class SubscribeActivity : BaseActivity<SubscribeViewModel>() {

    /**
     * All four entry points end in startWithSku, so the sku extra is always put, as null when no
     * plan is given.
     */
    companion object {
        private const val EXTRA_ENTRY_POINT = "entry_point"
        private const val EXTRA_SKU = "sku"

        fun start(context: Context, entryPoint: String) = startWithSku(context, entryPoint, null)

        fun launch(context: Context, source: String) = start(context, source)

        fun startWithSku(context: Context, entryPoint: String, sku: String?) {
            context.startActivity(
                Intent(context, SubscribeActivity::class.java)
                    .putExtra(EXTRA_ENTRY_POINT, entryPoint)
                    .putExtra(EXTRA_SKU, sku)
            )
        }

        fun launchWithPlan(context: Context, source: String, sku: String) = startWithSku(context, source, sku)
    }

    /**
     * Kept as mutableStateOf fields rather than remembered state because handleIntent and the
     * dialog callbacks set them from outside composition.
     */
    private var showRedirectNotice by mutableStateOf(false)
    private var showSuccess by mutableStateOf(false)

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)
        // Tracked only here, not in onNewIntent, so a return from checkout into the running
        // activity logs no second page show.
        SubscribeAnalytics.trackSubscribePageShow(intent.getStringExtra(EXTRA_ENTRY_POINT))
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so that the intent property, which ComposePage reads for the sku,
        // now returns this intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (!PaymentReturnHelper.isSubscriptionReturn(intent)) return
        // The callback reports whether the subscription is active. Analytics and the overlay only
        // follow true, but the forced status refresh runs either way.
        viewModel.syncSubscriptionOrder(PaymentReturnHelper.getOrderId(intent)) { active ->
            if (active) {
                SubscribeAnalytics.trackSubsPurchaseSuccess(viewModel.selectedSlug.value.orEmpty())
                showSuccess = true
            }
            lifecycleScope.launch { UserManager.getReliableSubscriptionStatus(forceRefresh = true) }
        }
    }

    /**
     * Runs on each resume, including coming back from the Custom Tab. The two calls run one after
     * the other in a single coroutine.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            CreditsRepository.refreshCredits()
            UserManager.getReliableSubscriptionStatus(forceRefresh = true)
        }
    }

    private fun checkout() {
        // Checkout silently does nothing when no product's slug equals the selected one, for
        // example before the products have loaded.
        val product = viewModel.products.value.firstOrNull { it.slug == viewModel.selectedSlug.value } ?: return
        viewModel.createCheckout(product) { url -> BrowserOpener.openCustomTab(this, url) }
    }

    @Composable
    override fun BoxScope.ComposePage(paddingValues: PaddingValues) {
        val products by viewModel.products.collectAsStateWithLifecycle()
        val selectedSlug by viewModel.selectedSlug.collectAsStateWithLifecycle()
        val error by viewModel.error.collectAsStateWithLifecycle()
        val sku = intent.getStringExtra(EXTRA_SKU)

        // Keyed on the error value, so a toast appears each time it changes to a non-blank string.
        // The same string twice in a row shows only once.
        LaunchedEffect(error) { error?.takeIf { it.isNotBlank() }?.let { FLToast(it) } }
        // A plan passed by the caller ("yearly" or a slug) is picked once the plans are there.
        LaunchedEffect(products, sku) {
            // Reruns whenever products or sku change, so a plan passed before the list loads is
            // still selected. For sku "yearly" the first product with interval "year" wins;
            // otherwise the slug must equal sku exactly.
            products.firstOrNull { it.slug == sku || (sku == "yearly" && it.interval == "year") }
                ?.let { viewModel.selectSlug(it.slug) }
        }

        Column(modifier = Modifier.fillMaxSize().padding(bottom = paddingValues.calculateBottomPadding())) {
            FLTopBar(title = stringResource(R.string.str_subscribe))
            Column(
                modifier = Modifier.weight(1f).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                FLText(text = stringResource(R.string.str_subscribe_pro_enjoy_all), style = TextStyles.style7)
                products.forEach { product ->
                    PlanItem(product, product.slug == selectedSlug) { viewModel.selectSlug(product.slug) }
                }
                FLText(
                    modifier = Modifier.debounceNoRippleClickable { CoinsRulesDialog().showIfNotAdded(this@SubscribeActivity) },
                    text = stringResource(R.string.str_learn_how_coins_work) + " >",
                    style = TextStyles.style2.copy(color = ColorPalette.accent)
                )
                FLText(
                    text = stringResource(R.string.subscription_description),
                    style = TextStyles.style2.copy(color = ColorPalette.textSecondary)
                )
            }
            // Continue is enabled only once a plan is selected. The saved skip preference decides
            // whether the redirect notice is shown before checkout.
            NoRippleButton(
                onClick = {
                    SubscribeAnalytics.trackButtonClick("continue")
                    if (PreferenceHelper.isSkipPaymentRedirectNotice(this@SubscribeActivity)) checkout()
                    else showRedirectNotice = true
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(50.dp),
                enabled = selectedSlug != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary),
                content = SubscribeComposables.noRippleButtonLambda
            )
        }

        // Continuing stores the skip flag only when its box is ticked, and hides the dialog before
        // checkout. The contact action leaves the dialog open.
        if (showRedirectNotice) {
            PaymentRedirectDialog(
                onContinue = { dontShowAgain ->
                    if (dontShowAgain) PreferenceHelper.setSkipPaymentRedirectNotice(this@SubscribeActivity, true)
                    showRedirectNotice = false
                    checkout()
                },
                onContact = { sendPaymentIssueEmail(this@SubscribeActivity) },
                onDismiss = { showRedirectNotice = false }
            )
        }

        if (showSuccess) {
            // Keyed on Unit, so the three-second timer starts once when the overlay enters
            // composition, then hides the overlay and finishes the activity.
            LaunchedEffect(Unit) {
                delay(3000)
                showSuccess = false
                finish()
            }
            // Composed after the main column in the same box, so the dimmed overlay draws on top
            // of the page.
            Column(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                FLText(text = stringResource(R.string.str_subscription_success_title), style = TextStyles.style8)
                FLText(text = stringResource(R.string.str_subscription_success_desc), style = TextStyles.style2)
            }
        }
    }

    @Composable
    private fun PlanItem(product: SubscriptionProduct, selected: Boolean, onClick: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorPalette.cardBackground, RoundedCornerShape(12.dp))
                .border(1.dp, if (selected) ColorPalette.accent else Color.Transparent, RoundedCornerShape(12.dp))
                .debounceNoRippleClickable { onClick() }
                .padding(16.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                FLText(text = product.name, style = TextStyles.style5)
                FLText(
                    text = String.format(Locale.US, "%s %.2f / %s", product.currency, product.amount / 100.0, product.interval),
                    style = TextStyles.style2.copy(color = ColorPalette.accent)
                )
                // The credits line is left out when a plan grants zero or fewer credits per
                // period.
                if (product.creditsPerPeriod > 0) {
                    FLText(
                        text = "+${product.creditsPerPeriod} " + stringResource(R.string.str_coin_packages),
                        style = TextStyles.style2.copy(color = ColorPalette.textSecondary)
                    )
                }
            }
        }
    }
}
