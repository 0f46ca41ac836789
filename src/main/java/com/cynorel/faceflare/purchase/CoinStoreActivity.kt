/*
 * Runs the coin store screen: it shows the user's coin balance and a grid of credit packages, and
 * opens a checkout URL for the chosen package in a custom tab. On each resume it reloads the coin
 * balance, reconciles billing in the background and, unless the current intent is a payment
 * return, loads the packages. A payment-return intent instead goes through handleIntent, which
 * syncs the returned order and then reloads coins. The Compose page reads the view model's flows,
 * and a purchase is gated by runOrRequireLogin, which parks the action in remembered state until
 * the legal sheet is accepted. Prices arrive in cents and are shown as USD strings.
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.CreditProduct
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.features.BenefitGuideActivity
import com.cynorel.faceflare.features.ProFeaturesActivity
import com.cynorel.faceflare.utils.BrowserOpener
import com.cynorel.faceflare.utils.PreferenceHelper
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLToast
import ui.components.FLTopBar
import kotlinx.coroutines.launch
import app.navigation.NoRippleButton
import app.navigation.debounceNoRippleClickable
import ui.theme.ColorPalette
import ui.theme.TextStyles
import java.util.Locale

/**
 * The BaseActivity type argument supplies the viewModel used throughout, and afterCreate is the
 * creation hook where the launch intent is first checked.
 */
class CoinStoreActivity : BaseActivity<CoinStoreViewModel>() {

