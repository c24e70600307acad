/*
 * Carries a record id, a type string naming the printer and the data to print; Lombok generates
 * accessors, equality and toString.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class PrinterParameter {
    /**
     * 记录编号
     */
    @KeyColumn
    private Long id;

    /**
     * 临时打印ip:打印机ip;临时打印：打印机名称
     */
    private String type;

    /**
     * 打印数据
     */
    private String data;
}
