/*
 * Describes a footer band's visibility, height, controls and placement flags; Lombok setters
 * return the object for chaining.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridDefaultValue;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class GridReportFooter extends GridCommon {
    private String Name;
    private boolean Visible = true;
    /**
     * Boolean wrappers stay null when unset, so null differs from an explicit false.
     */
    private Boolean KeepTogether;
    private Boolean CanGrow;
    private Boolean CanShrink;
    /**
     * Starts at the same default as the header band.
     */
    private Float Height = (Float) GridDefaultValue.HeaderCMHeight.getValue();
    private List<GridReportControl> Control;
    private Boolean RepeatOnPage;
    private Boolean CenterWithDetailGrid;
    private Boolean PrintAtBottom;
    private Boolean AppendBlankRowExclude;

}
