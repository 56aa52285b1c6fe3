package com.lb.cameralib.bean;

/**
 * The face API's answer to registering a face video.
 */
public class LbFaceVideoRegisterResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
