/*
 * Lombok-built data holder that pairs a list of ServerDto entries with a name and a path.
 */
package com.zalvodex.app.core.form;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DownFile {
    private List<ServerDto> server;
    private String name;
    private String path;
}
