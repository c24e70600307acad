/*
 * Binds a list of SupListViewItem rows to an Android list widget whose row layout is described by
 * a JSON column definition. setColumns parses that JSON into shown, hidden and total column lists,
 * records per-row stretch flags in stretchAll and can build a totals footer. getView inflates each
 * row view once and lets ViewHolder.createView build one control per column; on every bind it
 * converts the row's raw values by data type and writes them into those controls. The owning
 * IListView supplies the display switches (numbering, select, choose, slide, margins) and holds
 * the selection, while taps, checks and deletes go to callbacks in a SupListenerBuilder.
 * setColumns has to run before rows are shown, since createView rejects an empty column string.
 */
package com.zalvodex.app.controls.suplistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SupListViewAdapter extends BaseAdapter implements IListViewAdapter<SupListViewItem>
{
    private LayoutInflater inflater;
    private Context context;
    /**
     * The live row list that getCount and getView read; it is held by reference, so adding,
     * removing or clearing rows here changes the caller's list too.
     */
    private List<SupListViewItem> vector;
    /**
     * Row list that reSort("NORMAL") makes live again; clear empties it along with vector.
     */
    private List<SupListViewItem> nVector;
    /**
     * Alternative row orders keyed by sort name and looked up by reSort; clear empties the map
     * itself, not the lists it held.
     */
    private Map<String, List<SupListViewItem>> SortMap = new HashMap<>();
    private IListView ownerView;
    /**
     * Footer container that createTotalView fills; it is cast to ViewGroup there, so it has to be
     * one.
     */
    private View totalView;
    /**
     * Raw JSON column definition; each newly inflated row re-parses it in ViewHolder.createView,
     * so every row view gets its own column objects and controls.
     */
    private String columns;
    /**
     * Parsed form of columns; its flags decide numbering, row spacing and whether totals are
     * shown.
     */
    private SupListViewItem columnsItem;
    /**
     * Column lists taken from columnsItem by setColumns: shown columns, columns revealed when a
     * row is checked, and columns summed in the footer.
     */
    private List<SupListViewItemBase> showItems;
    private List<SupListViewItemBase> hideItems;
    private List<SupListViewItemBase> totalItems;
    /**
     * When true, every row shows its delete icon and the function area becomes clickable.
     */
    private boolean showDelect = false;
    /**
     * Keys carry a prefix naming the column group, for example "show0", "hide1" or "total0", as
     * built by the private setStretchAll.
     */
    private Map<String, Boolean> stretchAll = new HashMap<>();//控件的拉伸参数，key="所在行"value="true or false"
    /**
     * Callback holder for clicks, deletes, checks and extra binding; every use is null-checked, so
     * an adapter without one still binds rows.
     */
    private SupListenerBuilder supListenerBuilder;
    /**
     * Static, so the name cached by getTAG is shared by all adapter instances.
     */
    private static String TAG;
    private static Integer height;

    /**
     * 设置样式
     *
     * @param columnsItem
     */
    public void setColumnsItem(SupListViewItem columnsItem)
    {
        // Setting the parsed item directly does not update showItems, hideItems, totalItems or
        // stretchAll; only setColumns derives those from it.
        this.columnsItem = columnsItem;
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * 隐藏项
     *
     * @param hideItems
     */
    public void setHideItems(List<SupListViewItemBase> hideItems)
    {
        this.hideItems = hideItems;
    }

    /**
     * 给Adapter设置 inflater
     *
     * @param inflater
     */
    public void setInflater(LayoutInflater inflater)
    {
        this.inflater = inflater;
    }

    /**
     * 设置副Vector
     *
     * @param nVector
     */
    public void setNVector(List<SupListViewItem> nVector)
    {
        // Kept by reference; reSort("NORMAL") later makes this same list the live vector.
        this.nVector = nVector;
    }

    /**
     * 给控件设置绑定 SupListViewAdapter
     *
     * @param ownerView
     */
    public void setOwnerView(IListView ownerView)
    {
        this.ownerView = ownerView;
    }

    /**
     * 设置是否显示删除按钮
     *
     * @param showDelect
     */
    public void setShowDelect(boolean showDelect)
    {
        this.showDelect = showDelect;
    }

    /**
     * 设置显示项
     *
     * @param showItems
     */
    public void setShowItems(List<SupListViewItemBase> showItems)
    {
        this.showItems = showItems;
    }

    /**
     * 设置排序Map
     *
     * @param map
     */
    public void setSortMap(Map<String, List<SupListViewItem>> map)
    {
        // Replacing the map does not refresh the view; reSort reads it on its next call.
        SortMap = map;
    }

    /**
     * 设置拉伸值
     *
     * @param stretchAll
     */
    public void setStretchAll(Map<String, Boolean> stretchAll)
    {
        // Replaces the whole map; a later setColumns clears and refills whichever map is set at
        // that time.
        this.stretchAll = stretchAll;
    }

    /**
     * 设置监听
     *
     * @param supListenerBuilder
     */
    public void setSupListenerBuilder(SupListenerBuilder supListenerBuilder)
    {
        this.supListenerBuilder = supListenerBuilder;
    }

    /**
     * 设置合计项
     *
     * @param totalItems
     */
    public void setTotalItems(List<SupListViewItemBase> totalItems)
    {
        // Does not rebuild the footer, and createTotalView reads columnsItem's total items rather
        // than this list.
        this.totalItems = totalItems;
    }

    /**
     * 设置合计根View
     *
     * @param totalView
     */
    public void setTotalView(View totalView)
    {
        // Only createTotalView uses it, so a footer set after setColumns stays empty until clear
        // or another setColumns rebuilds it.
        this.totalView = totalView;
    }

    /**
     * 设置对象集合
     *
     * @param vector
     */
    public void setVector(List<SupListViewItem> vector)
    {
        // The view is not refreshed here; the caller has to call notifyDataSetChanged.
        this.vector = vector;
    }

    @Override
    public String toString()
    {
        // Lists every instance field, each read through its getter; the static TAG and height are
        // left out.
        return "SupListViewAdapter(inflater=" + this.getInflater() + ", context=" + this.getContext() + ", vector=" + this.getVector() + ", nVector=" + this.getNVector() + ", SortMap=" + this.getSortMap() + ", ownerView=" + this.getOwnerView() + ", totalView=" + this.getTotalView() + ", columns=" + this.getColumns() + ", columnsItem=" + this.getColumnsItem() + ", showItems=" + this.getShowItems() + ", hideItems=" + this.getHideItems() + ", totalItems=" + this.getTotalItems() + ", showDelect=" + this.isShowDelect() + ", stretchAll=" + this.getStretchAll() + ", supListenerBuilder=" + this.getSupListenerBuilder() + ")";
    }

    /**
     * Lets a subclass refuse equality; equals asks the other object so the comparison stays
     * symmetric.
     */
    protected boolean canEqual(final Object other)
    {
        return other instanceof SupListViewAdapter;
    }

    @Override
    public int hashCode()
    {
        // Starts from super.hashCode(), then for each field multiplies by 59 and adds the field's
        // hash, 43 for null, and 79 or 97 for showDelect true or false.
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $inflater = this.getInflater();
        result = result * PRIME + ($inflater == null ? 43 : $inflater.hashCode());
        final Object $context = this.getContext();
        result = result * PRIME + ($context == null ? 43 : $context.hashCode());
        final Object $vector = this.getVector();
        result = result * PRIME + ($vector == null ? 43 : $vector.hashCode());
        final Object $nVector = this.getNVector();
        result = result * PRIME + ($nVector == null ? 43 : $nVector.hashCode());
        final Object $SortMap = this.getSortMap();
        result = result * PRIME + ($SortMap == null ? 43 : $SortMap.hashCode());
        final Object $ownerView = this.getOwnerView();
        result = result * PRIME + ($ownerView == null ? 43 : $ownerView.hashCode());
        final Object $totalView = this.getTotalView();
        result = result * PRIME + ($totalView == null ? 43 : $totalView.hashCode());
        final Object $columns = this.getColumns();
        result = result * PRIME + ($columns == null ? 43 : $columns.hashCode());
        final Object $columnsItem = this.getColumnsItem();
        result = result * PRIME + ($columnsItem == null ? 43 : $columnsItem.hashCode());
        final Object $showItems = this.getShowItems();
        result = result * PRIME + ($showItems == null ? 43 : $showItems.hashCode());
        final Object $hideItems = this.getHideItems();
        result = result * PRIME + ($hideItems == null ? 43 : $hideItems.hashCode());
        final Object $totalItems = this.getTotalItems();
        result = result * PRIME + ($totalItems == null ? 43 : $totalItems.hashCode());
        result = result * PRIME + (this.isShowDelect() ? 79 : 97);
        final Object $stretchAll = this.getStretchAll();
        result = result * PRIME + ($stretchAll == null ? 43 : $stretchAll.hashCode());
        final Object $supListenerBuilder = this.getSupListenerBuilder();
        result = result * PRIME + ($supListenerBuilder == null ? 43 : $supListenerBuilder.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o)
    {
        // Fields are compared in declaration order, null equal only to null, and the first
        // mismatch returns false; super.equals must also accept o before any field is checked.
        if (o == this) return true;
        if (!(o instanceof SupListViewAdapter)) return false;
        final SupListViewAdapter other = (SupListViewAdapter) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$inflater = this.getInflater();
        final Object other$inflater = other.getInflater();
        if (this$inflater == null ? other$inflater != null : !this$inflater.equals(other$inflater)) return false;
        final Object this$context = this.getContext();
        final Object other$context = other.getContext();
        if (this$context == null ? other$context != null : !this$context.equals(other$context)) return false;
        final Object this$vector = this.getVector();
        final Object other$vector = other.getVector();
        if (this$vector == null ? other$vector != null : !this$vector.equals(other$vector)) return false;
        final Object this$nVector = this.getNVector();
        final Object other$nVector = other.getNVector();
        if (this$nVector == null ? other$nVector != null : !this$nVector.equals(other$nVector)) return false;
        final Object this$SortMap = this.getSortMap();
        final Object other$SortMap = other.getSortMap();
        if (this$SortMap == null ? other$SortMap != null : !this$SortMap.equals(other$SortMap)) return false;
        final Object this$ownerView = this.getOwnerView();
        final Object other$ownerView = other.getOwnerView();
        if (this$ownerView == null ? other$ownerView != null : !this$ownerView.equals(other$ownerView)) return false;
        final Object this$totalView = this.getTotalView();
        final Object other$totalView = other.getTotalView();
        if (this$totalView == null ? other$totalView != null : !this$totalView.equals(other$totalView)) return false;
        final Object this$columns = this.getColumns();
        final Object other$columns = other.getColumns();
        if (this$columns == null ? other$columns != null : !this$columns.equals(other$columns)) return false;
        final Object this$columnsItem = this.getColumnsItem();
        final Object other$columnsItem = other.getColumnsItem();
        if (this$columnsItem == null ? other$columnsItem != null : !this$columnsItem.equals(other$columnsItem))
        {
            return false;
        }
        final Object this$showItems = this.getShowItems();
        final Object other$showItems = other.getShowItems();
        if (this$showItems == null ? other$showItems != null : !this$showItems.equals(other$showItems)) return false;
        final Object this$hideItems = this.getHideItems();
        final Object other$hideItems = other.getHideItems();
        if (this$hideItems == null ? other$hideItems != null : !this$hideItems.equals(other$hideItems)) return false;
        final Object this$totalItems = this.getTotalItems();
        final Object other$totalItems = other.getTotalItems();
        if (this$totalItems == null ? other$totalItems != null : !this$totalItems.equals(other$totalItems))
        {
            return false;
        }
        if (this.isShowDelect() != other.isShowDelect()) return false;
        final Object this$stretchAll = this.getStretchAll();
        final Object other$stretchAll = other.getStretchAll();
        if (this$stretchAll == null ? other$stretchAll != null : !this$stretchAll.equals(other$stretchAll))
        {
            return false;
        }
        final Object this$supListenerBuilder = this.getSupListenerBuilder();
        final Object other$supListenerBuilder = other.getSupListenerBuilder();
        if (this$supListenerBuilder == null ? other$supListenerBuilder != null : !this$supListenerBuilder.equals(other$supListenerBuilder))
        {
            return false;
        }
        return true;
    }

    /**
     * Starts with an empty ArrayList as the row source and registers itself on ownerView as its
     * last step, so ownerView must not be null.
     */
    public SupListViewAdapter(Context context, IListView ownerView)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.ownerView = ownerView;
        vector = new ArrayList<SupListViewItem>();
        this.ownerView.setAdapter(this);
    }

    /**
     * 构造函数,列表和SupListViewAdapter绑定
     */
    public SupListViewAdapter(Context context, IListView ownerView, LayoutInflater inflater, List<SupListViewItem> list)
    {
        // Uses the given inflater and keeps list by reference rather than copying it, so row edits
        // through this adapter show up in the caller's list.
        this.context = context;
        this.ownerView = ownerView;
        this.inflater = inflater;
        vector = list;
        this.ownerView.setAdapter(this);
    }

    /**
     * 构造函数,列表，合计项(列表尾)和SupListViewAdapter绑定
     */
    public SupListViewAdapter(Context context, IListView ownerView, View totalView)
    {
        // Same as the two-argument constructor, but also keeps totalView, the footer that
        // setColumns or clear can fill with total controls.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.ownerView = ownerView;
        this.totalView = totalView;
        vector = new ArrayList<SupListViewItem>();
        this.ownerView.setAdapter(this);
    }

    /**
     * 构造函数,列表和SupListViewAdapter绑定
     */
    public SupListViewAdapter(Context context, IListView ownerView, List<SupListViewItem> list)
    {
        // Keeps list by reference; a null list makes getCount return 0, though addList would then
        // throw.
        this.context = context;
        this.ownerView = ownerView;
        inflater = LayoutInflater.from(context);
        vector = list;
        this.ownerView.setAdapter(this);
    }

    /**
     * 给控件设置样式，初始化显示项与隐藏项，创建合计行的布局
     *
     * @param columns
     */
    public void setColumns(String columns)
    {
        this.columns = columns;
        // Flags from a previous definition are dropped first, so only the groups present in the
        // new JSON have keys afterwards.
        stretchAll.clear();
        // If the parse yields null, the else branch shows a toast, and showItems, hideItems and
        // totalItems keep whatever they held before and are still processed below.
        columnsItem = JsonUtil.toObject(columns, SupListViewItem.class);
        if (columnsItem != null)
        {
            showItems = columnsItem.getSubItems();
            hideItems = columnsItem.getHideItems();
            totalItems = columnsItem.getTotalItems();
            Boolean showSN = columnsItem.getShowSN();
            // Only a non-null showSN overrides the owner's numbering; this and the spacing branch
            // cast ownerView to SupListView, so the owner has to be one.
            if (showSN != null)
            {
                ((SupListView) ownerView).setShowNum(showSN);
            }
            // A positive spacing drops the divider drawable and uses the spacing, converted by
            // DensityUtil.dipToPx, as the gap height between rows; zero or less keeps the owner's
            // divider.
            if (columnsItem.getSpacing() > 0)
            {
                ((SupListView) ownerView).setDivider(null);
                ((SupListView) ownerView).setDividerHeight(DensityUtil.dipToPx(context, columnsItem.getSpacing()));
            }
        }
        else
        {
            AppUtil.Toast(this.getContext(), getTAG() + "setColumns：样式文件为空");
        }

        if (showItems != null)
        {
            // The prefixes keep the three groups apart in one stretchAll map, so row 0 of the
            // shown columns and row 0 of the totals do not overwrite each other.
            setStretchAll(showItems, "show");
        }
        if (hideItems != null)
        {
            setStretchAll(hideItems, "hide");
        }
        if (totalItems != null)
        {
            setStretchAll(totalItems, "total");
            // The footer is built only when the definition asks for totals; getView fills its
            // texts later, checked through isShowTotal.
            if (columnsItem != null && columnsItem.isShowTotal())
                createTotalView();
        }
    }

    /**
     * @param columnItemBases 参数类型集合
     * @param pre             前缀，区分显示项与合计项缓存key值
     */
    private void setStretchAll(List<SupListViewItemBase> columnItemBases, String pre)
    {
        // Starts at -1 so that a first column with row index 0 or more opens a new row entry.
        int rowIndex = -1;
        for (int j = 0;
            j < columnItemBases.size();
            j++)
        {
            SupListViewItemBase columnItemBase = columnItemBases.get(j);
            // A row starts out stretchable when its first column is seen, and any column of that
            // row with an explicit width marks it not stretchable. Example: columns with rowIndex
            // 0, 0 (width set) and 1 under "show" give show0=false and show1=true. Rows are found
            // by a change of index, so a row index that comes back after another row resets its
            // flag to true.
            if (rowIndex != columnItemBase.getRowIndex())
            {
                rowIndex = columnItemBase.getRowIndex();
                stretchAll.put(pre + rowIndex, true);//控件所在行是否拉伸
            }
            if (columnItemBase.getWidth() != null)
            {
                stretchAll.put(pre + rowIndex, false);//控件所在行是否拉伸
            }
        }
    }

    @Override
    public List<SupListViewItem> getList()
    {
        return vector;
    }

    /**
     * 给控件设置数据源
     *
     * @param list
     */
    @Override
    public void setList(List<SupListViewItem> list)
    {
        // Only swaps the reference; the view is not refreshed, so notifyDataSetChanged has to
        // follow.
        if (vector != list)
        {
            vector = list;
        }
    }

    /**
     * 添加多条数据到控件的数据源
     *
     * @param list
     */
    @Override
    public void addList(List<SupListViewItem> list)
    {
        // Skipped when given the current list itself; otherwise vector must be non-null. The view
        // is not refreshed here.
        if (vector != list)
        {
            vector.addAll(list);
        }
    }

    /**
     * 添加一条数据到控件的数据源
     *
     * @param item
     */
    @Override
    public void addItem(SupListViewItem item)
    {
        // Ignored while vector is null; no refresh is triggered.
        if (vector != null)
        {
            vector.add(item);
        }
    }

    @Override
    public void selectedItem(SupListViewItem item)
    {

    }

    /**
     * 从控件的数据源删除数据
     *
     * @param supListViewItem
     */
    @Override
    public void removeItem(SupListViewItem supListViewItem)
    {
        // Removal goes by equals and takes out only the first match; the view is not refreshed
        // here.
        if (vector != null && vector.contains(supListViewItem))
        {
            vector.remove(supListViewItem);
        }
    }

    /**
     * 清空控件Vector
     */
    @Override
    public void clear()
    {
        // The lists and map are emptied in place, so anyone holding them, such as the list passed
        // to a constructor, sees them empty too.
        if (vector != null)
        {
            vector.clear();
        }
        if (nVector != null)
        {
            nVector.clear();
        }
        if (SortMap != null)
        {
            SortMap.clear();
        }
        // Rebuilding the footer resets its controls; createTotalView takes the columns from
        // columnsItem, not from totalItems.
        if (totalItems != null)
        {
            createTotalView();
        }
        // The owner's selection is reset as well, with a fresh empty list rather than clearing the
        // old one.
        ownerView.setSelectItem(null);
        ownerView.setSelectedItems(new ArrayList<SupListViewItem>());
        // The refresh is handed to AppUtil.setUI as a callback rather than called directly.
        AppUtil.setUI(context, ui -> notifyDataSetChanged());
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * 获取控件数据源的对象个数
     *
     * @return
     */
    @Override
    public int getCount()
    {
        // A null or empty vector both give 0, so getView is not called for any row.
        if (vector != null && vector.size() > 0)
        {
            return vector.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * view 创建或者绑定自定义数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Each row view is inflated once and its ViewHolder cached in the view's tag; every call,
        // recycled view or not, rebinds data, visibility switches and click listeners for the
        // given position.
        ViewHolder viewHolder = null;
        try
        {
            if (convertView != null)
            {
                // A recycled view already carries its holder and the controls built for it, so
                // nothing is recreated.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else
            {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item, parent, false);
                viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.suplistview_content_Layout);
                viewHolder.contentView = (LinearLayout) convertView.findViewById(R.id.suplistview_item_content);
                viewHolder.hideView = (LinearLayout) convertView.findViewById(R.id.suplistview_item_hide);
                viewHolder.tab = (TextView) convertView.findViewById(R.id.TAB);
                // The inflated background is kept so ViewHolder.setBackground can restore it
                // later.
                viewHolder.setDefBackground(convertView.getBackground());
                // Owner margins are in dp and are applied to the content layout, whose layout
                // params must be LinearLayout params for this cast to hold.
                if (ownerView.getMargin() != null)
                {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                    layoutParams.setMargins(DensityUtil.dipToPx(context, ownerView.getMargin().getLeft()),
                        DensityUtil.dipToPx(context, ownerView.getMargin().getTop()),
                        DensityUtil.dipToPx(context, ownerView.getMargin().getRight()),
                        DensityUtil.dipToPx(context, ownerView.getMargin().getBottom()));
                    viewHolder.contentLayout.setLayoutParams(layoutParams);
                }
                // Each new row view parses the column JSON itself, so its column objects and their
                // controls belong to this view alone.
                viewHolder.createView(context, getColumns(), ownerView.isEdit(), stretchAll,
                    supListenerBuilder);
                convertView.setTag(viewHolder);
            }
            // With no rows, the freshly inflated or recycled view is returned without binding.
            if (vector != null && vector.size() > 0)
            {
                SupListViewItem supListViewItem = vector.get(position);
                // Puts the holder's column objects, which own this view's controls, onto the row
                // item, so getSubItems below returns columns tied to this view.
                viewHolder.setContentItem(supListViewItem);
                viewHolder.getContentItem().setAdapter(this);
                // The same object as supListViewItem, now carrying the holder's columns.
                SupListViewItem supListViewItem2 = viewHolder.getContentItem();
                if (supListViewItem2 != null)
                {
                    for (SupListViewItemBase column : supListViewItem2.getSubItems())
                    {
                        // A holder's columns serve every row that view shows over time, so each
                        // bind points them at the current row before writing text.
                        column.setDataSource(viewHolder.contentItem);
                        Object strTmp = supListViewItem.getData(column.getName());
                        // Missing values become an empty string and skip all conversion.
                        strTmp = (strTmp == null ? "" : strTmp);
                        try
                        {
                            // Conversion runs only for non-empty values with a declared data type;
                            // an unknown type matches no case and the value is shown through
                            // toString.
                            if (StringUtil.isNotEmpty(strTmp))
                            {
                                if (StringUtil.isNotEmpty(column.getDataType()))
                                {
                                    switch (column.getDataType())
                                    {
                                        case "Float":
                                        case "Double":
                                            // With a format, DecimalFormat rounds to the pattern:
                                            // "3.14159" with "0.00" shows "3.14".
                                            String format = column.getFormat();
                                            if (StringUtil.isNotEmpty(format))
                                            {
                                                DecimalFormat df = new DecimalFormat(format);
                                                strTmp = df.format(Double.valueOf(strTmp.toString()));
                                            }
                                            else if (strTmp.toString().contains("E"))
                                            {
                                                // Scientific notation is written out without
                                                // grouping and with up to 100 fraction digits:
                                                // "1.5E-7" shows "0.00000015" where the locale uses
                                                // a dot as decimal separator.
                                                BigDecimal bigDecimal = new BigDecimal(strTmp.toString().toCharArray());
                                                NumberFormat instance = NumberFormat.getInstance();
                                                instance.setGroupingUsed(false);
                                                instance.setMaximumFractionDigits(100);
                                                strTmp = instance.format(bigDecimal.doubleValue());
                                            }
                                            else
                                            {
                                                // Plain numbers go through StringUtil.DoubleFormat;
                                                // a non-numeric string throws in Double.valueOf and
                                                // lands in the catch below.
                                                strTmp = StringUtil.DoubleFormat(Double.valueOf(strTmp.toString()));
                                            }
                                            break;
                                        case "Int":
                                            // The value is parsed as a double and then truncated
                                            // toward zero, so "12.9" shows as "12".
                                            strTmp = String.valueOf(Double.valueOf(strTmp.toString()).intValue());
                                            break;
                                        case "Long":
                                            // Truncated toward zero as well, but not narrowed to
                                            // int, so "3000000000" shows as "3000000000".
                                            strTmp = new BigDecimal(strTmp.toString().trim()).toBigInteger().toString();
                                            break;
                                        case "DateTime":
                                            format = column.getFormat();
                                            // Without a column format, dates are shown as
                                            // "yyyy-MM-dd".
                                            format = StringUtil.isEmpty(format) ? "yyyy-MM-dd" : format;
                                            // Each branch turns the value into a Date for the
                                            // shared formatting call below: a Long is taken as
                                            // epoch milliseconds, and a String is tried with the
                                            // Date.toString pattern, then "yyyy-MM-dd
                                            // HH:mm:ss.SSS", then as a millisecond number, and
                                            // last with the column's own format.
                                            if (strTmp instanceof Long)
                                            {
                                                strTmp = new Date((long) strTmp);
                                            }
                                            else if (strTmp instanceof String)
                                            {
                                                if (StringUtil.isDateDirect((String) strTmp))
                                                {
                                                    strTmp = StringUtil
                                                        .DateFormat("EEE MMM dd HH:mm:ss z yyyy",
                                                            strTmp.toString());
                                                }
                                                else if (StringUtil.isDateString((String) strTmp))
                                                {
                                                    strTmp = StringUtil
                                                        .DateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                                                            strTmp.toString());
                                                }
                                                else if (StringUtil.isLong((String) strTmp))
                                                {
                                                    strTmp = new Date(Long.valueOf(strTmp.toString()));
                                                }
                                                else
                                                {
                                                    strTmp = StringUtil.DateFormat(format, strTmp.toString());
                                                }
                                            }
                                            // A Date passes this cast; a value of any other type
                                            // still here, such as an Integer, throws
                                            // ClassCastException and is caught below.
                                            strTmp = StringUtil.DateFormatStr(format, (Date) strTmp);
                                            break;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // After a failure the toast is shown and the column still gets text:
                            // strTmp as far as the conversion got, often the raw value.
                            AppUtil.Toast(this.getContext(), getTAG() + " SwtichDataType Failure:", e);
                        }
                        // Every shown column gets text on every bind, so a recycled view never
                        // keeps a previous row's values.
                        column.setText(strTmp.toString());
                    }
                    if (supListViewItem2.getHideItems() != null && supListViewItem2.getHideItems().size() > 0)
                    {
                        // Hidden columns use a simpler conversion: no custom number format, no
                        // scientific-notation handling, and strings are parsed as dates only with
                        // the column's format.
                        for (SupListViewItemBase column : supListViewItem2.getHideItems())
                        {
                            column.setDataSource(viewHolder.contentItem);
                            Object strTmp = supListViewItem2.getData(column.getName());
                            strTmp = (strTmp == null ? "" : strTmp);
                            try
                            {
                                if (StringUtil.isNotEmpty(strTmp.toString()))
                                {
                                    if (StringUtil.isNotEmpty(column.getDataType()))
                                    {
                                        switch (column.getDataType())
                                        {
                                            case "Float":
                                            case "Double":
                                                strTmp = StringUtil.DoubleFormat(Double.valueOf(strTmp.toString()));
                                                break;
                                            case "Int":
                                                strTmp = String.valueOf(Double.valueOf(strTmp.toString()).intValue());
                                                break;
                                            case "Long":
                                                strTmp = new BigDecimal(strTmp.toString().trim()).toBigInteger().toString();
                                                break;
                                            case "DateTime":
                                                String format = column.getFormat();
                                                format = StringUtil.isEmpty(format) ? "yyyy-MM-dd" : format;
                                                // A Date goes straight to formatting; a Long or
                                                // other value that is neither String nor Date throws
                                                // at the cast below and is caught.
                                                if (!(strTmp instanceof Date))
                                                {
                                                    if (strTmp instanceof String)
                                                    {
                                                        strTmp = StringUtil.DateFormat(format, strTmp.toString());
                                                    }
                                                }
                                                strTmp = StringUtil.DateFormatStr(format, (Date) strTmp);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                AppUtil.Toast(this.getContext(), getTAG() + getContext().getString(R.string.HideSwitchDataTypeFailure), e);
                            }
                            column.setText(strTmp.toString());
                        }
                    }
                }
                // These widgets are looked up on every bind, and each is set on both branches,
                // because a recycled view keeps the state of the row it showed last.
                ImageView imageView = (ImageView) convertView.findViewById(R.id.suplistview_item_image);
                LinearLayout funtion_btn = (LinearLayout) convertView.findViewById(R.id.funtion_btn);
                // Becomes true when delete, select or choose mode is active; it decides whether
                // the function area is shown and clickable.
                boolean hasfuntion = false;
                ImageView itemDrow = (ImageView) convertView.findViewById(R.id.suplistview_item_drow);
                CheckBox itemCheck = (CheckBox) convertView.findViewById(R.id.suplistview_item_choose);
                TextView itemNo = (TextView) convertView.findViewById(R.id.suplistview_item_no);
                ImageView itemDelect = (ImageView) convertView.findViewById(R.id.suplistview_item_delect);
                if (ownerView.isShowImage())
                {
                    imageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageView.setVisibility(View.GONE);
                }
                if (ownerView.isShowNum())
                {
                    itemNo.setVisibility(View.VISIBLE);
                    // Numbering is 1-based: position 0 shows "1".
                    itemNo.setText(String.valueOf(position + 1));
                }
                else
                {
                    itemNo.setVisibility(View.GONE);
                }
                if (showDelect)
                {
                    itemDelect.setVisibility(View.VISIBLE);
                    hasfuntion = true;
                }
                else
                {
                    itemDelect.setVisibility(View.GONE);
                }
                // Select mode marks a checked row with a tick icon; the hidden panel opens only
                // for a checked row and only if the adapter has hidden columns.
                if (ownerView.isSelectOpen())
                {
                    hasfuntion = true;
                    if (vector.get(position).isCheck())
                    {
                        itemDrow.setVisibility(View.VISIBLE);
                        itemDrow.setBackground(context.getResources().getDrawable(R.mipmap.icon_dagou));
                        if (hideItems != null && hideItems.size() > 0)
                            viewHolder.hideView.setVisibility(View.VISIBLE);
                        else viewHolder.hideView.setVisibility(View.GONE);
                    }
                    else
                    {
                        itemDrow.setVisibility(View.GONE);
                        viewHolder.hideView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    itemDrow.setVisibility(View.GONE);
                }
                // Choose mode shows a checkbox that mirrors the row's isCheck; when both modes are
                // on, this branch sets the hidden panel last.
                if (ownerView.isChooseOpen())
                {
                    hasfuntion = true;
                    itemCheck.setVisibility(View.VISIBLE);
                    if (vector.get(position).isCheck())
                    {
                        itemCheck.setChecked(true);
                        if (hideItems != null && hideItems.size() > 0)
                            viewHolder.hideView.setVisibility(View.VISIBLE);
                        else viewHolder.hideView.setVisibility(View.GONE);
                    }
                    else
                    {
                        itemCheck.setChecked(false);
                        viewHolder.hideView.setVisibility(View.GONE);
                    }
                    ViewHolder finalViewHolder = viewHolder;
                    // The listener is replaced on every bind so it captures this position and
                    // holder, not those of the row the view showed before.
                    itemCheck.setOnClickListener(v -> checkBoxClick(itemCheck, position, finalViewHolder));
                }
                else
                {
                    itemCheck.setVisibility(View.GONE);
                }
                if (hasfuntion)
                {
                    funtion_btn.setVisibility(View.VISIBLE);
                    ViewHolder finalViewHolder = viewHolder;
                    // A tap on the function area acts on each visible widget in turn: it asks the
                    // delete listener to delete the row, and toggles the checkbox and runs the
                    // same handler as a direct checkbox tap.
                    funtion_btn.setOnClickListener(v -> {
                        if (itemDelect.getVisibility() == View.VISIBLE)
                        {
                            if (supListenerBuilder != null
                                && supListenerBuilder.getOnIListViewItemDelectListener() != null)
                            {
                                supListenerBuilder.getOnIListViewItemDelectListener()
                                    .DelectItem(vector.get(position));
                            }
                        }
                        if (itemDrow.getVisibility() == View.VISIBLE)
                        {
                        }
                        if (itemCheck.getVisibility() == View.VISIBLE)
                        {
                            // The checkbox is flipped first because checkBoxClick reads the new
                            // state from it.
                            itemCheck.setChecked(!itemCheck.isChecked());
                            checkBoxClick(itemCheck, position, finalViewHolder);
                        }
                    });
                }
                else
                {
                    funtion_btn.setVisibility(View.GONE);
                }
                // Sliding is used only when the owner enables it and the inflated root is a
                // SlidingLinearLayout; otherwise plain click and long-click handlers are attached.
                if (ownerView.isSlide() && convertView instanceof SlidingLinearLayout)
                {
                    initSlide(position, convertView, parent);
                }
                else
                {
                    RelativeLayout contentMainLayout = convertView.findViewById(R.id.suplistview_show_view);
                    contentMainLayout.setOnClickListener(v -> itemClick(vector.get(position)));
                    contentMainLayout.setOnLongClickListener(v -> {
                        itemLongClick(vector.get(position));
                        return true;
                    });
                }
                // Runs after all standard binding, so the hook sees, and may change, the finished
                // row view.
                if (supListenerBuilder != null
                    && supListenerBuilder.getOnSupAdapterOtherDataBind() != null)
                {
                    supListenerBuilder.getOnSupAdapterOtherDataBind()
                        .otherDataBind(position, convertView, viewHolder, parent, vector);
                }
                // Footer totals are recomputed on each row bind from the whole vector, once per
                // total column, then formatted by data type as the shown columns are.
                if (isShowTotal() && totalItems != null && totalItems.size() > 0)
                {
                    for (SupListViewItemBase columnItemBase : totalItems)
                    {
                        String strTmp = getTotalData(columnItemBase.getName());
                        String dataType = columnItemBase.getDataType();
                        // A null data type is mapped to "" so the switch does not throw; such
                        // totals show the sum as getTotalData returned it.
                        switch (dataType == null ? "" : dataType)
                        {
                            case "Float":
                            case "Double":
                                strTmp = StringUtil.DoubleFormat(Double.valueOf(strTmp));
                                break;
                            case "Int":
                                strTmp = String.valueOf(Double.valueOf(strTmp).intValue());
                                break;
                            case "Long":
                                strTmp = new BigDecimal(strTmp.trim()).toBigInteger().toString();
                                break;
                        }
                        columnItemBase.setText(strTmp);
                    }
                }
            }
            return convertView;
        }
        catch (Exception e)
        {
            // On failure the view is returned as far as it was set up; it stays null if inflation
            // itself failed.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), e);
        }
        return convertView;
    }

    /**
     * checkBox点击事件
     *
     * @param itemCheck
     * @param pos
     */
    private void checkBoxClick(CheckBox itemCheck, int pos, ViewHolder viewHolder)
    {
        try
        {
            // An EditText that holds focus in the activity loses it before the check state
            // changes.
            if (this.getContext() instanceof Activity)
            {
                View focusedChild = ((Activity) this.getContext()).getCurrentFocus();
                if (focusedChild instanceof EditText)
                    focusedChild.clearFocus();
            }
            // In single-select mode the owner's current selected item is unchecked and reported
            // with false first, together with the tapped row's holder; this method does not make
            // the new row the owner's selected item.
            if (!ownerView.isMultiple())//单选
            {
                if (ownerView.getSelectItem() != null)
                {
                    ownerView.getSelectItem().setCheck(false);
                    if (supListenerBuilder != null
                        && supListenerBuilder.getOnSubItemKeyListener() != null)
                    {
                        supListenerBuilder.getOnSubItemKeyListener()
                            .CheckClick(ownerView.getSelectItem(), viewHolder, false);
                    }
                }
            }
            // The new state is read from the checkbox, which has already been toggled, and stored
            // on the row before the listener hears of it.
            boolean isCheck = itemCheck.isChecked();
            vector.get(pos).setCheck(isCheck);
            if (supListenerBuilder != null
                && supListenerBuilder.getOnSubItemKeyListener() != null)
            {
                supListenerBuilder.getOnSubItemKeyListener().CheckClick(vector.get(pos), viewHolder, isCheck);
            }
            // Uses the holder's hidden columns: the panel opens only when the row is now checked
            // and that list is non-empty.
            if (isCheck && viewHolder.hideItems != null && viewHolder.hideItems.size() > 0)
                viewHolder.hideView.setVisibility(View.VISIBLE);//隐藏项展开
            else viewHolder.hideView.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ClickFailure), e);
        }
    }

    /**
     * 给控件重新排序（根据控件副Vector）
     *
     * @param sortByName
     */
    public void reSort(String sortByName)
    {
        try
        {
            // "NORMAL" restores nVector and any other name picks a list from SortMap; a name with
            // no list, or a null nVector, leaves vector as it was. A null name throws inside the
            // try and shows a toast.
            if (sortByName.equals("NORMAL"))
            {
                if (nVector != null)
                {
                    vector = nVector;
                }
            }
            else
            {
                List<SupListViewItem> tmpList = getSortMap().get(sortByName);
                if (tmpList != null)
                {
                    // The sorted list becomes vector itself, not a copy, so later row edits change
                    // the list stored in SortMap.
                    vector = tmpList;
                }
            }
            // The view is refreshed whenever a list is set, including an empty one.
            if (vector != null)
            {
                notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ReSortFailure), e);
        }
    }

    /**
     * Same effect as setSupListenerBuilder.
     */
    public void setListener(SupListenerBuilder supListenerBuilder)
    {
        this.supListenerBuilder = supListenerBuilder;
    }

    /**
     * Per-row-view cache: holds the layouts found in the inflated row and the column objects
     * parsed for it, each of which gets a control from createView.
     */
    public static class ViewHolder extends Holder
    {
        private RelativeLayout contentLayout;//内容界面父布局
        private LinearLayout contentView;//控制内容界面是否展示
        private LinearLayout hideView;//隐藏内容界面
        private TextView tab;//内容界面置于上方
        private List<SupListViewItemBase> subItems;//显示项
        private List<SupListViewItemBase> hideItems;//隐藏项
        private SupListViewItem contentItem;//行对象
        /**
         * Background of the inflated row, kept so setBackground can put it back on contentView.
         */
        private Drawable defBackground;

        public SupListViewItem getContentItem()
        {
            return contentItem;
        }

        /**
         * 设置行对象
         */
        public void setContentItem(SupListViewItem item)
        {
            // The row item takes over the holder's column lists, replacing any it had; this is
            // where the bound row and the view's controls meet. A null item throws here.
            contentItem = item;
            contentItem.setSubItems(subItems);
            contentItem.setHideItems(hideItems);
        }

        /**
         * 设置默认背景
         */
        private void setDefBackground(Drawable drawable)
        {
            defBackground = drawable;
        }

        /**
         * 重置默认背景
         */
        private void setBackground()
        {
            contentView.setBackground(defBackground);
        }

        /**
         * 添加一个显示项
         */
        private void addItem(SupListViewItemBase columnItemBase)
        {
            // Appends to the bound row item, so setContentItem must have run first.
            contentItem.add(columnItemBase);
        }

        /**
         * 创建内容界面
         */
        public void createView(Context context, String columns, boolean isEdit, Map stretchAll,
                               SupListenerBuilder supListenerBuilder)
        {
            try
            {
                // This exception is caught by the outer catch, which shows a toast and leaves the
                // holder without controls.
                if (StringUtil.isEmpty(columns))
                    throw new RuntimeException("样式不能为空！");
                // Two vertical containers are added: shown columns go into contentView and hidden
                // ones into hideView.
                LinearLayout layoutContent = new LinearLayout(context);
                layoutContent.setOrientation(LinearLayout.VERTICAL);
                LinearLayout layoutHide = new LinearLayout(context);
                layoutHide.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutContent.setLayoutParams(viewParam);
                layoutContent.setGravity(Gravity.CENTER);
                layoutHide.setLayoutParams(viewParam);
                layoutHide.setGravity(Gravity.CENTER);
                contentView.addView(layoutContent);
                hideView.addView(layoutHide);
                SupListViewItem item = null;
                try
                {
                    // Parsing per holder gives each row view separate column objects; a parse
                    // failure is rethrown with a message and ends in the outer toast.
                    item = (SupListViewItem) JsonUtil.toObject(columns, SupListViewItem.class);
                    subItems = item.getSubItems();
                    hideItems = item.getHideItems();
                }
                catch (Exception ex)
                {
                    throw new Exception(context.getString(R.string.SupListViewAdapter) + context.getString(R.string.样式转换失败));
                }
                // A new TableLayout with one TableRow is opened whenever a column's row index
                // differs from the previous column's; adjacent columns with the same index share
                // that row.
                Integer rowIndex = -1;
                TableLayout linearHorizTable = null;
                TableRow row = null;
                for (int j = 0; j < subItems.size(); j++)
                {
                    SupListViewItemBase columnItemBase = (SupListViewItemBase) subItems.get(j);
                    // A skipped column gets no control and opens no row.
                    if (PermissionUtil.isHadPriceRole(columnItemBase.getLabel(), false)) continue;//当用户没有价格查看权限时进行该判断
                    // isJG is true for a column marked "单价" while the JGZD option role is on; such
                    // a column gets a read-only text control even in edit mode.
                    boolean isJG = "单价".equals(columnItemBase.getMark()) && CacheUtil
                        .getOptionRoleValue(OptionRoleEnum.JGZD, false);
                    // A "TAB" column is bound to the row's tab text view instead of a control and
                    // takes no part in row grouping.
                    if ("TAB".equals(columnItemBase.getMark()))
                    {
                        tab.setVisibility(View.VISIBLE);
                        columnItemBase.setView(tab);
                        continue;
                    }
                    if (rowIndex != columnItemBase.getRowIndex())
                    {
                        linearHorizTable = new TableLayout(context);
                        layoutContent.addView(linearHorizTable);
                        row = new TableRow(context);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        linearHorizTable.addView(row);
                        row.setTag(linearHorizTable);
                        rowIndex = columnItemBase.getRowIndex();
                    }
                    ListViewControl listViewControl = null;
                    // A missing control type becomes "" so the switch falls to its default text
                    // control instead of throwing.
                    if (columnItemBase.getControlType() == null)
                    {
                        columnItemBase.setControlType("");
                    }
                    // In edit mode the control class follows the column's control type and each
                    // control gets the listener holder; otherwise every shown column is a text
                    // control without listeners.
                    if (isEdit && !isJG)
                    {
                        switch (columnItemBase.getControlType())
                        {
                            case "ListViewControlEdit":
                                listViewControl = new ListViewControlEdit(context, columnItemBase, row, rowIndex);
                                break;
                            case "ListViewControlCom":
                                listViewControl = new ListViewControlCom(context, columnItemBase, row, rowIndex);
                                break;
                            case "ListViewControlComPrice":
                                // With the JGZD option role on, price controls are made read-only
                                // before they are built.
                                if (CacheUtil
                                    .getOptionRoleValue(OptionRoleEnum.JGZD, false)
                                    )
                                    columnItemBase.setReadonly(true);
                                listViewControl = new ListViewControlComPrice(context, columnItemBase, row, rowIndex);
                                break;
                            case "ListViewControlComEdit":
                                listViewControl = new ListViewControlComEdit(context, columnItemBase, row, rowIndex);
                                break;
                            case "ListViewControlNum":
                                listViewControl = new ListViewControlNum(context, columnItemBase, row, rowIndex);
                                break;
                            case "ListViewControlSecNum":
                                listViewControl = new ListViewControlSecNum(context, columnItemBase, row, rowIndex);
                                break;
                            default:
                                listViewControl = new ListViewControlText(context, columnItemBase, row, rowIndex);
                                break;
                        }
                        listViewControl.setListener(supListenerBuilder);
                    }
                    else
                    {
                        listViewControl = new ListViewControlText(context, columnItemBase, row, rowIndex);
                    }
                    // "show" matches the prefix under which the adapter stored these columns'
                    // stretch flags.
                    listViewControl.setStretchAll(stretchAll);
                    listViewControl.setControlType("show");//显示项
                    listViewControl.createView();
                    columnItemBase.setControl(listViewControl);
                }
                // Hidden columns are laid out the same way in the hidden container, with a fresh
                // row grouping; the price-permission, "TAB" and isJG checks of the shown loop are
                // not applied here.
                if (hideItems != null)
                {
                    rowIndex = -1;
                    linearHorizTable = null;
                    row = null;
                    for (int j = 0; j < hideItems.size(); j++)
                    {
                        SupListViewItemBase columnItemBase = hideItems.get(j);
                        if (rowIndex != columnItemBase.getRowIndex())
                        {
                            linearHorizTable = new TableLayout(context);
                            layoutHide.addView(linearHorizTable);
                            row = new TableRow(context);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            linearHorizTable.addView(row);
                            row.setTag(linearHorizTable);
                            rowIndex = columnItemBase.getRowIndex();
                        }
                        ListViewControl listViewControl = null;
                        if (columnItemBase.getControlType() == null)
                        {
                            columnItemBase.setControlType("");
                        }
                        if (isEdit)
                        {
                            switch (columnItemBase.getControlType())
                            {
                                case "ListViewControlEdit":
                                    listViewControl = new ListViewControlEdit(context, columnItemBase, row, rowIndex);
                                    break;
                                case "ListViewControlCom":
                                    listViewControl = new ListViewControlCom(context, columnItemBase, row, rowIndex);
                                    break;
                                case "ListViewControlComPrice":
                                    if (CacheUtil
                                        .getOptionRoleValue(OptionRoleEnum.JGZD, false)
                                        )
                                        columnItemBase.setReadonly(true);
                                    listViewControl = new ListViewControlComPrice(context, columnItemBase, row, rowIndex);
                                    break;
                                case "ListViewControlComEdit":
                                    listViewControl = new ListViewControlComEdit(context, columnItemBase, row, rowIndex);
                                    break;
                                case "ListViewControlNum":
                                    listViewControl = new ListViewControlNum(context, columnItemBase, row, rowIndex);
                                    break;
                                case "ListViewControlSecNum":
                                    listViewControl = new ListViewControlSecNum(context, columnItemBase, row, rowIndex);
                                    break;
                                default:
                                    listViewControl = new ListViewControlText(context, columnItemBase, row, rowIndex);
                                    break;
                            }
                            listViewControl.setListener(supListenerBuilder);
                        }
                        else
                        {
                            listViewControl = new ListViewControlText(context, columnItemBase, row, rowIndex);
                        }
                        // "hide" matches the stretch-key prefix used for hidden columns.
                        listViewControl.setControlType("hide");
                        listViewControl.setStretchAll(stretchAll);
                        listViewControl.createView();
                        columnItemBase.setControl(listViewControl);
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure while building shows a toast; controls created before the failure
                // stay in place.
                AppUtil.Toast(context, context.getString(R.string.SupListViewAdapter)
                    + context.getString(R.string.CreateViewFailure), ex);
            }
        }
    }

    /**
     * 处理滑动删除等功能
     *
     * @param position
     * @param convertView
     * @param parent
     */
    private void initSlide(final int position, View convertView, ViewGroup parent)
    {
        // The slide listener stores the open state on the row item, and each bind restores it with
        // onShow or reShow, so a recycled view shows the state of the row it now holds.
        try
        {
            ((SlidingLinearLayout) convertView).setCanSlide(true);
            ((SlidingLinearLayout) convertView).setOnSlideListenter(new SlidingLinearLayout.OnSlideListenter()
            {
                @Override
                public void slideState(boolean isShow)
                {
                    vector.get(position).setShowSlide(isShow);
                }
            });
            if (vector.get(position).isShowSlide())
                ((SlidingLinearLayout) convertView).onShow();
            else
                ((SlidingLinearLayout) convertView).reShow();
            TextView mTVdelete = convertView.findViewById(R.id.suplistview_right_delect);
            // This delete removes the row straight from vector and refreshes; no delete listener
            // is called on this path, unlike the function-area delete.
            mTVdelete.setOnClickListener(view -> {
                vector.remove(vector.get(position));
                notifyDataSetChanged();
            });
            // Click and long-click go through the same itemClick and itemLongClick as rows without
            // sliding.
            RelativeLayout contentMainLayout = convertView.findViewById(R.id.suplistview_show_view);
            contentMainLayout.setOnClickListener(view -> itemClick(vector.get(position)));
            contentMainLayout.setOnLongClickListener(view -> {
                itemLongClick(vector.get(position));
                return true;
            });
        }
        catch (Exception ex)
        {
            AppUtil.Toast(this.getContext(), getTAG() + this.getContext().getString(R.string.InitSlideFailure), ex);
        }
    }

    /**
     * 选中效果
     *
     * @param view
     */
    @Override
    public void setFocusView(View view)
    {
        if (view.getTag() instanceof ViewHolder)
        {
            ((ViewHolder) view.getTag()).getContentItem().getHighBackColor();
            ((ViewHolder) view.getTag()).getContentItem().getHighForeColor();
            ((ViewHolder) view.getTag()).getContentItem().getParent().getHighBackColor();
            ((ViewHolder) view.getTag()).getContentItem().getParent().getHighForeColor();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * 选择事件（单选或多选）
     *
     * @param item
     */
    @Override
    public void itemClick(SupListViewItem item)
    {
        // In select mode the tapped item becomes the owner's selected item and all rows are
        // redrawn; the click listener is called in either mode, after that update.
        if (ownerView.isSelectOpen())
        {
            ownerView.setSelectItem(item);
            notifyDataSetChanged();
        }
        if (supListenerBuilder != null
            && supListenerBuilder.getOnIListViewItemClickListener() != null)
        {
            supListenerBuilder.getOnIListViewItemClickListener().ClickItem(item);
        }
    }

    /**
     * 长按事件
     *
     * @param item
     */
    @Override
    public void itemLongClick(SupListViewItem item)
    {
        // Long clicks only reach the listener; the selection is not changed.
        if (supListenerBuilder != null
            && supListenerBuilder.getOnIListViewItemLongClickedListener() != null)
        {
            supListenerBuilder.getOnIListViewItemLongClickedListener().LongClickItem(item);
        }
    }

    /**
     * 全选
     */
    public void checkAll()
    {
        if (vector != null)
        {
            // Marks every row checked and adds each to the owner's selected list only if contains
            // finds it absent, so repeated calls add no duplicates. No refresh is triggered.
            for (SupListViewItem supListViewItem : vector)
            {
                supListViewItem.setCheck(true);
                if (this.ownerView != null && !this.ownerView.getSelectedItems().contains(supListViewItem))
                {
                    // Items not yet in selectedItems are appended, not replacing its contents.
                    this.ownerView.getSelectedItems().add(supListViewItem);
                }
            }
        }
    }

    /**
     * 全不选
     */
    public void unCheckAll()
    {
        if (vector != null)
        {
            // Unchecks every row, then empties the owner's selected list in place; the view is not
            // refreshed here.
            for (SupListViewItem supListViewItem : vector)
            {
                supListViewItem.setCheck(false);
            }
        }
        if (this.ownerView != null)
        {
            this.ownerView.getSelectedItems().clear();
        }
    }

    /**
     * 根据 id 查找 Item
     *
     * @param id
     * @return
     */
    public SupListViewItem findItem(String id)
    {
        try
        {
            if (vector != null && vector.size() > 0)
            {
                // The id is compared as text with String.valueOf of each row's id, so "42" matches
                // a numeric id 42; the first match wins, and an empty id or no rows give null.
                if (StringUtil.isNotEmpty(id))
                {
                    for (SupListViewItem supListViewItem : vector)
                    {
                        if (id.equals(String.valueOf(supListViewItem.getId())))
                        {
                            return supListViewItem;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.FindItemFailure), e);
        }
        return null;
    }

    /**
     * 获取TAG
     *
     * @return
     */
    private String getTAG()
    {
        // The resource name is looked up once and cached in the static TAG; while no context is
        // set it stays unset.
        if (StringUtil.isEmpty(this.TAG))
        {
            if (this.context != null)
            {
                this.TAG = context.getString(R.string.SupListViewAdapter);
            }
        }
        return this.TAG;
    }

    private void createTotalView()
    {
        try
        {
            // Without a totalView nothing happens. Each call removes the footer's old children and
            // rebuilds one vertical container with a table row per run of equal row indexes and
            // one text control per total column.
            if (this.totalView != null)
            {
                ((ViewGroup) this.totalView).removeAllViews();
                // The columns come from columnsItem, so a null columnsItem throws here and ends in
                // the toast below.
                List<SupListViewItemBase> columnItemBases = this.columnsItem
                    .getTotalItems();
                TableLayout linearTotalTable = null;
                LinearLayout linearTotal = new LinearLayout(context);
                linearTotal.setOrientation(LinearLayout.VERTICAL);
                linearTotal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearTotal.setGravity(Gravity.CENTER);
                ((ViewGroup) this.totalView).addView(linearTotal);
                TableRow row = null;
                Integer rowIndex = -1;
                for (int j = 0; j < columnItemBases.size(); j++)
                {
                    SupListViewItemBase columnItemBase = (SupListViewItemBase) columnItemBases.get(j);
                    if (rowIndex != columnItemBase.getRowIndex())
                    {
                        linearTotalTable = new TableLayout(this.context);
                        linearTotal.addView(linearTotalTable);
                        row = new TableRow(this.context);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        linearTotalTable.addView(row);
                        row.setTag(linearTotalTable);
                        rowIndex = columnItemBase.getRowIndex();
                    }
                    // Passes "total", the same prefix setColumns used for these columns' stretch
                    // flags.
                    ListViewControl listViewControl = new ListViewControlText(context, columnItemBase, row, rowIndex, "total");
                    listViewControl.setStretchAll(this.stretchAll);
                    listViewControl.createView();
                    columnItemBase.setControl(listViewControl);
                }
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, context.getString(R.string.SupListViewAdapter) + context.getString(R.string.CreateSumViewFailure), e);
        }
    }

    /**
     * 获取合计数据
     *
     * @param strColumn
     * @return
     */
    private String getTotalData(String strColumn)
    {
        try
        {
            // Sums the column over all rows by building an expression for CalculatorUtil.calc at
            // each step: for values "2" and "3.5" it calls calc("0+2", 4), then calc with that
            // result followed by "+3.5". "0" is passed as each row's fallback value; with no list
            // the result is "0", and a failure shows a toast and returns "0".
            String strTmp = "0";
            if (vector != null)
            {
                for (SupListViewItem supListViewItem : vector)
                {
                    strTmp = CalculatorUtil.calc(strTmp + "+" + supListViewItem
                        .getString(strColumn, "0"), 4);
                }
            }
            return strTmp;
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, context.getString(R.string.SupListViewAdapter) + context.getString(R.string.CalculationFailure), e);
        }
        return "0";
    }

    /**
     * 判断是否展示合计
     *
     * @return true or false
     */
    public boolean isShowTotal()
    {
        // Without a parsed column definition, no totals are shown.
        if (columnsItem != null)
        {
            return columnsItem.getShowTotal();
        }
        return false;
    }
}
