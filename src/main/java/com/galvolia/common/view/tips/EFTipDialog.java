/*
 * The Builder collects an icon type and tip text, and create() builds the content in code: a
 * vertical, centred panel holding an optional spinner and optional white text on a translucent
 * dark rounded background. The panel goes into a plain dialog whose window background is cleared.
 * Nothing appears until the caller shows the returned dialog.
 */
package com.galvolia.common.view.tips;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal tip: a spinner (icon type 1, loading) and a line of text on a dark rounded panel.
 */
public class EFTipDialog extends Dialog {

    public EFTipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public static final int ICON_TYPE_LOADING = 1;
        private final Context context;
        private int iconType;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public EFTipDialog create() {
            EFTipDialog dialog = new EFTipDialog(context);
            // Sizes are given in dp and turned into pixels; at a density of 3 the padding is 60 px
            // and the corner radius 36 px.
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (20 * density);
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            panel.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            // ARGB colour: black with alpha 0xCC, about 80 percent opaque.
            background.setColor(0xCC000000);
            background.setCornerRadius(12 * density);
            panel.setBackground(background);
            // Any icon type other than ICON_TYPE_LOADING, including the default 0, adds no icon.
            if (iconType == ICON_TYPE_LOADING) {
                panel.addView(new ProgressBar(context));
            }
            // Null or empty text adds no text view; the text sits half the panel padding below the
            // spinner.
            if (!TextUtils.isEmpty(tipWord)) {
                TextView text = new TextView(context);
                text.setText(tipWord);
                text.setTextColor(Color.WHITE);
                text.setPadding(0, padding / 2, 0, 0);
                panel.addView(text);
            }
            dialog.setContentView(panel);
            // The window's own background is cleared so that only the rounded panel is visible.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }
    }
}
