/*
 * Bundles an offline id, a stamp value and paging counts for one request.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class OfflineParameter {
    Long offlineId;
    Object stampValue;
    Integer pageCount;
    Integer currentPage;
}
