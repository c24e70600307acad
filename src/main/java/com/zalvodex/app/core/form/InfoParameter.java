/*
 * Holds a set of request parameters as a mutable Lombok @Data bean with generated accessors,
 * equals, hashCode and toString, and no behavior beyond one field initializer.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class InfoParameter {

    @KeyColumn
    private String infoId;
    private String infoName;
    private String groupId;

    private String checkNo;
    private String shipperId;
    private String shopId;
    private String storeId;
    private String deptId;
    private String empId;
    private String regionId;

    /**
     * Starts at 1 rather than null on each new instance, until a setter replaces it.
     */
    private Long controlType = 1L;

    private Long controlId;
    private String controlMark;

    private Integer fparentid;

    private Integer pageCount;
    private Integer currentPage;
    private String json;
    private String manageType;

    private String code;
    private String name;
    private String barcode;

    /**
     * Declared as Object, so any value type can be stored here.
     */
    private Object special;
}
