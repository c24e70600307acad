/*
 * Lombok data record linking printer and report ids to function, user and book ids.
 */
package com.zalvodex.app.print;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class RemotePrinterOption {
    /**
     * Annotated as the key column.
     */
    @KeyColumn
    private Long id;
    private Long resId;
    private Long bookId;
    private Long funId;
    private Long userId;
    private Long printerId;
    private Long reportId;
    private Integer num;
    private Boolean usable;
    private Long updateStamp;
}
