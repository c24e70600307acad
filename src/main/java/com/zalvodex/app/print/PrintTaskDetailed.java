/*
 * Plain Lombok data holder for one detail entry of a print task: printer and report ids, report
 * bytes, print number, dates and state.
 */
package com.zalvodex.app.print;

import java.util.Date;

import lombok.Data;

@Data
public class PrintTaskDetailed {
    private Long id;
    private Long taskId;
    private Long serverId;
    private Long printerId;
    private Long reportId;
    private byte[] reportModule;
    private Integer printNum;
    private Date beginDate;
    private Date endDate;
    private Integer state;
    private Long updateStamp;
    private Integer pagetWidth;

}
