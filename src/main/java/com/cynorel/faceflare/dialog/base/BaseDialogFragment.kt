package com.cynorel.faceflare.dialog.base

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
 * 对话框类库
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    lateinit var viewBinding: VB

    abstract fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    open fun isCanceledOnTouchOutside(): Boolean = true

    open fun onDialogViewCreated(savedInstanceState: Bundle?) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.ActionDialogStyle).apply {
            // This is read once when the dialog is built, so overrides of isCanceledOnTouchOutside
            // must return a fixed value.
            setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // viewBinding is lateinit and is only assigned here, so reading it before onCreateView
        // throws.
        viewBinding = inflateViewBinding(inflater, container)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // The width is 85% of ScreenUtils.getScreenWidth(), truncated by toInt(); a value of 1080 gives 918. Height
        // wraps the content. This is set in onStart, after the dialog's window exists.
        dialog?.window?.setLayout((ScreenUtils.getScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs after onCreateView, so subclasses can use viewBinding inside
        // onDialogViewCreated.
        onDialogViewCreated(savedInstanceState)
    }

    fun showDialog(activity: FragmentActivity) {
        // Any failure to show the dialog is ignored
        runCatching {
            show(activity.supportFragmentManager, this::class.java.simpleName)
        }
    }
}
