/*
 * Lombok data holder describing a report template and the function it belongs to.
 */
package com.zalvodex.app.print;

import lombok.Data;

//报表模板
@Data
public class ReportTemplate {
    private Long id;
    private Integer type;
    private String name;
    private Long funId;
    private Long psId;
    private Boolean ticket;
}
