/*
 * Shows SelectItem rows from an IAdapter and tracks which ones are selected, in either single or
 * multiple mode. Selection can start from an item (selectedValue) or from a key (selectedKey), and
 * a key is turned into an item through the adapter's findItem. In single mode the item's checked
 * flag, selectItem and selectKey are changed together. Multiple mode only toggles checked flags
 * and keeps selectedItems. Clicks and key lookups read contentAdapter, so it must be set through
 * setAdapter or setContentAdapter first.
 */
package com.zalvodex.app.controls.SelectListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IView;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectListView extends ListView implements IView<SelectItem> {
    private Context context;
    private LayoutInflater inflater;
    private IOnListEditItemClickListener onListEditItemClickListener;
    private IOnListEditItemLongClickListener onListEditItemLongClickListener;
    private IOnListEditItemSelectedListener onListEditItemSelectedListener;
    private IAdapter<SelectItem> contentAdapter;
    /**
     * Current item in single mode, with selectKey holding its id; both are cleared together, and
     * selectKey is "" when nothing is selected.
     */
    private SelectItem selectItem;
    /**
     * Only filled in multiple mode; single-mode selection never adds to or removes from it.
     */
    private List<SelectItem> selectedItems=new ArrayList<>();
    private String selectKey="";
    private boolean multiple=false;
    /**
     * footerView is the whole inflated footer row added to the list, while footer is the child
     * inside it found by footerId.
     */
    private View footerView=null;
    private View footer=null;
    private Integer footerResource=null;
    private Integer footerId=null;

    private String TAG;

    public SelectListView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public SelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public SelectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public SelectListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public SelectListView(Context context, SelectItem selectItem) {
        super(context);
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.selectItem=selectItem;
        initView();
    }

    /**
     * Both footer values are stored before initView runs, because initView builds the footer from
     * them.
     */
    public SelectListView(Context context, SelectItem selectItem,Integer footerResource,Integer footerId) {
        super(context);
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.selectItem=selectItem;
        this.footerResource=footerResource;
        this.footerId=footerId;
        initView();
    }

    public IAdapter<SelectItem> getContentAdapter() {
        return contentAdapter;
    }

    /**
     * Keeps contentAdapter and the ListView's own adapter pointing at the same object.
     */
    public void setContentAdapter(IAdapter<SelectItem> contentAdapter) {
        this.contentAdapter = contentAdapter;
        super.setAdapter(contentAdapter);
    }

    public SelectItem getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(SelectItem selectItem) {
        this.selectItem = selectItem;
    }

    public List<SelectItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<SelectItem> selectedItems) {
        this.selectedItems = selectedItems;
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

    public View getFooter() {
        return footer;
    }

    public void setFooter(View footer) {
        this.footer = footer;
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Remembers the most recently added footer so that getFooterView can return it.
     */
    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        footerView=v;
    }

    private boolean hasClick() {
        return onListEditItemClickListener != null;
    }

    public IOnListEditItemClickListener getOnListEditItemClickListener() {
        return onListEditItemClickListener;
    }

    public void setOnListEditItemClickListener(IOnListEditItemClickListener l) {
        onListEditItemClickListener = l;
    }

    private boolean hasLongClick() {
        return onListEditItemLongClickListener != null;
    }

    public IOnListEditItemLongClickListener getOnListEditItemLongClickListener() {
        return onListEditItemLongClickListener;
    }

    public void setOnListEditItemLongClickListener(IOnListEditItemLongClickListener l) {
        onListEditItemLongClickListener = l;
    }

    private boolean hasSelected() {
        return onListEditItemSelectedListener != null;
    }

    public IOnListEditItemSelectedListener getOnListEditItemSelectedListener() {
        return onListEditItemSelectedListener;
    }

    public void setOnListEditItemSelectedListener(IOnListEditItemSelectedListener l) {
        onListEditItemSelectedListener = l;
    }

    private void initView() {
        try {
            // A footer is built only when both values are non-null, and of the constructors only
            // this four-argument one sets them.
            if (footerResource!=null &&footerId!=null) {
                View v=LayoutInflater.from(getContext()).inflate(footerResource,null);
                View view=v.findViewById(footerId);
                addFooterView(v);
                setFooter(view);
            }
            // The position is used directly as an index into the adapter list. The item's own
            // ItemClick runs before the external listener. The listener gets null when the adapter
            // list is null or the row is the footer. Any exception is shown as a toast.
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int postion, long l) {
                    SelectItem selectItem=null;
                    try {
                        // Footer rows sit at or past the end of the list, and the bounds check
                        // skips them.
                        if (contentAdapter.getList()!=null && postion<contentAdapter.getList().size()) {
                            selectItem = contentAdapter.getList().get(postion);
                            selectItem.ItemClick();
                        }

                        if (hasClick()){
                            getOnListEditItemClickListener().onListEditClick(v, selectItem);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(context,getTAG(),e);
                    }
                }
            });
            // Follows the click path but has no try/catch. It returns true (handled) only when an
            // external listener is set.
            setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View v, int postion, long l) {
                    SelectItem selectItem=null;
                    if (contentAdapter.getList()!=null && postion<contentAdapter.getList().size()) {
                        selectItem = contentAdapter.getList().get(postion);
                        selectItem.ItemLongClick();
                    }

                    if (hasLongClick()){
                        getOnListEditItemLongClickListener().onListEditLongClick(v,selectItem);
                        return true;
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            // The resource text is appended to the tag, so the toast begins with the view's name.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitViewFailure),e);
        }
    }

    @Override
    public void setAdapter(IAdapter<SelectItem> adapter) {
        contentAdapter=adapter;
        super.setAdapter(adapter);
    }

    /**
     * Single mode: a different value first unchecks and clears the current one, then is checked
     * and recorded with its id. Passing the already selected, checked item changes nothing, so it
     * is never deselected this way. Multiple mode flips the flag each time: A unchecked becomes
     * checked and is added, and a second call unchecks and removes it. In this mode selectItem and
     * selectKey are not touched.
     */
    @Override
    public void selectedValue(SelectItem value) {
        if (selectItem!=value&&!multiple){
            unSelectedValue();
        }

        if (value!=null) {
            if (multiple) {
                value.setChecked(!value.isChecked());
                if (value.isChecked()) {
                    // The contains checks keep selectedItems free of duplicates.
                    if (!selectedItems.contains(value)) {
                        selectedItems.add(value);
                    }
                } else {
                    if (selectedItems.contains(value)) {
                        selectedItems.remove(value);
                    }
                }
            }else if(!value.isChecked()) {
                value.setChecked(true);
                selectItem = value;
                selectKey=value.getId();
            }
        }
    }

    /**
     * If the key equals the current selectKey, the method only checks that the adapter still holds
     * that item. When it does not, the fields are cleared and no checked flags change. Any other
     * key clears the single-mode selection by key and then selects the looked-up item, if one is
     * found.
     */
    @Override
    public void selectedKey(String key) {
        if (!selectKey.equals(key)) {
            if (!multiple){
                // The old key is looked up in the adapter again; if it is not found,
                // unSelectedValue(null) still unchecks the tracked item and clears the fields.
                unSelectedKey();
            }

            SelectItem listViewItem=findItem(key);

            if (listViewItem!=null) {
                selectedValue(listViewItem);
            }
        } else {
            SelectItem selectItem=findItem(key);
            if (selectItem==null){
                selectKey="";
                this.selectItem=null;
            }
        }
    }

    /**
     * Does nothing when selectItem is null, so selectKey is then left as it was.
     */
    public void unSelectedValue() {
        if (selectItem != null) {
            unSelectedValue(selectItem);
        }
    }

    @Override
    public void unSelectedValue(SelectItem selectItem) {
        if (this.selectItem!=selectItem){
            if (this.selectItem != null) {
                if (this.selectItem.isChecked()){
                    this.selectItem.setChecked(false);
                }
            }

            if (selectItem!=null) {
                if (selectItem.isChecked()) {
                    selectItem.setChecked(false);
                }
            }
        }else{
            if (this.selectItem != null) {
                if (this.selectItem.isChecked()){
                    this.selectItem.setChecked(false);
                }
            }
        }

        this.selectItem=null;
        selectKey="";
    }

    /**
     * An empty or null key means nothing is selected, so no adapter lookup is made.
     */
    public void unSelectedKey() {
        if (selectKey != null && selectKey.length() > 0) {
            unSelectedKey(selectKey);
        }
    }

    @Override
    public void unSelectedKey(String key) {
        unSelectedValue(findItem(key));
    }

    /**
     * The lookup goes by id, so the result is the adapter's instance, which may be a different
     * object from the argument.
     */
    public SelectItem findItem(SelectItem selectItem) {
        if (selectItem==null){
            return null;
        }
        return findItem(selectItem.getId());
    }

    public SelectItem findItem(String key) {
        return contentAdapter.findItem(key);
    }

    /**
     * The tag is read from resources on first use and cached. It stays empty while context is
     * null.
     */
    private String getTAG(){
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.SelectListView);
            }
        }
        return TAG;
    }
}
