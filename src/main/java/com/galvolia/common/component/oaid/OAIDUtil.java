/*
 * Provides one persistent device identifier, kept in the "sp_device" preferences under the key
 * "oaid". getOAID returns the stored value, or on first use computes one through readAndroidID and
 * stores it. readAndroidID tries the vendor OAID on Xiaomi ROMs, then ANDROID_ID, and finally a
 * random UUID. initDeviceOAID asks MiitHelper for ids and, in its callback, records a support flag
 * plus the OAID, VAID and AAID. Both paths write "oaid" only when the key is absent, so whichever
 * writes it first decides the identifier for good.
 */
package com.galvolia.common.component.oaid;

import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.miui.deviceid.IdentifierManager;

import java.util.UUID;

public class OAIDUtil {
    // sp文件key: 设备信息
    private static final String KEY_SP_DEVICE = "sp_device";
    // sp key: 设备匿名标识
    private static final String KEY_DEVICE_OAID = "oaid";

    /**
     * Each call after the first returns the stored string unchanged, because nothing in this class
     * overwrites an existing "oaid" entry.
     */
    public static String getOAID() {
        String oaid;
        if (SPUtils.getInstance(KEY_SP_DEVICE).contains(KEY_DEVICE_OAID)) {
            oaid = SPUtils.getInstance(KEY_SP_DEVICE).getString(KEY_DEVICE_OAID);
            LogUtils.d("oaid=" + oaid);
        } else {
            oaid = readAndroidID();
            // Storing the result matters most when a random UUID was generated, since a second
            // call to readAndroidID would return a different one.
            SPUtils.getInstance(KEY_SP_DEVICE).put(KEY_DEVICE_OAID, oaid);
        }
        return oaid;
    }

    /**
     * Precedence is vendor OAID (Xiaomi only), then ANDROID_ID, then a fresh UUID. For example, on
     * a non-Xiaomi device with a usable ANDROID_ID, oaid stays null, the first branch runs, and
     * ANDROID_ID is returned.
     */
    private static String readAndroidID() {
        String oaid = null;
        String androidID;
        if (RomUtils.isXiaomi()) {
            oaid = IdentifierManager.getOAID(Utils.getApp());
        }

        // An empty vendor id or this fixed string counts as no id, so the code falls back to
        // ANDROID_ID.
        if (TextUtils.isEmpty(oaid)
                || "0000000000000000".equals(oaid)) {
            //读取AndroidID
            androidID = Settings.Secure.getString(
                    Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Any of these ANDROID_ID values is treated as unusable and replaced by a random id.
            if (TextUtils.isEmpty(androidID)
                    || "0000000000000000".equals(androidID)
                    || "123456789".equals(androidID)
                    || "00000000-0000-0000-0000-000000000000".equals(androidID)) {
                //android_id无效时随机生成一个唯一标识
                androidID = generatorUUID();
            }
        } else {
            androidID = oaid;
        }

        return androidID;
    }

    private static String generatorUUID() {
        //随机生成一个设备唯一码
        String androidID = UUID.randomUUID().toString().replace("-", "");
        LogUtils.i("生成设备匿名标识符：" + androidID);
        return androidID;
    }

    /**
     * Skips the helper call entirely once an id is stored, so the support flag and VAID/AAID are
     * only recorded on devices where this runs before any id exists.
     */
    public static void initDeviceOAID() {
        if (SPUtils.getInstance(KEY_SP_DEVICE).contains(KEY_DEVICE_OAID)) {
            return;
        }
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsValid(boolean support, String oaid, String vaid, String aaid) {
                    // The id is accepted only when support is reported and the OAID is non-empty
                    // and not one of the two fixed strings.
                    if (support && !TextUtils.isEmpty(oaid) && !"0000000000000000".equals(oaid) && !"00000000-0000-0000-0000-000000000000".equals(oaid)) {
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.SUPPORT_MIIT, "1");
                        // An id that getOAID already handed out stays.
                        if (!SPUtils.getInstance(KEY_SP_DEVICE).contains(KEY_DEVICE_OAID)) {
                            SPUtils.getInstance(KEY_SP_DEVICE).put(KEY_DEVICE_OAID, oaid);
                        }
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.MiitVAID, vaid);
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.MiitAAID, aaid);
                    } else {
                        // A rejected result stores only the flag "0" and no id, so a later getOAID
                        // falls back to readAndroidID.
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.SUPPORT_MIIT, "0");
                    }
                }
            });
            miitHelper.getDeviceIds(Utils.getApp());
        } catch (Exception e) {
            // Exceptions from constructing the helper or requesting ids are only logged, leaving
            // the preferences untouched.
            e.printStackTrace();
            LogUtils.e("mitt获取失败");
        }
    }
}
