/*
 * Hosts the three-tab Compose shell (home, creations, mine) with a top bar and a bottom bar, and
 * layers the update, download-progress and account-restriction dialogs over it. Startup work runs
 * once from an idle handler after onCreate, in this order: auto-login, a forced restriction
 * refresh, subscription prompts, then a delayed update check. Once restriction is on, the later
 * steps stop and the update dialog is cleared. The appUpdate state and
 * UserRepository.restrictionFlow are shared between these background coroutines and ComposePage,
 * which reads both when it draws. Google and Facebook sign-in both end in
 * SubscriptionRepository.bindAccount behind a loading dialog, and handleLoginResult reports the
 * outcome in a toast.
 */
package com.cynorel.faceflare.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.navigation.NoRippleButton
import app.navigation.debounceClickable
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.dialog.LoadingDialog
import com.cynorel.faceflare.components.AccountAbnormalDialog
import com.cynorel.faceflare.components.ApkDownloadProgressDialog
import com.cynorel.faceflare.components.AppUpdateDialog
import com.cynorel.faceflare.data.manager.AppUpdateManager
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.AppUpdateData
import com.cynorel.faceflare.data.model.BindAccountData
import com.cynorel.faceflare.data.repository.SubscriptionRepository
import com.cynorel.faceflare.data.repository.UserRepository
import com.cynorel.faceflare.main.creations.CreationsPage
import com.cynorel.faceflare.main.home.HomeAnalytics
import com.cynorel.faceflare.main.home.HomeSections
import com.cynorel.faceflare.main.mine.LoginHost
import com.cynorel.faceflare.main.mine.MineActionListener
import com.cynorel.faceflare.main.mine.MinePage
import com.cynorel.faceflare.main.model.BottomNavItem
import com.cynorel.faceflare.purchase.BillingReconciler
import com.cynorel.faceflare.purchase.StartupSubPromptPolicy
import com.cynorel.faceflare.purchase.SubscribeActivity
import com.cynorel.faceflare.setting.SettingActivity
import com.cynorel.faceflare.splash.SplashManager
import com.cynorel.faceflare.utils.FacebookLoginHelper
import com.cynorel.faceflare.utils.GoogleSignInHelper
import app.components.CustomBottomNavigationBar
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.ToastHelper
import com.cynorel.faceflare.base.AppActivityManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements MineActionListener and LoginHost, so pages such as MinePage can ask this activity to
 * start the Google or Facebook login flows.
 */
class MainActivity : BaseActivity<HomeViewModel>(), MineActionListener, LoginHost {

    // 应用更新信息 - 用于显示更新对话框
    private val appUpdate = mutableStateOf<AppUpdateData?>(null)

