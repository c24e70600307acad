/*
 * Lombok data class carrying resId, userId, projectId, funId, bookId, messageId and an updatestamp
 * together.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class ControlForm {

    private Long resId;

    private String userId;

    private Long projectId;

    private Long funId;

    private Long bookId;

    private Integer messageId;

    private Long updatestamp;
}
