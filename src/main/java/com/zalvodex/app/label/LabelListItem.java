/*
 * One label row: its controls, a selection flag and a quantity control; Lombok equality and
 * hashing skip the no field.
 */
package com.zalvodex.app.label;

import com.zalvodex.app.controls.Control.Control;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = "no")
public class LabelListItem {
    private String no;
    private List<Control> controlList = new ArrayList<>();
    private boolean isSelect;
    private Control qtyControl;
}
