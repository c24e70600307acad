/*
 * Four dp values for a list item's padding or margin; the no-argument constructor leaves them all
 * zero.
 */
package com.zalvodex.app.controls.suplistview;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 列表项的内边距或外边距(dp)：左、上、右、下
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ListViewPadOrMargin {
    private int left;
    private int top;
    private int right;
    private int bottom;
}
