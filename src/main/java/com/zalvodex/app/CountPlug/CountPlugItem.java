/*
 * Holds the settings of one count display item: its value, label and tag texts, their colors and
 * font sizes, and the web API it loads from. Lombok generates the other accessors, with setters
 * that return this for chaining, and the hand-written getters below take the place of the
 * generated ones. The color getters add a leading '#' and store the result back. The API address
 * is looked up by apiId when empty and then kept, so reading a value can change its field.
 */
package com.zalvodex.app.CountPlug;

import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CountPlugItem {

    private Long id;
    private Long projectId;

    private Long type = 0L;

    private Integer serial;
    private String name;
    private String countValue;
    private String countText;
    private String defValue;
    private String countBackColor;

    private String countForeColor;

    private Long countFontSize;
    private String label;
    private String labelBackColor;

    private String labelForeColor;

    private Integer margin;
    private Long labelFontSize;
    private String tagValue;
    private String tagBackColor;
    private String tagForeColor;
    private Long tagFontSize;
    private Long apiId;
    private String webApi;

    private Boolean visible=true;//是否显示
    /**
     * Transient fields are skipped by Java serialization.
     */
    private transient Object dataSource;

    private transient CountPlugViewHolder countPlugViewHolder;


    /**
     * Once webApi is filled, a later change to apiId has no effect until webApi is emptied again.
     */
    public String getWebApi() {
        if(StringUtil.isEmpty(webApi) && apiId!=null){
            webApi = CacheUtil.getWebApi(apiId);
        }
        return webApi;
    }

    public String getCountBackColor() {

        // The check is contains, not startsWith, so a '#' anywhere leaves the value as is; for
        // example "ff0000" becomes "#ff0000".
        if(countBackColor!=null && !countBackColor.contains("#"))
            countBackColor="#"+countBackColor;
        return countBackColor;
    }

    public String getCountForeColor() {
        if(countForeColor!=null && !countForeColor.contains("#"))
            countForeColor="#"+countForeColor;
        return countForeColor;
    }

    public String getLabelBackColor() {
        if(labelBackColor!=null && !labelBackColor.contains("#"))
            labelBackColor="#"+labelBackColor;
        return labelBackColor;
    }

    public String getLabelForeColor() {
        if(labelForeColor!=null && !labelForeColor.contains("#"))
            labelForeColor="#"+labelForeColor;
        return labelForeColor;
    }

    public String getTagBackColor() {
        if(tagBackColor!=null && !tagBackColor.contains("#"))
            tagBackColor="#"+tagBackColor;
        return tagBackColor;
    }

    public String getTagForeColor() {
        if(tagForeColor!=null && !tagForeColor.contains("#"))
            tagForeColor="#"+tagForeColor;
        return tagForeColor;
    }

    /**
     * A null visible, for example after setVisible(null), reads as true.
     */
    public Boolean getVisible() {
        if(visible==null)
            return true;
        return visible;
    }
}
