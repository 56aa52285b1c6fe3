/*
 * Shows the app's cache size and clears the cache on request. onCreate binds the layout, sets up
 * the clear button and asks for the size, which AppCacheManager passes through a callback to the
 * text view. After each clearing the size is asked for again.
 */
package com.galvolia.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolia.common.R;
import com.galvolia.common.component.cache.AppCacheManager;

/**
 * The space manager: the size of the app's cache, and a button that clears it.
 */
public class CommonSpaceManagerActivity extends AppCompatActivity {
    private TextView tvCacheSize;

    public static void start(Context context) {
        Intent intent = new Intent(context, CommonSpaceManagerActivity.class);
        // A non-activity context has no task of its own, so the screen starts in a new one.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_space_manager);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        findViewById(R.id.btn_clear_cache).setOnClickListener(v -> {
            AppCacheManager.getInstance().clearAllCacheDir();
            showCacheSize();
        });
        showCacheSize();
    }

    private void showCacheSize() {
        AppCacheManager.getInstance().getAppCacheSizeByAsync(AppCacheManager.SIZE_TYPE_AUTO, size -> tvCacheSize.setText(size));
    }
}
