/*
 * Holds one user's permission flag for one named price, keyed by record id; unlike OptionRole the
 * flag defaults to true, and Lombok generates accessors, equality and text.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OnlyColumn;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class PriceRole {
    /**
     * 记录编号
     */
    @KeyColumn
    private Long id;
    /**
     * 用户Id
     */
    @OnlyColumn
    private String userId;
    /**
     * 价格名
     */
    @OnlyColumn
    private String priceName;
    /**
     * 权限值
     */
    private boolean value = true;
}