    companion object {
        /**
         * The intent carries no extras or data, so this entry point opens the plain store rather
         * than a payment return.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CoinStoreActivity::class.java))
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so onResume, which reads intent, checks the newest
        // one; without it a later resume would still test the first launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // Only a payment-return intent carries an order that has to be synced
        if (PaymentReturnHelper.isPaymentReturn(intent)) {
            // The callback ignores its argument and reloads the balance in lifecycleScope, so the
            // reload is cancelled if the activity is destroyed first.
            val orderId = PaymentReturnHelper.getOrderId(intent)
            viewModel.syncPaymentOrder(orderId) { _ ->
                lifecycleScope.launch {
                    UserManager.loadCoins()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The balance is refreshed on every resume, including the return from the custom tab
        // checkout, and billing is reconciled without any UI.
        lifecycleScope.launch { UserManager.loadCoins() }
        BillingReconciler.reconcileSilently()
        // A payment-return intent is handled by handleIntent instead
        if (!PaymentReturnHelper.isPaymentReturn(intent)) {
            // When loading finishes, onComplete ignores its result and reloads coins a second
            // time.
            viewModel.loadCreditProducts(onComplete = { _ ->
                lifecycleScope.launch { UserManager.loadCoins() }
            })
        }
    }

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // collectAsStateWithLifecycle stops collecting while the activity is below STARTED and
        // resumes with the latest value.
        val products = viewModel.creditProducts.collectAsStateWithLifecycle()
        val selectedSlug = viewModel.selectedSlug.collectAsStateWithLifecycle()
        val isLoading = viewModel.loading().collectAsStateWithLifecycle()
        val messageState = viewModel.errorMessage.collectAsStateWithLifecycle()

        // These two states work as a pair: the sheet is shown while an action waits for the
        // disclaimer, and dismissSheet clears both together.
        val sheetVisibleState = remember { mutableStateOf(false) }
        val pendingActionState = remember { mutableStateOf<(() -> Unit)?>(null) }

        // The effect is keyed on the message, so it restarts only when the text changes; the same
        // message emitted twice in a row shows one toast.
        LaunchedEffect(messageState.value) {
            if (!messageState.value.isNullOrEmpty()) {
                FLToast(messageState.value.orEmpty())
            }
        }

        // Clearing the pending action as well means that a dismissed sheet cannot run a stale
        // purchase later.
        fun dismissSheet() {
            sheetVisibleState.value = false
            pendingActionState.value = null
        }

        // Runs the action right away once the disclaimer is accepted, otherwise asks first
        fun runOrRequireLogin(action: () -> Unit) {
            // The preference is read on every call rather than cached, so acceptance takes effect
            // on the next tap.
            if (PreferenceHelper.isLegalDisclaimerAccepted(this@CoinStoreActivity)) {
                action()
            } else {
                pendingActionState.value = action
                sheetVisibleState.value = true
            }
        }

        fun openBenefitGuide() {
            BenefitGuideActivity.start(this@CoinStoreActivity)
        }

        fun openCheckout(url: String) {
            BrowserOpener.openCustomTab(
                this@CoinStoreActivity,
                url
            )
        }

        fun purchaseSelected() {
            // If no product matches the selected slug, the last product is used. For example,
            // products a, b, c with slug "x" buy c. An empty list yields null, and then nothing
            // happens.
            val product = (products.value.firstOrNull { it.slug == selectedSlug.value }) ?: products.value.lastOrNull()
            // The view model produces the checkout URL and hands it back through the lambda, which
            // opens it with openCheckout.
            product?.let { viewModel.createCheckout(it, { url -> openCheckout(url) }) }
        }

        fun onPurchaseClick() {
            runOrRequireLogin { purchaseSelected() }
        }

        // Only the slug is stored; each card's selected flag is derived from selectedSlug on the
        // next recomposition.
        fun selectProduct(product: CreditProduct) {
            viewModel.setSelectedSlug(product.slug)
        }

        Column(modifier = Modifier.fillMaxSize()) {
            FLTopBar(title = stringResource(R.string.str_coin_store))
            AvailableCoins()
            Spacer(modifier = Modifier.height(16.dp))
            FLText(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = stringResource(R.string.str_coin_packages),
                style = TextStyles.style1.copy(fontSize = 18.sp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            // weight(1f) makes both the empty state and the list take the remaining height, which
            // keeps the purchase button pinned near the bottom.
            if (products.value.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    FLText(
                        text = if (isLoading.value) "Loading..." else "No packages available",
                        style = TextStyles.body
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Two packages per row
                    products.value.chunked(2).forEach { rowProducts ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Each card gets weight 1, so the two cards in a row split the width
                            // equally.
                            rowProducts.forEach { product ->
                                CreditProductItem(
                                    product = product,
                                    selected = product.slug == selectedSlug.value,
                                    modifier = Modifier.weight(1f),
                                    onClick = { selectProduct(product) }
                                )
                            }
                            // With five products, chunked(2) gives rows of 2, 2 and 1, and this
                            // spacer takes the empty half so the lone card stays half width
                            // instead of stretching.
                            if (rowProducts.size == 1) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        FLText(
                            text = stringResource(R.string.str_credits_never_expire),
                            style = TextStyles.body.copy(color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        FLText(
                            modifier = Modifier.debounceNoRippleClickable { openBenefitGuide() },
                            text = stringResource(R.string.str_benefit_guide_entry) + " >",
                            style = TextStyles.body.copy(color = ColorPalette.accent, fontSize = 14.sp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        FLText(
                            modifier = Modifier.debounceNoRippleClickable {
                                // This opens the feature screen on its coin-rules tab rather than
                                // its default tab.
                                ProFeaturesActivity.start(this@CoinStoreActivity, ProFeaturesActivity.TAB_COIN_RULES)
                            },
                            text = stringResource(R.string.str_coin_usage_rules) + " >",
                            style = TextStyles.body.copy(color = ColorPalette.accent, fontSize = 14.sp)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            NoRippleButton(
                onClick = { onPurchaseClick() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(50.dp),
                enabled = !isLoading.value && products.value.isNotEmpty(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.primary)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val buttonText = if (isLoading.value) "Loading..." else stringResource(R.string.str_continue)
                    FLText(text = buttonText, style = TextStyles.style1)
                    if (!isLoading.value) {
                        FLIcon(resId = R.drawable.icon_right_arrow, tint = Color.White)
                    }
                }
            }
            Spacer(modifier = Modifier.height(42.dp))
            // The bottom inset from the page padding is added after the fixed 42dp gap, so the
            // button clears the system bar.
            Spacer(modifier = Modifier.height(padding.calculateBottomPadding()))
        }

        if (sheetVisibleState.value) {
            // onAgree stores acceptance only when agreed is true. It copies the pending action
            // before dismissSheet clears it and then invokes that copy, so the purchase continues
            // without a second tap. onLogin only calls sendPaymentIssueEmail.
            LegalAgreementSheet(
                onAgree = { agreed ->
                    if (agreed) {
                        PreferenceHelper.setLegalDisclaimerAccepted(this@CoinStoreActivity, true)
                    }
                    val pendingAction = pendingActionState.value
                    dismissSheet()
                    pendingAction?.invoke()
                },
                onLogin = {
                    sendPaymentIssueEmail(this@CoinStoreActivity)
                },
                onDismissRequest = { dismissSheet() }
            )
        }
    }

    @Composable
    fun AvailableCoins() {
        // The balance comes from UserManager and the loading flag comes from CreditsRepository;
        // while that flag is true the number is replaced by "...".
        val quota = UserManager.getQuotaFlow().collectAsStateWithLifecycle()
        val isLoading = CreditsRepository.getLoadingFlow().collectAsStateWithLifecycle()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(ColorPalette.primary, ColorPalette.palette2)
                    )
                )
        ) {
            Row(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FLText(text = stringResource(R.string.str_available_coins))
                    FLIcon(resId = R.drawable.icon_coin, tint = ColorPalette.palette19Color())
                    FLText(
                        text = if (isLoading.value) "..." else quota.value.toString(),
                        style = TextStyles.style1.copy(fontSize = 30.sp)
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FLIcon(
                        modifier = Modifier.debounceNoRippleClickable {
                            // The question and history icons open their screens directly, without
                            // the disclaimer gate that purchases go through.
                            BenefitGuideActivity.start(this@CoinStoreActivity)
                        },
                        resId = R.drawable.ic_question_coin_stroe,
                        tint = ColorPalette.textSecondary
                    )
                    FLIcon(
                        modifier = Modifier.debounceNoRippleClickable {
                            CoinsHistoryActivity.start(this@CoinStoreActivity)
                        },
                        resId = R.drawable.ic_history_coin_stroe,
                        tint = ColorPalette.textSecondary
                    )
                }
            }
        }
    }

    @Composable
    fun CreditProductItem(
        product: CreditProduct,
        selected: Boolean,
        modifier: Modifier = Modifier,
        onClick: () -> Unit
    ) {
        // Null amounts count as 0, so a discount shows only when an original price exists above
        // the current one and the percent is positive. For example, original 999, amount 699 and
        // 30 give true, while a null percent gives false.
        val hasDiscount = (product.originalAmount ?: 0) > product.amount && (product.discountPercent ?: 0) > 0
        // The border colour, the tinted background and the selection image all follow selected,
        // and clip keeps the click ripple area inside the rounded corners.
        Box(
            modifier = modifier
                .height(140.dp)
                .background(
                    if (selected) ColorPalette.accent.copy(alpha = 0.2f) else ColorPalette.cardBackground,
                    RoundedCornerShape(12.dp)
                )
                .border(
                    1.dp,
                    if (selected) ColorPalette.accent else ColorPalette.cardBackground.copy(alpha = 0.2f),
                    RoundedCornerShape(12.dp)
                )
                .clip(RoundedCornerShape(12.dp))
                .debounceNoRippleClickable { onClick() }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        FLIcon(
                            modifier = Modifier.size(20.dp),
                            resId = R.drawable.icon_coin,
                            tint = ColorPalette.palette19Color()
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        FLText(
                            text = product.credits.toString(),
                            maxLines = 1,
                            style = TextStyles.style1.copy(fontSize = 20.sp)
                        )
                        // The weighted spacer pushes the "% OFF" label to the right edge only when
                        // a discount is shown.
                        if (hasDiscount) {
                            Spacer(modifier = Modifier.weight(1f))
                            FLText(
                                text = "${product.discountPercent}% OFF",
                                maxLines = 1,
                                style = TextStyles.style1.copy(color = ColorPalette.palette19Color(), fontSize = 12.sp)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The price per credit is the amount in cents divided by credits and then by
                    // 100. For example, 999 cents for 100 credits gives 0.0999, shown as
                    // "USD$0.10/Credit". With zero credits the Double division gives Infinity, or
                    // NaN if the amount is also 0, and the text shows that value.
                    FLText(
                        text = formatUsd(product.amount.toDouble() / product.credits / 100.0) + "/Credit",
                        maxLines = 1,
                        style = TextStyles.body.copy(color = ColorPalette.textSecondary, fontSize = 12.sp)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Column {
                        if (hasDiscount) {
                            FLText(
                                text = formatCents(product.originalAmount ?: product.amount),
                                maxLines = 1,
                                style = TextStyles.body.copy(
                                    color = ColorPalette.textHint,
                                    fontSize = 12.sp,
                                    textDecoration = TextDecoration.LineThrough
                                )
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                        }
                        FLText(
                            text = formatCents(product.amount),
                            maxLines = 1,
                            style = TextStyles.style1.copy(color = ColorPalette.accent, fontSize = 18.sp)
                        )
                    }
                    // The weighted spacer pushes the selection indicator to the right, while the
                    // price column stays on the left.
                    Spacer(modifier = Modifier.weight(1f))
                    Box(modifier = Modifier.padding(bottom = 1.dp)) {
                        FLImage(model = if (selected) R.drawable.ic_plan_selected else R.mipmap.sku_un_select)
                    }
                }
            }
        }
    }

    fun formatUsd(value: Double): String {
        // Locale.US keeps a dot as the decimal separator on every device locale, and the escaped
        // dollar sign is a literal character rather than a template. For example, 0.0999 formats
        // as "USD$0.10".
        return String.format(Locale.US, "USD\$%.2f", value)
    }

    // Amounts are stored in cents
    fun formatCents(cents: Int): String {
        // Dividing by 100.0 keeps the fraction. For example, 1999 becomes 19.99, shown as
        // "USD$19.99", while integer division would have given 19.
        return formatUsd(cents / 100.0)
    }

}
