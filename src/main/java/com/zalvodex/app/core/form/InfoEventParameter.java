/*
 * Holds one event parameter record as a plain data object: Lombok's @Data generates getters,
 * setters, equals, hashCode and toString for every field, so the class has no logic of its own.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

@Data
public class InfoEventParameter {
    @KeyColumn
    private Long id;
    private Long projectId;
    private Long eventId;
    private String column;
    private Long dataTypeId;
    private Long typeId;

    private String defValue;
    private String format;
    private String dontent;
    private Long detailedId;
    private String sourceColumn;
    private String remark;
    private Boolean isDel;
    private Date delDate;
    private Long createUserId;
    private Date createDate;
    private Long updateUserId;
    private Date updateDate;
    private Long updatestamp;
}
