/*
 * Contract for a list view offering single and multiple selection state, display and editing
 * flags, image and message getters, a footer, margins, and two ways to set an adapter.
 */
package com.zalvodex.app.controls.suplistview;

import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

public interface IListView<T> {

    //是否允许多选
    boolean isMultiple();

    //设置已选择的项
    void setSelectedItems(List<SupListViewItem> selectedItems);

    //获取已选择的项
    List<SupListViewItem> getSelectedItems();

    //是否允许选中
    boolean isSelectOpen();

    //设置选中项
    void setSelectItem(SupListViewItem selectItem);

    //获取选中项
    SupListViewItem getSelectItem();

    boolean isChooseOpen();

    void setAdapter(IListViewAdapter<T> adapter);

    boolean isSlide();

    //是否显示图片
    boolean isShowImage();

    boolean isShowNum();

    //是否允许编辑
    boolean isEdit();

    Integer getDownUpImg();

    Integer getDownUpingImg();

    Integer getDownUpOverImg();

    Integer getDownupErrorImg();

    String getTipStr();

    String getErrorStr();

    View getFooter();

    /**
     * Because IListViewAdapter extends ListAdapter, a typed adapter passed to setAdapter binds to
     * the typed overload, not this one.
     */
    void setAdapter(ListAdapter adapter);

    ListViewPadOrMargin getMargin();

    void setMargin(ListViewPadOrMargin padOrMargin);

}
