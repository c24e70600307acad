/*
 * Lombok data holder for one record: its file, preview bitmap, date text and two flags.
 */
package com.zalvodex.app.Upload.RecordListView;

import android.graphics.Bitmap;

import java.io.File;

import lombok.Data;

@Data
public class RecordItem {
    private File file;
    private Bitmap preview;
    private String dateStr;

    private boolean needDelete;
    private boolean isSelect;
}
