/*
 * Carries one grid print job: ids, the report JSON and its system default, column lists, master
 * and detail data, and printer, paper, title and copy count. The template getters parse JSON
 * through JsonUtil on first use and cache the result in the fields. The Lombok getTemplate only
 * returns the cached field and does no parsing.
 */
package com.zalvodex.app.gridDraw;

import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.gridDraw.Class.GridColumnItem;
import com.zalvodex.app.gridDraw.Class.GridTemplate;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
public class GridSendItem {
    public String id;
    public String projectId;
    public String name;
    public String funId;
    private String userId;
    //系统默认
    public String defaultReport;
    public String report;
    public String remark;
    public int serial;
    public GridTemplate defTemplate;
    public GridTemplate template;
    public boolean isDel;
    public List<GridColumnItem> masterItems;
    public List<GridColumnItem> detailedItems;
    public Map masterData;
    public List<Map> detailedData;
    public String printerName;
    public String paperName;
    public String title;
    public Integer printCount;

    /**
     * Parses defaultReport only while defTemplate is null. A template that is already set is kept,
     * and defaultReport is ignored.
     */
    public GridTemplate getDefTemplate() {
        if(defTemplate==null&&defaultReport!=null){
            defTemplate= JsonUtil.toObject(defaultReport,new TypeToken<GridTemplate>() {});
        }
        return defTemplate;
    }

    /**
     * Prefers report: an unset template is parsed from it and cached. Otherwise an unset template
     * takes the default, sharing the same instance, so edits to one show in both. Returns null
     * when neither JSON is present.
     */
    public GridTemplate getGridTemplate() {
        if(this.template==null&&this.report!=null){
            this.template= JsonUtil.toObject(this.report,new TypeToken<GridTemplate>() {});
        }else if(this.template==null&&getDefTemplate()!=null){
            this.template=defTemplate;
        }
        return this.template;
    }
}
