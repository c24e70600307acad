/*
 * Holds table, key and SQL clause settings linked to an approval id; Lombok @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class FunApprovalChange {
    @KeyColumn
    private Long id;
    private String createUserColumn;
    private String createTimeColumn;
    /**
     * Boxed Boolean, so an unset value is null rather than false.
     */
    private Boolean keyAuto;
    private String tableName;
    private String orderColumn;
    private String alias;
    private String sqlGroup;
    private String sqlOrder;
    private String sqlSelect;
    private Long approvalId;
    private String sqlWhere;
    private String keyColumn;
    private Long updatestamp;
}
