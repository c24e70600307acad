package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * Lombok equals/hashCode cover every field, updatestamp included, not just id.
 */
@Data
public class AppControlStyle {
    @KeyColumn
    private Long id; //ID
    private Integer serial; //序号
    private Long controlId; //父ID
    private String name; //名称
    private String styleName; //样式名称
    private String styleContent; //样式正文内容
    private String remark; //备注
    private Long updatestamp; //修改时间
}
