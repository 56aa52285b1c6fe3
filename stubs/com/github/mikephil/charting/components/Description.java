package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's caption, drawn at its bottom right.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
