package com.dalremex.hywidget.bean;

/**
 * The clock widget's settings, stored as JSON (Gson) under "clock_widget_model_two". Indices and
 * alphas start as TemplateOneActivity's defaults, so a bean saved with only a clock id opens the
 * editor the same way as no bean.
 */
public class ImageWidgetBean {
    /**
     * Index into WatchRenderer's skin arrays.
     */
    public int clockId;
    /**
     * A watch_bg drawable id, used as the dial background when dialBgIndex is 0.
     */
    public int dialIndex;
    public int dialBgIndex = 1;
    public int dialBgAlpha = 100;
    public int dialPalletBgIndex = 1;
    public int dialPalletBgAlpha = 100;
    public String dialBgFilePath;
    public String palletBgFilePath;
    public String containerBgFilePath;

    public int getClockId() {
        return clockId;
    }

    public void setClockId(int clockId) {
        this.clockId = clockId;
    }

    public int getDialIndex() {
        return dialIndex;
    }

    public void setDialIndex(int dialIndex) {
        this.dialIndex = dialIndex;
    }

    public int getDialBgIndex() {
        return dialBgIndex;
    }

    public void setDialBgIndex(int dialBgIndex) {
        this.dialBgIndex = dialBgIndex;
    }

    public int getDialBgAlpha() {
        return dialBgAlpha;
    }

    public void setDialBgAlpha(int dialBgAlpha) {
        this.dialBgAlpha = dialBgAlpha;
    }

    public int getDialPalletBgIndex() {
        return dialPalletBgIndex;
    }

    public void setDialPalletBgIndex(int dialPalletBgIndex) {
        this.dialPalletBgIndex = dialPalletBgIndex;
    }

    public int getDialPalletBgAlpha() {
        return dialPalletBgAlpha;
    }

    public void setDialPalletBgAlpha(int dialPalletBgAlpha) {
        this.dialPalletBgAlpha = dialPalletBgAlpha;
    }

    public String getDialBgFilePath() {
        return dialBgFilePath;
    }

    public void setDialBgFilePath(String dialBgFilePath) {
        this.dialBgFilePath = dialBgFilePath;
    }

    public String getPalletBgFilePath() {
        return palletBgFilePath;
    }

    public void setPalletBgFilePath(String palletBgFilePath) {
        this.palletBgFilePath = palletBgFilePath;
    }

    public String getContainerBgFilePath() {
        return containerBgFilePath;
    }

    public void setContainerBgFilePath(String containerBgFilePath) {
        this.containerBgFilePath = containerBgFilePath;
    }
}
