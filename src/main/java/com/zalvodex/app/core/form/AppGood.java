package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppGood {
    @KeyColumn
    private Long id;
    private Long projectId;
    /**
     * Primitive byte, so an unset type reads as 0, never null, unlike the boxed fields.
     */
    private byte typeId;//类型ID
    private Integer serial;
    private String name;
    private String tableName;//单据表
    private String alias;//别名
    private String keyColumn;//主键
    private String serialColumn;//编号字段
    private String serialValue;//编号字段取值
    /**
     * Lombok derives getCSColumn and setCSColumn from this name.
     */
    private String cSColumn;
    private String sizeValue;//大小值
    private String colorValue;//颜色值
    private String cSValue;//大中小值
    private String goodIdColumn;//单据商品字段
    private String unitIdColumn;//计量单位字段
    private String goodUnitIdColumn;//商品单位字段
    private String unitRateColumn;//单位比例
    private String batchMarkColumn;//批号
    private String batchValue;//批号
    private String produceMarkColumn;//生产标识字段
    private String produceMarkValue;//生产标识值
    private String effectiveMarkColumn;//有效标识字段
    private String effectiveValue;//有效标识值
    private String selectSQL;//查询条件
    private String columns;//列
    private String remark;
    private Long updatestamp;
    /**
     * Public and primitive, so it defaults to false; Lombok still adds isOffLineLoad and
     * setOffLineLoad.
     */
    public boolean offLineLoad;//是否离线加载取值
    public String offSQL;//离线时加载取值sql
    private String negatOutMarkColumn;//负库存标识字段
    private String negatOutValue;//负库存标识值
}
