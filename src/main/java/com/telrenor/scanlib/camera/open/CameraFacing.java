/*
 * Names which side of the device a camera faces.
 */
package com.telrenor.scanlib.camera.open;

public enum  CameraFacing {
    BACK,
    FRONT;
}
