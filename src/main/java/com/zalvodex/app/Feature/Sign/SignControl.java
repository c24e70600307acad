/*
 * Mutable Lombok bean describing one control: its placement, default and toggle values, style
 * references, data-source query fragments and button look. The five flag getters are hand-written
 * so that an unset flag reads as false rather than null.
 */
package com.zalvodex.app.Feature.Sign;

import lombok.Data;

/**
 * Lombok skips any getter already declared, so the five Boolean getters below replace the
 * generated ones; generated equals, hashCode and toString call getters by default, so a null flag
 * and false compare equal.
 */
@Data
public class SignControl {
    
    private Long id;
    private Long projectId;
	private Long signId;
    private Integer serial;
    private String columnName;
    private String columnText;
    private Long markId;
	private Long typeId;
    private Long dataTypeId;
    private Long controlType;
    private Long controlId;
    private String label;
    private Integer lableWidth;
    private Integer width;
    private Integer heigth;
    private Boolean isReadOnly;
    private Boolean visible;
    private Boolean isNotNull;
    private String emptyText;
    private Long emptyColorId;
    private String defValue;
    private String defText;
    // Toggle
    private String trueValue;
    private String falseValue;
    // Style
    private Long styleId;
    private Long fontId;
    private Long backColorId;
    // Data set
    private Long controlSourceId;
    private String valueColumn;
    private String textColumn;
    private String columns;
    private Long selectApiId;
    private String helpCode;
    
    private String valueFormat;
    private String textFormat;
    private String selectSQL;
    private String orderSQL;
    
    private String groupSQL;
    private String tableName;
    private String sourceColumn;
    private String alias;
    
    private String filterColumn;
    private Boolean bind;
    private Long updatestamp;
    // Button
    private String buttonIcon;
    private String buttonText;
    private Long buttonColorId;
    
	private Boolean isSelect;

	private Integer imageCount;
	
	/**
	 * The field still holds null when unset; only reads through this getter see false.
	 */
	public Boolean getIsReadOnly() {
		return isReadOnly == null ? false : isReadOnly;
	}
	
	/**
	 * A control whose visible flag was never set counts as hidden, not shown.
	 */
	public Boolean getVisible() {
		return visible == null ? false : visible;
	}
	
	public Boolean getIsNotNull() {
		return isNotNull == null ? false : isNotNull;
	}
	
	public Boolean getBind() {
		return bind == null ? false : bind;
	}
	
	/**
	 * Same null-to-false rule as the other flags, so callers can unbox without a null check.
	 */
	public Boolean getIsSelect() {
		return isSelect == null ? false : isSelect;
	}
    

}
