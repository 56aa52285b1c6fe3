package com.zalvobex.printsdk.core;

/**
 * A printer search over one transport, or several.
 */
public interface ConnectionController {
    boolean start(int timeout);

    void stop();
}
