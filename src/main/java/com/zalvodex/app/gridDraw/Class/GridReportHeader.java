/*
 * Describes a header band: visibility, height, its controls and page placement flags, with chained
 * Lombok setters and equals over its own fields only.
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
public class GridReportHeader extends GridCommon {

    private String Name;
    private boolean Visible = true;
    /**
     * Left null when unset, distinct from false.
     */
    private Boolean KeepTogether;
    private Boolean CanGrow;
    private Boolean CanShrink;
    /**
     * Default height comes from the shared header constant.
     */
    private Float Height = (Float) GridDefaultValue.HeaderCMHeight.getValue();
    private List<GridReportControl> Control;
    private Boolean RepeatOnPage;
    private Boolean CenterWithDetailGrid;
}
