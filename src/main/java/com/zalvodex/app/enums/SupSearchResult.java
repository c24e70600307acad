/*
 * Outcome of a general goods search page: more pages to fetch, all fetched, no data, an error, or
 * hidden.
 */
package com.zalvodex.app.enums;

/**
 * 通用查询货品返回结果枚举
 */
public enum SupSearchResult {

    Next("下一页"),
    Finish("全部获取完毕"),
    None("查无数据"),
    Fail("出错"),
    Hide("隐藏"),
    ;

    private final String describe;

    SupSearchResult(String describe) {
        this.describe = describe;
    }
}
