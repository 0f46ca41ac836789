package com.cynorel.faceflare.base.dialog.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ScreenUtils
import com.cynorel.faceflare.R

/**
 * DialogFragment基类
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    lateinit var viewBinding: VB

    /**
     * 视图是否可触摸点取消
     * @return Boolean
     */
    open val isCancelableOnTouchOutside: Boolean
        get() = true

    /**
     * 获取弹框的高度
     * @return Int
     */
    open val dialogHeight: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 获取弹框的宽度
     * @return Int
     */
    open val dialogWidth: Int
        get() = (ScreenUtils.getScreenWidth() * 0.85).toInt()

    /**
     * 创建视图绑定
     * @param inflater LayoutInflater XML代码到View的转换类
     * @param container ViewGroup? 父容器
     * @return VB
     */
    abstract fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    /**
     * 初始化布局等数据
     * @param savedInstanceState Bundle?
     */
    open fun onDialogViewCreated(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // What a dialog shows and runs comes from its caller, and a restore by the system after a
        // rotation or a process restart doesn't bring that back, so a restored dialog closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.ActionDialogStyle)
        // Read once, when the dialog is built. Later changes to the property have no effect until
        // it is recreated.
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = createViewBinding(inflater, container)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after the dialog window exists. The default width is 85% of
        // ScreenUtils.getScreenWidth(): 1080 gives 918.
        dialog?.window?.setLayout(dialogWidth, dialogHeight)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onDialogViewCreated(savedInstanceState)
    }

    /**
     * 安全显示弹框
     * @param activity FragmentActivity
     */
    open fun showSafely(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        val fragmentTag = this::class.java.simpleName
        // Calls that arrive while the activity is finishing or destroyed are dropped silently.
        if (fragmentManager.isStateSaved || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // The tag is the simple class name, so a second show of the same subclass is ignored while
        // one is added.
        val existingFragment = fragmentManager.findFragmentByTag(fragmentTag)
        if (existingFragment?.isAdded == true) {
            return
        }
        // Exceptions from show() are swallowed, so the caller is not told when it fails.
        runCatching { show(fragmentManager, fragmentTag) }
    }
}
