/*
 * Concrete binding for layout_option_menu_view that wires views into the superclass fields but
 * evaluates no variables or observables. The constructor collects views through mapBindings, hands
 * them to the superclass, tags the root and marks everything dirty. executeBindings then only
 * clears the dirty flags, which is the sole state this class keeps, guarded by a lock on this.
 */
package com.ef.webcore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ef.webcore.R;

public class LayoutOptionMenuViewBindingImpl extends LayoutOptionMenuViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array. Slot 0 is the root, which
        // the constructor casts to FrameLayout, so these five views take slots 1 to 5 and
        // mapBindings is asked for 6.
        sViewsWithIds.put(R.id.tv_menu_title2, 1);
        sViewsWithIds.put(R.id.tv_menu_title, 2);
        sViewsWithIds.put(R.id.iv_icon2, 3);
        sViewsWithIds.put(R.id.iv_icon, 4);
        sViewsWithIds.put(R.id.iv_more, 5);
    }

    public LayoutOptionMenuViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LayoutOptionMenuViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are unpacked by the table above: 4 is iv_icon, 3 is iv_icon2, 5 is iv_more, 2 is
        // tv_menu_title and 1 is tv_menu_title2. Changing the table without this list puts views
        // in the wrong fields. The 0 is the local observable field count.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the plain tag on the root view, and setRootTag then records this binding on root.
        this.rlOptionMenu.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Writing 1 marks a full rebind as pending; requestRebind runs outside the lock so
                // the lock is held only for the flag write.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts any variableId: nothing is stored and true is returned.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, executing bindings only clears the flags, after
            // which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
