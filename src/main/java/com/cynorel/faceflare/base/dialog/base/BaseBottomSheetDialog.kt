/*
 * Base class for bottom-sheet dialogs whose layout comes from a view binding that a subclass
 * supplies. onCreateView builds the binding through createViewBinding and keeps it in viewBinding,
 * then onViewCreated hands over to onViewReady. Each onStart makes the window draw edge to edge
 * with the system bars hidden, takes the sheet's BottomSheetBehavior from the binding root's
 * parent, opens the sheet fully and applies maxSheetHeight. showIfNotAdded adds the dialog under
 * its class name as the tag.
 */
package com.cynorel.faceflare.base.dialog.base

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ScreenUtils
import com.cynorel.faceflare.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部抽屉弹窗基类
 * @property viewBinding VB 视图绑定实例
 * @property behavior BottomSheetBehavior<View>? 底部弹窗行为控制
 */
abstract class BaseBottomSheetDialog<VB : ViewBinding> : BottomSheetDialogFragment() {
    
    /**
     * Null until the first onStart, then fetched again on every start.
     */
    var behavior: BottomSheetBehavior<View>? = null
    
    /**
     * 创建视图绑定
     * @param inflater LayoutInflater 布局加载器
     * @param container ViewGroup? 父容器
     * @return VB 视图绑定实例
     */
    abstract fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    
    /**
     * 初始化视图
     * @param savedInstanceState Bundle? 保存的实例状态
     */
    open fun onViewReady(savedInstanceState: Bundle?) {}
    
    /**
     * Set in onCreateView, so it can be read from onViewReady and onStart but not before the view
     * exists.
     */
    lateinit var viewBinding: VB
    
    open val isDraggable: Boolean = true
    /**
     * Read again on each onStart, so an override can depend on the current state.
     */
    open val maxSheetHeight: Int
        get() = ScreenUtils.getScreenHeight() * 2 / 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // onStart casts the dialog to BottomSheetDialog, so an override must still return one.
        return BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = createViewBinding(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onViewReady(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // API 30 and later use WindowInsetsController; older versions fall back to the
            // systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    // Bars hidden this way come back for a moment on a swipe and then hide again.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
        // The binding root sits inside the Material sheet container, and that parent carries the
        // behavior; from throws IllegalArgumentException if it has none.
        behavior = BottomSheetBehavior.from(viewBinding.root.parent as View)
        behavior?.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed and isHideable, dragging the sheet down hides it instead of
            // stopping at a collapsed height.
            skipCollapsed = true
            isHideable = true
            // The label picks the fragment's open property, not the behavior's own isDraggable.
            isDraggable = this@BaseBottomSheetDialog.isDraggable
        }
        // A negative value skips the height override and keeps the library's sizing, so
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are never applied here. The default is two
        // thirds of ScreenUtils.getScreenHeight(), multiplied before dividing: 2400 gives 1600.
        val sheetHeight = maxSheetHeight
        if (sheetHeight >= 0) {
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val layoutParams: ViewGroup.LayoutParams? = bottomSheet?.layoutParams
            val metrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            layoutParams?.height = sheetHeight
            // Assigning the params back makes the view lay out again, which changing the height
            // field alone doesn't do.
            bottomSheet?.layoutParams = layoutParams
        }
    }

    /**
     * 显示 dialog（如果没有添加）
     * @param activity FragmentActivity 宿主 Activity
     */
    open fun showIfNotAdded(activity: FragmentActivity) {
    	runCatching {
    		// The tag is the runtime class's simple name, so a second instance of the same
    		// subclass isn't shown while the first is still added.
    		val existingFragment = activity.supportFragmentManager.findFragmentByTag(this::class.java.simpleName)
    		if (existingFragment?.isAdded == true) {
    		    // This leaves only the runCatching lambda, and the function then returns normally.
    		    return@runCatching
    		}
    		// runCatching swallows exceptions from show, such as the IllegalStateException raised
    		// once state is saved.
    		this.show(activity.supportFragmentManager, this::class.java.simpleName)
    	}
    }
}
