// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.format.bg;

/** 单元格背景色 */
public interface ICellBackgroundFormat<T> {
    /** @return 背景色，0 为不着色 */
    int getBackGroundColor(T t);
}
