/*
 * Shows a pick-list dialog over a list of SelectItem entries, in single or multiple selection
 * mode, with an optional search box. The constructor copies the caller's list into visibleSource.
 * The setters (title, mode, listeners, key/text/index) are read when onCreate builds the views, so
 * they must be called before the first show. On create, initView wires the search box and buttons,
 * initSelectListView resolves the starting selection and attaches a SelectListView and
 * SelectAdapter over visibleSource, and a one-shot layout listener sizes the list. Typing
 * refilters visibleSource from dataSource. Picking an item notifies the listener and dismisses,
 * and dismiss clears the selection and the static dialogShow flag.
 */
package com.zalvodex.app.controls.SelectListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Most behaviour depends on fields set before the first show(), because onCreate reads them only
 * once while building the views.
 */
public class SelectListDialog extends Dialog{

    /**
     * 类名
     */
    private String TAG;

    // 正常情况下，dialog的showing为false，这种情况是用不了的，这里面的变量改成静态的

    public static boolean dialogShow = false; // 弹窗是否显示


    private LayoutInflater inflater ;
    // 上下文
    private Context context;
    // 数据源
    private List<SelectItem> dataSource;
    // 显示的选项
    private SelectAdapter selectAdapter;
    private SelectListView selectView;

    // 选择范围所取的key字段
    private String keyColumn;
    // 选择范围所取的text字段
    private String textColumn;

    // 选择范围标题
    private String title;
    private TextView titleView;
    // 能否多选
    private boolean multiple = false;
    // 显示的数据列表
    private List<SelectItem> visibleSource = new ArrayList<>();
    // 选中项列表
    private List<SelectItem> selectItemList = new ArrayList<>();
    // 选中的原始Key，Text
    private String selectKey = "";
    private String selectText = "";
    /**
     * -1 means no selection; searchItemByValue/Text/Index set it as a side effect, and
     * scrollDialog reads it.
     */
    private Integer selectIndex = -1;// 当前选择的Index
    private Integer footerResource = null;// footer布局
    private Integer footerId=null;
    private SelectItem selectItem;// 选中项
    private LinearLayout contentView;
    private EditText editView;
    private ImageView rightImage;
    private RelativeLayout searchLayout;// 搜索布局
    private TextView btn_yes, btn_no;
    private List<BillGoodSubItem> columns;// 选择项对应的显示列
    private IOnSelectItemsListener selectItemsListener;// 多选的监听
    private IOnSelectItemListenter selectItemListenter;// 单选的监听
    private IOnFilterListener onFilterListener;// 过滤的监听
    private IOnSlideToBottomListener onSlideToBottomListener;// 是否滚动到底部监听
    private int searchResult = 0;// 搜索的数据的结果边界
    private boolean showSearch = true;// 是否显示过滤框
    public int getSearchNum() {
        return searchNum;
    }

    public void setSearchNum(int searchNum) {
        this.searchNum = searchNum;
    }

    /**
     * The search bar appears only if visibleSource has more items than this when initView runs,
     * e.g. 6 items with the default 5 shows it, 5 items hides it.
     */
    private int searchNum = 5;//当项目数大于此值时显示过滤框

    /**
     * Copies the entries into visibleSource, so filtering never changes the caller's list; a null
     * dataSource leaves the list empty.
     */
    public SelectListDialog(Context context, List<SelectItem> dataSource) {
        super(context);
        this.context =context;
        this.inflater=LayoutInflater.from(context); //dialog布局取得
        this.dataSource = dataSource;
        if (this.dataSource != null) {
            this.visibleSource.clear();
            this.visibleSource.addAll(this.dataSource);
        }

    }

