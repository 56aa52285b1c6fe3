/*
 * Single-method callback that hands a View to the implementer.
 */
package com.telrenor.scanlib.other;

import android.view.View;

public interface MNCustomViewBindCallback {

    /**
     * view完成绑定
     * @param view
     */
    void onBindView(View view);
}
