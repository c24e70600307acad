/*
 * Label and value pair with a selection flag; Lombok adds accessors, and each constructor fills
 * the fields it is not given.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class MultiSelectItem {
    private String label;
    private String value;
    /**
     * Lombok names the accessors isSelected() and setSelected().
     */
    private boolean isSelected = false;

    public MultiSelectItem(String label,String value)
    {
        this.label=label;
        this.isSelected=false;
        this.value=value;
    }

    public MultiSelectItem(String label,String value,boolean isSelected)
    {
        this.label=label;
        this.value=value;
        this.isSelected=isSelected;
    }

    /**
     * value becomes an empty string rather than null.
     */
    public MultiSelectItem(String label)
    {
        this.label=label;
        this.isSelected=false;
        this.value="";
    }

    /**
     * label and value stay null here.
     */
    public MultiSelectItem() {
        this.isSelected=false;
    }
}
