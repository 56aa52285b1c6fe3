/*
 * Checks that an MVVM base screen shows and hides its loading dialog as its view model's loading
 * event changes. A minimal hand-written data binding lets the base activity build without
 * generated binding classes. The screen subclass supplies that binding and the plain BaseViewModel
 * type. The test drives the view model's show and dismiss events and watches the single dialog.
 */
package com.galvolia.common.base.mvvm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.galvolia.common.base.mvvm.viewmodel.BaseViewModel;
import com.galvolia.common.base.mvvm.viewmodel.LoadingViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseMvvmActivityTest {

    /** The binding of a layout with no bound variables, as the binding compiler would make it. */
    static class PlainBinding extends ViewDataBinding {
        /**
         * Casting null to Object selects the ViewDataBinding constructor that takes an Object
         * component rather than the DataBindingComponent overload. The field count of zero matches
         * a layout with no observed fields.
         */
        PlainBinding(View root) {
            super((Object) null, root, 0);
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            // There are no observed fields, so no change ever needs rebinding.
            return false;
        }

        @Override
        public boolean setVariable(int variableId, Object value) {
            // Returning false tells callers that no variable id is accepted.
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public void invalidateAll() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }
    }

    /** An MVVM screen as the app's screens would extend the base. */
    public static class LoadingScreen extends BaseMvvmActivity<BaseViewModel, PlainBinding> {
        @Override
        protected PlainBinding getViewBinding() {
            // Wraps a bare FrameLayout in the binding, so the screen's content comes from this
            // view.
            return new PlainBinding(new FrameLayout(this));
        }

        @Override
        protected int getContentLayoutId() {
            return 0;
        }

        @NonNull
        @Override
        protected Class<BaseViewModel> onBindViewModel() {
            return BaseViewModel.class;
        }
    }

    @Test
    public void loadingDialogFollowsTheViewModelsState() {
        LoadingScreen screen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        // The screen is resumed after setup, so its observer is active. LiveData.setValue on the
        // main thread delivers at once, and the dialog is showing immediately.
        screen.mViewModel.getUIChangeLiveData().getShowLoadViewEvent().setValue(LoadingViewState.show("正在加载"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        screen.mViewModel.getUIChangeLiveData().getShowLoadViewEvent().setValue(LoadingViewState.dismiss());
        // The same dialog instance is checked, which proves that it was dismissed rather than
        // replaced.
        assertFalse(loading.isShowing());
    }
}
