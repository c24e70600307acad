/*
 * Carries a text value together with an integer length and height.
 */
package com.zalvodex.app.core.form;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExcelItem {

    /**
     * Leaves length and height at zero.
     */
    public ExcelItem(String text) {
        this.text = text;
    }

    private String text;
    private int length;
    private int height;
}
