/*
 * Simple data holder for an app's code, war id and war, app and jar versions, with Lombok's
 * generated accessors, equals, hashCode and toString.
 */
package com.zalvodex.app.Version;

import lombok.Data;

@Data
public class VersionData {
    private String appCode;
    private Long warId;
    private String warVersion;
    private String appVersion;
    /**
     * Neither constructor sets this, so it stays null until its generated setter is called.
     */
    private String jarVersion;

    public VersionData(String appCode, Long warId, String warVersion, String appVersion) {
        this.appCode = appCode;
        this.warId = warId;
        this.warVersion = warVersion;
        this.appVersion = appVersion;
    }

    /**
     * Leaves appCode, appVersion and jarVersion null.
     */
    public VersionData(Long warId, String warVersion) {
        this.warId = warId;
        this.warVersion = warVersion;
    }
}
