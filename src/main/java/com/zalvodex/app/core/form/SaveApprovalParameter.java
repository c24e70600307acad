/*
 * Lombok-generated accessors carry one approval submission: product id and name, approval id and
 * type, a type id, and the ApprovalItem entries under review.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.Approval.ApprovalItem;
import lombok.Data;

import java.util.List;

/**
 * 审核参数
 */
@Data
public class SaveApprovalParameter {

    private String funId;           //产品id
    private String funName;         //产品名称
    private String approvalId;      //审核id
    private Integer approvalType;   //审核类型
    private Integer typeId;
    private List<ApprovalItem> approvalList;    //审核对象
}
