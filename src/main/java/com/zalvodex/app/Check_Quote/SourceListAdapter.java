/*
 * RecyclerView adapter that renders each SourceGoodItem as rows of TextViews laid out by column
 * JSON supplied through AdapterBuilder. For every bound item, bindHolder runs createview once for
 * the detailed section and once for the master section, each only when both its container view id
 * and its column JSON are set. createview parses the JSON into BillGoodSubItem columns, opens a
 * new one-row TableLayout whenever the row index changes, fills each cell from the item's detailed
 * or master map, and reformats DateTime values with the column's pattern. Optional SourceDataBind
 * and FooterViewBind callbacks run after this default binding.
 */
package com.zalvodex.app.Check_Quote;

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

//表单的recycleview 明细
public class SourceListAdapter extends BaseRecyclerAdapter<SourceGoodItem> {
    private Long apiId;
    /**
     * View id of the LinearLayout in the item layout that receives the detailed tables. If this is
     * null, the detailed section is not rendered.
     */
    private Integer detailedId;
    /**
     * View id of the LinearLayout that receives the master tables. If this is null, the master
     * section is not rendered.
     */
    private Integer masterId;
    private List<SourceGoodItem> mData;
    private Context context;
    /**
     * Column JSON for the detailed section: either a SupListViewItem object with subItems or a
     * bare BillGoodSubItem array. An empty string means the section is skipped.
     */
    private String detailedColumns = "";
    private String masterColumns = "";
    private SourceDataBind sourceDataBindListener;
    private FooterViewBind footerViewBind;

    /**
     * Copies the builder's settings. The footer view is registered with the base adapter only when
     * the builder supplied one.
     */
    public SourceListAdapter(AdapterBuilder builder) {
        super(builder.context, builder.mData, builder.layoutId, builder.listener);
        this.mData = builder.mData;
        this.apiId = builder.apiId;
        this.detailedColumns = builder.detailedColumns;
        this.masterColumns = builder.masterColumns;
        this.context = builder.context;
        this.detailedId = builder.detailedId;
        this.masterId = builder.masterId;
        this.sourceDataBindListener = builder.sourceDataBind;
        this.footerViewBind = builder.footerViewBind;

        if (builder.footerView != null)
            setFooterView(builder.footerView);
    }

    @Override
    public void bindFooterHolder(ViewHolder holder) {
        // Shows the loading indicator and the fixed loading text before the optional callback
        // runs, so a FooterViewBind can overwrite either.
        holder.itemView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        ((TextView) holder.itemView.findViewById(R.id.text_view)).setText("正在加载...");

        if (hasFooterViewBind())
            footerViewBind.bind(holder);
    }

    @Override
    public void bindHolder(ViewHolder holder, SourceGoodItem sourceGoodItem, int position) {
        try {

            // Each bind appends new tables to the item's containers and never removes the old
            // ones. Marking the holder non-recyclable keeps a reused holder from stacking another
            // set of cells.
            holder.setIsRecyclable(false);
            // Each section is built only when its container id and its column JSON are both set.
            // An unset id or empty JSON skips that section without any message.
            if (detailedId != null && StringUtil.isNotEmpty(detailedColumns))
                createview(holder, sourceGoodItem, detailedColumns, detailedId, false);

            if (masterId != null && StringUtil.isNotEmpty(masterColumns))
                createview(holder, sourceGoodItem, masterColumns, masterId, true);

            // The caller's bind runs last, after the generated cells exist in the holder, so it
            // can read or change them.
            if (hasCheckDataBind())
                sourceDataBindListener.bind(holder, sourceGoodItem, position);

        } catch (Exception e) {
            // Any exception is only logged, so the row may be left partly filled.
            Logger.d(e);
        }
    }

