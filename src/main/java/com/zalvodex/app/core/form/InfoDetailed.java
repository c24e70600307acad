package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

/**
 * 在信息配置中,明细表配置信息
 */
@Data
public class InfoDetailed {
    @KeyColumn
    private Long id;
    private Long    projectId;
    private Long    funId; // 模块Id
    private Long    infoId; // 所属信息项Id
    private Integer serial; // 顺序号
    private String  code;
    private String  name;
    private String  tableName; // 明细表名
    private String  keyColumn; // 主键列名
    private String  nameColumn; // 名称字段
    private Boolean keyAuto; // 主键是否自己生成？
    private String  foreignKeyColumn; // 外键字段
    private String  codeColumn; // 编码字段
    private String  serialColumn; // 顺序号字段
    private String  helpCodeColumn; // 助记符字段
    private String  barcodeColumn; // 条形码字段
    /**
     * Lombok names the accessors of a wrapper Boolean getIsUnit and setIsUnit, not isUnit(). The
     * value may be null, so callers must handle null as well as true and false.
     */
    private Boolean isUnit; // 是否分多单位（主辅单位）
    private String  mainUnit; // 主单位字段名
    private String  mainUnitValue; // 主单位字段取值
    private String  unitRateColumn; // 主辅单位换算率字段
    private String  createColumn; // 生成页面默认生成人值所对应的字段名
    private String  createDateColumn; // 生成页面默认生成日期值所对应的字段名
    private String  selectSQL; // 选择列表查询SQL
    private String  alias;  // 别名,前台显示列用中文名
    private String  columns;  // 显示列
    private String  sortColumn; // 排序列
    /**
     * Lombok keeps this casing in getSQLSortColumn and setSQLSortColumn, so renaming the field
     * renames both.
     */
    private String  SQLSortColumn; // 排序的SQL列名
    private Long    selectApiId; // 列表API号
    private Boolean hasClass; // 是否有多维编码
    private Boolean classEdit; // 多维是否可以自由录入
    private String  classTable; // 多维字段所在表名
    private String  classForeign; // 多维字段中对应当前表主键id的字段
    private String  classIDColumn; // 多维字段对应的字段名
    private String  classNameColumn; // 多维字段名称字段
    private String  classSQL; // 多维字段查询SQL
    private String  classColumns;  // 多维字段查询列
    private Long    classSelectApi; // 多维字段数据API号
    private Long    classAddInfoId; // 多维字段增加按钮调用的信息项Id
    private String  remark;
    private String  mainSplit; // 主字段分隔符
    private String  itemSplit; // 明细间分隔符
    /**
     * Like isUnit, this wrapper gets getIsDel and setIsDel and may be null.
     */
    private Boolean isDel;
    private Date    delDate;  // 删除日期
    private Long    createUserId;
    private Date    createDate;  // 创建日期
    private Long    updateUserId;  // 修改用户
    private Date    updateDate;  // 修改日期
    private Long    updatestamp;  // 更新戳
}
