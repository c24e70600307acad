/*
 * Carries a result for one control, with its type label and content.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class UnifyResult {
    Long controlId;
    String resultType;
    Object content;
}
