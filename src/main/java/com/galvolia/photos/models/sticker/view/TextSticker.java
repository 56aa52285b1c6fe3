/*
 * Shows sticker text as a white, shadowed text view that moves by changing its translation as a
 * finger drags it. Every touch goes to a gesture detector for double taps, which open an edit
 * dialog, and a press reports the sticker to its OnCheckListener. A checked sticker draws a white
 * frame over its text. A vertical one stores its text with a line break between characters and
 * strips those breaks when the text is read back.
 */
package com.galvolia.photos.models.sticker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text sticker over the image: dragged with a finger, edited by a double tap, framed while
 * checked. A vertical sticker shows one character a line.
 */
@SuppressLint("ViewConstructor")
public class TextSticker extends AppCompatTextView {
    public boolean isChecked;
    /**
     * Fixed at creation; decides how setSticker lays out the text.
     */
    private final boolean vertical;
    private final Paint framePaint = new Paint();
    private final GestureDetector detector;
    /**
     * Raw screen position of the previous touch event, used for drag deltas.
     */
    private float lastX;
    private float lastY;
    private OnCheckListener onCheckListener;

    public TextSticker(Context context, String text, boolean vertical) {
        super(context);
        this.vertical = vertical;
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
        setTextSize(18);
        setPadding(12, 12, 12, 12);
        setSticker(text);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                edit();
                return true;
            }
        });
    }

    public void setSticker(String text) {
        // split("") gives one string per character, so "abc" becomes "a\nb\nc".
        setText(vertical ? String.join("\n", text.split("")) : text);
    }

    public String getSticker() {
        // Removes every line break, which undoes the vertical layout; for a horizontal sticker it
        // also removes breaks the user typed.
        return getText().toString().replace("\n", "");
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    private void edit() {
        EditText input = new EditText(getContext());
        input.setText(getSticker());
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setSticker(input.getText().toString()))
                .show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (onCheckListener != null) {
                onCheckListener.onCheck(this);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw coordinates are used because moving the view shifts its local ones; a finger
            // going from x 100 to 130 adds 30 to the translation.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // Updated on every event, including the press, so the first move measures from where the
        // finger went down.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming every event keeps the move events coming after the press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked) {
            // Inset by one pixel so most of the 3-pixel stroke falls inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
        }
    }

    public interface OnCheckListener {
        void onCheck(TextSticker sticker);
    }
}
