/*
 * Base fragment that asks the subclass for a view binding in onCreateView, runs observer setup and
 * then data and event setup, and returns the binding root as the fragment's view.
 */
package com.galvolia.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseVBFragment<V:ViewBinding> : Fragment() {

    //ViewBinding对象
    lateinit var mBinding:V
        protected set

    //加载ViewBinding对象的抽象方法
    protected abstract fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ):V


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Reassigned each time the view is created again, and both hooks run again afterwards, so
        // they always see the current binding.
        mBinding = getViewBinding(inflater,container,savedInstanceState)

        //注册观察者
        initMvvmFun()
        initDataAndEvent()
        return mBinding.root
    }

    /**
     * MVVM 模式下注册观察者
     */
    protected open fun initMvvmFun(){
    }

    protected abstract fun initDataAndEvent()
}
