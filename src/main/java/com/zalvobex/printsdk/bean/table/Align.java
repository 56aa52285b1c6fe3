package com.zalvobex.printsdk.bean.table;

/**
 * Horizontal placement of text in a table cell.
 */
public enum Align {
    LEFT, CENTER, RIGHT
}
