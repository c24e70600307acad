/*
 * Click payload carrying the tapped entry and its row position from the adapter to PopupClicked;
 * both fields stay null until set.
 */
package com.zalvodex.app.controls.popupwindows;

public class PopupHandle {
    Popup popup;
    Integer position;

    public Popup getPopup() {
        return popup;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }
}
