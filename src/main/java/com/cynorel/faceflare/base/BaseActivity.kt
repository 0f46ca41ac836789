/*
 * A generic base Activity that creates its ViewModel from the subclass's type argument and hosts
 * the subclass's Compose page. onCreate runs its steps in this order: screen-on flag, edge-to-edge
 * drawing with hidden system bars, and a portrait lock on non-tablets. Then it creates the
 * ViewModel, sets the content, starts the loading observer, calls afterCreate and starts the
 * network observer. The ViewModel's loading flow drives one shared LoadingDialog. Subclasses
 * supply ComposePage and may override shouldKeepScreenOn, observeLoading and afterCreate.
 */
package com.cynorel.faceflare.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cynorel.faceflare.base.dialog.LoadingDialog
import com.cynorel.faceflare.utils.ConnectionState
import com.cynorel.faceflare.utils.NetworkMonitor
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import ui.theme.AppTheme

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM
    /**
     * One dialog instance, created on first use, is reused for every show and dismiss.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * 子类可重写是否保持屏幕常亮，默认 true
     */
    open fun shouldKeepScreenOn(): Boolean = true

    /**
     * 初始化观察者，以收集 loading 状态
     */
    open fun observeLoading() {
        // Collection runs in lifecycleScope, so it lasts until the activity is destroyed.
        lifecycleScope.launch {
            viewModel.loading.collect { isLoading ->
                if (isLoading) {
                    loadingDialog.showSafely(this@BaseActivity)
                } else if (loadingDialog.isAdded) {
                    loadingDialog.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * 应用所有 UI 内容，子类需要重写该方法实现具体的 UI 布局
     */
    @Composable
    abstract fun BoxScope.ComposePage(paddingValues: PaddingValues)

    /**
     * 初始化完成后调用的钩子，默认空实现
     */
    open fun afterCreate(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 默认开启屏幕常亮（子类可重写 shouldKeepScreenOn 返回 false 关闭）
        if (shouldKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // Cleared explicitly so a subclass returning false has the flag off even if it was set
            // on the window before.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // 启用沉浸式状态栏和导航栏
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // 隐藏系统栏
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // The bars stay hidden, and a swipe brings them back only temporarily.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE


        // 根据设备类型设置屏幕方向
        if (!isTablet(this)) {
            // 如果不是平板，设置为竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // 初始化 ViewModel
        val vmClass = (javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[0] as Class<VM>

        // The concrete activity must extend BaseActivity directly with a concrete type argument;
        // otherwise the cast above throws. ViewModelProvider returns the same instance across
        // configuration changes.
        viewModel = ViewModelProvider(this)[vmClass]

        // viewModel is assigned before this point because ComposePage may read it during composition.
        setContent {
            // AppTheme wraps the whole tree so every page composes inside the app theme.
            AppTheme {
                AppContent()
            }
        }

        // 启动观察 Loading 状态
        observeLoading()

        // 初始化完成后的自定义操作
        afterCreate(savedInstanceState)

        // 观察网络状态变化
        lifecycleScope.launch {
            // Every connection state is collected until destroy, but no branch currently acts on
            // any of them.
            NetworkMonitor.observeNetwork(this@BaseActivity).collect { connectionState ->
                if (connectionState == ConnectionState.Available) {
                    // 网络恢复时暂无额外处理
                }
            }
        }
    }

    /**
     * 应用的内容 Composable，包括安全区域 padding 处理
     */
    @Composable
    fun AppContent() {
        val densityDpi = LocalDensity.current
        val bottomPadding = with(densityDpi) {
            // The inset is read in pixels and converted with the current density; for example, 63
            // px at density 2.625 gives 24.dp.
            WindowInsets.systemBars.getBottom(this).toDp()
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Only the bottom inset is passed on; the top is 0, so the page draws under the status
            // bar area.
            ComposePage(
                PaddingValues(
                    start = (0.dp),
                    top = 0.dp,
                    end = 0.dp,
                    bottom = bottomPadding
                )
            )
        }
    }

    /**
     * 检查设备是否为平板，判断屏幕大小
     */
    fun isTablet(context: Context): Boolean {
        val screenLayout = context.resources.configuration.screenLayout
        val screenSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // The mask keeps only the size bits, so LARGE and XLARGE count as tablets. A NORMAL phone
        // screen returns false, and onCreate then locks portrait.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
