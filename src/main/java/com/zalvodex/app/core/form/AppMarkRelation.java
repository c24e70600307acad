/*
 * Links one main record (mainId) to one mark record (markId) under its own key id, with Lombok
 * @Data generating the accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * 串非映射表
 */
@Data
public class AppMarkRelation {
    /**
     * id
     */
    @KeyColumn
    private Long id;
    /**
     * appMain 的id
     */
    private Long mainId;
    /**
     * 一维码表id
     */
    private Long markId;

    public AppMarkRelation() {
    }
}
