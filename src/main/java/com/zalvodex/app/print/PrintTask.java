/*
 * Plain data holder for one print task, grouping its ids, user, text, state and detail entries.
 */
package com.zalvodex.app.print;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class PrintTask {
    private Long id;
    private Long resId;
    private Long projectId;
    private Long bookId;
    private Long funId;
    private String dbName;
    private Boolean bluetooth;
    private String code;
    private String userId;
    private String userName;
    private String title;
    private String content;
    private Integer state;
    private Date createDate;
    private Long updateStamp;
    private List<PrintTaskDetailed> detaileds;

}
