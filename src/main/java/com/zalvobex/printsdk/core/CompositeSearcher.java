package com.zalvobex.printsdk.core;

import com.zalvobex.printsdk.core.ble.BleSearcher;
import com.zalvobex.printsdk.core.bluetooth.ClassicSearcher;
import com.zalvobex.printsdk.core.net.DiscoveryManager;

/** Runs BLE, Wi-Fi, and Classic discovery together as one stoppable task. */
public class CompositeSearcher implements ConnectionController {
	private BleSearcher bleSearcher;
	private DiscoveryManager wifiSearcher;
	private ClassicSearcher classicSearcher;

	/** Stores each discovery mechanism that participates in the composite search. */
	public CompositeSearcher(BleSearcher bleManager, DiscoveryManager wifiManager, ClassicSearcher classicManager) {
		this.bleSearcher = bleManager;
		this.wifiSearcher = wifiManager;
		this.classicSearcher = classicManager;
	}

	/** Stops every underlying discovery mechanism. */
	@Override
	public void stop() {
		// Stops all three unconditionally, so every searcher must tolerate stop when it was never
		// started.
		bleSearcher.stop();
		wifiSearcher.stop();
		classicSearcher.stop();
	}

	/** Starts every underlying discovery mechanism with the same timeout. */
	@Override
	public boolean start(int timeout) {
		// The individual start results are ignored, so this reports success even if one mechanism
		// fails to start; the caller's timeout still bounds the search.
		bleSearcher.start(timeout);
		wifiSearcher.start(timeout);
		classicSearcher.start(timeout);
		return true;
	}
}
