/*
 * Data holder pairing a bill's identity with a result code and message.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class ApproveResult {
    private Integer billId;
    private String billName;
    private String billCode;
    private Integer resultCode;
    private String msg;
}
