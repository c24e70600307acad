package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * 配置
 */
@Data
public class ServerDto {
    /**
     * 中文名称
     */
    private String name;
    /**
     * 英文缩写
     */
    private String url;
    /**
     * 是否为文件
     */
    private Boolean isFile;
}
