/*
 * String keys for stored device-id values and a support flag; OAIDUtil writes the flag, VAID and
 * AAID entries under these names.
 */
package com.galvolia.common.component.oaid;

class MittConstants {
    public static final String MiitOAID = "miitOAID";
    public static final String MiitVAID = "miitVAID";
    public static final String MiitAAID = "miitAAID";
    //保存之前的设备号
    public static final String PREVIOUS_OAID = "preOAID";
    //是否支持mitt获取设备ID
    public static final String SUPPORT_MIIT = "supportMiit";
}
