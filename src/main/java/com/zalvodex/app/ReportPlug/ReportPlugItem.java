/*
 * Holds the display settings for one report item: a central value and label, optional left and
 * right side values, each with its own colors, font sizes and fallback text, plus an API reference
 * and a visibility flag. Lombok generates the accessors, with setters returning the item so calls
 * can be chained, and the hand-written getters below replace the generated ones. Those getters
 * normalise on read: colors gain a '#', the web API is filled in from the cache, and a null
 * visibility reads as true. The color and web API getters write the result back into the field, so
 * reading them changes stored state.
 */
package com.zalvodex.app.ReportPlug;

import com.zalvodex.app.CustomPopWindow.CustomPopItem;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * By default Lombok's generated equals, hashCode and toString read fields through their getters,
 * so they also run the color prefixing and the cache lookup.
 */
@Data
@Accessors(chain = true)
public class ReportPlugItem extends CustomPopItem {

    private Long id;
    private Long projectId;
    private Long type = 0L;
    private Integer serial;
    private String name;
    private String Value;
    /**
     * Fallback text for the central value when none is set.
     */
    private String defValue = "——";
    /**
     * These two colors, like the font-size and text fields, use plain generated getters, so they
     * are returned exactly as stored.
     */
    private String backColor;
    private String foreColor;
    private Long fontSize;
    private String label;
    private String labelBackColor;
    private String labelForeColor;
    private Long labelFontSize;

    private String leftValue;
    private String leftDefValue;
    private String leftBackColor;
    private String leftForeColor;
    private Long leftFontSize;
    private String leftLabel;
    private String leftLabelBackColor;
    private String leftLabelForeColor;
    private Long leftLabelFontSize;
    private Boolean leftCompareValue;
    private String leftUpColor;
    private String leftDownColor;

    private String rightValue;
    private String rightDefValue;
    private String rightBackColor;
    private String rightForeColor;
    private Long rightFontSize;
    private String rightLabel;
    private String rightLabelBackColor;
    private String rightLabelForeColor;
    private Long rightLabelFontSize;
    private Boolean rightCompareValue;
    private String rightUpColor;
    private String rightDownColor;

    private Long apiId;
    private String webApi;

    private Boolean visible=true;

    /**
     * Transient fields are left out of Java serialization and out of Lombok's equals and hashCode,
     * so these runtime links do not affect item equality.
     */
    private transient Object dataSource;

    private transient ReportPlugViewHolder reportPlugViewHolder;

    /**
     * For a boolean field with this name Lombok generates isSpecial() and setSpecial(), not
     * isIsSpecial().
     */
    private boolean isSpecial;


    // Resolves the web API from the cache when only the API id is known
    public String getWebApi(){
        // The looked-up value is stored in webApi, so later calls skip the cache while it is
        // non-empty. While webApi stays empty, each call repeats the lookup.
        if (StringUtil.isEmpty(webApi)&&apiId!=null)
        {
            webApi= CacheUtil.getWebApi(apiId);
        }

        return webApi;
    }

    // Color getters prefix stored values with '#' when it is missing
    public String getLabelBackColor() {
        if (labelBackColor != null)
        {
            // The check looks for '#' anywhere, not only at the start, so a value such as "FF0000"
            // becomes "#FF0000". A value that already holds a '#' is left as it is, and calling
            // the getter again returns the same value.
            if (!labelBackColor.contains("#"))
                labelBackColor = "#" + labelBackColor;
        }
        return labelBackColor;
    }

    public String getLabelForeColor() {
        if (labelForeColor != null)
        {
            if (!labelForeColor.contains("#"))
                labelForeColor = "#" + labelForeColor;
        }
        return labelForeColor;
    }

    public String getLeftBackColor() {
        if (leftBackColor != null)
        {
            if (!leftBackColor.contains("#"))
                leftBackColor = "#" + leftBackColor;
        }
        return leftBackColor;
    }

    public String getLeftForeColor() {
        if (leftForeColor != null)
        {
            if (!leftForeColor.contains("#"))
                leftForeColor = "#" + leftForeColor;
        }
        return leftForeColor;
    }

    public String getLeftLabelBackColor() {
        if (leftLabelBackColor != null)
        {
            if (!leftLabelBackColor.contains("#"))
                leftLabelBackColor = "#" + leftLabelBackColor;
        }
        return leftLabelBackColor;
    }

    public String getLeftLabelForeColor() {
        if (leftLabelForeColor != null)
        {
            if (!leftLabelForeColor.contains("#"))
                leftLabelForeColor = "#" + leftLabelForeColor;
        }
        return leftLabelForeColor;
    }

    public String getLeftUpColor() {
        if (leftUpColor != null)
        {
            if (!leftUpColor.contains("#"))
                leftUpColor = "#" + leftUpColor;
        }
        return leftUpColor;
    }

    public String getLeftDownColor() {
        if (leftDownColor != null)
        {
            if (!leftDownColor.contains("#"))
                leftDownColor = "#" + leftDownColor;
        }
        return leftDownColor;
    }

    public String getRightBackColor() {
        if (rightBackColor != null)
        {
            if (!rightBackColor.contains("#"))
                rightBackColor = "#" + rightBackColor;
        }
        return rightBackColor;
    }

    public String getRightForeColor() {
        if (rightForeColor != null)
        {
            if (!rightForeColor.contains("#"))
                rightForeColor = "#" + rightForeColor;
        }
        return rightForeColor;
    }

    public String getRightLabelBackColor() {
        if (rightLabelBackColor != null)
        {
            if (!rightLabelBackColor.contains("#"))
                rightLabelBackColor = "#" + rightLabelBackColor;
        }
        return rightLabelBackColor;
    }

    public String getRightLabelForeColor() {
        if (rightLabelForeColor != null)
        {
            if (!rightLabelForeColor.contains("#"))
                rightLabelForeColor = "#" + rightLabelForeColor;
        }
        return rightLabelForeColor;
    }

    public String getRightUpColor() {
        if (rightUpColor != null)
        {
            if (!rightUpColor.contains("#"))
                rightUpColor = "#" + rightUpColor;
        }
        return rightUpColor;
    }

    public String getRightDownColor() {
        if (rightDownColor != null)
        {
            if (!rightDownColor.contains("#"))
                rightDownColor = "#" + rightDownColor;
        }
        return rightDownColor;
    }

    public Boolean getVisible() {

        // A null set through setVisible or written by deserialization still reads as visible,
        // matching the field's default of true.
        if (visible == null)
            return true;
        return visible;
    }
}
