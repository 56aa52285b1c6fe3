/*
 * Base activity that gets its view binding from the subclass, shows the binding root as the
 * content view, then runs observer setup before data and event setup. A lazily built loading
 * dialog backs the overridable show and dismiss loading helpers.
 */
package com.galvolia.common.base

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import com.galvolia.common.swipebacklayout.lib.app.SwipeBackActivity
import com.galvolia.common.view.loading.GlobalLoadingDialog

abstract class BaseActivity<V:ViewBinding> : SwipeBackActivity() {

    protected lateinit var mBinding:V

    //定义获取ViewBinding对象的抽象方法，具体实现在子类实现
    protected abstract fun getViewBinding(): V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before either hook runs, so subclasses can use mBinding in initMvvmFun and
        // initDataAndEvent.
        mBinding = getViewBinding()
        setContentView(mBinding.root)
        //注册观察者
        initMvvmFun()
        initDataAndEvent()
    }

    /**
     * MVVM 模式下注册观察者
     */
    protected open fun initMvvmFun(){
    }

    protected abstract fun initDataAndEvent()

    /**
     * Created on the first showLoading or dismissLoading call and tied to this activity.
     */
    private val loadingDialog by lazy { GlobalLoadingDialog(this) }

    /**
     * Shows the loading tip with text, in place of any tip already showing.
     */
    open fun showLoading(text: String?) = loadingDialog.showLoading(text)

    open fun dismissLoading() = loadingDialog.dismissLoading()
}
