/*
 * Menu entry with a name, display text and image resource id; a static counter shared across
 * instances gives each new entry a numbered default label before the constructor's values apply.
 */
package com.zalvodex.app.controls.popupwindows;

public class Popup {
    private int imageid;
    private String name;
    private String text;

    /**
     * Sets only name, so text keeps its default, e.g. "PopupWindowItem3" if this is the third
     * Popup created in the process.
     */
    public Popup(String name) {
        init();
        this.name = name;
    }

    public Popup(String name, int imageId) {
        init();
        this.name = name;
        this.imageid = imageId;
        this.text = name;
    }

    private static int ID = 0;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getImageid() {
        return imageid;
    }


    private void setName(String name) {
        this.name = name;
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setImageid(int image) {
        this.imageid = image;
    }

    private void init() {
        ID++;
        this.text = this.name = "PopupWindowItem" + ID;
    }



}
