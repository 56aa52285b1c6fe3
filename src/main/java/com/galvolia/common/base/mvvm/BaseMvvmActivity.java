/*
 * Base activity that inflates a data-binding layout, gets a ViewModel of the class the subclass
 * names, binds it to the layout and wires base UI events. initMvvmFun sets the order: the
 * lifecycle owner first, then ViewModel creation and the base observers unless lazy init is
 * chosen, then the subclass's own observers. Loading-state events from the ViewModel become
 * showLoading or dismissLoading calls. Network errors go to commonNetworkErrorListener. Subclasses
 * supply the layout id and ViewModel class, and may supply a binding variable id and a factory.
 */
package com.galvolia.common.base.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galvolia.common.base.BaseActivity;
import com.galvolia.common.base.mvvm.viewmodel.BaseViewModel;
import com.galvolia.common.base.mvvm.viewmodel.LoadingViewState;

/**
 * MVVM的activity基类
 *
 * @param <VM>
 */
public abstract class BaseMvvmActivity<VM extends BaseViewModel, V extends ViewDataBinding> extends BaseActivity<V> {

    protected VM mViewModel;
    protected int viewModelId;

    /**
     * 初始化一些mvvm需要的固定操作
     */
    @Override
    protected void initMvvmFun() {
        // The activity becomes the binding's lifecycle owner so LiveData bound in the layout can
        // update the views. When getIsLazyInitViewModel returns true, initViewModel and
        // initBaseViewObservable are skipped and the subclass must call them itself. In that case
        // mViewModel is still null when initViewObservable runs.
        mBinding.setLifecycleOwner(this);
        //如果要Lazy加载ViewModel。就不在这里初始化ViewModel和ViewModel需要的监听事件
        if (!getIsLazyInitViewModel()) {
            //页面数据初始化方法
            initViewModel();
            //界面相关观察者
            initBaseViewObservable();
        }
        //初始化viewModel的回调事件
        initViewObservable();
    }

    @Override
    protected V getViewBinding() {
        // Inflates the layout from getContentLayoutId() with no parent and without attaching, so
        // the binding root is not placed in any view hierarchy here.
        return DataBindingUtil.inflate(getLayoutInflater(), getContentLayoutId(), null, false);
    }

    /**
     * 初始化ViewModel
     */
    protected void initViewModel() {
        //得到当前的ViewModel
        mViewModel = createViewModel();
        //关联ViewModel
        if (mBinding != null) {
            //获取ViewModelId
            viewModelId = onBindVariableId();
            // A negative id, such as the default -1 from onBindVariableId, means the layout has no
            // ViewModel variable and binding is skipped. The ViewModel is still created and added
            // as a lifecycle observer.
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
        mViewModel.getUIChangeLiveData()
                .getShowLoadViewEvent()
                .observe(this, new Observer<LoadingViewState>() {
                    @Override
                    public void onChanged(@Nullable LoadingViewState loadingViewState) {
                        // A state built by LoadingViewState.show(...) shows the loader with its
                        // resolved message, and one from dismiss() hides it.
                        if (loadingViewState.isShouldShow()) {
                            showLoading(loadingViewState.getLoadingMessage());
                        } else {
                            dismissLoading();
                        }
                    }
                });

        mViewModel.getUIChangeLiveData()
                .getNetworkErrorEvent()
                .observe(this, new Observer<Throwable>() {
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
        // A ViewModelProvider scoped to this activity returns the instance already created for
        // this owner and class if there is one, for example after a configuration change.
        return new ViewModelProvider(this, factory).get(onBindViewModel());
    }

    /**
     * 在这里指定当前ViewModel的factory
     */
    protected ViewModelProvider.Factory onBindViewModelFactory() {
        // NewInstanceFactory builds the ViewModel through its no-argument constructor. Override
        // this method to pass constructor arguments.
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
    public void initViewObservable() {
    }


    /**
     * 获取 xml布局文件的Id
     */
    protected abstract int getContentLayoutId();

    /**
     * 在这里得到ViewModel
     */
    protected abstract @NonNull
    Class<VM> onBindViewModel();


    /**
     * 如果要Lazy加载ViewModel。就不在这里初始化ViewModel和ViewModel需要的监听事件
     */
    public boolean getIsLazyInitViewModel() {
        return false;
    }

    /**
     * 在这里得到ViewModel的id
     */
    protected int onBindVariableId() {
        return -1;
    }

}
