/*
 * Lombok data holder for a group's id, serial number, name and update stamp.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class OffLineGroup {
    private Long id;
    private Integer serial;
    private String name;
    private Long updatestamp;
}
