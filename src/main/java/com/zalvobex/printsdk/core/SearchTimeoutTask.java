package com.zalvobex.printsdk.core;

/** Stops discovery when the requested search timeout expires. */
class SearchTimeoutTask implements Runnable {
	final PrinterManager manager;

	SearchTimeoutTask(PrinterManager manager) {
		this.manager = manager;
	}

	/** Stops all active discovery work after the configured timeout. */
	public void run() {
		// Passes true so the search callback receives the final device list when time runs out.
		manager.stopSearch(true);
	}
}
