package com.galvolia.common.component.oaid;

import android.content.Context;

/**
 * Asks the device's OAID provider for its ids. The app ships no MSA OAID SDK, so the provider is
 * reported as not supported and OAIDUtil falls back to its other ids.
 */
public class MiitHelper {
    private final AppIdsUpdater appIdsUpdater;

    public interface AppIdsUpdater {
        void onIdsValid(boolean support, String oaid, String vaid, String aaid);
    }

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        // Answers at once, on the caller's thread, with support false and no ids.
        appIdsUpdater.onIdsValid(false, null, null, null);
    }
}
