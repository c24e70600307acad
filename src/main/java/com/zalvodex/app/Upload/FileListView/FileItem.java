/*
 * Lombok data holder for one listed file: its name, date, paths, and parent and child item lists.
 */
package com.zalvodex.app.Upload.FileListView;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(exclude = "parentList")
@ToString(exclude = "parentList")
public class FileItem {
    private String name;
    private String date;
    private List<FileItem> parentList;
    private List<FileItem> itemList;
    private String parentPath;
    private String path;

    public FileItem(String name,String date){
        this.name=name;
        this.date=date;
    }


}
