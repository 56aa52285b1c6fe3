/*
 * Base fragment holding at most one tip dialog: showLoading dismisses the current one, then builds
 * and shows a new dialog with the loading icon and the given text.
 */
package com.galvolia.common.base

import android.content.Context

import androidx.fragment.app.Fragment

import com.galvolia.common.view.tips.EFTipDialog

abstract class BaseFragment :Fragment() {

    protected var efTipDialog: EFTipDialog? = null

    open fun showLoading(textRes: Int) {
        showLoading(resources.getString(textRes))
    }

    open fun showLoading(text: String?) {
        dismissLoading()
        efTipDialog = EFTipDialog.Builder(activity as Context?)
            .setIconType(EFTipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(text)
            .create()
        efTipDialog?.show()
    }

    open fun dismissLoading() {
        efTipDialog?.let {
            if (it.isShowing){
                it.dismiss()
                // The reference is cleared only if the dialog was showing; otherwise it is kept
                // until showLoading replaces it.
                efTipDialog = null
            }
        }
    }
}
