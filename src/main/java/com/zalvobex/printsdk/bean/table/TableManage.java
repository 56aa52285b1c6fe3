/*
 * Holds the content and settings of one text-layout print job: title, header and footer cells,
 * body rows that are each a list of cells, images, margins, line width and several on/off flags.
 * Content goes in through the add methods and comes back through getters that return the live
 * lists, so changes made through a returned list show up here.
 */
package com.zalvobex.printsdk.bean.table;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文本打印管理类</p>
 */

public class TableManage {
    private int top = 60;
    private int left = 0;
    private int bottom = 20;
    private int lineSize = 1;//表格线宽
    private boolean isPrintPageNumber = true;//打印页码
    private boolean isAutoPrintHead = true;//自动打印表头
    private boolean isAutoPrintFoot = true;//自动打印表尾
    private boolean fooIsBottom = true;//表尾是否在底部
    private boolean autoPrintImg = false;//自动打印图片

    /**
     * Each add method appends in call order and accepts duplicates and null entries, storing them
     * as given.
     */
    private List<TextStyle> title = new ArrayList<>();
    private List<TextStyle> tableHead = new ArrayList<>();
    private List<TextStyle> tableFoot = new ArrayList<>();
    private List<List<TextStyle>> content = new ArrayList<>();//表格正文 按行添加,每行多列
    private List<ImgStyle> imgStyleList = new ArrayList<>();//表格要打印的图片

    /**
     * 添加标题
     **/
    public void addTitle(TextStyle textStyle) {
        title.add(textStyle);
    }

    /**
     * 添加表头
     */
    public void addTableHead(TextStyle textStyle) {
        tableHead.add(textStyle);
    }

    /**
     * 添加表尾
     */
    public void addTableFoot(TextStyle textStyle) {
        tableFoot.add(textStyle);
    }

    /**
     * 添加表格正文的一行记录
     */
    public void addTableRow(List<TextStyle> rowText) {
        // The row list is stored as given, not copied, so cells added to it later become part of
        // that row; an empty list is kept as an empty row.
        content.add(rowText);
    }

    /**
     * 添加表格图片
     */
    public void addImg(ImgStyle imgStyle) {
        // Throws NullPointerException if setImgStyleList was given null.
        imgStyleList.add(imgStyle);
    }


    public boolean isPrintPageNumber() {
        return isPrintPageNumber;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLineSize() {
        return lineSize;
    }

    public boolean isAutoPrintHead() {
        return isAutoPrintHead;
    }

    public List<TextStyle> getTitle() {
        return title;
    }

    public List<TextStyle> getTableHead() {
        return tableHead;
    }

    public List<TextStyle> getTableFoot() {
        return tableFoot;
    }

    public List<List<TextStyle>> getContent() {
        return content;
    }

    public boolean isAutoPrintFoot() {
        return isAutoPrintFoot;
    }

    public boolean isFooIsBottom() {
        return fooIsBottom;
    }

    public List<ImgStyle> getImgStyleList() {
        return imgStyleList;
    }

    public boolean isAutoPrintImg() {
        return autoPrintImg;
    }

    /** 设置上边距 **/
    public void setTop(int top) {
        this.top = top;
    }

    /** 设置左边距**/
    public void setLeft(int left) {
        this.left = left;
    }

    /** 设置下边距**/
    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /** 设置表格线宽**/
    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    /** 开启或关闭打印页码**/
    public void setPrintPageNumber(boolean printPageNumber) {
        isPrintPageNumber = printPageNumber;
    }

    /** 开启或关闭自动打印图片**/
    public void setAutoPrintImg(boolean autoPrintImg) {
        this.autoPrintImg = autoPrintImg;
    }

    /** 开启或关闭自动打印页头**/
    public void setAutoPrintHead(boolean autoPrintHead) {
        isAutoPrintHead = autoPrintHead;
    }

    /** 开启或关闭自动打印页尾**/
    public void setAutoPrintFoot(boolean autoPrintFoot) {
        isAutoPrintFoot = autoPrintFoot;
    }

    /** 打印页尾是否保持在底部**/
    public void setFooIsBottom(boolean fooIsBottom) {
        this.fooIsBottom = fooIsBottom;
    }

    /**
     * Replaces the image list with the caller's own list object, dropping images added before;
     * later addImg calls append to that list.
     */
    public void setImgStyleList(List<ImgStyle> imgStyleList) {
        this.imgStyleList = imgStyleList;
    }
}
