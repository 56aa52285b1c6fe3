/*
 * Declares the single data-binding variable id constant, _all, whose value is zero.
 */
package com.galvolia.common;

public class BR {

    public static final int _all = 0;
}
