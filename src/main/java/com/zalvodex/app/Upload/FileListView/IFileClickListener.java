/*
 * Callback that receives a tapped file row's view and its FileItem.
 */
package com.zalvodex.app.Upload.FileListView;

import android.view.View;

public interface IFileClickListener {
    void click(View v,FileItem item);
}
