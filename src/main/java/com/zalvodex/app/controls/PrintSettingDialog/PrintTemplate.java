/*
 * Describes a stored print template with Lombok accessors. The id is marked as the key column, and
 * Jackson writes and reads content through ByteSerialize and ByteDeSerialize.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.util.ByteDeSerialize;
import com.zalvodex.app.core.util.ByteSerialize;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.Data;

@Data
public class PrintTemplate {
    @KeyColumn
    private Long id;
    private Integer type;
    private String name;
    private Long funId;
    private String template;
    private Boolean ticket;
    @JsonDeserialize(using = ByteDeSerialize.class)
    @JsonSerialize(using = ByteSerialize.class)
    private byte[] content;
}
