/*
 * Callback that receives the RecordItem whose delete button was tapped.
 */
package com.zalvodex.app.Upload.RecordListView;

public interface IDeleteClickListener {
    void delete(RecordItem item);
}
