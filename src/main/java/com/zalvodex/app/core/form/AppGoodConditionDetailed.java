package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * 商品查询
 */
@Data
public class AppGoodConditionDetailed {

	/**
	 * 编码
	 */
	@KeyColumn
	private Long id;
	/**
	 * 父id
	 */
	private Long conditionId;
	/**
	 * 序号
	 */
	private Integer serial;
	/**
	 * 显示名称

	 */
	private String label;
	/**
	 * 表名
	 */
	private String tableName;
	/**
	 * 别名
	 */
	private String alias;
	/**
	 * 查询字段
	 */
	private String selectSQL;
	/**
	 * 逻辑字段
	 */
	private String whereSQL;
	/**
	 * 条码字段
	 */
	private String barcodeColumn;
	/**
	 * 商品ID字段
	 */
	private String goodIdColumn;
	/**
	 * unitId字段
	 */
	private String unitIdColumn;
	/**
	 * batch字段
	 */
	private String batchColumn;
	/**
	 * 串号字段
	 */
	private String serialNumberColumn;
	/**
	 * shift字段
	 */
	private String sizeIdColumn;
	/**
	 * color字段
	 */
	private String colorIdColumn;
	/**
	 * qty 字段
	 */
	private String qtyColumn;
	/**
	 * 更新时间
	 */
	private Long updatestamp;
	/**
	 * 逻辑符
	 */
	private String symbol;
	/**
	 * 默认状态
	 */
	private boolean hasSelected;
	/**
	 * 偏移表前辍
	 */
	private String offPrefix;
	/**
	 * 偏移表后辍
	 */
	private String offPostfix;
	/**
	 * 值
	 */
	private String value;

	/**
	 * 增加类型 0：表  1：志
	 */
	private Long type;
	/**
	 * 规则
	 */
	private String rules;

	/**
	 * 菜单ID
	 */
	private String funId;
	/**
	 * 返回的内容
	 */
	private String returnColumns;

	/**
	 * 偏移查询SQL
	 */
	private String offSelectSQL;
	/**
	 * 偏移查询SQL
	 */
	private String offWhereSQL;

	/**
	 * Starts selected rather than at the primitive default false; both constructors set this, so a
	 * new constructor should too.
	 */
	public AppGoodConditionDetailed() {
		this.hasSelected = true;
	}

	/**
	 * 引用数据构造器
	 * @param label
	 */
	public AppGoodConditionDetailed(String label) {
		// Only the label is filled; other fields stay null, while hasSelected is still true as in
		// the no-argument constructor.
		this.label = label;
		this.hasSelected = true;
	}
}
