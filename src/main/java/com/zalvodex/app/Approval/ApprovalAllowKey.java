package com.zalvodex.app.Approval;

import java.util.List;

import lombok.Data;
import lombok.Getter;

//字典配置及结果
@Data
public class ApprovalAllowKey {
    /// 传入值的集合
    @Getter
    private List<ApprovalValueColumn> keys;
    //键值列
    @Getter
    private String keyColumn;
    //名称列
    @Getter
    private String returnColumn;
}
