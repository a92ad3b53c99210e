/*
 * Holds one text-widget event with its timing, display toggles and background choices, as public
 * fields that Gson and Java serialization both read directly. The getters and setters only mirror
 * those fields; startTime, order and startToggle have setters but no getters, so they can be read
 * only through the fields.
 */
package com.dalremex.hywidget.bean;

import java.io.Serializable;

/**
 * One event of the text widget. Passed between screens in intents and stored as JSON (Gson) under
 * "text_widget_all"; the editor's own settings are stored under "text_widget_model_one".
 */
public class TextWidgetBean implements Serializable {
    public String title;
    /**
     * Both times are plain longs with no unit conversion here; whoever sets them decides what they
     * count.
     */
    public long eventTime;
    public long startTime;
    /**
     * 1..6, see TimeFormatUtils.getUnitName.
     */
    public int unit;
    public boolean order;
    public boolean startToggle;
    public boolean eventLunarToggle;
    /**
     * Gson writes this under the key isCountdown, the field name, not the countdown of its setter,
     * because Gson reads fields rather than accessors.
     */
    public boolean isCountdown;
    /**
     * No default is declared, so a bean whose background was never chosen holds index 0.
     */
    public int textBgIndex;
    /**
     * Unlike the field of the same name in ImageWidgetBean, which starts at 100, this one has no
     * default, so a bean built without setting it holds alpha 0.
     */
    public int dialPalletBgAlpha;
    /**
     * Both paths stay null until set, and by default Gson leaves null fields out of the JSON it
     * writes.
     */
    public String containerBgFilePath;
    public String originBgFilePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public void setStartToggle(boolean startToggle) {
        this.startToggle = startToggle;
    }

    public boolean isEventLunarToggle() {
        return eventLunarToggle;
    }

    public void setEventLunarToggle(boolean eventLunarToggle) {
        this.eventLunarToggle = eventLunarToggle;
    }

    public boolean isCountdown() {
        return isCountdown;
    }

    public void setCountdown(boolean countdown) {
        isCountdown = countdown;
    }

    public int getTextBgIndex() {
        return textBgIndex;
    }

    public void setTextBgIndex(int textBgIndex) {
        this.textBgIndex = textBgIndex;
    }

    public int getDialPalletBgAlpha() {
        return dialPalletBgAlpha;
    }

    public void setDialPalletBgAlpha(int dialPalletBgAlpha) {
        this.dialPalletBgAlpha = dialPalletBgAlpha;
    }

    public String getContainerBgFilePath() {
        return containerBgFilePath;
    }

    public void setContainerBgFilePath(String containerBgFilePath) {
        this.containerBgFilePath = containerBgFilePath;
    }

    public String getOriginBgFilePath() {
        return originBgFilePath;
    }

    public void setOriginBgFilePath(String originBgFilePath) {
        this.originBgFilePath = originBgFilePath;
    }
}
