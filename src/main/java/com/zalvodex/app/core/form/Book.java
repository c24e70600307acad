/*
 * Lombok data class describing a book by ids, address and port, server and app names, and version
 * fields, with versionCheck made null-safe.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class Book {

    @KeyColumn
    private Long id;

    private Long orgId;

    private Long projectId;

    private Integer serial;

    private String ip;

    private String realIp;

    private Integer port;

    private String appName;

    private String serverCode;

    private String serverName;

    private String name;

    private Long warId;

    private Integer version;

    private Integer minVersion;

    private Boolean versionCheck;

    // An unset flag reads as false
    public Boolean getVersionCheck() {
        // Lombok keeps this hand-written getter, and its generated equals, hashCode and toString
        // call getters by default, so a null flag also compares and prints as false.
        Boolean versionCheck = this.versionCheck;
        return versionCheck == null ? Boolean.valueOf(false) : versionCheck;
    }

}