    //创建页面
    private void createView(ViewHolder holder, SourceGoodItem goodItem, String cols, int id, boolean isMaster) {
        try {
            //布局
            List<TableRow> rowlist = new ArrayList<>();

            TableLayout mRoot = new TableLayout(context);
            List<BillGoodSubItem> selItem = new ArrayList<>();

            //列数据
            List<BillGoodSubItem> colItems = (List<BillGoodSubItem>) JsonUtil.toObject(cols, new TypeToken<List<BillGoodSubItem>>() {
            }.getType());

            TableRow mTableRow = new TableRow(context);

            rowlist.add(mTableRow);
            TableLayout layoutView = (TableLayout) holder.getView(id);
            layoutView.setColumnShrinkable(1, true);

            int i = -1;
            for (BillGoodSubItem cil : colItems) {
                //创建行
                if (i != cil.getRowIndex()) {
                    mTableRow = new TableRow(context);

                    rowlist.add(mTableRow);

                    layoutView.addView(mTableRow);
                    i = cil.getRowIndex();
                }

                TextView mtv = new TextView(context);

                mtv.setTextSize(cil.getFontSize());
                if (StringUtil.isNotEmpty(cil.getForeColor()) && StringUtil.isColor(cil.getForeColor())) {
                    mtv.setTextColor(Color.parseColor(cil.getForeColor()));
                }

                cil.setView(mtv);
                mTableRow.addView(mtv);

                Object data = "";
                if (isMaster)
                    data = goodItem.getMasterData(cil.getName());
                else data = goodItem.getDetailedData(cil.getName());

                if (data == null)
                    data = "";
                //数据转换
                switch (String.valueOf(cil.getDataType())){
                    case  "DateTime":
                        DateFormat dft = new SimpleDateFormat(cil.getFormat());
                        SimpleDateFormat dft2 = new SimpleDateFormat(cil.getFormat());
                        if (data instanceof Date)
                        {
                            data = dft2.parse(dft.format(data),new ParsePosition(0));
                        }
                        else if (data instanceof String ) {
                            data = dft2.format(dft.parse(data.toString()));
                        }

                        break;
                }
                cil.setText(String.valueOf(data));
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    //创建基础控件
    private void createview(ViewHolder holder, SourceGoodItem sgi, String cols, int layoutId, boolean ismaster) {
        // Builds one section of the item into the LinearLayout found by layoutId. Values come from
        // master when ismaster is true and from detailed otherwise.
        try {
            LinearLayout gi_detailed = (LinearLayout) holder.getView(layoutId);
            String cs = cols;

            // The column JSON is first read as a SupListViewItem. If that yields subItems, each
            // one is wrapped as a BillGoodSubItem. Otherwise the whole string is parsed as a
            // BillGoodSubItem list.
            SupListViewItem supcol = JsonUtil.toObject(cs, SupListViewItem.class);

            List<BillGoodSubItem> listcol;
            if (supcol != null && supcol.getSubItems() != null) {
                List<SupListViewItemBase> source = supcol.getSubItems();
                listcol = new ArrayList<>();

                listcol.clear();
                for (SupListViewItemBase src : source)
                    listcol.add(new BillGoodSubItem(src));
            } else {
                listcol = (List<BillGoodSubItem>) JsonUtil.toObject(cs, new TypeToken<List<BillGoodSubItem>>() {
                }.getType());
            }

            // The -1 start value means the first column with any other row index opens a new
            // table. subRow stays null until that happens.
            Integer rowIndex = -1;
            TableRow subRow = null;
            for (BillGoodSubItem subItem : listcol) {
                // Columns must be listed grouped by row index, because each change of index opens
                // a new table, not each distinct index. For example, columns with row indexes 0,
                // 1, 0 produce three tables.
                if (rowIndex != subItem.getRowIndex()) {
                    //创建子布局
                    TableLayout subTable = new TableLayout(context);
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    // Each row is its own one-row TableLayout with 5px top and bottom margins. It
                    // stretches and shrinks all columns so the cells share the full width.
                    lp.setMargins(0, 5, 0, 5);
                    subTable.setGravity(Gravity.LEFT);
                    subTable.setLayoutParams(lp);
                    gi_detailed.addView(subTable);
                    subTable.setStretchAllColumns(true);
                    subTable.setShrinkAllColumns(true);
                    subRow = new TableRow(context);
                    subRow.setMeasureWithLargestChildEnabled(false);
                    subTable.addView(subRow);
                    rowIndex = subItem.getRowIndex();
                }

                TextView detail_view = new TextView(context);

                // The colour string is checked with StringUtil.isColor before it reaches
                // Color.parseColor. A value that fails the check leaves the TextView's default
                // colour.
                if (StringUtil.isNotEmpty(subItem.getForeColor()) && StringUtil.isColor(subItem.getForeColor())) {
                    detail_view.setTextColor(Color.parseColor(subItem.getForeColor()));
                }

                // A null font size or the value -1 keeps the default text size. Any other value
                // goes to setTextSize, which treats it as scaled pixels.
                if (subItem.getFontSize() != null && subItem.getFontSize() != -1)
                    detail_view.setTextSize(subItem.getFontSize());

                detail_view.setGravity(Gravity.LEFT);
                // subItem keeps this TextView, and the cell's value is later assigned through
                // subItem.setText rather than on the view directly.
                subItem.setView(detail_view);

                subRow.addView(detail_view);


                // Looks up the value by column name, using SourceGoodItem's fallback to the
                // underlineToCamel form.
                Object data = "";
                if (ismaster){
                    data = sgi.getMasterData(subItem.getName());
                }
                else {
                    data = sgi.getDetailedData(subItem.getName());
                }


                // A missing value is shown as an empty string instead of the text "null".
                if (data == null)
                    data = "";
                //数据转换
                switch (String.valueOf(subItem.getDataType())){
                    case  "DateTime":
                        DateFormat dft = new SimpleDateFormat(subItem.getFormat());
                        SimpleDateFormat dft2 = new SimpleDateFormat(subItem.getFormat());
                        // A Date is formatted and then parsed back with the same pattern. The
                        // result is a Date cut down to the pattern's fields, which String.valueOf
                        // prints in Date's default form.
                        if (data instanceof Date)
                        {
                            data = dft2.parse(dft.format(data),new ParsePosition(0));
                        }
                        else if (data instanceof String ) {
                            data = dft2.format(dft.parse(data.toString()));
                        }

                        break;
                }
                subItem.setText(String.valueOf(data));
            }

        } catch (Exception e) {
            // Errors are only logged, and any cells created before the failure stay in the layout.
            Logger.d(e);
        }
    }

    /**
     * Lets bindHolder skip the callback when no SourceDataBind was set.
     */
    public boolean hasCheckDataBind() {
        return sourceDataBindListener != null;
    }

    public boolean hasFooterViewBind() {
        return footerViewBind != null;
    }

    //数据绑定前的产生
    public interface SourceDataBind {
        /**
         * Called from bindHolder after both sections are built, with the item and its adapter
         * position.
         */
        void bind(ViewHolder holder, SourceGoodItem item, int position);
    }

    public interface FooterViewBind {
        /**
         * Called after the default loading indicator and text have been set on the footer.
         */
        void bind(ViewHolder holder);
    }

    public static class CheckHolder {
        //详细主列数据
        private TableLayout detailedTable;
        //详细主列
        private List<BillGoodSubItem> detailedSubItems;
        //详细表格行
        private List<TableRow> detailedRows = new ArrayList<>();

        // 左侧主列表
        private TableLayout masterTable;
        // 左侧主列表
        private List<BillGoodSubItem> masterSubItems;
        // 左侧主行
        private List<TableRow> masterRows = new ArrayList<>();

        private TextView item_NO;
    }

    /**
     * Fluent builder. The constructor takes the required context, data list and item layout id,
     * and each setter returns this so calls can be chained before build().
     */
    public static class AdapterBuilder {
        private SupListViewAdapter billActivityAdapter;
        private Long apiId;
        private Integer detailedId;
        private Integer masterId;
        private List<SourceGoodItem> mData;
        private Context context;
        /**
         * Passed straight to BaseRecyclerAdapter's constructor along with the context, data and
         * layout id.
         */
        private OnViewHolderClickListener listener;
        private int layoutId;
        /**
         * These empty defaults mean a section is skipped unless both its columns and its id are
         * set.
         */
        private String detailedColumns = "";
        private String masterColumns = "";
        private SourceDataBind sourceDataBind;
        private View footerView;
        private FooterViewBind footerViewBind;

        public AdapterBuilder(Context context, List<SourceGoodItem> mData, int layoutId) {
            this.context = context;
            this.mData = mData;
            this.layoutId = layoutId;
        }

        public AdapterBuilder setFooterView(View footerView) {
            this.footerView = footerView;
            return this;
        }

        /**
         * The int is boxed into an Integer field, so a section whose id setter is never called
         * keeps a null id, and bindHolder skips it.
         */
        public AdapterBuilder setDetailedId(int detailedId) {
            this.detailedId = detailedId;
            return this;
        }

        public AdapterBuilder setMasterId(int masterId) {
            this.masterId = masterId;
            return this;
        }

        public AdapterBuilder setApiId(Long value) {
            this.apiId = value;
            return this;
        }

        public AdapterBuilder setDetailedColumns(String detailedColumns) {
            this.detailedColumns = detailedColumns;
            return this;
        }

        public AdapterBuilder setMasterColumns(String masterColumns) {
            this.masterColumns = masterColumns;
            return this;
        }

        public AdapterBuilder setSourceDataBind(SourceDataBind sourceDataBind) {
            this.sourceDataBind = sourceDataBind;
            return this;
        }

        public AdapterBuilder setFooterViewBind(FooterViewBind footerViewBind) {
            this.footerViewBind = footerViewBind;
            return this;
        }

        /**
         * Each call creates a new adapter from the current settings, so the builder can be reused.
         */
        public SourceListAdapter build() {
            return new SourceListAdapter(this);
        }
    }

}
