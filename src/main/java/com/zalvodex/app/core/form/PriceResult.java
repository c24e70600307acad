package com.zalvodex.app.core.form;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * 价格结果
 *
 */
@Data
@ToString
public class PriceResult {
    /**
     * 按单号的价格结果
     */
    List<LinkedTreeMap> priceList;

    /**
     * 单号排序列表
     */
    List<String> orderList;
}
