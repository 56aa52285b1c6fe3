/*
 * Turns a TableManage description into printable pages. Millimetre sizes become dots at 180 per
 * inch, and layoutCells fixes every cell's size from the first content row. renderTableBitmaps
 * then draws the title, head, bordered grid and foot text onto page-sized ARGB bitmaps, using
 * divideTable to split rows across pages when they do not fit. tableToEsc stamps page numbers and
 * images on each page and converts it to bytes with TJmCmdDot24, while tableToBitmap returns only
 * the first page. layoutCells must run before rendering, because all drawing reads back the
 * realWidth and realHeight it caches on each TextStyle.
 */
package com.zalvobex.printsdk.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jolimark.imgconvert.cmd.TJmCmdDot24;
import com.zalvobex.printsdk.bean.table.ImgStyle;
import com.zalvobex.printsdk.bean.table.TableManage;
import com.zalvobex.printsdk.bean.table.TextStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表格文件处理
 */
public class TableRenderer {

    /**
     * Builds a fresh Paint on each call. The height runs from the ascent (negative above the
     * baseline, hence the abs) down to the descent, with no leading added.
     */
    public static float fontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs(fontMetrics.ascent) + fontMetrics.descent;
    }

    /**
     * Width in pixels of the whole string at the given size, measured with a fresh Paint on each
     * call; no wrapping is applied.
     */
    public static float measureTextWidth(String text, float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        return paint.measureText(text);
    }

    //绘制文字行
    private static int drawTextRowsAt(Canvas canvas, int left, int top, int canvasWidth, int canvasHeight, List<TextStyle> textStyles) {
        // Same as drawTextRows with the arguments reordered; it returns only the height of rows
        // closed by an enter flag.
        return drawTextRows(canvas, left, textStyles, top, canvasWidth, canvasHeight);
    }

    /**
     * Flows items left to right like words. Each item draws itself at the cursor and returns its
     * box, or null, in which case it is skipped and the cursor stays put. The tallest box since
     * the last break sets the line height, and an item flagged as enter closes the line. Items
     * after the last enter flag are drawn but not counted in the returned height.
     */
    private static int drawTextRows(Canvas canvas, int left, List<TextStyle> textStyles, int top, int canvasWidth, int canvasHeight) {
        int rowHeight = 0;//每行中字体最高的条目
        int returnHeight = 0;
        int cursorX = left;
        int cursorY = top;
        for (TextStyle textStyle : textStyles) {
            Rect rect = textStyle.draw(canvas, cursorX, cursorY, canvasWidth, canvasHeight);
            if (rect == null) {
                continue;
            }
            if (rect.height() > rowHeight) {
                rowHeight = rect.height();
            }
            // E.g. boxes 20 and 28 high, the second flagged enter, with rowSpace 5: the line adds
            // 28 + 5 = 33 to the height and to cursorY.
            if (textStyle.isEnter()) {
                returnHeight = returnHeight + rowHeight + TextStyle.rowSpace;
                cursorY = cursorY + rowHeight + TextStyle.rowSpace;
                cursorX = left;
                rowHeight = 0;
            } else {
                cursorX = cursorX + rect.width();
            }
        }
        return returnHeight;
    }

    //表格高度
    private static int calcTableHeight(List<List<TextStyle>> contentList, int lineSize) {
        // Starts with one border line per row plus the closing one, so 3 rows with lineSize 2 give
        // 8; the three row heights and a trailing rowSpace are added to that. Every row must be
        // non-empty, with its first cell's realHeight already set by layoutCells.
        int tableHeight = (contentList.size() + 1) * lineSize;
        for (List<TextStyle> lineContent : contentList) {
            TextStyle firstItem = lineContent.get(0);
            tableHeight = tableHeight + firstItem.getRealHeight();
        }
        return tableHeight + TextStyle.rowSpace;
    }

    //表格每行高度
    private static int calcRowHeight(List<TextStyle> contentList, List<TextStyle> widthBase) {
        // Row height is the tallest cell once each cell is wrapped to the width of the header cell
        // at the same index, so the row must not have more cells than widthBase.
        int rowHeight = 0;
        for (int i = 0; i < contentList.size(); i++) {
            TextStyle item = contentList.get(i);
            TextStyle base = widthBase.get(i);
            int realHeight = item.calcCellHeight(base.getRealWidth());
            rowHeight = Math.max(rowHeight, realHeight);
        }
        return rowHeight;
    }

    //将文字条目渲染成bitmap
    private static Bitmap renderTextBitmap(int width, int height, List<TextStyle> textStyles, int left) {
        // Draws into a full page-sized scratch bitmap first, because the text height is known only
        // after drawing; the bitmap is cropped below.
        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        int rowHeight = 0;//每行中字体最高的条目
        int returnHeight = 0;
        int cursorX = left;//行内绘制起始位置
        // Unlike drawTextRows, the first line starts one rowSpace below the top edge.
        int cursorY = TextStyle.rowSpace;//行绘制起始位置
        for (TextStyle textStyle : textStyles) {
            Rect rect = textStyle.draw(canvas, cursorX, cursorY, width, height);
            if (rect == null) {
                continue;
            }
            if (rect.height() > rowHeight) {
                rowHeight = rect.height();
            }
            if (textStyle.isEnter()) {
                returnHeight = returnHeight + rowHeight + TextStyle.rowSpace;
                cursorY = cursorY + rowHeight + TextStyle.rowSpace;
                cursorX = left;
                rowHeight = 0;
            } else {
                cursorX = cursorX + rect.width();
            }
        }
        // Crops to the height actually used by the rows; items after the last enter flag make a
        // row too. An empty text still gives a bitmap, one blank line high.
        returnHeight = returnHeight + (rowHeight > 0 ? rowHeight + TextStyle.rowSpace : 0);
        // createBitmap rejects a zero height, hence the floor of 1 pixel. The crop keeps the full
        // width so the foot can be drawn at x 0.
        return Bitmap.createBitmap(textBitmap, 0, 0, width, Math.max(returnHeight, 1), null, false);
    }

    public static List<byte[]> tableToEsc(TableManage tableManage, double widthMm, double heightMm) {
        // Converts millimetres to dots at 180 per inch, truncating: 72 mm gives 12960 / 25.4 = 510
        // dots. The bottom margin from tableManage is taken off the page height.
        int width = (int) (widthMm * 180 / 25.4);
        int height = (int) (heightMm * 180 / 25.4) - tableManage.getBottom();
        PrintLog.debug("tableToEsc start: " + width + "   " + height);
        // Content must hold at least one row, because its first row's cell count sets the number
        // of vertical lines. The cells get the width left after those lines and one more lineSize.
        List<List<TextStyle>> content = tableManage.getContent();
        //竖线占用的总宽度
        int linesWidth = (content.get(0).size() + 1) * tableManage.getLineSize();
        //设置条目的实际宽高
        layoutCells(tableManage.getContent(), width - tableManage.getLineSize() - linesWidth);
        List<Bitmap> bitmaps = renderTableBitmaps(width, height, tableManage);
        PrintLog.debug("bitmaps: " + bitmaps.size());
        List<byte[]> bytes = new ArrayList<>();
        // Each page bitmap is changed in place: the page number goes on first, then images are
        // drawn over it, then the result is converted to bytes in page order.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            //页码
            if (tableManage.isPrintPageNumber()) {
                drawPageNumber(bitmap, (i + 1), bitmaps.size());
            }
            //非分页图片始终打印
            if (tableManage.isAutoPrintImg() || i == 0) {
                // Images go on every page only when autoPrintImg is set; otherwise they go on the
                // first page only.
                drawImgStyles(tableManage.getImgStyleList(), bitmap);
            }

            // A new converter is made for each page; convertImage turns the finished page bitmap
            // into printer bytes.
            TJmCmdDot24 tJmCmdDot24 = new com.jolimark.imgconvert.cmd.TJmCmdDot24();
            byte[] imageBytes = tJmCmdDot24.convertImage(bitmap);
            bytes.add(i, imageBytes);
        }
        return bytes;
    }

    public static Bitmap tableToBitmap(TableManage tableManage, double widthMm, double heightMm) {
        // Same conversion as tableToEsc, but with a fixed 20-dot bottom margin, and the cells are
        // laid out across the full width without subtracting the border lines.
        int width = (int) (widthMm * 180 / 25.4);
        int height = (int) (heightMm * 180 / 25.4) - 20;
        PrintLog.debug("tableToEsc start: " + width + "   " + height);
        //设置条目的实际宽高
        layoutCells(tableManage.getContent(), width);
        List<Bitmap> bitmaps = renderTableBitmaps(width, height, tableManage);
        // Page numbers carry the total page count even though only the first page is returned. At
        // least one page always exists, because both branches of renderTableBitmaps add a bitmap.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            //页码
            if (tableManage.isPrintPageNumber()) {
                drawPageNumber(bitmap, (i + 1), bitmaps.size());
            }
        }
        return bitmaps.get(0);
    }

    //绘制bitmap
    private static List<Bitmap> renderTableBitmaps(int width, int height, TableManage tableManage) {
        // Rows that fit go straight onto the current page. Otherwise divideTable splits them into
        // pages, and the loops below draw each page, replacing embedBitmap and canvas when a page
        // is finished.
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap embedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(embedBitmap);
        //开始绘制
        int yOffset = tableManage.getTop();
        //标题占用的高度
        int titleHeight = drawTextRowsAt(canvas, tableManage.getLeft(), yOffset, width, height, tableManage.getTitle());
        // yOffset is the y of the next thing to draw on the current page; the title adds only the
        // height of rows ended by an enter flag.
        yOffset = yOffset + titleHeight;
        //表头占用的高度
        int headHeight = drawTableHead(canvas, tableManage.getLeft(), yOffset, width, height, tableManage.getTableHead());
        yOffset = yOffset + headHeight;
        //表格总高度
        int tableHeightTemp = calcTableHeight(tableManage.getContent(), tableManage.getLineSize());
        if (tableManage.isAutoPrintFoot()) {
            // The foot is rendered once into its own cropped bitmap, so its height is known and
            // the same bitmap can be stamped on every page.
            Bitmap textBitmap = renderTextBitmap(width, height, tableManage.getTableFoot(), tableManage.getLeft());
            int allHeight = yOffset + tableHeightTemp + textBitmap.getHeight();
            //分页打印，文字高度将被视为表格高度的一部分，需要减去
            if (allHeight <= height) {
                //直接在空白区域绘制完成即可，无需重新分页
                drawTableGrid(canvas, tableManage.getContent(), tableManage.getLeft(), yOffset, tableManage.getLineSize());
                // isFooIsBottom pins the foot to the bottom edge of the page instead of placing it
                // right under the grid.
                if (!tableManage.isFooIsBottom()) {
                    canvas.drawBitmap(textBitmap, 0, yOffset + tableHeightTemp, null);
                } else {
                    canvas.drawBitmap(textBitmap, 0, height - textBitmap.getHeight(), null);
                }
            } else {
                // The first content row doubles as a column header that is repeated on later
                // pages; divideTable reserves its height on each later page.
                List<TextStyle> footerContent = tableManage.getContent().get(0);
                // The first page's table area is what is left below the title and head, with room
                // kept for the foot.
                List<List<List<TextStyle>>> dividedList = divideTable(tableManage.getContent(), headHeight, height - yOffset - textBitmap.getHeight(), height,
                        tableManage.isAutoPrintHead(), tableManage.isAutoPrintFoot(), textBitmap.getHeight(), footerContent.get(0).getRealHeight(), tableManage.getTop(), tableManage.getLineSize());
                for (int i = 0; i < dividedList.size(); i++) {
                    List<List<TextStyle>> table = dividedList.get(i);
                    // Later pages begin at top with no title; the head is redrawn there only when
                    // autoPrintHead is set.
                    if (tableManage.isAutoPrintHead() && i != 0) {
                        //开启自动打印表格头的分页，第一页已绘制表格头，不需第二遍
                        drawTableHead(canvas, tableManage.getLeft(), yOffset, width, height, tableManage.getTableHead());
                        yOffset = yOffset + headHeight;
                    }

                    //表格总高度（单页）
                    int tableHeight = calcTableHeight(table, tableManage.getLineSize());
                    // table.get(0) is reached only for later pages, which divideTable never
                    // returns empty. Each page list is a fresh list built by divideTable, so
                    // inserting into it leaves the content rows as they are.
                    if (i != 0 && table.get(0) != footerContent) {
                        // Later pages get the first content row back at their top, as a repeated
                        // column header, unless they start with it. This mutates the page's
                        // sublist, so its height is added to tableHeight by hand.
                        table.add(0, footerContent);
                        tableHeight = tableHeight + footerContent.get(0).getRealHeight();
                    }
                    drawTableGrid(canvas, table, tableManage.getLeft(), yOffset, tableManage.getLineSize());
                    yOffset = yOffset + tableHeight;
                    if (!tableManage.isFooIsBottom()) {
                        // With the foot placed under the grid, each page's foot sits right after
                        // that page's rows.
                        canvas.drawBitmap(textBitmap, 0, yOffset, null);
                    } else {
                        canvas.drawBitmap(textBitmap, 0, height - textBitmap.getHeight(), null);
                    }
                    // Every page but the last is stored here and a new blank page is started; the
                    // last page is added after the loop.
                    if (i != dividedList.size() - 1) {
                        bitmaps.add(embedBitmap);
                        yOffset = tableManage.getTop();
                        //绘制下一页
                        embedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(embedBitmap);
                    }
                }
            }
            bitmaps.add(embedBitmap);
        } else {
            //表尾文字的起始位置
            int footTop = yOffset + tableHeightTemp;
            //表格高度大于需要绘制的高度，需要进行分页处理
            if (footTop > height) {
                // The foot is not repeated in this branch, so the first area is all of the page
                // below the title and head, and 0 is passed as the foot text height.
                List<TextStyle> footerContent = tableManage.getContent().get(0);
                List<List<List<TextStyle>>> dividedList = divideTable(tableManage.getContent(), headHeight, height - yOffset,
                        height, tableManage.isAutoPrintHead(), tableManage.isAutoPrintFoot(), 0, footerContent.get(0).getRealHeight(),
                        tableManage.getTop(), tableManage.getLineSize());
                for (int i = 0; i < dividedList.size(); i++) {
                    List<List<TextStyle>> table = dividedList.get(i);
                    if (tableManage.isAutoPrintHead() && i != 0) {
                        //开启自动打印表格头的分页，第一页已绘制表格头，不需第二遍
                        drawTableHead(canvas, tableManage.getLeft(), yOffset, width, height, tableManage.getTableHead());
                        yOffset = yOffset + headHeight;
                    }
                    //表格总高度（单页）
                    int tableHeight = calcTableHeight(table, tableManage.getLineSize());
                    if (i != 0 && table.get(0) != footerContent) {
                        table.add(0, footerContent);
                        tableHeight = tableHeight + footerContent.get(0).getRealHeight();
                    }
                    drawTableGrid(canvas, table, tableManage.getLeft(), yOffset, tableManage.getLineSize());
                    yOffset = yOffset + tableHeight;
                    if (i != dividedList.size() - 1) {
                        bitmaps.add(embedBitmap);
                        yOffset = tableManage.getTop();
                        //绘制下一页
                        embedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(embedBitmap);
                    }
                }
                // After paging, the foot starts right below the rows of the last page.
                footTop = yOffset;
            } else {
                drawTableGrid(canvas, tableManage.getContent(), tableManage.getLeft(), yOffset, tableManage.getLineSize());
            }
            // Foot items that do not fit on this page come back, from the first one that failed
            // onward.
            List<TextStyle> mTextStyles = drawTableFoot(canvas, tableManage.getLeft(), footTop, width, height, tableManage.getTableFoot());
            bitmaps.add(embedBitmap);
            // Those leftover items go on one extra page, drawn from top; the leftover list
            // returned by that second drawTableFoot call is not used.
            if (!mTextStyles.isEmpty()) {
                Bitmap embedBitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(embedBitmap1);
                drawTableFoot(canvas1, tableManage.getLeft(), tableManage.getTop(), width, height, mTextStyles);
                bitmaps.add(embedBitmap1);
            }
        }
        return bitmaps;
    }

    /**
     * Box at the origin sized to the text at this font size, with both sizes truncated to whole
     * pixels.
     */
    private static Rect createTextRect(String text, float textSize) {
        int width = (int) measureTextWidth(text, textSize);
        int height = (int) fontHeight(textSize);
        return new Rect(0, 0, width, height);
    }

    /**
     * 设置条目的实际宽高
     * 缓存实际宽高
     */
    private static void layoutCells(List<List<TextStyle>> lines, int canvasWidth) {
        // An empty table leaves nothing to size.
        if (lines.isEmpty()) {
            return;
        }
        // The first row sets the column widths: each header cell picks its width from the
        // available width, and every other row takes the width at the same index.
        List<TextStyle> header = lines.get(0);
        for (TextStyle item : header) {
            item.setRealWidth(item.calcCellWidth(canvasWidth));
        }
        // The header row is visited here too, so its height is set like the others. Every cell in
        // a row gets the row's tallest height, which keeps grid rows rectangular and lets
        // first-cell heights stand for the whole row.
        for (List<TextStyle> line : lines) {
            int rowHeight = calcRowHeight(line, header);
            // Rows must have no more cells than the header, since each cell looks up the header
            // cell at its index.
            for (int cellIndex = 0; cellIndex < line.size(); cellIndex++) {
                TextStyle item = line.get(cellIndex);
                TextStyle headItem = header.get(cellIndex);
                item.setRealWidth(headItem.getRealWidth());
                item.setRealHeight(rowHeight);
            }
        }
    }

    //按照宽度截取字符串
    private static List<String> splitTextByWidth(int width, TextStyle textParams) {
        // Greedy wrapping one character at a time, where the running width is truncated to int at
        // each step.
        String text = textParams.getText();
        List<String> lines = new ArrayList<>();
        int lineWidth = 0;
        int lastIndex = 0;
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            float charWidth = measureTextWidth(String.valueOf(c), textParams.getFontSize());
            lineWidth = (int) (lineWidth + charWidth);
            // Exactly full: the line ends after this character.
            if (lineWidth == width) {
                lines.add(text.substring(lastIndex, index + 1));
                lineWidth = 0;
                lastIndex = index + 1;
            } else if (lineWidth > width) {
                // Overflow: the line ends before this character, and index-- makes the loop
                // measure it again as the first character of the next line. E.g. width 20 with
                // characters 7.5 wide gives sums 7, 14 and 21, so each line holds two characters.
                lines.add(text.substring(lastIndex, index));
                lineWidth = 0;
                lastIndex = index;
                index--;
            }

            // At the last character any partial line is flushed. A line that ended exactly full
            // has already been added, and empty text yields an empty list.
            if (index == text.length() - 1 && lineWidth != 0) {
                lines.add(text.substring(lastIndex, index + 1));
            }
        }
        return lines;
    }

    /**
     * 表格分页处理
     *
     * @param lines              表格内容
     * @param tableHeadHeight    表格头高度
     * @param tableAreaHeight    可绘制表格区域的高度
     * @param tablePrintHeight   一页纸绘制高度
     * @param autoPrintTableHead 是否自动打印表头
     * @param autoPrintTableFoot 是否自动打印表尾
     * @param footTextHeight     如果有表尾文字，文字的高度
     * @param footerContent      表格首行的高度
     * @param top                表格绘制的开始处
     * @param lineSize           线宽
     * @return 多图情况，多张图片的内容
     */
    private static List<List<List<TextStyle>>> divideTable(List<List<TextStyle>> lines, int tableHeadHeight, int tableAreaHeight,
                                                           int tablePrintHeight, boolean autoPrintTableHead, boolean autoPrintTableFoot, int footTextHeight, int footerContent, int top, int lineSize) {
        PrintLog.debug("divisionTable: " + lines.size() + "  " + tableHeadHeight + "   " + tableAreaHeight);
        List<List<List<TextStyle>>> result = new ArrayList<>();
        // A table area with no room yields no pages at all, so the caller's loop draws none.
        if (tableAreaHeight <= 0) {
            return result;
        }
        List<List<TextStyle>> tabled = new ArrayList<>();
        List<List<TextStyle>> toDevide = new ArrayList<>();
        // Each row costs one border line plus its height, on top of the one closing line. E.g.
        // area 100, lineSize 2 and rows 30 high give sums 34, 66, 98 and 130, so three rows fit.
        int sumHeight = lineSize;
        for (List<TextStyle> line : lines) {
            TextStyle firstCell = line.get(0);
            sumHeight = sumHeight + lineSize + firstCell.getRealHeight();
            // Once a row overflows, sumHeight stays over the limit for every later row as long as
            // heights are not negative, so row order is kept and the overflow rows stay together.
            if (sumHeight <= tableAreaHeight) {
                tabled.add(line);
            } else {
                toDevide.add(line);
            }
        }
        // The first page's list is added even when empty, so result index 0 always matches the
        // area passed in.
        result.add(tabled);

        if (toDevide.isEmpty()) {
            return result;
        }

        // Later pages start at top and keep room for the repeated first row, for the head when
        // autoPrintTableHead is set and for the foot text when autoPrintTableFoot is set. E.g.
        // page 1000, top 20, first row 30 and head 50 leave 900.
        int nextTableAreaHeight = tablePrintHeight - top - footerContent;
        if (autoPrintTableHead) {
            nextTableAreaHeight = nextTableAreaHeight - tableHeadHeight;
        }
        if (autoPrintTableFoot) {
            nextTableAreaHeight = nextTableAreaHeight - footTextHeight;
        }
        // On a follow-up page (its area is the next one's) a first row that still doesn't fit never
        // will: it takes the page, cut at its end, so that paging ends.
        if (tabled.isEmpty() && tableAreaHeight == nextTableAreaHeight) {
            tabled.add(toDevide.remove(0));
            if (toDevide.isEmpty()) {
                return result;
            }
        }
        // Each recursive call adds the following pages. Its area is recomputed from the same
        // values, so it equals the area passed down, the forced-row rule applies on every later
        // page, and every later page returned holds at least one row.
        List<List<List<TextStyle>>> dividedList = divideTable(
                toDevide,
                tableHeadHeight,
                nextTableAreaHeight,
                tablePrintHeight,
                autoPrintTableHead,
                autoPrintTableFoot,
                footTextHeight,
                footerContent,
                top,
                lineSize);
        result.addAll(dividedList);
        return result;
    }

    private static void drawPageNumber(Bitmap bitmap, int curPage, int allPage) {
        // The text has the form 第N页/共M页 and is drawn black at size 20, with its baseline 50 pixels
        // down, starting 250 pixels left of the right edge. It is drawn onto the page bitmap
        // itself.
        String text = "第" + curPage + "页/共" + allPage + "页";
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(text, bitmap.getWidth() - 250, 50, paint);
    }

    /**
     * 绘制表格
     *
     * @param top      表格上边界
     * @param lineSize 线宽
     */
    private static void drawTableGrid(Canvas canvas, List<List<TextStyle>> lines, int left, int top, int lineSize) {
        // A first page with no room for a row after the title and head has no grid.
        if (lines.isEmpty()) {
            return;
        }
        // The frame size counts one line gap per column or row plus a closing one, then adds the
        // first row's cell widths and each row's first-cell height.
        int drawFrameWidth = (lines.get(0).size() + 1) * lineSize;
        int drawFrameHeight = (lines.size() + 1) * lineSize;

        for (TextStyle textStyle : lines.get(0)) {
            drawFrameWidth = drawFrameWidth + textStyle.getRealWidth();
        }

        for (int count = 0; count < lines.size(); count++) {
            drawFrameHeight = drawFrameHeight + lines.get(count).get(0).getRealHeight();
        }

        PrintLog.info("table: " + drawFrameWidth + "  " + drawFrameHeight);

        // Lines are stroked 1 pixel wide whatever lineSize is; lineSize only sets the gaps left
        // for them.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        //首先绘制外边框
        canvas.drawRect(left, top, drawFrameWidth - lineSize + left, drawFrameHeight - lineSize + top, paint);
        //绘制行和列
        for (int rowIndex = 0; rowIndex < lines.size(); rowIndex++) {
            List<TextStyle> itemLine = lines.get(rowIndex);
            //单位是px
            int realHeightTemp = 0;
            // top is reassigned at the end of each row, so each row starts one lineSize below the
            // previous row's bottom line. E.g. left 10, lineSize 2 and widths 100 and 80 put the
            // cells at x 12 and 114, with separators at x 114 and 196.
            int lineTop = top + lineSize; //需要与宽度中的lineSize匹配
            int lineLeft = left + lineSize; //需要与宽度中的lineSize匹配
            for (int cellIndex = 0; cellIndex < itemLine.size(); cellIndex++) {
                TextStyle item = itemLine.get(cellIndex);
                int realWidth = item.getRealWidth();
                realHeightTemp = Math.max(realHeightTemp, item.getRealHeight());
                item.drawCell(canvas, lineLeft, lineTop);
                lineLeft = lineLeft + realWidth + lineSize;//留边界线
                // Vertical separators are drawn only once, while the first row is drawn, and each
                // reaches down the full frame height.
                if (rowIndex == 0) {
                    canvas.drawLine(lineLeft, lineTop, lineLeft, lineTop + drawFrameHeight, paint);
                }
            }
            // Row height is the tallest cell, which layoutCells has made equal to the height of
            // every cell in the row.
            top = lineTop + realHeightTemp;
            canvas.drawLine(left, top, drawFrameWidth + left, top, paint);
        }
    }

    private static void drawImgStyles(List<ImgStyle> imgStyles, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Each image style draws itself onto the page bitmap, given the page size for its own
        // placement.
        for (ImgStyle imgStyle : imgStyles) {
            imgStyle.draw(canvas, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * 绘制表格头
     *
     * @param left       左侧距离
     * @param tableHeads 表格文字信息
     * @param top        开始高度，即标题高度
     * @return 表头高度
     */
    private static int drawTableHead(Canvas canvas, int left, int top, int canvasWidth, int canvasHeight, List<TextStyle> tableHeads) {
        // Returns only the height of rows ended by an enter flag, as drawTextRows does; callers
        // reuse that height when the head is redrawn on later pages.
        return drawTextRows(canvas, left, tableHeads, top, canvasWidth, canvasHeight);
    }

    private static List<TextStyle> drawTableFoot(Canvas canvas, int left, int top, int canvasWidth, int canvasHeight, List<TextStyle> tableFoot) {
        // Unlike drawTextRows, a null box is not skipped: it stops drawing, and that item and
        // every later one are returned so they can go on the next page.
        boolean draw = true;
        List<TextStyle> mTextStyles = new ArrayList<>();
        int rowHeight = 0;//每行中字体最高的条目
        int cursorX = left;//行内绘制起始位置
        int cursorY = top;//行绘制起始位置
        for (TextStyle textStyle : tableFoot) {
            if (!draw) {
                mTextStyles.add(textStyle);
                continue;
            }
            Rect rect = textStyle.draw(canvas, cursorX, cursorY, canvasWidth, canvasHeight);
            if (rect == null) {
                mTextStyles.add(textStyle);
                draw = false;
                continue;
            }
            if (rect.height() > rowHeight) {
                rowHeight = rect.height();
            }
            if (textStyle.isEnter()) {
                cursorY = cursorY + rowHeight + TextStyle.rowSpace;
                cursorX = left;
                rowHeight = 0;
            } else {
                cursorX = cursorX + rect.width();
            }
        }
        return mTextStyles;
    }

}
