/*
 * Carries a manage id and an optional JSON string.
 */
package com.zalvodex.app.core.form;

import java.util.Objects;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ManageParameter {

    private String manageId;
    private String json;

    public ManageParameter(String manageId){
        // Throws NullPointerException with this message when manageId is null.
        Objects.requireNonNull(manageId, "manageId is marked non-null but is null");
        this.manageId=manageId;
    }
}
