/*
 * Binds SourceGoodItem rows into a RecyclerView by building text tables at runtime from JSON
 * column layouts, one for the detailed part and one for the master part. An AdapterBuilder gathers
 * the context, data list, item layout, container view ids, column JSON and callbacks, and its
 * build() passes itself to the constructor. For each row, bindHolder fills the detailed container
 * first, then the master container, and then calls the optional SourceDataBind callback. The
 * footer holder shows a loading indicator and text before handing control to the FooterViewBind
 * callback.
 */
package com.zalvodex.app.SourceGood;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 列表适配器
 */
public class SourceListAdapter extends BaseRecyclerAdapter<SourceGoodItem> {
    /**
     * The same list reference that is handed to the base adapter constructor.
     */
    private List<SourceGoodItem> mData;
    private SourceDataBind sourceDataBindListener;
    private FooterViewBind footerViewBind;
    /**
     * JSON column layouts for the two sections. An empty string turns that section off in
     * bindHolder.
     */
    private String detailedColumns = "";
    private String masterColumns = "";
    private Long apiId;
    private Context context;
    /**
     * View ids, inside the item layout, of the LinearLayouts that receive the generated tables. A
     * null id also turns that section off.
     */
    private Integer detailedId;
    private Integer masterId;

    /**
     * Copies every builder setting into the adapter. A footer view is installed only when the
     * builder was given one.
     */
    public SourceListAdapter(AdapterBuilder builder){
        super(builder.context,builder.mData,builder.layoutId,builder.listener);
        this.mData = builder.mData;
        this.apiId = builder.apiId;
        this.detailedColumns = builder.detailedColumns;
        this.masterColumns = builder.masterColumns;
        this.context = builder.context;
        this.detailedId = builder.detailedId;
        this.masterId = builder.masterId;
        this.sourceDataBindListener = builder.sourceDataBind;
        this.footerViewBind = builder.footerViewBind;
        if (builder.footerView!=null)
        {
            setFooterView(builder.footerView);
        }
    }

    @Override
    public void bindFooterHolder(BaseRecyclerAdapter.ViewHolder holder) {
        // The loading indicator and the "正在加载..." text are set before the callback, so the
        // callback can override either of them.
        holder.itemView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        ((TextView) holder.itemView.findViewById(R.id.text_view)).setText("正在加载...");
        this.footerViewBind.bind(holder);
    }

    @Override
    public void bindHolder(ViewHolder holder, SourceGoodItem model, int position) {
        try {
            // createview appends new tables to the container on every bind, so the holder is
            // excluded from recycling. Otherwise a reused holder would keep the tables from an
            // earlier row and gain a second set.
            holder.setIsRecyclable(false);
            if ( detailedId !=null && StringUtil.isNotEmpty(detailedColumns)) {
                createview(holder,model,detailedColumns,detailedId,false);
            }
            if (masterId !=null && StringUtil.isNotEmpty(masterColumns)) {
                createview(holder,model,masterColumns,masterId,true);
            }
            if (hasCheckDataBind())
            {
                this.sourceDataBindListener.bind(holder,model,position);
            }
        } catch (Exception ex) {
            // Any failure is only logged, which can leave the row partly filled without any
            // visible error.
            Logger.d(ex);
        }
    }

