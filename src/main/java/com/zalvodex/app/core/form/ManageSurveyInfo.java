/*
 * Holds one survey entry's settings: ids, names, column and SQL text, function links, a data
 * source and options; Lombok supplies the accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.Manage.MangeData;

import java.util.List;

import lombok.Data;

@Data
public class ManageSurveyInfo {
    private Long id;
    private Long projectId;//工程ID
    private Integer serial;
    private String name;//名称
    private String tagName;//标签名称
    private String totalColumn;
    private String totalColumns;
    private String columns;
    private String selectSQL;
    private Long apiId;
    private boolean canClick;
    private Long funType;
    private Long funId;
    private Boolean visible = true;
    private MangeData dataSource;

    private List<ApiManage> optionList;

    /**
     * Replaces Lombok's getter, so a null stored by setVisible still reads as true.
     */
    public Boolean getVisible() {
        return  visible == null?true:visible;
    }
}
