/*
 * Lombok @Data bean keyed by a String id marked @KeyColumn; batch dates are held both as Date
 * fields and as plain strings.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import java.util.Date;

import lombok.Data;

@Data
public class GoodBatch {
    @KeyColumn
    private String id;
    private String batch;
    private Date produce;
    private Date effective;
    private String stockQty;
    private Object content;
    private String batchNo;
    private String beginDate;
    private String validDate;
}
