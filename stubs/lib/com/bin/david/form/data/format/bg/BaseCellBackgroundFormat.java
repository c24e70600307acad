// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.format.bg;

public abstract class BaseCellBackgroundFormat<T> implements ICellBackgroundFormat<T> {
    @Override
    public abstract int getBackGroundColor(T t);
}
