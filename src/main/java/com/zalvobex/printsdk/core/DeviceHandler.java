package com.zalvobex.printsdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.printsdk.bean.DeviceInfo;

/** Applies discovered devices on the main thread and notifies the search callback. */
class DeviceHandler extends Handler {
	final PrinterManager manager;

	public DeviceHandler(PrinterManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	/** Adds a newly discovered device when it is not already present. */
	public void handleMessage(Message msg) {
		// Only message code 4 carries a discovered DeviceInfo; all other messages are ignored.
		if (msg.what != 4) {
			return;
		}
		DeviceInfo device = (DeviceInfo) msg.obj;
		// The duplicate check runs outside the lock; this is consistent only because all messages
		// arrive on one looper thread.
		if (manager.searchCallback != null && !manager.isDeviceFound(device)) {
			synchronized (manager.foundDevices) {
				manager.foundDevices.add(device);
				manager.searchCallback.findDevices(device);
			}
		}
	}
}
