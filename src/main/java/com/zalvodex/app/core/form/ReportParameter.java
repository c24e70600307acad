/*
 * Carries the filters, date range, paging and ordering choices of a report or bill-log query as
 * one bean. Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.zalvodex.app.core.form;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class ReportParameter {
    private Integer billId;                //封装查询日志单据的类型
    private String billName;
    private Long reportId;                        //报表编号
    private String dateColumn;                    //日期列
    /**
     * fastjson reads and writes both dates with this millisecond pattern, so date text in another
     * layout may fail to parse.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    private Date startDate;                        //开始日期
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    private Date endDate;                        //截止日期
    private String clientId;                    //经销商
    private String shipperId;                    //供应商
    private String checkNo;                        //单据编号
    private String shopId;                        //部门
    private String dShopId;
    private String storeId;                        //仓库
    private String dStoreId;
    private String deptId;
    private String empId;
    private String barcode;
    private String goodId;
    private String unitId;
    private Double unitRate;
    private String giftId;
    private String batch;
    private String posId;
    private String sizeId;
    private String colorId;
    private Integer pageCount;
    private Integer currentPage;
    private String orderColumns;                //排序列
    private String json;
    List<SearchParameter> parameters;
}
