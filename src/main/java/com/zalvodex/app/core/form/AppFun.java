package com.zalvodex.app.core.form;

import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.Date;

import lombok.Data;

/**
 * Lombok generates getters and setters for every field; the explicit getters below replace the
 * generated ones. The generated toString, equals and hashCode call those getters, so they can
 * trigger the mark type lookup and report null flags as true.
 */
@Data

public class AppFun   {
	private Long id; // 主键
	private Long groupId; // 功能组ID
	private Long projectId;//项目ID
	private Long appGoodId;//产品编号
	private Integer serial; // 序号（在同一组内的序号）
	private Long menuId; // 关联菜单ID
	private Long stockTypeId;
	private String name; // 功能名称
	private String icoName; // 显示图标名称
	private Long funTypeId; // 功能类型
	private String tableName; // 保存主表
	private String checkTableName;//审核表
	private String checkKeyColumn;//审核主键
	private String masterAlias; // 主表别名
	private String markColumn; // 标识列
	private String mark; // 单据标识
	private Long markTypeId;
	private String markTypeName;
	private Long unitRule; //单位规则
	private String unitIdColumn; // 单位列
	private String keyColumn; // 主键列
	private Boolean keyAuto; // 主表主键是否自增长
	private String codeColumn; // 编码列
	private String nameColumn; // 名称列
	private String dateColumn; // 日期列
	private String helpCodeColumn; // 助记码
	private String createColumn; // 创建人员列
	private String createDateColumn; // 创建时间列
	private String createShopColumn; // 创建门店列
	private Boolean hasCheck; // 是否审核（是/否）
	private String auditorColumn; // 审核人员列
	private String auditorStateColumn; // 状态列
	private String auditorValue; // 审核值
	private String auditorDateColumn; // 审核时间列
	private Integer appSign;
	private Long checkApiId; // 审核接口ID
	private Boolean deAudit; // 支持反审
	private Long deAuditApiId; // 反审接口ID
	private Integer hasApproval; // 是否有审批
	private Long checkApprovalApi; // 审批接口
	private Boolean hasDel; // 是否支持删除
	private Long delApiId; // 删除接口ID
	private String updateColumn; // 修改人员列
	private String updateDateColumn; // 更新时间列
	private String updateShopColumn; // 更新门店列
	private String stateColumn; // 状态值列
	private String detailedTableName; // 保存明细表
	private String detailedAlias; // 明细表别名
	private String detailedKeyColumn; // 明细表主键列
	private Boolean detailedKeyAuto; // 明细表主键是否自增长
	private Boolean datailedOnlyForeign; // 明细表主键是否仅是外键
	private String foreignKeyColumn; // 明细表主键对主表外键
	private String serialColumn; // 明细表序号列
	private String startSerial; // 明细表序号起始值
	private String goodIdColumn; // 明细表商品列
	private String barcodeColumn; // 条码列
	private String priceColumn; // 单价列
	private String qtyColumn; // 数量列
	private String amtColumn; // 金额列
	private Long discRule; // 折扣方式
	private Long priceTypeId; // 核价方式
	private String taxColumn; // 税率列
	private String masterColumns; // 主表可编辑列
	private String detailColumns; // 明细表可编辑列
	private Long selectApiId; // 查询接口ID
	private String selectSQL; // 查询语句
	private String detailedSelectSQL; // 明细查询语句
	private String checkDetailedTableName;//审核明细表名
	private String checkDetailedAlias; // 审核明细表别名
	private String checkDetailedKeyColumn; // 审核明细表主键列
	private Boolean checkDetailedKeyAuto; // 审核明细表主键是否自增长
	private Boolean checkDatailedOnlyForeign; // 审核明细表主键是否仅是外键
	private String checkForeignKeyColumn; // 审核明细表外键列
	private String checkSerialColumn; // 审核明细表序号列
	private String checkStartSerial; // 审核明细表序号起始值
	private String checkGoodIdColumn; // 审核明细表商品列
	private String checkBarcodeColumn; // 审核条码列
	private String checkPriceColumn; // 审核单价列
	private String checkQtyColumn; // 审核数量列
	private String checkAmtColumn; // 审核金额列
	private String checkDetailedSelectSQL; // 审核明细查询语句
	private String checkDetailColumns; // 审核明细表可编辑列
	private Long saveApiId; // 保存接口ID
	private Long addFunId; // 添加数据功能ID
	private String remark; // 备注
	private Long createUserId; // 创建人员ID
	private Date createDate; // 创建时间
	private Long updateUserId; // 修改人员ID
	private Date updateDate; // 修改时间
	private Long updatestamp; // 更新时间（Long型）
	private Boolean visible; // 显示
	private String groupName;
	private String stockType; // 库存类型
	private Boolean loadMain;//装载主表
	private Boolean loadDetaile;//装载明细
	/**
	 * Primitive, so an unset value reads as 0 rather than null.
	 */
	private int useTax;
	private Boolean canSelectGood;
	private Boolean canPrint;
	private String offlineMark; //离线标识
	private String saveSearchSql;//保存后查询sql
	private String saveDetailSearchSql;//保存后查询明细sql

	//离线
	private Integer pageCount; // 分页数
	private Long offLineGroupId;        // 分组编号
	private String offMasterColumns;    //主表数据
	private String offSelectSQL;        //主表查询语句
	private String offDetailedSelectSQL; //明细查询语句

	private String defaultTemplate; //默认模版名称


	private Boolean showBottomBtn;
	private Boolean canEdit = true;
	/**
	 * Unlike canEdit, no getter maps null here, so after setUseUnify(null) getUseUnify returns
	 * null.
	 */
	private Boolean useUnify = false;
	private String markLDPI;
	/**
	 * Primitive boolean, so Lombok names the getter isHadCount and an unset value is false.
	 */
	private boolean hadCount;
	private Long countApiId; // 统计接口id

	/**
	 * Null counts as shown, so callers always get a non-null value.
	 */
	public Boolean getShowBottomBtn() {
		return showBottomBtn == null ? true : showBottomBtn;
	}

	// 未设置名称时按类型ID从缓存中取得并保存
	public String getMarkTypeName() {
		// The lookup runs only while the name is empty and the ID is set. Once filled, the name is
		// kept, and a later setMarkTypeId does not refresh it, because the generated setter leaves
		// markTypeName untouched.
		if(StringUtil.isEmpty(markTypeName) && markTypeId != null){
			markTypeName = CacheUtil.getDataType(markTypeId);
		}
		return markTypeName;
	}

	/**
	 * The field starts as true, but the setter can store null; null still reads as editable.
	 */
	public Boolean getCanEdit() {
		return canEdit == null ? true : canEdit;
	}
}
