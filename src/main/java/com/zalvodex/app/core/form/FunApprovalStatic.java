/*
 * Holds a table, its key and creator columns, and one item column and value, linked to an approval
 * id; Lombok @Data generates the accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class FunApprovalStatic {
    @KeyColumn
    private Long id;
    private String createUserColumn;
    private String createTimeColumn;
    private String itemColumn;
    private String itemValue;
    /**
     * Boxed Integer, so serial stays null until it is set.
     */
    private Integer serial;
    private Long approvalId;
    private String keyColumn;
    private String tableName;
    private Boolean keyAuto;
    private Long updatestamp;
    private String alias;
}
