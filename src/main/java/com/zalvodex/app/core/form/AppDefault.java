package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * Every field is boxed, so unset values read as null, never zero, and Lombok equality compares all
 * of them.
 */
@Data
public class AppDefault {
    @KeyColumn
    private Long id; //ID
    /**
     * projectId and type are Integer while every other ID here is Long.
     */
    private Integer projectId; //项目ID
    private Integer type; //类型
    private Integer serial; //序号
    private String name; //名称
    private Long markId; //标记ID
    private Long controlType; //控件类型
    private Long controlId; //控件ID
    private Long apiId; //接口ID
    private String tableName; //表名称
    private String alias; //表别名
    private String orderSQL; //排序
    private String groupSQL; //分组
    private String selectSQL; //查询语句
    private String valueColumn; //键名
    private String codeColumn; //编码名
    private String textColumn; //文本名
    private String helpCode; //助记码
    private String columns; //字段集
    private Long updatestamp; //修改时间
    private String emptyColor; //空颜色
    private String textColor; //文本色
    private String labelColor; //标签色
    private String backColor; //背景色
}
