/*
 * Binds bill search results into a RecyclerView and lays out each item's fields as a grid of text
 * cells built at bind time. The layout comes from a JSON column description given through
 * AdapterBuilder. On each bind that JSON is parsed into sub-items, which are grouped into table
 * rows by row index, and each cell is filled from the item's data, with DateTime values
 * reformatted. Callers can hook in before the grid through SelectModeListener and after it through
 * OtherBind. The select mode and a bulk operation are kept in volatile fields, with getters and
 * setters for other code.
 */
package com.zalvodex.app.Feature.BillSearch;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.billgoodview.BillGoodItem;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchResultListAdapter extends BaseRecyclerAdapter<BillGoodItem> {

    /**
     * JSON column description, parsed again on every bind, either as an object holding sub-items
     * or as a bare list of sub-items.
     */
    private String Columns = "";
    private Long apiId;
    private int billItemId;
    private List<BillGoodItem> mData;
    private Context context;
    private OtherBind otherBindListener;
    private SelectModeListener mSelectModeListener;

    private String TAG;
    private boolean isCustom;
    /**
     * Starts as the builder's value, which defaults to SINGLE_SELECT; volatile so a write from one
     * thread is seen by the next read on another.
     */
    private volatile SelectMode mSelectMode;
    /**
     * Null until setOperation is called; hasOperation tests for that.
     */
    private volatile Operation operation;

    /**
     * Shared by every bind and rebuilt each time, so after a bind the sub-items, and the cells set
     * on them, belong to the last bound item.
     */
    private List<BillGoodSubItem> subItems = new ArrayList<BillGoodSubItem>();

    /**
     * Copies the builder's settings; the data list, layout id and click listener also go to the
     * base adapter. A header view is set only when the builder holds one.
     */
    public SearchResultListAdapter(AdapterBuilder builder) {
        super(builder.context, builder.mData, builder.layoutId, builder.listener);
        this.mData = builder.mData;
        this.apiId = builder.apiId;
        this.Columns = builder.Columns;
        this.context = builder.context;
        this.billItemId = builder.billItemId;
        this.otherBindListener = builder.otherBind;
        this.mSelectModeListener = builder.selectModeListener;
        this.mSelectMode = builder.selectMode;
        this.isCustom = builder.isCustom;

        if (builder.headerView != null) {
            setHeaderView(builder.headerView);
        }
    }


    /**
     * Runs the select-mode hook, then builds the field grid into the view with id billItemId
     * unless isCustom is set, then runs the OtherBind hook. Any exception skips the remaining
     * steps, OtherBind included, and is shown as a toast prefixed with the adapter tag.
     */
    @Override
    public void bindHolder(ViewHolder holder, BillGoodItem bean, int position) {
        // Cells are appended to the item layout and never removed here, so the holder is kept out
        // of the recycle pool; a reused holder would otherwise show rows left over from an earlier
        // item.
        holder.setIsRecyclable(false);
        try {
            if (hasSelectModeListener()) {
                mSelectModeListener.action(holder, bean, position);
            }
            if (!isCustom) {
                // When the JSON is an object with a sub-item list, each entry is wrapped as a
                // BillGoodSubItem in the cleared shared list; otherwise the same JSON is read as a
                // list of BillGoodSubItem, which replaces the shared list.
                SupListViewItem supListViewItem = JsonUtil.toObject(Columns, SupListViewItem.class);
                if (supListViewItem != null && supListViewItem.getSubItems() != null) {
                    List<SupListViewItemBase> subSupListViewItem = supListViewItem.getSubItems();
                    if (subItems == null)
                        subItems = new ArrayList<BillGoodSubItem>();
                    subItems.clear();
                    for (SupListViewItemBase item : subSupListViewItem) {
                        subItems.add(new BillGoodSubItem(item));
                    }
                } else {
                    Type type = new TypeToken<List<BillGoodSubItem>>() {
                    }.getType();
                    subItems = JsonUtil.toObject(Columns, type);
                }

                LinearLayout main_ly = (LinearLayout) holder.getView(billItemId);
                // Row index of the row being filled; -1 makes the first shown sub-item open a new
                // row.
                Integer lastrow = -1;
                TableRow currentrow = null;

                for (BillGoodSubItem model : subItems) {
                    // Sub-items for which the price-role check returns true are left out and get
                    // no cell.
                    if (PermissionUtil.isHadPriceRole(model.getLabel(), false)) {
                        continue;
                    }

                    // A new table and row start whenever the row index differs from that of the
                    // previous shown sub-item, so only consecutive sub-items share a row: row
                    // indexes 0, 0, 1, 0 give three tables holding two, one and one cells.
                    if (lastrow != model.getRowIndex()) {
                        TableLayout tableLayout = new TableLayout(context);

                        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        tableLayoutParams.setMargins(0, 5, 0, 5);

                        tableLayout.setGravity(Gravity.LEFT);
                        tableLayout.setLayoutParams(tableLayoutParams);
                        // All columns stretch to fill the width; shrinking is turned on a few
                        // lines below so a long text narrows its column instead of widening the
                        // row.
                        tableLayout.setStretchAllColumns(true);
                        main_ly.addView(tableLayout);

                        tableLayout.setStretchAllColumns(true);
                        tableLayout.setShrinkAllColumns(true);

                        currentrow = new TableRow(context);
                        //设置Table中子项水平均匀分布
                        currentrow.setMeasureWithLargestChildEnabled(true);
                        tableLayout.addView(currentrow);

                        lastrow = model.getRowIndex();
                    }

                    TextView tableCell = new TextView(context);
                    tableCell.setTextSize(model.getFontSize());
                    // Colour is applied only to a non-empty string that StringUtil.isColor
                    // accepts; otherwise the TextView keeps its default colour.
                    if (StringUtil.isNotEmpty(model.getForeColor()) && StringUtil.isColor(model.getForeColor())) {
                        tableCell.setTextColor(Color.parseColor(model.getForeColor()));
                    }
                    // Zero width lets the stretched table column set the cell width instead of the
                    // cell sizing itself to its text.
                    tableCell.setWidth(0);
                    tableCell.setPadding(0, 0, 20, 0);
                    tableCell.setGravity(Gravity.LEFT);
                    // The sub-item receives its cell before setText is called at the end of this
                    // loop.
                    model.setView(tableCell);
                    currentrow.addView(tableCell);

                    // Values are looked up by the sub-item's name; a missing value shows as an
                    // empty cell.
                    Object text = bean.getData(model.getName());
                    if (text == null) text = "";
                    // String.valueOf turns a null data type into "null", which falls to default;
                    // only DateTime changes the value.
                    switch (String.valueOf(model.getDataType())) {
                        case "DateTime":
                            if (StringUtil.isNotEmpty(text.toString())) {
                                // A string value is parsed and re-printed with the same pattern.
                                // If the parse fails, the string is shown as it is.
                                SimpleDateFormat simpleDate = new SimpleDateFormat(model.getFormat());
                                SimpleDateFormat newDate = new SimpleDateFormat(model.getFormat());
                                // A Date is formatted with the sub-item's pattern; values that are
                                // neither Date nor String keep their value and are shown through
                                // String.valueOf.
                                if (text instanceof Date) {
                                    text = simpleDate.format(text);
                                } else if (text instanceof String) {
                                    try {
                                        text = newDate.format(simpleDate.parse(text.toString()));
                                    } catch (ParseException pe) {
                                        // text keeps its original value
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    model.setText(String.valueOf(text));
                }
            }

            // Runs for custom and non-custom adapters alike, after the grid is built.
            if (hasOtherBind())
                otherBindListener.bind(holder, bean, position);

        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateViewFailure),e);
        }
    }

    public boolean hasOtherBind() {
        return otherBindListener != null;
    }

    public boolean hasSelectModeListener() {
        return mSelectModeListener != null;
    }


    /**
     * Called at the start of every bind, before the grid is built.
     */
    public interface SelectModeListener {
        void action(ViewHolder holder, BillGoodItem bean, int position);
    }

    /**
     * Called at the end of a bind in which nothing threw.
     */
    public interface OtherBind {
        void bind(ViewHolder holder, BillGoodItem bean, int position);
    }


    /**
     * Collects the adapter's settings: the constructor takes the required values, and each setter
     * returns the builder for chaining. isCustom stays false unless changed.
     */
    public static class AdapterBuilder {
        private Long apiId;
        private String Columns = "";
        private int billItemId;
        private Context context;
        private List<BillGoodItem> mData;
        private OnViewHolderClickListener listener;
        private SelectModeListener selectModeListener;
        private View headerView;
        private OtherBind otherBind;
        private SelectMode selectMode = SelectMode.SINGLE_SELECT;
        private int layoutId;
        private boolean isCustom = false;

        /**
         * layoutId is the item layout; billItemId is the id of the LinearLayout inside it that
         * receives the field grid.
         */
        public AdapterBuilder(Context ctx, List<BillGoodItem> data, int layoutId, int billItemId, OnViewHolderClickListener listener) {
            this.context = ctx;
            this.mData = data;
            this.layoutId = layoutId;
            this.billItemId = billItemId;
            this.listener = listener;
        }

        public AdapterBuilder setApiId(Long apiId) {
            this.apiId = apiId;
            return this;
        }

        public AdapterBuilder setColumns(String columns) {
            this.Columns = columns;
            return this;
        }

        public AdapterBuilder setOtherBind(OtherBind listener) {
            this.otherBind = listener;
            return this;
        }

        public AdapterBuilder setSelectModeListener(SelectModeListener selectModeListener) {
            this.selectModeListener = selectModeListener;
            return this;
        }

        /**
         * True skips the JSON grid and leaves the item view to the two hooks.
         */
        public AdapterBuilder setIsCustom(boolean isCustom) {
            this.isCustom = isCustom;
            return this;
        }


        public SearchResultListAdapter build() {
            return new SearchResultListAdapter(this);
        }
    }

    public enum SelectMode {
        CLICK,
        SINGLE_SELECT,
        MULTI_SELECT
    }

    public enum Operation {
        ALL_SELECTED,
        ALL_CANCEL,
        ORDINARY
    }


    public void setSelectMode(SelectMode mode) {
        this.mSelectMode = mode;
    }

    public SelectMode getSelectMode() {
        return this.mSelectMode;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * False until an operation is set; setOperation(null) makes it false again.
     */
    public boolean hasOperation() {
        return this.operation != null;
    }

    /**
     * Empties the data list handed in at build time; no change notification is sent here.
     */
    public void clear(){
        if(this.mData != null)
        {
            this.mData.clear();
        }
    }

    /**
     * Returns null when the list is null or the position is negative or past the end, e.g. null
     * for position 3 of a three-item list.
     */
    public BillGoodItem getPosition(int position) {
        if(this.mData != null && position >= 0 && this.mData.size() > position) {
            return this.mData.get(position);
        }
        return null;
    }

    /**
     * Loads the tag from string resources on first use; with no context it stays null, and the
     * toast prefix then reads "null".
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            if (this.context != null) {
                TAG = context.getString(R.string.SearchResultListAdapter);
            }
        }
        return TAG;
    }
}
