/*
 * Holds one stored system default record with its ids, value, code, text and update stamp; Lombok
 * generates the remaining accessors.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class SysDefault {
    private Long id;
    private Integer resId, bookId, type;
    private Long projectId, funId;
    private String userId;
    private Long markId;
    private String value, code, text;
    private Long updatestamp;

    /**
     * Returns this so calls can be chained, as in new SysDefault().setType(1).setMarkId(id).
     */
    public SysDefault setType(Integer type) {
        this.type = type;
        return this;
    }

    public SysDefault setMarkId(Long markId) {
        this.markId = markId;
        return this;
    }
}
