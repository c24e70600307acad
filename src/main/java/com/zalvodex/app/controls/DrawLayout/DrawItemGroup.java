/*
 * Pairs a DrawLayoutGroup with an Integer group value; both are boxed, start as null, and are
 * filled in through setters.
 */
package com.zalvodex.app.controls.DrawLayout;

public class DrawItemGroup {


    DrawLayoutGroup item;
    Integer group;

    public DrawLayoutGroup getItem() {
        return item;
    }

    public void setItem(DrawLayoutGroup item) {
        this.item = item;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }
}
