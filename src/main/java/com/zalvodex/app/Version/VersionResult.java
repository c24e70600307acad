/*
 * Lombok bean holding a result type, three version strings and a description.
 */
package com.zalvodex.app.Version;

import lombok.Data;

@Data
public class VersionResult {
    private int type;
    private String appVersion;
    private String warVersion;
    private String jarVersion;
    private String describe;
}
