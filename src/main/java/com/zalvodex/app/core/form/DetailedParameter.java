/*
 * Holds one detail record's id, name, flags and map-based rows.
 */
package com.zalvodex.app.core.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class DetailedParameter {

    private Long detailedId;
    private String detailedName;
    private String keyValue;
    /**
     * Lombok names these accessors isNew/setNew and isChange/setChange.
     */
    private boolean isNew;
    private boolean isChange;
    private List<Map<Object,Object>> detailed;
}
