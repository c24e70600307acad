/*
 * Bundles a DrawLayoutItem, an Integer position and a DrawLayoutGroup into one object, which is
 * what both DrawLayoutClickListenter.Send and DrawLayoutInputListener.input receive.
 */
package com.zalvodex.app.controls.DrawLayout;

public class DrawItemHandler {
    private DrawLayoutItem  item;
    /**
     * Null until setPostion is called; unboxing it before then throws NullPointerException.
     */
    private Integer postion;
    private DrawLayoutGroup group;

    public DrawLayoutItem getItem() {
        return item;
    }

    public void setItem(DrawLayoutItem item) {
        this.item = item;
    }

    public Integer getPostion() {
        return postion;
    }

    public void setPostion(Integer postion) {
        this.postion = postion;
    }

    public DrawLayoutGroup getGroup() {
        return group;
    }

    public void setGroup(DrawLayoutGroup group) {
        this.group = group;
    }
}
