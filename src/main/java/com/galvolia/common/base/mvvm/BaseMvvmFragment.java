/*
 * Fragment version of the MVVM base. It inflates a data-binding layout, creates a fragment-scoped
 * ViewModel, binds it to the layout when a variable id is given, and registers it as a lifecycle
 * observer. initMvvmFun always runs ViewModel creation, then the base observers, then the
 * subclass's abstract initViewObservable; there is no lazy option. The base observers are tied to
 * the view lifecycle, so they stop when the fragment's view is destroyed. Network errors reach
 * commonNetworkErrorListener, which does nothing unless it is overridden.
 */
package com.galvolia.common.base.mvvm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galvolia.common.base.BaseVBFragment;
import com.galvolia.common.base.mvvm.viewmodel.BaseViewModel;
import com.galvolia.common.base.mvvm.viewmodel.LoadingViewState;

/**
 * @description BaseFragment for Mvvm
 */
public abstract class BaseMvvmFragment<VM extends BaseViewModel, V extends ViewDataBinding> extends BaseVBFragment<V> {

    protected VM mViewModel;
    private int viewModelId;

    @Override
    protected V getViewBinding(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container passed in are not used. The layout from onBindLayout() is
        // inflated with the activity's inflater and no parent.
        return DataBindingUtil.inflate(LayoutInflater.from(getActivity()), onBindLayout(), null, false);
    }

    @Override
    protected void initMvvmFun() {
        // The binding's lifecycle owner is the fragment itself, while the observers below use the
        // view lifecycle owner.
        mBinding.setLifecycleOwner(this);
        // ViewModel creation has to come first because initBaseViewObservable and the subclass
        // observers read mViewModel.
        initViewModel();
        //界面相关观察者
        initBaseViewObservable();
        //初始化viewModel的回调事件
        initViewObservable();

    }

    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        //得到当前的ViewModel
        mViewModel = createViewModel();
        //关联ViewModel
        if (mBinding != null) {
            //获取ViewModelId
            viewModelId = onBindVariableId();
            // The default onBindVariableId of -1 skips setVariable, leaving the layout unbound to
            // the ViewModel.
            if (viewModelId >= 0)
                mBinding.setVariable(viewModelId, mViewModel);
        }
        //添加LifeCycle观察者
        getLifecycle().addObserver(mViewModel);
    }

    /**
     * base界面相关观察者
     */
    protected void initBaseViewObservable() {
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view yet, so
        // initMvvmFun must run after the view is created.
        mViewModel.getUIChangeLiveData()
                .getShowLoadViewEvent()
                .observe(getViewLifecycleOwner(), new Observer<LoadingViewState>() {
                    @Override
                    public void onChanged(@Nullable LoadingViewState loadingViewState) {
                        loadingViewState.isShouldShow();
                    }
                });

        mViewModel.getUIChangeLiveData()
                .getNetworkErrorEvent()
                .observe(getViewLifecycleOwner(), new Observer<Throwable>() {
                    @Override
                    public void onChanged(@Nullable Throwable throwable) {
                        commonNetworkErrorListener(throwable);
                    }
                });
    }

    /**
     * 获取ViewModel
     */
    public VM createViewModel() {
        ViewModelProvider.Factory factory = onBindViewModelFactory();
        // Scoped to this fragment, so the ViewModel lasts as long as the fragment rather than its
        // host activity. Repeated requests for the same class on the same fragment return one
        // instance.
        return new ViewModelProvider(this, factory).get(onBindViewModel());
    }

    /**
     * 在这里指定当前ViewModel的factory
     */
    protected ViewModelProvider.Factory onBindViewModelFactory() {
        return new ViewModelProvider.NewInstanceFactory();
    }

    /**
     * page回调方法
     */
    protected void commonNetworkErrorListener(@Nullable Throwable throwable) {
    }

    @Override
    protected void initDataAndEvent() {

    }


    /**
     * ViewModel的回调方法
     */
    public abstract void initViewObservable();

    /**
     * 在这里得到ViewModel
     */
    public abstract Class<VM> onBindViewModel();

    /**
     * 获取 xml布局文件的Id
     */
    public abstract int onBindLayout();


    /**
     * 在这里得到ViewModel的id
     */
    protected int onBindVariableId() {
        return -1;
    }

}
