/*
 * Backs an Android list of SelectItem rows. Each row's layout is built from column definitions
 * (BillGoodSubItem) that are held statically and shared by every instance, and getView fills those
 * columns from the item's data and shows a check mark for checked items. Each constructor
 * registers the adapter with its owning IView. Items get a back reference to this adapter, so
 * their click, long-click and select calls return here, go to the IView's selectedValue, and the
 * list is then redrawn. setColumns has to be called before rows are first created, because a
 * recycled row keeps the column views it was built with.
 */
package com.zalvodex.app.controls.SelectListView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IView;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter implements IAdapter<SelectItem> {
    private Context context;
    private IView ownerView;
    /**
     * Row data. getCount, getItem and getView treat a null list as empty, but the add, remove and
     * clear methods need it non-null.
     */
    private List<SelectItem> vector;
    private LayoutInflater inflater;
    private static Integer height;//行高

    private String TAG;

    /**
     * Lazily sets the shared row height to 40 on first read, so it is never null when returned.
     */
    public static Integer getHeight() {
        if(height==null)
        {
            height = 40;
        }
        return height;
    }

    /**
     * height is static, so calling this on any instance changes the value every SelectAdapter
     * reads.
     */
    public void setHeight(Integer h) {
        height = h;
    }

    /**
     * Static, so column definitions are shared by all adapters: setColumns on one changes the
     * layout of rows built afterwards by any other.
     */
    private static List<BillGoodSubItem> columns;

    public List<BillGoodSubItem> getColumns() {
        return columns;
    }

    public void setColumns(List<BillGoodSubItem> c)
    {
        columns=c;
    }

    /**
     * Starts with an empty list and registers itself as the owner view's adapter.
     */
    public SelectAdapter(Context context, IView view) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ownerView = view;
        this.vector = new ArrayList<SelectItem>();
        view.setAdapter(this);
    }

    /**
     * Stores the caller's list itself, so changes made through either reference show in this
     * adapter after a notify.
     */
    public SelectAdapter(Context context, IView view, List<SelectItem> items) {
        this.context = context;
        this.ownerView = view;
        this.inflater = LayoutInflater.from(context);
        this.vector = items;
        view.setAdapter(this);
    }

    /**
     * Same as the list constructor, but inflates rows with the supplied inflater instead of one
     * taken from the context.
     */
    public SelectAdapter(Context context, IView view, LayoutInflater inflater, List<SelectItem> items) {
        this.context = context;
        this.ownerView = view;
        this.inflater = inflater;
        this.vector = items;
        view.setAdapter(this);
    }

    @Override
    public void setFocusView(View view) {

    }

    @Override
    public int getCount() {
        if (this.vector != null)
            return this.vector.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty. Otherwise position must be in range, or
        // List.get throws.
        if (this.vector != null && this.vector.size() > 0)
            return this.vector.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Builds a holder only when Android passes no recycled view. On every call it then rebinds
     * that holder's column views to the item at position, so a recycled row shows the new item's
     * values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.selectdialog_layout, null);

                holder.contentView = (LinearLayout) convertView.findViewById(R.id.selectdialog_content);
                holder.selectView = (ImageView) convertView.findViewById(R.id.selectdialog_select);
                // getColumns returns a List, so this uses the list overload. Each holder gets its
                // own copies of the shared columns, because those copies keep this row's
                // TextViews.
                holder.createView(context, getColumns());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (this.vector != null && this.vector.size() > 0) {
                holder.contentItem = (SelectItem) this.vector.get(position);
                // Links the item to this adapter here, which also covers items that came through
                // addList or a constructor list. Neither of those paths sets the link, and the
                // item's click calls need it to reach ItemClick.
                holder.contentItem.setAdapter(this);
                SelectItem dateItem = holder.contentItem;
                for (final BillGoodSubItem item : holder.getSubItems()) {
                    if (StringUtil.isNotEmpty(item.getName())) {
                        Object data = dateItem.getData(item.getName());
                        // A missing value is shown as a single space rather than left blank.
                        if (data == null) data = " ";
                        String dataType = item.getDataType();
                        if (dataType == null) {
                            dataType = "";
                        }
                        //根据类型来处理
                        switch (dataType) {
                            // Date columns accept epoch milliseconds as a Long, a Date, or a
                            // string parsed with the column's own format, and all three are
                            // displayed in that same format. For example, Long 0 becomes the Date
                            // at the epoch before being formatted.
                            case "DateTime":
                                if (StringUtil.isNotEmpty(data.toString())) {
                                    java.util.Date showDate = null;
                                    if (data instanceof Long) {
                                        showDate = new java.util.Date((long) data);
                                    } else if (data instanceof java.util.Date) {
                                        showDate = (java.util.Date) data;
                                    } else {
                                        showDate = StringUtil.DateFormat(item.getFormat(), data.toString());
                                    }

                                    item.setText(StringUtil.DateFormatStr(item.getFormat(), showDate));
                                } else {
                                    item.setText("");
                                }

                                break;
                            // Every other data type is shown with its toString form.
                            default:

                                item.setText(data.toString());
                                break;
                        }
                    } else {
                        // Columns with no field name keep the text they already carry.
                        item.setText(item.getText());
                    }
                }

                // GONE rather than INVISIBLE, so unchecked rows give up the check mark's space.
                if (dateItem.getChecked())
                    holder.selectView.setVisibility(View.VISIBLE);
                else
                    holder.selectView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // Any failure is shown as a toast prefixed with the adapter tag. Whatever convertView
            // holds at that point is still returned.
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.GetViewFailrue), e);
        }
        return convertView;
    }

    @Override
    public List<SelectItem> getList() {
        return this.vector;
    }

    @Override
    public void setList(List<SelectItem> t) {
        this.vector = t;
    }

    @Override
    public void addList(List<SelectItem> t) {
        // Appends without linking the items to this adapter; getView links each item when its row
        // is shown.
        this.vector.addAll(t);
    }

    @Override
    public void addItem(SelectItem item) {
        // Links the item before adding it, so its clicks reach this adapter even before it is
        // drawn.
        item.setAdapter(this);
        this.vector.add(item);
    }

    @Override
    public void removeItem(SelectItem item) {
        // SelectItem does not override equals, so only the very same instance is removed.
        this.vector.remove(item);
    }

    @Override
    public void removeKey(String name) {
        // Looks items up by Id, not by Name.
        SelectItem item = this.findItem(name);
        if (item != null) {
            this.removeItem(item);
        }
    }

    @Override
    public void clear() {
        // Besides emptying the list, this clears the owner's selected value, then runs
        // notifyDataSetInvalidated through AppUtil.setUI.
        this.vector.clear();
        if(this.ownerView!=null){this.ownerView.selectedValue(null);}
        AppUtil.setUI(this.context, context1 -> SelectAdapter.this.notifyDataSetInvalidated());
    }

    @Override
    public SelectItem findItem(String key) {
        // Returns the first item whose Id equals key. Returns null when the list is null or empty
        // or the key is empty.
        if (this.vector != null && this.vector.size() > 0 && StringUtil.isNotEmpty(key)) {
            for (SelectItem item : this.vector) {
                if (item.getId().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void ItemClick(SelectItem selectItem) {
        // Does nothing without an owner view. Otherwise it hands the item to the owner's
        // selectedValue and then redraws the list.
        if(ownerView!=null)
        {
            ownerView.selectedValue(selectItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void ItemLongClick(SelectItem selectItem) {
        // Handled exactly like a click: the owner gets the item and the list is redrawn.
        if(ownerView!=null)
        {
            ownerView.selectedValue(selectItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void SelectedItem(SelectItem selectItem) {
        // Same path as ItemClick, reached through SelectItem.SelectedItem.
        if(ownerView!=null)
        {
            ownerView.selectedValue(selectItem);
            notifyDataSetChanged();
        }
    }

    private String getTAG() {
        // Resolves the tag string from resources on first use, and only if a context exists.
        if (StringUtil.isEmpty(this.TAG) && context != null) {
            this.TAG = context.getString(R.string.SelectAdapter);
        }
        return this.TAG;
    }
    /**
     * Per-row cache holding the inflated content and check views, this row's own column copies,
     * and the item last bound to the row.
     */
    private static class ViewHolder extends Holder {

        private LinearLayout contentView;
        private List<BillGoodSubItem> subItems;
        private SelectItem contentItem;
        private ImageView selectView;

        public List<BillGoodSubItem> getSubItems() {
            return subItems;
        }

        public void setSubItems(List<BillGoodSubItem> s) {
            this.subItems = s;
        }

        private void addItem(BillGoodSubItem item) {
            this.subItems.add(item);
        }

        /**
         * Accepts either a JSON object whose subItems are converted one by one to BillGoodSubItem,
         * or a bare JSON array of BillGoodSubItem. A parse error is shown as a toast, and a null
         * or empty result builds no views.
         */
        public void createView(Context context, String columns) {
            List<BillGoodSubItem> list = null;
            try {
                SupListViewItem item = JsonUtil.toObject(columns, SupListViewItem.class);
                if (item != null && item.getSubItems() != null) {
                    List<SupListViewItemBase> cols = item.getSubItems();
                    list = new ArrayList<BillGoodSubItem>();
                    list.clear();
                    for (SupListViewItemBase col : cols) {
                        list.add(new BillGoodSubItem(col));
                    }
                }else {
                    // A TypeToken keeps the generic element type, which the JSON parser needs to
                    // build BillGoodSubItem objects rather than generic maps.
                    Type listType = new TypeToken<List<BillGoodSubItem>>(){}.getType();
                    list = (List<BillGoodSubItem>) JsonUtil.toObject(columns, listType);
                }
            } catch (Exception e) {
                AppUtil.Toast(null,"SelectAdapter:createView",e);
            }
            if (list != null && list.size() > 0) {
                this.createView(context, list);
            }
        }

        public void createView(Context context, List<BillGoodSubItem> subItems) {
            try {
                // Copies each definition so that setView below binds TextViews to this row's
                // copies, not to the shared static columns.
                List<BillGoodSubItem> list = new ArrayList<BillGoodSubItem>();
                for (BillGoodSubItem item : subItems) {
                    list.add(new BillGoodSubItem(item));
                }
                this.setSubItems(list);
                TableRow tRow = null;
                // rowIndex starts at -1, so the first column always opens a new table, and each
                // later change of row index opens another. For example, row indexes 0, 0, 1 give
                // two tables holding two TextViews and one TextView.
                Integer rowIndex = -1;
                for (BillGoodSubItem item : this.subItems) {
                    if (rowIndex != item.getRowIndex()) {
                        rowIndex = item.getRowIndex();
                        TableLayout tableLayout = new TableLayout(context);
                        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        if (item.getItemHeight() != null) {
                            // The item height is given in dp and converted to pixels here.
                            tableLayoutParams.height = DensityUtil.dipToPx(context, item.getItemHeight().intValue());
                        }
                        tableLayout.setGravity(Gravity.CENTER);
                        tableLayout.setLayoutParams(tableLayoutParams);

                        this.contentView.addView(tableLayout);
                        tableLayout.setStretchAllColumns(true);
                        // A lone column gets 15px of vertical padding, while several columns get
                        // 5px, measured in pixels as setPadding expects.
                        if (subItems.size() == 1) {
                            tableLayout.setPadding(25, 15, 0, 15);
                        } else {
                            tableLayout.setPadding(25, 5, 0, 5);
                        }
                        tRow = new TableRow(context);
                        tRow.setMeasureWithLargestChildEnabled(false);
                        tableLayout.addView(tRow);
                    }
                    TextView textView = new TextView(context);
                    if (StringUtil.isNotEmpty(item.getForeColor()) && StringUtil.isColor(item.getForeColor())) {
                        textView.setTextColor(Color.parseColor(item.getForeColor()));
                    }
                    // -1 marks an unset font size. setTextSize receives the value in sp.
                    if (item.getFontSize() != null && item.getFontSize().longValue() != -1L) {
                        textView.setTextSize(item.getFontSize().longValue());
                    }
                    // A zero base width leaves setStretchAllColumns, rather than text length, to
                    // decide how wide each column is.
                    textView.setWidth(0);
                    textView.setGravity(Gravity.LEFT);
                    // Stores this row's TextView in its column copy, which is the object getView
                    // later sets text on.
                    item.setView(textView);
                    tRow.addView(textView);
                }
            } catch (Exception e) {
                AppUtil.Toast(context, context.getString(R.string.SelectAdapter) + context.getString(R.string.CreateViewFailure), e);
            }
        }
    }

}
