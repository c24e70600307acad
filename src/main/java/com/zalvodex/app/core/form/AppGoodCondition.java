/*
 * Holds one goods query condition: its key id, parent goods id, order, label, column, logical
 * symbol, type, menu id and update stamp, with Lombok @Data generating accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * 商品查询条件
 */
@Data
public class AppGoodCondition {

	/**
	 * 编码
	 */
	@KeyColumn
	private Long id;
	/**
	 * 父id
	 */
	private Long appGoodId;
	/**
	 * 序号
	 */
	private Integer serial;
	/**
	 * 显示名称
	 */
	private String label;
	/**
	 * 得到列名
	 */
	private String column;
	/**
	 * 逻辑符
	 */
	private String symbol;

	private Boolean hasCustom = false;

	/**
	 * 更新时间
	 */
	private Long updatestamp;
	/**
	 * 菜单ID
	 */
	private String funId;
	/**
	 * 内置或者自定义
	 *
	 */
	private Long type;

	/**
	 * Hand-written getter returns false when setHasCustom(null) has cleared the field, so callers
	 * never receive null.
	 */
	public Boolean getHasCustom(){
		return (this.hasCustom == null)? false : this.hasCustom;
	}


}
