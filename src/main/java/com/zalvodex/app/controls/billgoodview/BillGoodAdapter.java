/*
 * Supplies the rows of a bill's goods detail list, each row laid out at runtime from a JSON column
 * description instead of a fixed layout. Each constructor registers the adapter with its IView
 * owner. getView inflates billgooditem_layout once per row view, and ViewHolder.createView builds
 * one TextView per visible column. On every bind, those TextViews are filled from the
 * BillGoodItem's data map by column name. Items keep a link back to this adapter, so their click
 * and selection calls reach the owner's selectedValue and refresh the list. setColumns has to be
 * called before the first row is inflated, because the column layout is fixed per row view.
 */
package com.zalvodex.app.controls.billgoodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IView;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据货物明细列表的Adapter
 */
public class BillGoodAdapter extends BaseAdapter implements IAdapter<BillGoodItem> {
    private String TAG;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructors that take a list use it as given, so outside changes to it appear here
     * after the next notifyDataSetChanged.
     */
    private List<BillGoodItem> vector;
    private IView ownerView;
    private String columns;
    private Integer height;

    /**
     * Lazily defaults to 60 when unset.
     */
    public Integer getHeight() {
        if(this.height == null){
            this.height = 60;
        }
        return height;
    }

    @Override
    public void setFocusView(View view) {

    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    /**
     * ownerView must be non-null, because each constructor calls setAdapter on it right away.
     */
    public BillGoodAdapter(Context context,IView ownerView){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ownerView = ownerView;
        this.vector = new ArrayList<BillGoodItem>();
        this.ownerView.setAdapter(this);
    }

    public BillGoodAdapter(Context context, IView ownerView, List<BillGoodItem> list){
        this.context = context;
        this.ownerView = ownerView;
        this.inflater = LayoutInflater.from(this.context);
        this.vector = list;
        this.ownerView.setAdapter(this);
    }

    public BillGoodAdapter(Context context, IView ownerView, LayoutInflater inflater, List<BillGoodItem> list){
        this.context = context;
        this.ownerView = ownerView;
        this.inflater  = inflater;
        this.vector = list;
        this.ownerView.setAdapter(this);
    }

    @Override
    public int getCount() {
        int ret=0;
        if(this.vector!=null) {
            ret=this.vector.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; otherwise the index goes straight to List.get.
        Object ret=null;
        if(this.vector!=null && this.vector.size()>0) {
            ret = this.vector.get(i);
        }
        return ret;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try{
            BillGoodAdapter.ViewHolder holder;
            // A new row view gets its own holder and column TextViews, and recycled views reuse
            // them, so columns changed later affect only newly inflated rows.
            if(view == null ){
                holder = new BillGoodAdapter.ViewHolder();
                view = this.inflater.inflate(R.layout.billgooditem_layout, null);
                holder.contentView = (LinearLayout) view.findViewById(R.id.billgooditem_content);
                holder.setDefBackground(view.getBackground());
                holder.createView(this.context,this.getColumns());
                view.setTag(holder);
            }else{
                holder = (BillGoodAdapter.ViewHolder)view.getTag();
            }

            if(this.vector!=null && this.vector.size()>0) {
                holder.contentItem = this.vector.get(i);
                // Binding sets the item's adapter, so its click and selection methods route back
                // here.
                holder.contentItem.setAdapter(this);
                BillGoodItem currentItem = holder.contentItem;
                if(currentItem != null){
                    for (BillGoodSubItem holderChildItem : holder.getSubItems()) {
                        // The lookup goes through BillGoodItem.getData, which also tries the
                        // underscore-to-camel form of the column name; missing values show as
                        // empty text.
                        Object objValue =  currentItem.getData(holderChildItem.getName());
                        if(objValue == null){
                            objValue = "";
                        }
                        holderChildItem.setText(objValue.toString());
                    }
                }
            }
        }catch (Exception ex){
            // Any failure, including column JSON that createView cannot parse, is only logged, and
            // the view is returned as it stands.
            Logger.d(ex);
        }
        return view;
    }

    @Override
    public List<BillGoodItem> getList() {
        return this.vector;
    }

    @Override
    public void setList(List<BillGoodItem> list) {
        this.vector = list;
    }

    @Override
    public void addList(List<BillGoodItem> list) {
        // Adding and removing do not notify the list, unlike clear; callers refresh it themselves.
        this.vector.addAll(list);
    }

    @Override
    public void addItem(BillGoodItem BillGoodItem) {
        BillGoodItem.setAdapter(this);
        this.vector.add(BillGoodItem);
    }

    @Override
    public void removeItem(BillGoodItem BillGoodItem) {
        this.vector.remove(BillGoodItem);
    }

    @Override
    public void removeKey(String id) {
        BillGoodItem BillGoodItem = this.findItem(id);
        if(BillGoodItem != null){
            this.removeItem(BillGoodItem);
        }
    }

    @Override
    public void clear() {
        // Also clears the owner's selection, then refreshes through AppUtil.setUI.
        this.vector.clear();
        if(this.ownerView != null){
            this.ownerView.selectedValue(null);
        }
        AppUtil.setUI(this.context,(context)->{this.notifyDataSetChanged();});
    }

    @Override
    public BillGoodItem findItem(String id) {
        BillGoodItem ret = null;
        // Returns the first item with an equal id; an empty id, or a null or empty list, gives
        // null.
        if(this.vector!=null && this.vector.size() > 0 && StringUtil.isNotEmpty(id)){
            for ( BillGoodItem listItem : this.vector) {
                if (listItem.getId().equals(id)) {
                    ret = listItem;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void SelectedItem(BillGoodItem item) {
        // Selection, click and long click all do the same thing: they report the item to the owner
        // as the selected value and refresh the list.
        if(this.ownerView != null){
            this.ownerView.selectedValue(item);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void ItemClick(BillGoodItem item) {
        if(this.ownerView != null){
            this.ownerView.selectedValue(item);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void ItemLongClick(BillGoodItem item) {
        if(this.ownerView != null){
            this.ownerView.selectedValue(item);
            this.notifyDataSetChanged();
        }
    }

    public String getTAG() {
        if(StringUtil.isEmpty(this.TAG)){
            if(this.context != null){
                this.TAG = this.context.getString(R.string.BillGoodAdapter);
            }
        }

        return TAG;
    }

    /**
     * Keeps one row's dynamic column views and the item last bound to them; subItems pairs each
     * column description with its TextView.
     */
    private static class ViewHolder extends Holder{
        /**
         * 子项的列表控件
         */
        private List<BillGoodSubItem> subItems = new ArrayList<BillGoodSubItem>();

        private LinearLayout contentView;

        /**
         * The inflated row's background as it was first seen, kept so setBackground can restore
         * it.
         */
        private Drawable defBackground;

        /**
         * 当前显示子项的信息
         */
        private BillGoodItem contentItem;

        /**
         * 设置默认的背景
         * @param drawable 背景
         */
        private void setDefBackground(Drawable drawable){
            this.defBackground = drawable;
        }

        /**
         * 恢复默认的背景
         */
        private void setBackground(){
            this.contentView.setBackground(this.defBackground);
        }

        public List<BillGoodSubItem> getSubItems() {
            return subItems;
        }

        public void setSubItems(List<BillGoodSubItem> subItems) {
            this.subItems = subItems;
        }

        /**
         * 添加子项
         * @param subItem 子项的列表控件
         */
        private void addItem(BillGoodSubItem subItem) {
            this.subItems.add(subItem);
        }

        /**
         * 创建动态UI
         */
        public void createView(Context context, String columns) throws Exception{
            LinearLayout mainView = new LinearLayout(context);
            mainView.setOrientation(LinearLayout.VERTICAL);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mainView.setGravity(Gravity.CENTER);
            contentView.addView(mainView);
            try{
                // columns may be JSON for a SupListViewItem, whose subItems are wrapped as
                // BillGoodSubItem, or otherwise a JSON array of BillGoodSubItem; any parse error
                // is rethrown with the 样式转换失败 message.
                SupListViewItem listViewHeader =  JsonUtil.toObject(columns,SupListViewItem.class);
                if(listViewHeader != null && listViewHeader.getSubItems() != null){
                    List<SupListViewItemBase> subItems = listViewHeader.getSubItems();
                    if(this.subItems == null){
                        this.subItems = new ArrayList<BillGoodSubItem>();
                    }
                    this.subItems.clear();
                    for ( SupListViewItemBase subItem: subItems) {
                        this.subItems.add(new BillGoodSubItem(subItem));
                    }
                }else{
                    this.subItems= JsonUtil.toObject(columns,new TypeToken<List<BillGoodSubItem>>() {}.getType());
                }
            }catch (Exception ex){
                throw new Exception(context.getString(R.string.样式转换失败));
            }

            // Starting at -1 makes the first column open a new table.
            Integer prevRowIndex = -1;
            TableRow rowView =null;
            for (BillGoodSubItem subItem : this.subItems) {
                //判断权限
                if (PermissionUtil.isHadPriceRole(subItem.getLabel(), false)) {
                    continue;
                }

                // Each change of rowIndex between consecutive columns opens a new single-row
                // TableLayout with stretched columns. For example, rowIndex 0,0,1 yields two
                // tables, the first holding two TextViews, while 0,1,0 yields three.
                if(prevRowIndex != subItem.getRowIndex()){
                    TableLayout tabLayout = new TableLayout(context);
                    mainView.addView(tabLayout);
                    tabLayout.setStretchAllColumns(true);
                    rowView = new TableRow(context);
                    tabLayout.addView(rowView);
                    prevRowIndex = subItem.getRowIndex();
                }

                TextView tvItem = new TextView(context);
                tvItem.setGravity(Gravity.LEFT);
                // Each cell gets a base width of 20dp converted to px; stretching all columns then
                // spreads the row across the table's width.
                int controlHeigth = DensityUtil.dipToPx(context, 20.0F);
                int controlWidth = controlHeigth ;
                tvItem.setWidth(controlWidth);
                // The fore color applies only when it is a valid color string; a font size of null
                // or -1 keeps the default size.
                if(StringUtil.isNotEmpty(subItem.getForeColor()) && StringUtil.isColor(subItem.getForeColor())){
                    tvItem.setTextColor(Color.parseColor(subItem.getForeColor()));
                }
                if(subItem.getFontSize() != null && subItem.getFontSize() != -1){
                    tvItem.setTextSize(subItem.getFontSize());
                }
                subItem.setView(tvItem);
                rowView.addView(tvItem);
            }
        }
    }
}
