/*
 * Holds font and background colour that cascade through a Parent chain. Each getter returns this
 * node's own value when set, otherwise asks the parent. So a child inherits any setting it leaves
 * null.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
public class GridCommon {
    public GridFont Font;
    public String BackColor;
    /**
     * Excluded from toString so printing a child does not also print every ancestor.
     */
    @ToString.Exclude
    public GridCommon Parent;

    /**
     * Walks up Parent until a non-null Font is found, and returns null when no ancestor sets one.
     * Parent links must not form a cycle, or this recursion never ends.
     */
    public GridFont getFont() {
        if (Font != null) {
            return Font;
        }
        if (Parent != null) {
            return Parent.getFont();
        }
        return Font;
    }

    /**
     * Same lookup as getFont. A root with BackColor "red" gives "red" to any child whose own
     * colour is null.
     */
    public String getBackColor() {
        if (BackColor != null) {
            return BackColor;
        }
        if (Parent != null) {
            return Parent.getBackColor();
        }
        return BackColor;
    }
}
