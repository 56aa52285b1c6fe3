package com.galvolia.jpush;

/**
 * 通用BR文件，提供DataBinding数据绑定变量ID
 */
@SuppressWarnings("all")
public class BR {
    /**
     * The data binding variable ID for all variables.
     */
    public static final int _all = 0;
}
