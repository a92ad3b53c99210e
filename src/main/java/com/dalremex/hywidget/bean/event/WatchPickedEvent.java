/*
 * Holds a single int id, set once by the constructor and kept in a public field.
 */
package com.dalremex.hywidget.bean.event;

public class WatchPickedEvent {
    public int id;

    public WatchPickedEvent(int id) {
        this.id = id;
    }
}
