/*
 * Describes one text cell and renders it onto an Android Canvas. Each measuring or drawing call
 * builds its own Paint from fontSize, bold and underline and measures the text as one line; when
 * that line is wider than the inner width (cell width minus padding on both sides), calcTextLines
 * breaks it by character. calcCellWidth and calcRealWidth derive a width from the width string,
 * draw stores its width in realWidth, and drawCell reads that stored value, so it must be set
 * first. The static spacing values are shared by all cells.
 */
package com.zalvobex.printsdk.bean.table;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文本属性封装</p>
 */

public class TextStyle {
    /**
     * 文本行间距
     **/
    public static int rowSpace = 10;
    /**
     * 单元格文本间距
     **/
    public static int textCellSpace = 5;
    /**
     * 双倍算法比
     **/
    public static int doubleSize = 45;
    /**
     * 单元格文本
     **/
    private String text;

    /**
     * 文本大小
     **/
    private int fontSize = 28;
    /**
     * 文本对齐方式
     **/
    private Align align = Align.LEFT;
    /**
     * 内距
     **/
    private int padding = 10;
    /**
     * 是否加粗
     **/
    private boolean isBold;
    /**
     * 是否加下划线
     **/
    private boolean isUnderline;
    /**
     * 换行标准
     **/
    private boolean isEnter;
    /**
     * 宽(string) 可以固定长度100px，或者固定百分比 10%
     **/
    private String width;
    /**
     * 高
     **/
    private int height;
    /**
     * realWidth is written by draw and setRealWidth and read by drawCell; realHeight changes only
     * through setRealHeight.
     */
    private int realWidth;
    private int realHeight;
    /**
     * The margins shift where draw places text and widen the Rect it returns; drawCell and the
     * width and height calculations ignore them.
     */
    private int marginLeft;
    private int marginRight;


    public TextStyle(String text) {
        this.text = text;
    }

    public TextStyle(String text, int size) {
        this.text = text;
        this.fontSize = size;
    }

    public TextStyle(String text, int fontSize, Align align) {
        this.text = text;
        this.fontSize = fontSize;
        this.align = align;
    }

    public TextStyle(String text, int fontSize, Align align, boolean isEnter) {
        this.text = text;
        this.fontSize = fontSize;
        this.align = align;
        this.isEnter = isEnter;
    }

