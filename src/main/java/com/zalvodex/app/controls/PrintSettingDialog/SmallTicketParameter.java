/*
 * Gathers a ticket print request: function and user, template ids, template text and type, a
 * master map, detail rows and a grid item.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.gridDraw.GridSendItem;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SmallTicketParameter {
    private Long funId;

    private Long userId;

    private String userName;

    private Long[] templateId;

    private String template;

    private String type;

    private Map<String,Object> master;

    private List<Map> detailed;

    private GridSendItem printTemplate;
}
