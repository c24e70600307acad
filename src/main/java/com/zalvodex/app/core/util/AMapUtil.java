package com.zalvodex.app.core.util;

/**
 * 高德地图工具：界面中只作为字段类型出现（定位与地图由 BMapUtil 完成）
 */
public class AMapUtil {
}