    /**
     * Returns 0 for null, empty or unparsable input. When "px" appears, spaces are removed and the
     * last two characters dropped, so "100 px" becomes 100; a string without "px" is parsed
     * directly.
     */
    public static int sToi(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else if (str.contains("px")) {
            str = str.replaceAll(" ", "");
            str = str.substring(0, str.length() - 2);
        }
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same rules with a trailing "%": "25 %" gives 25, and anything that fails to parse gives 0.
     */
    public static int sToPercent(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else if (str.contains("%")) {
            str = str.replaceAll(" ", "");
            str = str.substring(0, str.length() - 1);
        }
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计算文本高度
     */
    public static float getTextHeight(Paint paint) {
        // The height spans the font's ascent to descent and does not depend on the string, so
        // every line measured with one Paint has the same height.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs(fontMetrics.ascent) + fontMetrics.descent;
    }

    /***
     * 计算文本宽度
     */
    public static float getTextWidth(String str, Paint paint) {
        return paint.measureText(str);
    }

    /***
     * 计算文本实际大小
     * @return 文本的宽高
     */
    private static Rect getTextSize(String text, Paint paint) {
        return new Rect(0, 0, (int) getTextWidth(text, paint), (int) getTextHeight(paint));
    }

    /***
     * 计算文本换行
     */
    private List<String> calcTextLines(int cellWidth, Paint paint) {
        // Greedy wrap by character: widths add up until they reach cellWidth exactly, which closes
        // the line with the current character, or pass it, which closes the line before that
        // character and examines it again on a fresh line. With cellWidth 100 and 30-wide
        // characters, "ABCD" gives "ABC" and "D". Empty text gives an empty list.
        List<String> textLines = new ArrayList<>();
        int width = 0;
        String text = this.text;
        int cursor = 0;
        for (int i = 0; i < text.length(); i++) {
            float w = getTextWidth(String.valueOf(text.charAt(i)), paint);
            // A character at least as wide as the cell can never fit beside others, so it gets a
            // line of its own.
            if (w >= cellWidth) {
                // The text pending before the wide character closes its own line first.
                if (cursor < i) {
                    textLines.add(text.substring(cursor, i));
                }
                textLines.add(String.valueOf(text.charAt(i)));
                width = 0;
                cursor = i + 1;
                continue;
            }
            // width is an int, so the compound += truncates after each character: 0 + 30.6 stores
            // 30, then 30 + 30.6 stores 60.
            if ((width += w) == cellWidth) {
                textLines.add(text.substring(cursor, i + 1));
                width = 0;
                cursor = i + 1;
            } else if (width > cellWidth) {
                textLines.add(text.substring(cursor, i));
                width = 0;
                cursor = i;
                i--;
            }
            // Flushes the unfinished last line; a line that has just closed leaves width 0 and is
            // not added twice.
            if (i == text.length() - 1 && width != 0) {
                textLines.add(text.substring(cursor, i + 1));
            }
        }
        return textLines;
    }

    /***
     * 计算(当前文本)单元格高度
     * @return 当前文本单元格的高度
     */
    public int calcCellHeight(int realWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(isBold);
        paint.setUnderlineText(isUnderline);

        Rect textSize = getTextSize(text, paint);
        int contentHeight;
        if (textSize.width() > realWidth - 2 * padding) {
            List<String> lines = calcTextLines(realWidth - 2 * padding, paint);
            contentHeight = 0;
            for (String s : lines) {
                contentHeight += getTextSize(s, paint).height();
            }
            contentHeight += textCellSpace * (lines.size() - 1);
        } else {
            contentHeight = textSize.height();
        }
        return contentHeight + 2 * padding;
    }

    /**
     * Width from the width string, capped at maxWidth: unset or unrecognised means text width plus
     * padding on both sides, "120px" means 120, and "25%" of 576 means 144. Unlike calcRealWidth,
     * isEnter has no effect here.
     */
    public int calcCellWidth(int maxWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(isBold);
        paint.setUnderlineText(isUnderline);

        int cellWidth;
        Rect textSize = getTextSize(text, paint);
        if (TextUtils.isEmpty(width)) {
            //默认，没有设置宽度，根据文本生成
            cellWidth = textSize.width() + padding * 2;
        } else if (width.contains("px")) {
            cellWidth = sToi(width);
        } else if (width.contains("%")) {
            // Integer division truncates: 30% of 101 gives 3030 / 100 = 30.
            cellWidth = maxWidth * sToPercent(width) / 100;
        } else {
            cellWidth = textSize.width() + padding * 2;
        }
        cellWidth = cellWidth > maxWidth ? maxWidth : cellWidth;
        return cellWidth;
    }

    /**
     * Same rules as calcCellWidth, except that an unset width with isEnter set fills the whole
     * maxWidth; a width string without "px" or "%" ignores isEnter.
     */
    public int calcRealWidth(int maxWidth, Rect textSize) {
        int realWidth = 0;
        if (TextUtils.isEmpty(width)) {
            //默认，没有设置宽度，根据文本生成
            realWidth = textSize.width() + padding * 2;
            realWidth = isEnter ? maxWidth : realWidth;
        } else if (width.contains("px")) {
            realWidth = sToi(width);
        } else if (width.contains("%")) {
            realWidth = maxWidth * sToPercent(width) / 100;
        } else {
            realWidth = textSize.width() + padding * 2;
        }
        realWidth = realWidth > maxWidth ? maxWidth : realWidth;
        return realWidth;
    }

    /***
     * 从左上角(x,y)开始绘制文本
     * @param canvas  画布
     * @param x       x坐标
     * @param y       y坐标
     * @param cWidth  最大宽度
     * @param cHeight 最大高度
     * @return 绘制区域，超出最大高度时为null
     */
    public Rect draw(Canvas canvas, int x, int y, int cWidth, int cHeight) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(isBold);
        paint.setUnderlineText(isUnderline);

        Rect textSize = getTextSize(text, paint);
        // If the first line does not fit between y and cHeight, null comes back before anything is
        // drawn and before realWidth is updated.
        if ((y + textSize.height() > cHeight)) return null;

        // Kept in the field so that a later drawCell uses the same width.
        realWidth = calcRealWidth(cWidth, textSize);
        int realHeight;

        if (textSize.width() <= realWidth - 2 * padding) {
            int drawX;
            if (align == Align.LEFT) {
                drawX = x + marginLeft + padding;
            } else if (align == Align.CENTER) {
                // CENTER splits the spare inner width evenly: with realWidth 200, padding 10 and
                // text 100 wide, drawX is x + marginLeft + 10 + 40.
                drawX = x + marginLeft + +padding + (realWidth - 2 * padding - textSize.width()) / 2;
            } else {
                drawX = x + marginLeft + realWidth - textSize.width() - padding;
            }
            // Half of |ascent + descent| moves the baseline so the glyphs sit centred on the
            // line's vertical middle, y + height / 2.
            float offset = Math.abs(paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, drawX, y + (0) + (textSize.height() >> 1) + offset, paint);
            realHeight = (textSize.height());
        } else {
            List<String> lines = calcTextLines(realWidth - 2 * padding, paint);
            // The fit check spaces lines by rowSpace, as the loop below does; if the lines do not
            // all fit, null comes back before any of them is drawn.
            if ((y + textSize.height() * lines.size() + (lines.size() - 1) * rowSpace) > cHeight)
                return null;
            int cursorY = 0;
            for (String s : lines) {
                Rect subTextSize = getTextSize(s, paint);
                int drawX;
                if (align == Align.LEFT) {
                    drawX = x + marginLeft + padding;
                } else if (align == Align.CENTER) {
                    drawX = x + marginLeft + +padding + (realWidth - 2 * padding - subTextSize.width()) / 2;
                } else {
                    drawX = x + marginLeft + realWidth - subTextSize.width() - padding;
                }
                float offset = Math.abs(paint.ascent() + paint.descent()) / 2;
                canvas.drawText(s, drawX, y + (cursorY) + (subTextSize.height() >> 1) + offset, paint);
                cursorY += subTextSize.height() + rowSpace;
            }
            // Total height is every line plus rowSpace, less the gap after the last line; padding
            // is not included.
            realHeight = (cursorY - rowSpace);
        }
        // The width covers both margins plus realWidth; the height is the text block only.
        return new Rect(x, y, x + marginLeft + realWidth + marginRight, y + realHeight);
    }

    /**
     * Draws inside a cell whose left edge is x and top is y, using the stored realWidth; if
     * nothing has set it, realWidth is 0, the inner width is not positive, and every character
     * goes onto its own line. Text starts padding below y, lines are separated by textCellSpace,
     * and the returned Rect ends at the bottom of the text, without bottom padding.
     */
    public Rect drawCell(Canvas canvas, int x, int y) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(isBold);
        paint.setUnderlineText(isUnderline);

        Rect textSize = getTextSize(text, paint);

        int sY = y + padding;
        int startXAfterCalc = 0;
        int endYAfterCalc = sY;
        if (textSize.width() <= realWidth - 2 * padding) {
            if (align == Align.LEFT) {
                startXAfterCalc = x + padding;
            } else if (align == Align.CENTER) {
                startXAfterCalc = x + padding + (realWidth - 2 * padding - textSize.width()) / 2;
            } else {
                startXAfterCalc = x + realWidth - textSize.width() - padding;
            }
            float offset = Math.abs(paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, startXAfterCalc, sY + (textSize.height() >> 1) + offset, paint);
            endYAfterCalc += textSize.height();
        } else {
            for (String s : calcTextLines(realWidth - 2 * padding, paint)) {
                Rect subTextSize = getTextSize(s, paint);
                if (align == Align.LEFT) {
                    startXAfterCalc = x + padding;
                } else if (align == Align.CENTER) {
                    startXAfterCalc = x + padding + (realWidth - 2 * padding - subTextSize.width()) / 2;
                } else {
                    startXAfterCalc = x + realWidth - subTextSize.width() - padding;
                }
                float offset = Math.abs(paint.ascent() + paint.descent()) / 2;
                canvas.drawText(s, startXAfterCalc, sY + (subTextSize.height() >> 1) + offset, paint);
                sY += subTextSize.height() + textCellSpace;
            }
            endYAfterCalc = sY - textCellSpace;
        }
        // endYAfterCalc already includes y through sY.
        return new Rect(x, y, x + realWidth, endYAfterCalc);
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Align getAlign() {
        return align;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public boolean isEnter() {
        return isEnter;
    }

    public String getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public TextStyle setText(String text) {
        this.text = text;
        return this;
    }

    public TextStyle setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public TextStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public TextStyle setBold(boolean bold) {
        isBold = bold;
        return this;
    }

    public TextStyle setUnderline(boolean underline) {
        isUnderline = underline;
        return this;
    }

    public TextStyle setEnter(boolean enter) {
        isEnter = enter;
        return this;
    }

    public TextStyle setWidth(String width) {
        this.width = width;
        return this;
    }

    public TextStyle setHeight(int height) {
        this.height = height;
        return this;
    }

    public TextStyle setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public TextStyle setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }
}
