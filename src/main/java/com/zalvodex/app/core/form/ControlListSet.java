/*
 * Lombok data class holding listId, projectId, the linkColumn, keyColumn and tableName strings,
 * and an updatestamp.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class ControlListSet {

    private Long listId;

    private Long projectId;

    private String linkColumn;

    private String keyColumn;

    private String tableName;

    private Long updatestamp;

}