    /**
     * 构造函数
     * @param context
     * @param dataSource 数据源
     * @param footerResource footer布局
     * @param footerId   footer的Id
     */
    public SelectListDialog(Context context, List<SelectItem> dataSource,Integer footerResource,Integer footerId) {
        super(context);
        this.context =context;
        this.inflater=LayoutInflater.from(context);

        this.dataSource = dataSource;
        if (this.dataSource != null) {
            this.visibleSource.clear();
            this.visibleSource.addAll(this.dataSource);
        }
        // Both values are only stored here and handed to the SelectListView constructor when
        // initSelectListView builds the list.
        this.footerResource=footerResource;
        this.footerId=footerId;

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setCanceledOnTouchOutside(true);
            // initView must run before initSelectListView, since the latter adds the list to
            // contentView, which initView looks up.
            setContentView(R.layout.select_list_dialog);
            initView();
            initSelectListView();
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Removing the listener first makes the sizing below run once, on the
                        // first layout pass only.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                        if (selectAdapter.getCount() > 0) {

                            // 按已显示子项的高度计算内容高度，最多显示5项
                            int count =  selectView.getChildCount();
                            Integer totalHeight = 0;
                            for (int i = 0; i < count; i++) {
                                totalHeight += selectView.getChildAt(i).getMeasuredHeight();
                            }
                            // One pixel per row is added for the 1px dividers. Example: 3 rows of
                            // 60px give 180+3=183; 8 rows of 60px give (480/8)*5+8=308, i.e. five
                            // rows tall.
                            if (count < 5) {
                                lp.height = totalHeight + count;
                            } else {
                                lp.height = ((totalHeight / count) * 5) + count;
                            }
                        } else {
                            // With no items the list takes 3/5 of the screen height, e.g.
                            // 1920*3/5=1152; the cast requires the context to be an Activity, and
                            // any failure is caught and toasted below.
                            lp.height = (((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 3) / 5;
                        }
                        contentView.setLayoutParams(lp);
                        // Runs after resizing so the list scrolls to the resolved selectIndex.
                        scrollDialog(true);
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.OnGlobalLayoutListenerFailure), e);
                    }
                };
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.CreateViewFailure), e);
        }
    }

    /**
     * 由于类初始化自身需要显示的控件
     */
    private void initView() {
        try {

            titleView = (TextView) findViewById(R.id.select_list_title);
            searchLayout = (RelativeLayout)findViewById(R.id.select_list_search_bar);
            rightImage = (ImageView) findViewById(R.id.select_list_right_image);
            editView = (EditText) findViewById(R.id.select_list_edit);
            contentView = (LinearLayout) findViewById(R.id.select_list_content);
            btn_yes = (TextView) findViewById(R.id.select_list_select);
            btn_no = (TextView) findViewById(R.id.select_list_cancel);

            // The title is applied only here, so setTitle after the dialog is created has no
            // effect on the shown text.
            titleView.setText(title);
            // 搜索框显示规则根据数据源条数以及showSearch判断
            if(showSearch){
                if(visibleSource.size()>getSearchNum()){
                    searchLayout.setVisibility(View.VISIBLE);
                }
                else{
                    searchLayout.setVisibility(View.GONE);
                }
            }
            else{
                searchLayout.setVisibility(View.GONE);
            }
            // The clear icon starts hidden; the focus and text listeners below show it only while
            // the box holds text.
            rightImage.setVisibility(View.GONE);

            rightImage.setOnClickListener(t -> {
                editView.setText("");
                rightImage.setVisibility(View.GONE);
            });
            // The selected items are copied out of the view only when a multi-select listener is
            // set; the dialog dismisses either way.
            btn_yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (selectItemsListener != null) {
                            List<SelectItem> itemList = selectView.getSelectedItems();
                            selectItemList.clear();
                            selectItemList.addAll(itemList);
                            selectItemsListener.selectItems(selectItemList);
                        }
                        dismiss();
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(), "Btn_Yes OnClickListener Failure" + ":", e);
                    }
                }
            });
            // Cancel notifies only the single-select listener; the multi-select listener gets no
            // call on cancel.
            btn_no.setOnClickListener(t -> {
                if (hasSelectItemListener()) {
                    getSelectItemListenter().cancel();
                }
                dismiss();
            });
            editView.setOnKeyListener((v, KeyCode, Event) -> {
                // 响应软件盘
                if ((KeyCode == KeyEvent.KEYCODE_ENTER) && (Event.getAction() == KeyEvent.ACTION_UP)) {
                    if (visibleSource.size() == 1) {
                        selectItem =visibleSource.get(0);
                        if (hasSelectItemListener()) {
                            getSelectItemListenter().selectItem(selectItem);
                        }
                        dismiss();
                        // 表示捕获了，防止某些手机的OnKey事件重复发生
                        return true;
                    }
                }
                return false;
            });
            editView.setOnFocusChangeListener((v, hasFocus) -> {
                if (rightImage != null) {
                    if (hasFocus) {
                        if (v instanceof EditText) {
                            if (StringUtil.isNotEmpty(((EditText) v).getText().toString())) {
                                rightImage.setVisibility(View.VISIBLE);
                            } else {
                                rightImage.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        rightImage.setVisibility(View.GONE);
                    }
                }
            });
            // Non-empty text filters visibleSource, and empty text restores the full dataSource.
            // The adapter is then notified because both branches only change visibleSource.
            // scrollDialog(false) posts a runnable that does not scroll.
            editView.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (StringUtil.isNotEmpty(s.toString())) {
                        rightImage.setVisibility(View.VISIBLE);
                        if (dataSource != null) {
                            filterItem(s);
                        }
                    } else {
                        rightImage.setVisibility(View.GONE);
                        if (dataSource != null) {
                            visibleSource.clear();
                            visibleSource.addAll(dataSource);
                            scrollDialog(false);
                        }
                    }
                    if (selectAdapter != null) {
                        selectAdapter.notifyDataSetChanged();
                        scrollDialog(false);

                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * Resolves the starting selection and builds the list once.
     */
    private void initSelectListView() {
        try {

            // 没有选中文本时清空原选中项
            if (StringUtil.isEmpty(getSelectText())) {
                selectItem = null;
                setSelectKey("");
                setSelectText("");
            }

            // 没有选中项时依次按selectKey、selectText、selectIndex查找
            if (selectItem == null) {
                if (StringUtil.isNotEmpty(getSelectKey())) {
                    selectItem = searchItemByValue(getSelectKey());
                }
                else if (StringUtil.isNotEmpty(getSelectText())) {
                    selectItem = searchItemByText(getSelectText());
                }

                else if (getSelectIndex() != -1) {// 以selectIndex为准
                    selectItem = searchItemByIndex(getSelectIndex());
                }
            } else {
                // An item passed in directly gets its position from visibleSource, or -1 if it is
                // not in the list.
                selectIndex =visibleSource.indexOf(selectItem);
            }

            // The view is built only once; later calls keep the existing list and adapter.
            if (selectView == null) {
                selectView = new SelectListView(getContext(), selectItem,footerResource,footerId);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                selectView.setLayoutParams(lp);
                selectView.setMultiple(multiple);
                selectView.setVerticalScrollBarEnabled(false);
                contentView.addView(selectView);
                selectView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.colorBarcodeLine)));
                selectView.setDividerHeight(1);
                selectView.setOnListEditItemClickListener(new IOnListEditItemClickListener<SelectItem>() {
                    public boolean onListEditClick(View view, SelectItem item) {
                        try {
                            view.getMeasuredHeight();
                            // In multiple mode the item's checked flag decides whether it is added
                            // to or removed from selectItemList, and contains() prevents
                            // duplicates.
                            if (multiple) {
                                // 取消选择的移除，选择的添加
                                if (!item.getChecked()){
                                    if (selectItemList.contains(item)){
                                        selectItemList.remove(item);
                                    }
                                }
                                else{// 正常是选择的添加
                                    if (!selectItemList.contains(item)){
                                        selectItemList.add(item);
                                    }
                                }

                                if (hasSelectItemListener()) {
                                    getSelectItemListenter().selectItem(selectItem);
                                }
                            } else {
                                // Single mode records the item and its name as key, notifies, then
                                // dismisses, and dismiss() in turn clears selectItem and
                                // selectKey.
                                selectItem = item;
                                selectKey = selectItem.getName();
                                if (hasSelectItemListener()) {
                                    getSelectItemListenter().selectItem(selectItem);
                                }

                                dismiss();
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(getContext(), "SelectView LIstEditItemClick Failure" + ":", e);
                        }
                        return false;
                    }
                });
                // The adapter receives visibleSource itself, so in-place filtering shows up after
                // notifyDataSetChanged.
                selectAdapter = new SelectAdapter(getContext(), selectView, visibleSource);
                // 设置列
                selectAdapter.setColumns(getColumns());
                // Seeds the view's selection: multiple mode copies the preselected list into the
                // view's selected items, and single mode marks the one resolved item.
                if (multiple) {//多个选项
                    selectView.getSelectedItems().addAll(selectItemList);
                } else {//单选项
                    selectAdapter.SelectedItem(selectItem);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.InitSelectListViewFailure), e);
        }
    }

    /**
     * 多选selectItem弹窗显示
     *
     * @param selectItemList
     */
    public void show(List<SelectItem> selectItemList) {
        // A null list keeps the previous selectItemList; the value is read when the list view is
        // built on first show.
        if (selectItemList != null) {
            this.selectItemList = selectItemList;
        }
        show();
    }

    /**
     * 单选selectItem
     *
     * @param selectItem
     */
    public void show(SelectItem selectItem) {
        // A null item keeps any earlier selection; note that initSelectListView drops it when
        // selectText is empty.
        if (selectItem != null) {
            this.selectItem = selectItem;
        }
        show();
    }

    /**
     * 单选key
     *
     * @param selectKey
     */
    public void show(String selectKey) {
        // A null key keeps the previous key; like show(SelectItem), it is discarded during setup
        // when selectText is empty.
        if (selectKey != null) {
            this.selectKey = selectKey;
        }
        show();
    }

    @Override
    public void show() {
        try {
            // The context must be an Activity; nothing is shown while it is finishing or while any
            // instance is already showing.
            if (!((Activity)context).isFinishing()) {
                if (!dialogShow) {
                    dialogShow = true;
                    super.show();
                    // The window exists only after super.show(), so the transparent background and
                    // 10px decor padding are applied afterwards.
                    getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    getWindow().getDecorView().setPadding(10, 10, 10, 10);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.ShowFailure), e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Unchecking the current item first keeps its checked flag from carrying over to the
            // next time a list using the same items is shown.
            unSelectedItem();
            dialogShow = false;
            super.dismiss();
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.DismissFailure), e);
        }
    }

    /**
     * 反选择当前项
     */
    public void unSelectedItem() {
        if (selectItem != null) {
            unSelectedItem(selectItem);
        }
    }

    /**
     * 反选择指定项
     *
     * @param item
     */
    public void unSelectedItem(SelectItem item) {
        // Unchecks both the current item and the given one, then always resets selectItem and
        // selectKey, even when item is null.
        try {
            if (selectItem != null) {
                if (selectItem.getChecked()) {
                    selectItem.setChecked(false);
                }
            }
            if (item != null) {
                if (item.getChecked()) {
                    item.setChecked(false);
                }
            }
            selectItem = null;
            selectKey = "";
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.UnSelectedItemFailure), e);
        }
    }

    /**
     * 取消当前key对应的项
     */
    public void unSelectedKey() {
        // A null or empty key does nothing.
        if (selectKey != null) {
            if (selectKey.length() > 0) {
                unSelectedKey(selectKey);
            }
        }
    }

    public void unSelectedKey(String key) {
        // The key is looked up in the full dataSource; if nothing matches, null is passed and only
        // the current selectItem is cleared.
        unSelectedItem(findItem(key));
    }

    /**
     * 过滤key
     *
     * @param value
     * @return
     */
    public SelectItem searchItemByValue(String value) {
        // Returns the first visibleSource entry whose name equals value and sets selectIndex to
        // its position; with no match it returns null and leaves selectIndex unchanged.
        try {
            if (StringUtil.isNotEmpty(value)) {
                if (visibleSource != null) {
                    if (visibleSource.size() > 0) {
                        for (int i = 0; i < visibleSource.size(); i++) {
                            if (visibleSource.get(i).getName().equals(value)) {
                                selectIndex = i;
                                return visibleSource.get(i);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.SearchItemByValueFailure), e);
        }
        return null;
    }

    /**
     * 过滤
     *
     * @param text
     * @return
     */
    public SelectItem searchItemByText(String text) {
        // Same as searchItemByValue, but it compares getText() and also sets selectIndex on a
        // match.
        try {
            if (StringUtil.isNotEmpty(text)) {
                if (visibleSource != null) {
                    if (visibleSource.size() > 0) {
                        for (int i = 0; i < visibleSource.size(); i++) {
                            if (visibleSource.get(i).getText().equals(text)) {
                                selectIndex = i;
                                return visibleSource.get(i);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.SearchItemByTextFailure), e);
        }
        return null;
    }

    /**
     * 过滤索引
     *
     * @param index
     * @return
     */
    public SelectItem searchItemByIndex(Integer index) {
        // Returns the entry when index is below the size of visibleSource and records that index
        // as selectIndex; otherwise returns null.
        try {
            if (index != null) {
                if (visibleSource != null) {
                    if (visibleSource.size() > 0) {
                        if (visibleSource.size() > index) {
                            selectIndex = index;
                            return visibleSource.get(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), TAG + getContext().getString(R.string.SearchItemByIndexFailure), e);
        }
        return null;
    }

    /**
     * 查询项
     *
     * @param item
     * @return
     */
    public SelectItem findItem(SelectItem item) {
        // Matches by the item's name; item must not be null, because the call sits outside any try
        // block.
        return findItem(item.getName());
    }

    /**
     * 查询项
     *
     * @param key
     * @return
     */
    public SelectItem findItem(String key) {
        // Searches the full dataSource, not the filtered view, and returns the first entry whose
        // name equals key.
        try {
            if (dataSource != null) {
                if (dataSource.size() > 0) {
                    for (SelectItem item : dataSource) {
                        if (item.getName().equals(key)) {

                            return item;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.FindItemFailure), e);
        }
        return null;
    }

    /**
     * 过滤
     *
     * @param s
     */
    public void filterItem(Editable s) {
        filterItem(s.toString());
    }

    /**
     * 过滤
     *
     * @param s
     */
    public void filterItem(String s) {
        // A filter listener, when set, alone decides each item. Otherwise an item matches on a
        // case-insensitive substring of its text or its pyCode, e.g. "ab" matches text "CAB". The
        // adapter is not notified here; the text watcher does that.
        try {
            List<SelectItem> currentSource = new ArrayList<SelectItem>();
            if (dataSource != null) {

                for (SelectItem item : dataSource) {
                    boolean select = true;
                    if (hasFilterListener()) {
                        // 自定义逻辑
                        select = getOnFilterListener().FilterItem(item, s);
                        if (select) {
                            currentSource.add(item);
                        }
                    } else {
                        if (item.getText().toLowerCase().contains(s.toLowerCase())) {
                            // 如果原有内容包含输入的值，则显示
                            currentSource.add(item);
                        } else {
                            if (item.getPyCode().toLowerCase().contains(s.toLowerCase())) {
                                // 如果原有内容包含输入的值，则显示
                                currentSource.add(item);
                            }
                        }
                    }
                }
            }
            // visibleSource is replaced in place, so it stays the adapter's list; a null
            // dataSource leaves it empty.
            visibleSource.clear();
            visibleSource.addAll(currentSource);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.FilterItemFailure), e);
        }
    }

    /**
     * 滚动到某索引
     */
    public void scrollDialog(boolean run) {
        try {
            // Posting defers setSelection until the list's pending layout has run; with run false
            // the runnable does nothing.
            selectView.post(new Runnable() {
                public void run() {
                    if (run && selectIndex.intValue() != -1) {
                        selectView.setSelection(selectIndex);
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.ScrollDialogFailure), e);
        }
    }

    public List<SelectItem> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<SelectItem> dataSource) {
        this.dataSource = dataSource;
    }

    public SelectListView getSelectView() {
        return selectView;
    }

    public void setSelectView(SelectListView selectView) {
        this.selectView = selectView;
    }

    public SelectAdapter getSelectAdapter() {
        return selectAdapter;
    }

    public void setSelectAdapter(SelectAdapter selectAdapter) {
        this.selectAdapter = selectAdapter;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    public void setKeyColumn(String keyColumn) {
        this.keyColumn = keyColumn;
    }

    public String getTextColumn() {
        return textColumn;
    }

    public void setTextColumn(String textColumn) {
        this.textColumn = textColumn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    private SelectItem getSelectItem() {
        return selectItem;
    }

    public String getSelectKey() {
        return selectKey;
    }

    public void setSelectKey(String selectKey) {
        this.selectKey = selectKey;
    }

    public String getSelectText() {
        // A null text reads as empty, which makes initSelectListView clear the preset selection.
        return selectText == null ? "" : this.selectText;
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }

    public int getSelectIndex() {
        // A null index reads as -1, meaning no selection.
        return this.selectIndex == null ? -1 : this.selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public List<BillGoodSubItem> getColumns() {
        // If no columns were set, a one-column default is built from keyColumn/textColumn on every
        // call and is not stored.
        List<BillGoodSubItem> columns = this.columns;
        if (columns == null) {
            columns = new ArrayList<BillGoodSubItem>();
            columns.add(new BillGoodSubItem(getKeyColumn(), getTextColumn()));
        }
        return columns;
    }

    public void setColumns(List<BillGoodSubItem> columns) {
        this.columns = columns;
    }

    public int getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(int searchResult) {
        this.searchResult = searchResult;
    }

    private boolean hasSelectItemListener() {
        return selectItemListenter == null ? false : true;
    }

    public IOnSelectItemListenter getSelectItemListenter() {
        return selectItemListenter;
    }

    public void setOnSelectItemListener(IOnSelectItemListenter itemListenter, String selectText) {
        this.selectItemListenter = itemListenter;
        // The text given here is what initSelectListView uses to find the starting item when no
        // key is set.
        this.selectText = selectText;
    }

    public IOnSelectItemsListener getSelectItemsListener() {
        return selectItemsListener;
    }

    public void setSelectItemsListener(IOnSelectItemsListener selectItemsListener) {
        this.selectItemsListener = selectItemsListener;
    }

    public boolean hasFilterListener() {
        return onFilterListener == null ? false : true;
    }

    public IOnFilterListener getOnFilterListener() {
        return onFilterListener;
    }

    public void setOnFilterListener(IOnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }

    public boolean hasSlideTOBottomListener() {
        return onSlideToBottomListener == null ? false : true;
    }

    public IOnSlideToBottomListener getOnSlideToBottomListener() {
        return onSlideToBottomListener;
    }

    public void setOnSlideToBottomListener(IOnSlideToBottomListener onSlideToBottomListener) {
        this.onSlideToBottomListener = onSlideToBottomListener;
    }

    /**
     * 隐藏底部
     */
    public void hideFooter() {

        // Works only after onCreate has built selectView; called earlier, selectView is still
        // null.
        if (this.selectView.getFooter() != null) {
            this.selectView.getFooter().setVisibility(View.GONE);
        }
    }

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public String getTAG() {
        // Resolved on first use from a string resource and then cached in TAG.
        if (StringUtil.isEmpty(TAG)) {
            if (getContext() != null) {
                TAG = getContext().getString(R.string.SelectListDialog);
            }
        }
        return TAG;
    }
}
