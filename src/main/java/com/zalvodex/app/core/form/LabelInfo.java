/*
 * Holds one label's configuration as a Lombok data object: column names, separators, API ids and
 * raw integer codes for search and comparison. Three hand-written getters interpret stored values,
 * turning searchMethod and sameMethod into enum constants through each enum's getMethod. Because
 * @Data does not generate a getter that is already declared, getOnLineSearch replaces Lombok's.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.enums.LabelSameMethod;
import com.zalvodex.app.enums.LabelSearchMethod;
import lombok.Data;

/**
 * 标签配置
 */
@Data
public class LabelInfo {

    /**
     * id
     */
    private Long  id;
    /**
     * 项目id
     */
    private Integer projectId;
    /**
     * 标签id
     */
    private Long  labelId;
    /**
     * 返回字段
     */
    private String returnColumns;
    /**
     * 分割字符
     */
    private String symbol;
    /**
     * 物料字段
     */
    private String keyColumn;
    /**
     * 数量字段
     */
    private String qtyColumn;
    /**
     * 查询接口
     */
    private Long  selectApiId;
    /**
     * 更新接口
     */
    private Long  uploadApiId;
    /**
     * 字符串分割
     */
    private String separatorStr;
    /**
     * 搜索方式
     */
    private Integer searchMethod;
    /**
     * 是否在线搜索
     */
    private Boolean onLineSearch;
    /**
     * 判断方式
     */
    private Integer sameMethod;
    /**
     * 备注
     */
    private String remark;
    /**
     * 更新时间戳
     */
    private Long updatestamp;
    /**
     * 搜索方式
     */
    public LabelSearchMethod getLabelSearchMethod(){
        return LabelSearchMethod.getMethod(searchMethod);
    }

    public Boolean getOnLineSearch(){
        // An unset flag reads as false, so callers never receive null.
        return this.onLineSearch==null?false:onLineSearch;
    }

    public LabelSameMethod getLabelSameMethod(){
        return LabelSameMethod.getMethod(sameMethod);
    }
}