    // Google 登录结果回调
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onGoogleSignInResult(result)
    }


    /**
     * Stateless: the caller owns the visibility flag, and MainBar shows this dialog only to
     * subscribers who tap the pro icon.
     */
    @Composable
    private fun ProStatusDialog(onDismiss: () -> Unit) {

        // An outside tap and the button both call onDismiss, so every way of closing the dialog resets
        // the same flag.
        Dialog(
            onDismissRequest = onDismiss,
        ) {
            // The card background and padding sit on the Box, so the dialog's width is set by
            // Dialog's default platform width and not by its content.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = ColorPalette.cardBackground,
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    FLText(
                        text = stringResource(R.string.str_subscription_success_title),
                        textAlign = TextAlign.Center,
                        style = TextStyles.style5.copy(color = Color.White, fontSize = 20.sp)
                    )
                    FLText(
                        text = stringResource(R.string.str_subscription_success_desc),
                        textAlign = TextAlign.Center,
                        style = TextStyles.style2.copy(color = ColorPalette.palette28, fontSize = 14.sp)
                    )

                    FLText(
                        text = stringResource(R.string.str_enjoy_pro_features),
                        textAlign = TextAlign.Center,
                        style = TextStyles.style2.copy(color = ColorPalette.primary, fontSize = 12.sp)
                    )


                    // Adds 8dp on top of the Column's 16dp spacing, so the button sits further
                    // below the text than the lines of text sit from each other.
                    Spacer(Modifier.height(8.dp))


                    // The button and an outside tap both reach the same onDismiss.
                    NoRippleButton(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.palette5),
                        content = {
                            FLText(text = stringResource(R.string.i_got_it), style = TextStyles.style10)
                        }
                    )
                }
            }
        }
    }

    /**
     * Declared on BoxScope so it can align itself to BottomCenter of the activity's root Box.
     */
    @Composable
    fun BoxScope.BottomBar(navController: NavHostController,paddingValues: PaddingValues) {
        // Rebuilt on each composition; the titles come from string resources, so a locale change
        // is picked up without extra state.
        val navItems = listOf(
            BottomNavItem(title = stringResource(R.string.str_home), selectedIconRes = R.drawable.icon_home_focus, unselectedIconRes = R.drawable.icon_home_unfocus, route = Routes.HOME),
            BottomNavItem(title = stringResource(R.string.str_creations), selectedIconRes = R.drawable.icon_creations_focus, unselectedIconRes = R.drawable.icon_creations_unfocus, route = Routes.CREATIONS),
            BottomNavItem(title = stringResource(R.string.str_mine), selectedIconRes = R.drawable.icon_profile_focus, unselectedIconRes = R.drawable.icon_profile_unfocus, route = Routes.MINE)
        )

        // Reading the back stack entry as state makes this recompose on every navigation, so the
        // highlighted tab follows the actual destination.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route

        // 订阅用户状态变化，触发重组
        UserManager.userFlow.collectAsStateWithLifecycle()

        CustomBottomNavigationBar(
            items = navItems,
            currentRoute = currentRoute,
            onItemClick = { targetRoute ->
                if (targetRoute == Routes.MINE || targetRoute == Routes.CREATIONS) HomeAnalytics.trackButtonClick(targetRoute, UserManager.userFlow.value)
                if (currentRoute != targetRoute) {
                    // Only the MINE and CREATIONS taps are tracked. Tapping the tab that is
                    // already current skips navigation entirely.
                    navController.navigate(targetRoute) {
                        // Popping to the start destination keeps the stack at most HOME plus one
                        // tab. For example, home → creations → mine leaves [home, mine], and Back
                        // from mine returns to home.
                        popUpTo(navController.graph.startDestinationId) {
                            // Saves the popped tab's state so restoreState can bring it back
                            // later.
                            saveState = true
                        }
                        // Prevents a second copy of a destination that is already on top.
                        launchSingleTop = true
                        // Restores the state the tab had when saveState last popped it, such as
                        // scroll position, instead of creating it fresh.
                        restoreState = true
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            paddingValues=paddingValues
        )


    }

    /**
     * navRoute comes from ComposePage's back-stack observation, so this bar does not need the
     * NavController itself.
     */
    @Composable
    private fun MainBar(paddingValues: PaddingValues,navRoute: String?) {
        val currentUser by UserManager.userFlow.collectAsStateWithLifecycle()
        // A null user, meaning not logged in, counts as a non-subscriber.
        val isSubscriber = currentUser?.isSubscribed == true
        // Held with remember, not rememberSaveable, so the dialog flag survives recomposition but
        // resets on a configuration change.
        var showProDialog by remember { mutableStateOf(false) }


        val isMineRoute = navRoute == Routes.MINE

        // The activity draws edge-to-edge (see onCreate), so the bar offsets itself by the top
        // inset plus 20dp to stay clear of the status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .offset(y = paddingValues.calculateTopPadding() + 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FLImage(model = R.mipmap.app_brand)
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The pro badge is hidden on the MINE tab; the settings icon stays on every tab.
                if(!isMineRoute) {
                    FLImage(
                        model = if (isSubscriber) R.mipmap.icon_pro else R.mipmap.icon_get_pro,
                        modifier = Modifier.debounceClickable {
                            // The click is tracked first, then subscribers get the status dialog
                            // and everyone else goes to SubscribeActivity with entry point
                            // "home_pro".
                            HomeAnalytics.trackButtonClick("pro",currentUser)
                            if (isSubscriber) showProDialog = true
                            else SubscribeActivity.start(this@MainActivity, entryPoint = "home_pro")
                        }
                    )
                }

                // Uses the no-ripple debounced click, unlike the pro badge, which keeps its
                // ripple.
                FLIcon(resId = R.drawable.icon_setting, tint = ColorPalette.textHint, modifier = Modifier.debounceNoRippleClickable {
                    HomeAnalytics.trackButtonClick("setting",currentUser)
                    SettingActivity.start(this@MainActivity)
                })

            }
        }

        // Pro Status Dialog
        if (showProDialog) {
            // Closing only clears the local flag; nothing about the subscription changes.
            ProStatusDialog {
                showProDialog = false
            }
        }
    }



    /**
     * The root content BaseActivity draws. The NavHost, the bars and the dialogs are siblings in
     * one Box, so later calls draw on top of earlier ones.
     */
    @Composable
    override fun BoxScope.ComposePage(paddingValues: PaddingValues) {
        val navController = rememberNavController()
        // rememberNavController returns the same instance across recompositions, so this
        // reassignment keeps the ViewModel pointed at the live controller.
        viewModel.navController = navController
        // 全局账号受限状态及受限原因
        val accountRestricted by UserRepository.restrictionFlow.collectAsStateWithLifecycle()
        // The reason is read only while restricted, to choose the dialog message.
        val restrictionReason by UserRepository.restrictionReasonFlow.collectAsStateWithLifecycle()
        
        val currentNavBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = currentNavBackStackEntry?.destination?.route
        
        // 正在下载的更新包 ID，用于显示下载进度对话框
        var delayedUpdate = remember { mutableStateOf<Long?>(null) }

        // Keyed on accountRestricted, so it reruns whenever the flag flips. This covers
        // restriction detected after startup, which the check in initializeNonCriticalComponents
        // would miss.
        LaunchedEffect(accountRestricted) {
            if (accountRestricted) {
                appUpdate.value = null
                // Closes every other activity, such as subscribe or settings, so the restriction
                // dialog cannot be bypassed from another screen.
                AppActivityManager.finishAllExcept(this@MainActivity)
            }
        }

        // 账号受限时屏蔽返回键
        BackHandler(enabled = accountRestricted) { }

        // 首页按返回键时退到后台
        BackHandler(enabled = currentRoute == Routes.HOME && !accountRestricted) {
            // Sends the task to the background instead of finishing, so startup state and the
            // activity survive. The two BackHandlers' conditions never hold at once.
            moveTaskToBack(true)
        }

        // Zero-length fades make a tab switch instant while keeping the transition hooks in place.
        NavHost(
            navController = navController,
            startDestination = Routes.HOME,
            enterTransition = { fadeIn(animationSpec = tween(durationMillis = 0)) },
            exitTransition = { fadeOut(animationSpec = tween(durationMillis = 0)) },
            popEnterTransition = { fadeIn(animationSpec = tween(durationMillis = 0)) },
            popExitTransition = { fadeOut(animationSpec = tween(durationMillis = 0)) }
        ) {
                // Each destination receives the activity's padding so its content clears the
                // system bars and the overlaid bars.
                composable(Routes.HOME) {
                        HomeSections( paddingValues = paddingValues)
                }
                composable(Routes.CREATIONS) {
                        CreationsPage(padding = paddingValues)
                }
                composable(Routes.MINE) {
                        MinePage(padding = paddingValues)
                }
        }


        // Composed after the NavHost, so the top bar overlays page content.
        MainBar(paddingValues,currentRoute)
        // Composed last among the chrome, so the bottom bar draws above both the pages and
        // MainBar.
        BottomBar(navController,paddingValues=paddingValues)

        // Suppressed while restricted, even if appUpdate still holds a value set just before
        // restriction turned on.
        if (!accountRestricted) {
            // Read once into a local, so the lambdas below capture a stable non-null value.
            val update = appUpdate.value
            if (update != null) {
                AppUpdateDialog(
                    data = update,
                    onUpdate = {
                        val downloadId = AppUpdateManager.enqueueDownload(this@MainActivity, update)
                        if (downloadId != null) {
                            // Cleared only when a download id comes back; a null id leaves the
                            // update dialog open so the user can try again.
                            appUpdate.value = null
                            // Switching from the update dialog to the progress dialog happens in
                            // this one step.
                            delayedUpdate.value = downloadId
                        }
                    },
                    onDismiss = {
                        if (!update.forceUpdate) {
                            // For a forced update dismiss does nothing, so the dialog stays.
                            // Otherwise this versionCode is recorded as ignored before the dialog
                            // closes.
                            AppUpdateManager.ignoreVersion(this@MainActivity, update.versionCode)
                            appUpdate.value = null
                        }
                    }
                )
            }
        }

        // The progress dialog is also hidden while restricted, but its id is kept, so it reappears
        // if restriction lifts.
        if (!accountRestricted) {
            delayedUpdate.value?.let { downloadId ->
                ApkDownloadProgressDialog(
                    downloadId = downloadId,
                    onDismiss = { delayedUpdate.value = null }
                )
            }
        }

        if (accountRestricted) {
            // Only the exact reason "region" picks the region message; any other value, including
            // null, falls back to the general abnormal-account message.
            val messageRes = if (restrictionReason == "region") {
                R.string.str_region_unavailable_message
            } else {
                R.string.str_account_abnormal_message
            }
            // Dismissing only opens the feedback email. The restriction flag is unchanged, so the
            // dialog is shown again on the next composition.
            AccountAbnormalDialog(
                messageRes,
                onDismiss = {
                    sendFeedbackEmail()
                }
            )
        }


    }

    /**
     * The Facebook login result comes back through this callback, not through
     * googleSignInLauncher, so it must be forwarded here.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FacebookLoginHelper.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * start, launch and moveToBackground all build the same explicit intent for MainActivity.
     */
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
        fun launch(context: Context) = start(context)
        fun moveToBackground(context: Context) = start(context)
    }

    // ==================== 生命周期管理 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first so BaseActivity sets up the window and content before the decor is
        // changed.
        super.onCreate(savedInstanceState)
        
        // 性能优化：立即设置沉浸式状态栏
        // Performance: Immediately set immersive status bar
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 性能优化：延迟初始化非关键任务
        // Performance: Defer non-critical initialization
        Looper.myQueue().addIdleHandler {
            // Runs when the main message queue first goes idle, after the initial layout work, so
            // network and login work do not delay the first frame.
            initializeNonCriticalComponents()
            // Without false the handler would stay registered and rerun startup on every idle
            // moment.
            false // 只执行一次
        }
    }



    /**
     * Shows at most one subscription screen per launch: the first-launch offer, else the periodic
     * prompt, else the yearly discount.
     */
    private fun showLaunchPrompts() {
        val isFirstLaunch = SplashManager.isFirstLaunch(this)
        if (isFirstLaunch) {
            // Marked done before the prompt opens, so the first-launch branch never repeats, even
            // if the subscribe screen is closed at once.
            SplashManager.markFirstLaunchDone(this)
            if (!UserManager.isSubscribed()) {
                SubscribeActivity.start(this, entryPoint = "new_user")
                // Recorded only when the screen was actually shown; a subscriber's first launch
                // records nothing.
                StartupSubPromptPolicy.recordPromptShown()
            }
            // The first launch returns here whether or not a prompt was shown, so it never reaches
            // the periodic or discount checks.
            return
        }

        val subscribed = UserManager.isSubscribed()
        // The policy decides from the subscription flag and its own counters;
        // incrementLaunchesSincePrompt has already counted this launch.
        val shouldPrompt = StartupSubPromptPolicy.shouldPrompt(subscribed)
        if (shouldPrompt) {
            SubscribeActivity.start(this, entryPoint = "app_start")
            StartupSubPromptPolicy.recordPromptShown()
            return
        }

        // Reached only when the periodic prompt was not due, so a discount never stacks on a
        // prompt in the same launch.
        val shouldShowDiscount = StartupSubPromptPolicy.shouldShowDiscount(subscribed)
        if (shouldShowDiscount) {
            // Opens the subscribe screen preselected to the "yearly" SKU under its own entry
            // point, keeping it apart from the regular startup prompt in analytics.
            SubscribeActivity.startWithSku(
                context = this,
                entryPoint = "app_start_discount",
                sku = "yearly"
            )
            StartupSubPromptPolicy.markDiscountShown()
        }
    }

    /**
     * Restriction is checked both before and after the network call, because it can turn on while
     * checkForUpdate is suspended.
     */
    private fun checkAppUpdate() {
        lifecycleScope.launch {
            // 2500 ms gives startup prompts and restriction refresh time to settle before an
            // update dialog can appear.
            delay(2500)
            
            if (UserRepository.restrictionFlow.value) {
                return@launch
            }
            
            val update = AppUpdateManager.checkForUpdate(this@MainActivity)
            // A null result means no update is offered, and appUpdate is left untouched.
            if (update != null && !UserRepository.restrictionFlow.value) {
                appUpdate.value = update
            }
        }
    }


    // ==================== Google 登录处理 ====================

    private fun onGoogleSignInResult(result: ActivityResult) {
        // A failure is only logged, with no toast, unlike the Facebook path. Dismissal sits in
        // finally, so the loading dialog closes even if bindAccount throws.
        GoogleSignInHelper.handleSignInResult(result).onSuccess { idToken ->
            lifecycleScope.launch {
                LoadingDialog.show(this@MainActivity, getString(R.string.str_oauth_binding_loading))
                try {
                    // The Google ID token is sent with provider "google"; the Facebook path sends
                    // an access token instead.
                    val bindResult = SubscriptionRepository.bindAccount(
                        this@MainActivity,
                        provider = "google",
                        idToken = idToken
                    )
                    handleLoginResult(bindResult)
                } finally {
                    LoadingDialog.dismiss()
                }
            }
        }.onFailure { exception ->
            Timber.tag("MainActivity").e(exception, "Google 登录失败")
        }
    }

    /**
     * Shared by both login providers. onSuccess and onFailure are exclusive, so exactly one toast
     * is shown.
     */
    private fun handleLoginResult(result: Result<BindAccountData>) {
        result.onSuccess { bindData ->
            if (bindData.bonus.awarded) {
                // The bonus credit count fills the format argument of the bonus string, so a bonus
                // bind shows a longer toast with the amount.
                Toast.makeText(
                    this,
                    getString(R.string.str_bind_bonus_awarded, bindData.bonus.credits),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(this, getString(R.string.str_bind_success), Toast.LENGTH_SHORT).show()
            }
        }
        result.onFailure { exception ->
            Timber.tag("MainActivity").e(exception, "绑定失败 onFailure exception: ${exception.message}")
            // Falls back to the fixed "Sign-in failed" text when the exception has no message.
            Toast.makeText(
                this,
                exception.message ?: "Sign-in failed",
                Toast.LENGTH_SHORT
            ).show()
        }

    }



    // ==================== 优化后的初始化 ====================

    /**
     * 初始化非关键组件（延迟执行）
     * Initialize non-critical components (deferred)
     */
    private fun initializeNonCriticalComponents() {
        // Steps run in sequence in one coroutine: login, restriction refresh, launch counter,
        // prompts, update check. Any exception outside the login try cancels the remaining steps.
        lifecycleScope.launch {
            // 1. 自动登录（后台执行）
            val loginSuccess = try {
                Timber.tag("MainActivity").d("开始自动登录")
                // Any exception is mapped to false, so a crash in auto-login is treated the same
                // as having no session.
                UserManager.autoLogin(this@MainActivity)
            } catch (e: Exception) {
                Timber.tag("MainActivity").e(e, "自动登录失败")
                false
            }
            
            if (loginSuccess) {
                Timber.tag("MainActivity").i("自动登录成功")
                // Starts the delayed subscription sync in its own coroutine; this coroutine goes
                // on to the restriction check without waiting for it.
                onUserLoginSuccess()
            } else {
                Timber.tag("MainActivity").w("自动登录失败或无会话，进入未登录状态")
                logInitFailure()
            }

            // Only an explicit true stops startup; false or null, such as a failed refresh, lets
            // prompts and the update check run.
            val restrictionEnabled = UserRepository.refreshAccountRestriction(true)
            if (restrictionEnabled == true) {
                appUpdate.value = null
                AppActivityManager.finishAllExcept(this@MainActivity)
                // Returning here skips the launch counter, the subscription prompts and the update
                // check for this launch.
                return@launch
            }

            // Incremented before showLaunchPrompts, so the policy's shouldPrompt sees this launch
            // already counted.
            StartupSubPromptPolicy.incrementLaunchesSincePrompt()
            showLaunchPrompts()
            checkAppUpdate()
        }
    }

    /**
     * Called only when auto-login fails or finds no session; it logs and changes no state.
     */
    private fun logInitFailure() {
        // 非关键：初始化失败不影响用户使用
        Timber.tag("MainActivity").e("应用非关键初始化失败（已跳过）")
    }

    /**
     * 登录成功后的额外操作
     */
    private fun onUserLoginSuccess() {
        // Only the user's uuid is logged, and it may be null if UserManager.user is not set.
        val user = UserManager.user
        Timber.tag("MainActivity").d("onUserLoginSuccess开始IAB相关操作 - User: ${user?.uuid}")
            // 延迟2秒后执行
            lifecycleScope.launch {
                // The 2000 ms wait runs in a separate coroutine, so it does not hold up startup
                // prompts.
                delay(2000)
                // If restriction was set during the wait, neither the subscription sync nor
                // billing reconciliation runs.
                if (UserRepository.restrictionFlow.value) return@launch
                try {
                    Timber.tag("MainActivity").d("开始同步订阅状态")
                    UserManager.syncSubscriptionStatus()
                    // Runs after syncSubscriptionStatus, so reconciliation starts from the status
                    // the server just returned; if the sync throws, reconciliation is skipped.
                    BillingReconciler.reconcileSilently()
                } catch (e: Exception) {
                    Timber.tag("MainActivity").e(e, "同步订阅状态失败: ${e.message}")
                    // 非关键错误，不影响用户使用
                }
            }
    }
    
    // ==================== 对话框触发函数 ====================

    private fun sendFeedbackEmail() {
        // Gathers user and credit data before building the body; a missing user shows "Not
        // available" for the ID.
        val user = UserManager.user
        val currentCredits = UserManager.quota
        // The subject and body are each percent-encoded, because the mailto query must not contain
        // raw spaces or line breaks.
        val subject = Uri.encode(getString(R.string.faceflare_feedback))

        // Device, version and account lines sit above an empty feedback section for the user to
        // fill in.
        val body = buildString {
            appendLine("===== Device Information =====")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("App Version: 1.1.0 (2)")
            appendLine()
            appendLine("===== User Information =====")
            appendLine("User ID: ${user?.uuid ?: "Not available"}")
            appendLine("Credits: $currentCredits")
            appendLine()
            appendLine("===== Feedback =====")
            appendLine("Please describe your issue or feedback here:")
            appendLine()
        }

        // Built as a mailto URI so that ACTION_VIEW opens whichever mail app handles it.
        val mailToUri = "mailto:support@helpdesk.example?subject=$subject&body=${Uri.encode(body)}"

        // startActivity throws when no app can handle the mailto intent; the catch turns that into
        // a toast instead of a crash.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, mailToUri.toUri()))
        } catch (e: Exception) {
            ToastHelper.show(getString(R.string.send_email))
        }
    }

    /**
     * Both the refresh request and startLogin end here; the result returns through
     * googleSignInLauncher into onGoogleSignInResult.
     */
    override fun onRefreshRequested() {
        // 直接调用 Google 登录
        val signInIntent = GoogleSignInHelper.getSignInIntent(this)
        googleSignInLauncher.launch(signInIntent)
    }

    /** The login sheet's "Log in": Google sign-in. */
    override fun startLogin() = onRefreshRequested()

    /** The login sheet's alternate login: Facebook. */
    override fun startAlternateLogin() = startFacebookLogin()

    /**
     * FacebookLoginHelper.login suspends until the login flow returns, and its result also depends
     * on the forwarding in onActivityResult.
     */
    override fun startFacebookLogin() {
        // 调用 Facebook 登录
        lifecycleScope.launch {
            val result = FacebookLoginHelper.login(this@MainActivity)
            // The access token is sent with provider "facebook", and finally dismisses the loading
            // dialog even if bindAccount throws.
            result.onSuccess { accessToken ->

                LoadingDialog.show(this@MainActivity, getString(R.string.str_oauth_binding_loading))
                try {
                    val bindResult = SubscriptionRepository.bindAccount(
                        this@MainActivity,
                        provider = "facebook",
                        accessToken = accessToken
                    )
                    handleLoginResult(bindResult)
                } finally {
                    LoadingDialog.dismiss()
                }

            }
            // Unlike the Google path, a failure here shows a toast, falling back to "Facebook
            // login failed" when the error has no message.
            result.onFailure { error ->
                Timber.tag("MainActivity").e(error, "Facebook login error: ${error.message}")
                Toast.makeText(
                    this@MainActivity,
                    error.message ?: "Facebook login failed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }




}


// ==================== 路由管理 ====================

private object Routes {
    /**
     * These strings are the NavHost route keys and are also compared in BottomBar, MainBar and the
     * BackHandler, so every use must match exactly.
     */
    const val HOME = "home"
    const val CREATIONS = "creations"
    const val MINE = "mine"
}
