package com.lb.cameralib.bean;

/**
 * The face API's answer to identifying a face video: who it is and how sure (0 to 1).
 */
public class LbFaceVideoResult {
    private boolean success;
    private String message;
    private String identity;
    private double confidence;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getIdentity() {
        return identity;
    }

    public double getConfidence() {
        return confidence;
    }
}
