/*
 * Describes one group of drawer items: a title, optional button, setting and other labels with
 * their flags, and items keyed by name in insertion order. Lombok's @Data generates the accessors,
 * but because getItems is written by hand, Lombok skips its own getter, so callers get a List copy
 * instead of the map. Each constructor increments a static counter that supplies the default title
 * and button text.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.view.View;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data

@EqualsAndHashCode
@ToString
public class DrawLayoutGroup {
    /**
     * Shared by all instances, so defaults run DrawLayoutGroup1, DrawLayoutGroup2 and so on across
     * every group created.
     */
    private static int ID;
    private View view;
    private String code;
    private String title;
    private boolean isMultiple = true;
    private boolean hasButton = false;
    private String btnStr;

    private boolean hasSetting = false;
    private String setStr;
    private String othStr;
    private boolean hasOther = false;
    private Integer setVectPad;
    /**
     * Gson's LinkedTreeMap keeps insertion order, so getItems returns items in the order they were
     * added.
     */
    private Map<String, DrawLayoutItem> items = new LinkedTreeMap<String, DrawLayoutItem>();

    private boolean visiable = true;


    public DrawLayoutGroup(String text) {
        init();
        // Only the button text is overridden; the title keeps its numbered default.
        this.btnStr = text;
    }

    public DrawLayoutGroup() {
        init();
    }
    /**
     * Builds a new list on each call, so changing the returned list does not change the group.
     */
    public List<DrawLayoutItem> getItems()
    {
      List<DrawLayoutItem> vect=new ArrayList<>();
        for(String key:items.keySet())
        {
            vect.add(items.get(key));
        }
        return  vect;
    }

    private void init() {
        ID++;
        title = "DrawLayoutGroup" + ID;
        btnStr = "DrawLayoutGroup" + ID;
    }

    public void addItem(DrawLayoutItem item) {
        if (item != null) {
            // A duplicate name is ignored, so the first item added under a name is kept.
            if (items.containsKey(item.getName())==false)
            {   items.put(item.getName(), item);}
        }
    }

    /**
     * A name that is not present leaves the map unchanged.
     */
    public void removeItem(String itemName)
    {
        if(items.containsKey(itemName))
        {
          items.remove(itemName);
        }
    }
}
