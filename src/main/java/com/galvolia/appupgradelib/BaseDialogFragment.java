/*
 * Base for dialogs built from one layout: onCreateView inflates the layout without attaching it to
 * the container, then passes the view to init before returning it. Subclasses find and set up
 * their views in init.
 */
package com.galvolia.appupgradelib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog whose content is the layout getRootLayoutId(); init(view) binds it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getRootLayoutId();

    public abstract void init(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getRootLayoutId(), container, false);
        init(view);
        return view;
    }
}
