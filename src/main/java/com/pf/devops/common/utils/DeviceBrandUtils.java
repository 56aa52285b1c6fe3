/*
 * Turns Build.BRAND and Build.MANUFACTURER into one display brand name. The lookup order is: a
 * fixed iQOO check on brand, manufacturer or model code; then the manufacturer in the mapping
 * table; then the brand; then the manufacturer with its first letter uppercased. For example, an
 * unmapped "tcl" becomes "Tcl".
 */
package com.pf.devops.common.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceBrandUtils {
    // 厂商映射表
    private static final Map<String, String> BRAND_MAPPING = new HashMap<>();

    static {
        // 中国主流品牌
        BRAND_MAPPING.put("huawei", "HUAWEI");
        // Keys are lowercase to match the lowered Build values, and values are the display
        // spellings.
        BRAND_MAPPING.put("honor", "HONOR");
        BRAND_MAPPING.put("vivo", "vivo");

        BRAND_MAPPING.put("samsung", "Samsung");
        BRAND_MAPPING.put("xiaomi", "Xiaomi");
        BRAND_MAPPING.put("redmi", "Redmi");
        BRAND_MAPPING.put("oppo", "OPPO");
        BRAND_MAPPING.put("oneplus", "OnePlus");
        BRAND_MAPPING.put("realme", "realme");
        BRAND_MAPPING.put("google", "Google");
        BRAND_MAPPING.put("sony", "Sony");
        BRAND_MAPPING.put("motorola", "Motorola");
        BRAND_MAPPING.put("nokia", "Nokia");

        // 其他品牌
        BRAND_MAPPING.put("meizu", "Meizu");
        BRAND_MAPPING.put("zte", "ZTE");
        BRAND_MAPPING.put("lenovo", "Lenovo");
        BRAND_MAPPING.put("lg", "LG");
        BRAND_MAPPING.put("asus", "ASUS");
    }

    /**
     * 获取规范化的手机品牌名称
     */
    public static String getNormalizedBrand() {
        // Lowering with Locale.ROOT keeps matches independent of the device language.
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        //iqoo手机特殊处理
        if ("iqoo".equals(brand)||"iqoo".equals(manufacturer)||AppUtils.getDeviceName().equals("V1955A")||
                AppUtils.getDeviceName().equals("V1824A")||AppUtils.getDeviceName().equals("V1914A")||
                AppUtils.getDeviceName().equals("V2304A")||AppUtils.getDeviceName().equals("V1936A")||
                AppUtils.getDeviceName().equals("V1916A")||AppUtils.getDeviceName().equals("V2055A")||
                AppUtils.getDeviceName().equals("V2118A")||AppUtils.getDeviceName().equals("V2141A")||
                AppUtils.getDeviceName().equals("V2148A")||AppUtils.getDeviceName().equals("V2172A")||
                AppUtils.getDeviceName().equals("V2196A")||AppUtils.getDeviceName().equals("V2203A")||
                AppUtils.getDeviceName().equals("V2212A")||AppUtils.getDeviceName().equals("V2217A")||
                AppUtils.getDeviceName().equals("V2243A")||AppUtils.getDeviceName().equals("V2301A")||
                AppUtils.getDeviceName().equals("V2324A")||AppUtils.getDeviceName().equals("V2332A")||
                AppUtils.getDeviceName().equals("V2337A")||AppUtils.getDeviceName().equals("V2359A")||
                AppUtils.getDeviceName().equals("V2364A")||AppUtils.getDeviceName().equals("V2365A")||
                AppUtils.getDeviceName().equals("V2366A")||AppUtils.getDeviceName().equals("V2393A")||
                AppUtils.getDeviceName().equals("V2394A")||AppUtils.getDeviceName().equals("V2403A")||
                AppUtils.getDeviceName().equals("V2405A")||AppUtils.getDeviceName().equals("V2417A")||
                AppUtils.getDeviceName().equals("V2483A")||AppUtils.getDeviceName().equals("V2484A")||
                AppUtils.getDeviceName().equals("V2485A")||AppUtils.getDeviceName().equals("V2486A")||
                AppUtils.getDeviceName().equals("V2514A")||AppUtils.getDeviceName().equals("V2516A")||
                AppUtils.getDeviceName().equals("V2532A")||AppUtils.getDeviceName().equals("V2534A")){

            // Returned before any table lookup, so iQOO devices whose manufacturer maps to "vivo"
            // still report "iQOO". Model codes from getDeviceName are compared exactly and
            // case-sensitively.
            return "iQOO";
        }
        // 1. 先按厂商查映射表，再按品牌查
        if (BRAND_MAPPING.containsKey(manufacturer)) {
            // The manufacturer beats the brand: with manufacturer "huawei" and brand "honor", the
            // result is "HUAWEI".
            return BRAND_MAPPING.get(manufacturer);
        }

        // The brand is used only when the manufacturer is unmapped. For example, manufacturer
        // "foo" with brand "redmi" gives "Redmi".
        if (BRAND_MAPPING.containsKey(brand)) {
            return BRAND_MAPPING.get(brand);
        }

        // 2. 返回首字母大写的厂商名
        return manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1);
    }
}
