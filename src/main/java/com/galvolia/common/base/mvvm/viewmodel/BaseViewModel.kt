/*
 * Base ViewModel that keeps the latest lifecycle owner passed to onAny and collects Rx
 * disposables, which are disposed when the ViewModel is cleared. It also runs coroutine blocks
 * through launch, which catches and logs failures. After a failure, launch can post it to the
 * network error event, and at the end it can post a dismiss state to the loading event. Views
 * observe these events through getUIChangeLiveData.
 */
package com.galvolia.common.base.mvvm.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galvolia.common.base.mvvm.SingleLiveEvent
import com.blankj.utilcode.util.LogUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 *  针对ViewModel层封装
 */
open class BaseViewModel : ViewModel() ,IBaseViewModel{

    /**
     * Set only in onAny, so reading it before the first lifecycle event throws.
     */
    protected lateinit var owner: LifecycleOwner

    /**
     * 通过 LiveData 回调，根据数据发生的变化来改变加载UI状态
     *
     * 通过执行 [launch] 来开始一个协程块，并加以必要的回调参数
     *
     */
    protected val uiChangeLiveData : UIChangeLiveData = UIChangeLiveData()

    /**
     * 通过 [CompositeDisposable] 统一管理在ViewModel请求中产生的 [Disposable]
     */
    private val compositeDisposable: CompositeDisposable by lazy{ CompositeDisposable() }

    override fun onCreate() {

    }

    override fun onDestroy() {
    }

    override fun onAny(owner: LifecycleOwner, event: Lifecycle.Event) {
        this.owner = owner
    }

    override fun onStart() {
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    fun addDisposable(disposable: Disposable?) {
        disposable?.let { compositeDisposable.add(disposable) }
    }

    fun dispose(){
        // Once disposed, the composite disposes any disposable added later right away instead of
        // keeping it.
        compositeDisposable.dispose()
    }

    override fun onCleared() {
        super.onCleared()
        dispose()
    }

    fun getUIChangeLiveData():UIChangeLiveData{
        return uiChangeLiveData
    }

    inner class UIChangeLiveData : SingleLiveEvent<Any>(){
        //加载状态UI显示
        val showLoadViewEvent by lazy { SingleLiveEvent<LoadingViewState>() }

        //返回状态回调
        val networkErrorEvent by lazy {SingleLiveEvent<Throwable>()}
    }

    /**
     * If error returns false, the throwable is not posted, and if complete returns false, no
     * dismiss state is posted. complete runs in finally, after success or failure.
     */
    fun launch(
        block: suspend () -> Unit ,
        error: suspend (Throwable) -> Boolean = { true },
        complete: suspend () -> Boolean = { true }
    ): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            LogUtils.e(e)
            if (error(e)) {
                uiChangeLiveData.networkErrorEvent.postValue(e)
            }
        } finally {
            if (complete()) {
                uiChangeLiveData.showLoadViewEvent.postValue(LoadingViewState.dismiss())
            }
        }
    }
}
