package com.galvolia.common.base.mvvm;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData for one-off events: each value set reaches an observer once, and is not delivered
 * again when the observer is re-subscribed (after a rotation, for example).
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    /**
     * Set by each new value and taken by the first observer to see it, so with several observers
     * only one of them is told.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // The caller's observer is wrapped, so removeObserver with that same observer does not
        // find it.
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }

    /**
     * Fires the event with no value.
     */
    @MainThread
    public void call() {
        // Observers receive null as the value.
        setValue(null);
    }
}
