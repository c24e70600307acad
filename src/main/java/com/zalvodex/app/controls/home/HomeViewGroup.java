/*
 * Models a titled group of home items with a description, display flags and its own list of
 * enabled functions. Items live in an insertion-ordered map keyed by item name. Each new group
 * takes the next value of a static counter to build its default name and text. Lombok's @Data
 * generates the accessors not written here.
 */
package com.zalvodex.app.controls.home;

import android.graphics.Bitmap;
import android.view.View;

import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.HomeViewFun;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class HomeViewGroup {
    private View view;
    private List<HomeViewFun> viewGroupFun= new ArrayList<>();
    private String name;
    private String text;
    private String describe;
    private boolean expand;
    private boolean showTitle;
    private boolean clickMode;
    /**
     * Shared by all groups and incremented once per construction, so the third group built gets
     * the name homeViewGroup3.
     */
    private static int ID;
    /**
     * Insertion order is kept, so getItems returns items in the order they were added.
     */
    private Map<String, HomeViewItem> items = new LinkedHashMap<>();

    public void setViewGroupFun(final List<HomeViewFun> viewGroupFun) {
        this.viewGroupFun = viewGroupFun;
    }

    public HomeViewGroup() {
        init();
    }


    /**
     * init runs first, so the given text replaces the default text while the generated name stays.
     */
    public HomeViewGroup(String text) {
        init();
        this.text = text;
    }


    /**
     * Returns a new list on each call, so adding to or removing from it does not change the group.
     */
    public List<HomeViewItem> getItems() {
        List<HomeViewItem> homeViewItems = new ArrayList<>();
        for (String key : items.keySet()) {
            homeViewItems.add(items.get(key));
        }
        return homeViewItems;
    }

    public void setItems(final Map<String, HomeViewItem> items) {
        this.items = items;
    }

    private void init() {
        HomeViewGroup.ID++;
        this.expand = true;
        this.showTitle = true;
        this.clickMode = true;
        name = "homeViewGroup" + HomeViewGroup.ID;
        text = "homeViewGroup" + HomeViewGroup.ID;
    }

    /**
     * Null items and names already present are skipped, so the first item stored under a name
     * wins. Auto-named items never clash, because each one gets a new counter value.
     */
    public void addItem(HomeViewItem item) {
        if (item!=null && !items.containsKey(item.getName())) {
            items.put(item.getName(), item);
        }
    }
    public HomeViewItem addItem(String text) {
        HomeViewItem item = new HomeViewItem(text);
        addItem(item);
        return item;
    }

    public HomeViewItem addItem(String text, String imageKey) {
        Bitmap image = ResUtil.getMipmapBitmap(imageKey);
        HomeViewItem item = new HomeViewItem(text,image);
        addItem(item);
        return item;
    }

    public void removeItem(String name){
        if (items!=null){
            items.remove(name);
        }
    }

    /**
     * When the list is null this returns a fresh empty list, so adding to that result stores
     * nothing. Use addViewGroupFun to store a function.
     */
    public List<HomeViewFun> getViewGroupFun() {
        if (viewGroupFun==null){
            return new ArrayList<>();
        }
        return viewGroupFun;
    }

    public void addViewGroupFun(HomeViewFun fun) {
        if (viewGroupFun==null){
            viewGroupFun= new ArrayList<>();
        }
        if (!viewGroupFun.contains(fun)){
            viewGroupFun.add(fun);
        }
    }
}
