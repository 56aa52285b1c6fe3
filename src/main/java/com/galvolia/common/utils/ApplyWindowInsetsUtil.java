/*
 * Sets an insets listener so that the view handles only its bottom system inset and reports only
 * the top inset back.
 */
package com.galvolia.common.utils;

import android.view.View;
import android.view.WindowInsets;

public class ApplyWindowInsetsUtil{

    public static void setApplyWindowInsets(final View view) {
        if (view == null) {
            return;
        }
        try {
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // The view applies insets with the left, top and right values set to zero and
                    // only the bottom value kept; the returned insets keep only the top value.
                    v.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
                    return insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), 0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