    /**
     * Builds one section into the LinearLayout found by viewId. Each column becomes a TextView
     * that shows the model's value for that column name, read from the master map when ismaster is
     * true and from the detailed map otherwise.
     */
    private void createview(ViewHolder holder, SourceGoodItem model, String columns, int viewId, boolean ismaster) {
        try {
            LinearLayout control = (LinearLayout) holder.getView(viewId);
            List<BillGoodSubItem> subItems = null;
            // The columns JSON is first read as a SupListViewItem. When that yields sub-items,
            // each one is wrapped as a BillGoodSubItem.
            SupListViewItem supListViewItem = JsonUtil.toObject(columns,SupListViewItem.class);
            if (supListViewItem !=null && supListViewItem.getSubItems() !=null)
            {
                List<SupListViewItemBase> items = supListViewItem.getSubItems();
                subItems = new ArrayList<BillGoodSubItem>();
                subItems.clear();
                for (SupListViewItemBase base:items) {
                    subItems.add(new BillGoodSubItem(base));
                }
            }else {
                // Otherwise the same JSON is read directly as a list of BillGoodSubItem.
                subItems = JsonUtil.toObject(columns,new TypeToken<List<BillGoodSubItem>>(){}.getType());
            }
            // A new single-row TableLayout starts whenever a column's row index differs from the
            // previous column's. Only consecutive equal indices share a row. Example: row indices
            // 0, 0, 1, 0 give three tables holding two, one and one TextViews.
            Integer rowIndex = -1;
            TableLayout tableLayout = null;
            TableRow tableRow = null;
            for (BillGoodSubItem subItem : subItems) {

                if (rowIndex != subItem.getRowIndex()) {
                    tableLayout = new TableLayout(context);
                    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 5, 0, 5);
                    tableLayout.setGravity(Gravity.LEFT);
                    tableLayout.setLayoutParams(layoutParams);
                    // Tables are added to the container in column order, so the JSON order sets
                    // their vertical order.
                    control.addView(tableLayout);
                    // Stretching and shrinking all columns spreads the row's TextViews across the
                    // full width and lets long text wrap instead of overflowing.
                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setShrinkAllColumns(true);
                    tableRow = new TableRow(context);
                    tableRow.setMeasureWithLargestChildEnabled(false);
                    tableLayout.addView(tableRow);
                    rowIndex = subItem.getRowIndex();
                }

                // A plain TextView is used for each column. A colour is applied only when
                // StringUtil.isColor accepts the string, which keeps Color.parseColor from
                // receiving a value it would reject.
                TextView uiEditText = new TextView(context);
                if (StringUtil.isNotEmpty(subItem.getForeColor()) && StringUtil.isColor(subItem.getForeColor())) {
                    uiEditText.setTextColor(Color.parseColor(subItem.getForeColor()));
                }
                // A null font size or -1 leaves the TextView at its default size.
                if (subItem.getFontSize() != null && subItem.getFontSize() != -1L ) {
                    //控件字体大小
                    uiEditText.setTextSize(subItem.getFontSize());
                }
                uiEditText.setGravity(Gravity.LEFT);
                // Attaching the TextView to the sub-item lets subItem.setText write the value into
                // it.
                subItem.setView(uiEditText);
                tableRow.addView(uiEditText);

                //读取值
                Object value;
                if (ismaster) {
                    value = model.getMasterData(subItem.getName());
                }else {
                    value = model.getDetailedData(subItem.getName());
                }
                // A missing value becomes an empty string, so the cell is blank instead of showing
                // "null".
                if (value == null) {
                    value = "";
                }
                // String.valueOf turns a null data type into "null", which matches no case and
                // leaves the value as it is.
                switch (String.valueOf(subItem.getDataType())) {
                    case "DateTime":
                        DateFormat format1 = new SimpleDateFormat(subItem.getFormat());
                        SimpleDateFormat sdf = new SimpleDateFormat(subItem.getFormat());
                        if (value instanceof Date) {
                            value = sdf.parse(format1.format(value), new ParsePosition(0));
                        } else if (value instanceof String) {
                            // A string date is parsed and then formatted again with the column's
                            // own pattern. If parsing fails, the exception ends the loop, and the
                            // remaining columns of this section stay unbuilt.
                            value = sdf.format(format1.parse(value.toString()));
                        }
                        break;
                }

                // The value shown is always String.valueOf(value), whatever its type after the
                // date handling.
                subItem.setText(String.valueOf(value));
            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
    }

    private void createView(ViewHolder holder, SourceGoodItem model, String columns, int viewId, boolean ismaster) {
        try {
            List<TableLayout> tableLayouts = new ArrayList<>();
            TableLayout tableLayout = new TableLayout(context);
            List<TableRow> tableRows = new ArrayList<>();
            List<BillGoodSubItem> subItems = JsonUtil.toObject(columns, new TypeToken<List<BillGoodSubItem>>() {
            }.getType());

                TableRow tableRow = new TableRow(context);
                tableRows.add(tableRow);

            TableLayout control = (TableLayout) holder.getView(viewId);
            control.setColumnShrinkable(1,true);
            int rowIndex = -1;
            for (BillGoodSubItem subItem : subItems) {

                if (rowIndex != subItem.getRowIndex()) {
                   tableRow = new TableRow(context);
                    tableRows.add(tableRow);
                    control.addView(tableRow);
                    rowIndex = subItem.getRowIndex();
                }

                TextView uiEditText = new TextView(context);
                //控件字体大小
                uiEditText.setTextSize(subItem.getFontSize());
                if (StringUtil.isNotEmpty(subItem.getForeColor()) && StringUtil.isColor(subItem.getForeColor())) {
                    uiEditText.setTextColor(Color.parseColor(subItem.getForeColor()));
                }
                subItem.setView(uiEditText);
                tableRow.addView(uiEditText);

                //读取值
                Object value;
                if (ismaster) {
                    value = model.getMasterData(subItem.getName());
                }else {
                    value = model.getDetailedData(subItem.getName());
                }
                if (value == null) {
                    value = "";
                }
                switch (String.valueOf(subItem.getDataType())) {
                    case "DateTime":
                        DateFormat format1 = new SimpleDateFormat(subItem.getFormat());
                        SimpleDateFormat sdf = new SimpleDateFormat(subItem.getFormat());
                        if (value instanceof Date) {
                            value = sdf.parse(format1.format(value), new ParsePosition(0));
                        } else if (value instanceof String) {
                            value = sdf.format(format1.parse(value.toString()));
                        }
                        break;
                }

                subItem.setText(String.valueOf(value));
            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
    }

    /**
     * 选择按钮绑定
     */
    public boolean hasCheckDataBind()
    {
        // True when a SourceDataBind was given to the builder. bindHolder calls the callback only
        // in that case.
        return this.sourceDataBindListener !=null;
    }
    /**
     * 底部视图绑定
     */
    public boolean hasFooterViewBind()
    {
        // True when a FooterViewBind was given to the builder.
        return this.footerViewBind !=null;
    }

    public static class CheckHolder {
        private TextView item_NO;
        private TableLayout masterTable;
        private List<BillGoodSubItem> masterSubItems;
        private TableLayout detailedTable;
        private List<BillGoodSubItem> detailedSubItems;
        private List<TableRow> detailedRows = new ArrayList<>();
        private List<TableRow> masterRows = new ArrayList<>();
    }

    /**
     * 选择按钮绑定
     */
    public interface SourceDataBind {
        /**
         * 绑定数据
         */
        void bind(ViewHolder holder, SourceGoodItem model, int position);
    }

    /**
     * 底部视图绑定
     */
    public interface FooterViewBind {
        /**
         * 绑定数据
         */
        void bind(ViewHolder holder);
    }


    /**
     * Collects the adapter's settings through chained setters. Context, data list and item layout
     * id come from the constructor, and everything else is optional.
     */
    public static class AdapterBuilder
    {
        private Context context;
        private List<SourceGoodItem> mData;

        private int layoutId;

        private Long apiId;

        /**
         * Boxed so that an id that is never set stays null, which makes bindHolder skip that
         * section. The int setters box the value.
         */
        private Integer detailedId;

        private Integer masterId;

        private View footerView;

        private SupListViewAdapter billActivityAdapter;

        private SourceDataBind sourceDataBind;
        private OnViewHolderClickListener listener;

        /**
         * Default to empty strings, which keep a section off until its columns are set.
         */
        private String detailedColumns = "";
        private String masterColumns = "";
        private FooterViewBind footerViewBind;

        public AdapterBuilder(Context context,List<SourceGoodItem> mData,int layoutId){
            this.context = context;
            this.mData = mData;
            this.layoutId = layoutId;
        }


        /**
         * When left null, the constructor does not call setFooterView.
         */
        public AdapterBuilder setFooterView(View footerView){
            this.footerView = footerView;
            return this;
        }

        public AdapterBuilder setDetailedId(int detailedId){
            this.detailedId = detailedId;
            return this;
        }

        public AdapterBuilder setMasterId(int masterId){
            this.masterId = masterId;
            return this;
        }

        public AdapterBuilder setApiId(Long apiId){
            this.apiId = apiId;
            return this;
        }


        /**
         * Takes either a SupListViewItem object or a plain BillGoodSubItem array in JSON.
         * createview tries the object form first.
         */
        public AdapterBuilder setDetailedColumns(String columnsJson){
            this.detailedColumns = columnsJson;
            return this;
        }

        public AdapterBuilder setMasterColumns(String columnsJson){
            this.masterColumns = columnsJson;
            return this;
        }

        public AdapterBuilder setSourceDataBind(SourceDataBind sourceDataBind){
            this.sourceDataBind = sourceDataBind;
            return this;
        }

        public AdapterBuilder setFooterViewBind(FooterViewBind footerViewBind){
            this.footerViewBind = footerViewBind;
            return this;
        }

        /**
         * Hands this builder to the adapter constructor, which copies every field once. Later
         * changes to the builder do not reach that adapter.
         */
        public SourceListAdapter build(){
            return new SourceListAdapter(this);
        }
    }
}
