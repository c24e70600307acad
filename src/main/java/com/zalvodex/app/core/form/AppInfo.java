/*
 * Holds the settings for one app form as a Lombok data bean: its backing table, the names of its
 * key, code, name, audit and tracking columns, and the ids of the APIs it uses for select, save,
 * count and photos.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

@Data
public class AppInfo {

    /**
     * Marked with KeyColumn so that id is treated as this record's key.
     */
    @KeyColumn
    private Long id;
    private Long moduleId;
    private Integer serial;		  //排序
    private String code;
    private String name;
    private Boolean hasPhoto;
    private String tableName;	 //表名
    private String keyColumn;    //主键列名
    private Boolean keyAuto;
    private String codeColumn;   //编号
    private String nameColumn;	 //名称
    private String serialColumn; //序号
    private String helpCodeColumn;
    private String barcodeColumn;//条码
    private String createColumn;	//建立人
    private String createDateColumn;//建立日期
    private String selectSQL;
    private String alias;
    private String columns;
    private Long selectApiId;
    private Long saveApiId;
    private Long photoApiId;
    private Boolean visible;
    private String remark;
    private Boolean isDel;
    private Date delDate;
    private Long createUserId;
    private Date createDate;
    private Long updateUserId;
    private Date updateDate;
    private Long updatestamp;

    private String createShopColumn;
    private String updateColumn;
    private String updateDateColumn;
    private String updateShopColumn;
    private Boolean hasCheck;
    private String auditorColumn;
    private String auditorStateColumn;
    private String auditorValue;
    private String auditorDateColumn;
    private String auditorShopColumn;

    /**
     * This is a primitive boolean, unlike the Boolean flags, so it defaults to false and is never
     * null, and Lombok names its getter isHadCount.
     */
    private boolean hadCount;
    private Long countApiId;//api编号

}
