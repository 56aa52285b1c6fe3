/*
 * A Serializable set of options that travels to the scan screen in an Intent extra. The Builder
 * writes the private fields directly, and builder() returns the very instance it filled. The only
 * getters are for the light switch and three colours, which are the values the scan screen reads.
 */
package com.telrenor.scanlib.model;

import java.io.Serializable;

/**
 * What the scan screen shows and decodes, made with its Builder.
 */
public class MNScanConfig implements Serializable {

    public enum LaserStyle {
        Line, Grid
    }

    private boolean showPhotoAlbum;
    private boolean showLightController;
    /**
     * Colour strings in the form Color.parseColor takes, such as "#RRGGBB"; the scan screen
     * replaces null or unparsable ones with its own colours.
     */
    private String scanHintTextColor;
    private String scanColor;
    private boolean supportZoom;
    private boolean showZoomController;
    /**
     * The only field given a start value; every other field starts false, 0 or null.
     */
    private LaserStyle laserStyle = LaserStyle.Line;
    private String bgColor;
    private boolean fullScreenScan;
    private int resultPointWidthHeight;
    private int resultPointCorners;
    private int resultPointStrokeWidth;
    private String resultPointStrokeColor;
    private String resultPointColor;
    private boolean supportMultiQRCode;

    public boolean isShowLightController() {
        return showLightController;
    }

    public String getScanHintTextColor() {
        return scanHintTextColor;
    }

    public String getScanColor() {
        return scanColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public static class Builder {
        /**
         * There is one instance per Builder, so a setter called after builder() still changes the
         * returned config, and a second builder() returns the same object.
         */
        private final MNScanConfig config = new MNScanConfig();

        public Builder isShowPhotoAlbum(boolean show) {
            config.showPhotoAlbum = show;
            return this;
        }

        public Builder isShowLightController(boolean show) {
            config.showLightController = show;
            return this;
        }

        public Builder setScanHintTextColor(String color) {
            config.scanHintTextColor = color;
            return this;
        }

        public Builder setScanColor(String color) {
            config.scanColor = color;
            return this;
        }

        public Builder setSupportZoom(boolean support) {
            config.supportZoom = support;
            return this;
        }

        public Builder isShowZoomController(boolean show) {
            config.showZoomController = show;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style) {
            config.laserStyle = style;
            return this;
        }

        public Builder setBgColor(String color) {
            config.bgColor = color;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreen) {
            config.fullScreenScan = fullScreen;
            return this;
        }

        /**
         * The three sizes are in dp, going by the parameter names, and the two colours are strings
         * like the other colours.
         */
        public Builder setResultPointConfigs(int widthHeightDp, int cornersDp, int strokeWidthDp, String strokeColor, String pointColor) {
            config.resultPointWidthHeight = widthHeightDp;
            config.resultPointCorners = cornersDp;
            config.resultPointStrokeWidth = strokeWidthDp;
            config.resultPointStrokeColor = strokeColor;
            config.resultPointColor = pointColor;
            return this;
        }

        public Builder setSupportMultiQRCode(boolean support) {
            config.supportMultiQRCode = support;
            return this;
        }

        /**
         * Returns the config without copying or checking it; options never set keep their
         * defaults.
         */
        public MNScanConfig builder() {
            return config;
        }
    }
}
