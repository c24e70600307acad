/*
 * Holds one sign entry for a row in the list: the displayed values, optional label prefixes that
 * replace the adapter's built-in defaults, and a list of SignRecord items. Lombok's @Data
 * generates the accessors and equals used by the adapter.
 */
package com.zalvodex.app.controls.SignListView;

import com.zalvodex.app.Feature.Sign.SignRecord;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SignData {
    private String signUser;
    private String signClient;
    private String signYearToDay;
    private String signInTime;
    private String signOutTime;
    private String signLocation;
    private String userLabel;
    private String clientLabel;
    private String dateLabel;
    private String loactionLabel;
    private java.util.List<SignRecord> content = new ArrayList<SignRecord>();
    public SignData() {}
    /**
     * If content was set to null through the generated setter, a new list is created before
     * adding.
     */
    public void addItem(SignRecord item){
        if (content ==null) {content = new ArrayList<SignRecord>();}
        content.add(item);
    }
}
