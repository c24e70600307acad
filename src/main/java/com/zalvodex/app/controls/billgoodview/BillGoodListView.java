/*
 * Shows BillGoodItem rows from an IAdapter in a padded ListView. It also adds one footer row
 * holding two inflated views, both hidden at first, that callers reach through getFooter and
 * getFooted. Click, long-click and keyboard/focus selection events on real rows first call the
 * item's own hook and then the matching optional listener. Selection runs in one of two modes set
 * by multiple: single mode tracks one item in selectItem and its id in selectKey, while multiple
 * mode toggles each item's checked flag and collects checked items in selectedItems. Key-based
 * selection and lookup go through contentAdapter.findItem, so an adapter must be set before they
 * are used.
 */
package com.zalvodex.app.controls.billgoodview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IView;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BillGoodListView extends ListView implements IView<BillGoodItem> {

    /**
     * Filled lazily by getTAG from a string resource.
     */
    private String TAG;
    private IAdapter<BillGoodItem> contentAdapter;
    /**
     * Used only in multiple mode: an item is added when toggled to checked and removed when
     * toggled off, and the contains checks keep each item in the list at most once.
     */
    private List<BillGoodItem> selectedItems = new ArrayList<>();
    /**
     * Single-mode selection; selectKey holds its id, and "" means nothing is selected.
     */
    private BillGoodItem selectItem;
    private String selectKey = "";
    private boolean multiple = false;

    private View footer = null;
    private View footed = null;
    private LayoutInflater inflater;
    private Context context;
    public BillGoodListView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public BillGoodListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public BillGoodListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public BillGoodListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public View getFooter() {
        return footer;
    }
    public View getFooted() {
        return footed;
    }

    /**
     * Every constructor calls this after context and inflater are assigned, because both are used
     * here.
     */
    public void initView(){
        setBackgroundColor(getResources().getColor(R.color.colorTitleFore));
        setPadding(25, 0, 25, 0);
        // Both footer views are wrapped in one LinearLayout added as a single footer row, so the
        // listeners can spot a footer tap by comparing the row view with parentView.
        LinearLayout parentView =  new LinearLayout(context);
        footer = inflater.inflate(R.layout.layout_loading,null);
        footed = inflater.inflate(R.layout.layout_loaded,null);
        parentView.addView(footed);
        parentView.addView(footer);
        addFooterView(parentView);
        // Both start hidden, so the footer row takes no space until a caller shows one of them.
        footer.setVisibility(GONE);
        footed.setVisibility(GONE);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row's position is one past the last list index, so without the
                // parentView check get(position) would go out of range. With no listener set,
                // nothing happens at all, and item.ItemClick is not called either.
                if(hasClick() && view!=parentView) {
                    BillGoodItem item = null;
                    // If the adapter's list is null, the listener is still called, with a null
                    // item.
                    if(contentAdapter.getList()!=null) {
                        // The position is used directly as a list index, which matches while no
                        // header views are added.
                        item = contentAdapter.getList().get(position);
                        item.ItemClick();
                    }
                    getOnBillGoodItemClickListener().onBillGoodItemClick(view, item);
                }
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(hasLongClick() && view!=parentView) {
                    BillGoodItem item = null;
                    if(contentAdapter.getList()!=null) {
                        item = contentAdapter.getList().get(position);
                        item.ItemLongClick();
                    }
                    getOnBillGoodItemLongClickListener().onBillGoodItemLongClick(view, item);
                    // Returning true consumes the long press, so ListView does not also fire a
                    // normal click. False, for the footer or when no listener is set, leaves the
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ListView reports selection from focus and key navigation rather than touch, so
                // this fires on focus and key moves, not on taps.
                if(hasSelected() && view!=parentView) {
                    BillGoodItem item = null;
                    if(contentAdapter.getList()!=null) {
                        item = contentAdapter.getList().get(position);
                        item.SelectedItem();
                    }
                    getOnBillGoodItemSelectedListener().onBillGoodItemSelectedClick(view, item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This overload and setContentAdapter do the same thing: they keep contentAdapter and the
     * displayed adapter as the same object, which the listeners and findItem depend on.
     */
    public void setAdapter(IAdapter<BillGoodItem> adapter) {
        contentAdapter = adapter;
        super.setAdapter(adapter);
    }

    public IAdapter<BillGoodItem> getContentAdapter() {
        return contentAdapter;
    }

    public void setContentAdapter(IAdapter<BillGoodItem> contentAdapter) {
        this.contentAdapter = contentAdapter;
        super.setAdapter(contentAdapter);
    }

    public BillGoodItem getSelectItem() {
        return selectItem;
    }
    public void setSelectItem(BillGoodItem selectItem) {
        this.selectItem = selectItem;
    }

    public String getSelectKey() {
        return selectKey;
    }
    public void setSelectKey(String selectKey) {
        this.selectKey = selectKey;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    private IOnBillGoodItemClickListener onBillGoodItemClickListener;
    /**
     * Each of the three events is passed on only when its listener is non-null.
     */
    private boolean hasClick(){
        if(onBillGoodItemClickListener !=null) {
            return true;
        }
        return false;
    }
    public IOnBillGoodItemClickListener getOnBillGoodItemClickListener() {
        return onBillGoodItemClickListener;
    }
    public void setOnBillGoodItemClickListener(IOnBillGoodItemClickListener onBillGoodItemClickListener) {
        this.onBillGoodItemClickListener = onBillGoodItemClickListener;
    }

    private IOnBillGoodItemLongClickListener onBillGoodItemLongClickListener;
    private boolean hasLongClick(){
        if(onBillGoodItemLongClickListener !=null) {
            return true;
        }
        return false;
    }
    public IOnBillGoodItemLongClickListener getOnBillGoodItemLongClickListener() {
        return onBillGoodItemLongClickListener;
    }
    public void setOnBillGoodItemLongClickListener(IOnBillGoodItemLongClickListener onBillGoodItemLongClickListener) {
        this.onBillGoodItemLongClickListener = onBillGoodItemLongClickListener;
    }

    private IOnBillGoodItemSelectedListener onBillGoodItemSelectedListener;
    public IOnBillGoodItemSelectedListener getOnBillGoodItemSelectedListener() {
        return onBillGoodItemSelectedListener;
    }
    private boolean hasSelected(){
        if(onBillGoodItemSelectedListener !=null) {
            return true;
        }
        return false;
    }
    public void setOnBillGoodItemSelectedListener(IOnBillGoodItemSelectedListener onBillGoodItemSelectedListener) {
        this.onBillGoodItemSelectedListener = onBillGoodItemSelectedListener;
    }

    /**
     * In single mode, passing a different item first unchecks and clears the current one. For
     * example, with A selected, selectedValue(B) unchecks A, then checks B and sets selectKey to
     * B's id. Passing A again changes nothing, and passing null just clears. If the new item is
     * already checked, it stays checked but selectItem stays null. In multiple mode the item's
     * flag is toggled and selectedItems is updated, while selectItem and selectKey are left as
     * they are.
     */
    @Override
    public void selectedValue(BillGoodItem selectItem) {
        if(this.selectItem!=selectItem && !multiple){
            unSelectedValue();
        }
        if(selectItem !=null){
            if(multiple){
                selectItem.setChecked(!selectItem.isChecked());
                if(selectItem.isChecked()){
                    if(!selectedItems.contains(selectItem)){
                        selectedItems.add(selectItem);
                    }
                }else{
                    if(selectedItems.contains(selectItem)){
                        selectedItems.remove(selectItem);
                    }
                }
            }else {
                if(!selectItem.isChecked()) {
                    selectItem.setChecked(true);
                    this.selectItem = selectItem;
                    selectKey = selectItem.getId();
                }
            }
        }
    }
    @Override
    public void selectedKey(String selectKey) {
        // The key is compared with the current one ignoring case. For a new key in single mode,
        // the current selection is cleared first, so an unknown key leaves nothing selected. For
        // the same key, the code only checks that the item still exists in the adapter; if it is
        // gone, the fields are cleared without touching any checked flag.
        if(!this.selectKey.equalsIgnoreCase(selectKey)) {
            if (!multiple) {
                unSelectedKey();
            }
            BillGoodItem item = findItem(selectKey);
            if(item!=null){
                selectedValue(item);
            }
        }else{
            if(findItem(selectKey)==null) {
                this.selectKey = "";
                selectItem = null;
            }
        }
    }
    /**
     * Does nothing when there is no current item; selectKey is then left as it was.
     */
    public void unSelectedValue() {
        if(this.selectItem!=null){
            unSelectedValue(this.selectItem);
        }
    }
    @Override
    public void unSelectedValue(BillGoodItem selectItem) {
        // Both the current item and the passed one are unchecked, so clearing by a different item
        // also drops the current selection. The fields are reset either way, and selectedItems is
        // not changed here.
        if(this.selectItem!=selectItem){
            if(this.selectItem!=null){
                if(this.selectItem.isChecked()) {
                    this.selectItem.setChecked(false);
                }
            }
            if(selectItem!=null){
                if(selectItem.isChecked()) {
                    selectItem.setChecked(false);
                }
            }
        }else{
            if(this.selectItem!=null){
                if(this.selectItem.isChecked()) {
                    this.selectItem.setChecked(false);
                }
            }
        }
        this.selectItem = null;
        this.selectKey = "";
    }
    /**
     * Runs only for a non-empty key.
     */
    public void unSelectedKey() {
        if(this.selectKey!=null && this.selectKey.length()>0){
            unSelectedKey(this.selectKey);
        }
    }
    @Override
    public void unSelectedKey(String selectKey) {
        // An unknown key gives null here, which still unchecks the current item and resets both
        // fields.
        BillGoodItem item = findItem(selectKey);
        unSelectedValue(item);
    }
    /**
     * Returns whatever the adapter holds for the same id, and null for null input.
     */
    public BillGoodItem findItem(BillGoodItem item){
        if(item==null) return null;
        return findItem(item.getId());
    }
    public BillGoodItem findItem(String id) {
        return contentAdapter.findItem(id);
    }

    public String getTAG() {
        // The TAG stays unset while context is null, so the next call tries again.
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG = context.getString(R.string.BillGoodListView);
            }
        }
        return TAG;
    }
}
