/*
 * Callback that receives the FileItem whose upload button was tapped.
 */
package com.zalvodex.app.Upload.FileListView;

public interface IUploadClickListener {
    void click(FileItem item);
}
