/*
 * Renders SupListViewItem rows for the multi-select dialog. Each row shows the item's data field
 * named by columns, plus a check image that is visible only while the item's check flag is set.
 * The constructor registers the adapter with the owning IView, so constructing it is enough to
 * bind the list. Row height and the column name are static fields, so every instance shares them.
 * The list-changing methods edit the backing list directly; only clear, the click methods and
 * SelectedItem notify the view.
 */
package com.zalvodex.app.controls.NewSelectListDialog;

import android.content.Context;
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
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

/*
 * 多选列表适配器
 * */
public class NewSelectAdapter extends BaseAdapter implements IAdapter<SupListViewItem> {
    /*
     * 界面渲染器
     * */
    private Context context;
    /*
     * 布局管理器
     * */
    private LayoutInflater inflater;

    private String TAG;

    /*
     * 数据实体列表
     * */
    private List<SupListViewItem> vector;

    /**
     * Static and shared by all adapters; null means unset, and getHeight then falls back to 40.
     */
    private static Integer height;

    public static Integer getHeight() {
        // The default of 40 is stored on first read and is later passed to DensityUtil.dipToPx in
        // createView.
        if(height==null)
            height=40;
        return height;
    }

    /**
     * Writes the static field, so it affects every adapter, and only rows built after the change
     * use it because createView runs only for new rows.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    private static String columns;

    public String getColumns() {
        return columns;
    }

    /**
     * Static, so the constructor of the most recently created adapter sets the column for all
     * adapters; getView reads the field on each bind, so reused rows show the new column.
     */
    public void setColumns(String columns) {
        this.columns = columns;
    }

    @Override
    public void setFocusView(View view) {

    }

    /*
     * 拥有此适配器的父视图
     * */

    private IView   ownerView;
    /*
     * 构造函数
     * */
    public NewSelectAdapter(Context _context,IView _view,List<SupListViewItem> _vector,String columns)
    {
        /*初始化界面渲染器*/
        context=_context;
        /*根据界面渲染器初始化布局管理*/
        inflater=LayoutInflater.from(context);
        /*保存父视图*/
        ownerView=_view;
        /*保存初始化数据*/
        vector =_vector;
        // The view is not null-checked here, so _view must be non-null even though ownerView is
        // checked elsewhere.
        setColumns(columns);
        /*设置父视图的适配器*/
        _view.setAdapter(this);
    }

    /*
     * 获取实体数量
     * */
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return vector !=null?vector.size():0;
    }

    /*
     * 获取实体
     * */
    @Override
    public Object getItem(int position) {
        // The position is not range-checked, so an out-of-range position throws from List.get.
        return vector !=null&&vector.size()>0?vector.get(position):null;
    }

    /*
     * 获取实体KEY
     * */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    /*
     * 获取所有实体
     * */
    @Override
    public List<SupListViewItem> getList() {
        return vector;
    }

    /*
     * 设置所有实体
     * */
    @Override
    public void setList(List<SupListViewItem> list) {
        // Only the reference is replaced; no change notification is sent, so the caller must
        // refresh the list.
        vector = list;
    }

    /*
     * 批量添加实体
     * */
    @Override
    public void addList(List<SupListViewItem> list) {
        // Like addItem, this needs a non-null list and does not notify the view.
        vector.addAll(list);
    }

    /*
     * 添加单个实体
     * */
    @Override
    public void addItem(SupListViewItem _items) {
        vector.add(_items);
    }

    /*
     * 移除列表
     * */
    @Override
    public void removeItem(SupListViewItem item) {
        // Removal goes by equals on SupListViewItem and drops only the first match.
        vector.remove(item);
    }

    /*
     * 移除列表
     * */
    @Override
    public void removeKey(String key) {
        // A key with no matching item does nothing.
        SupListViewItem item =findItem(key);
        if(item!=null)
            removeItem(item);

    }


    /*
     * 清除实体列表
     * */
    @Override
    public void clear() {
        // The list must be non-null; the owner's selection is reset to null before the view is
        // invalidated.
        vector.clear();
        if(ownerView!=null){
            ownerView.selectedValue(null);
        }
        AppUtil.setUI(context,(Context) -> {notifyDataSetInvalidated(); });
    }

    /*
     * 查找实体
     * */
    @Override
    public SupListViewItem findItem(String _key) {
        /*查找实体列表*/
        if(vector !=null&& vector.size()>0&& StringUtil.isNotEmpty(_key))
        {
            // A linear scan where the first item whose id equals the key wins; a null or empty key
            // returns null without scanning, and each item's id must be non-null.
            for(SupListViewItem li:vector)
            {
                /*如果与key相同，返回实体*/
                if(li.getId().equals(_key))
                {
                    return li;
                }
            }
        }
        return null;
    }

    /*
     * 单击事件
     * */
    @Override
    public void ItemClick(SupListViewItem items) {
        /*实体点击后，设置父视图选中*/
        if(ownerView!=null){
            // notifyDataSetChanged redraws the rows, so their check images follow the items'
            // current flags.
            ownerView.selectedValue(items);
            notifyDataSetChanged();
        }
    }

    /*
     * 长按事件
     * */
    @Override
    public void ItemLongClick(SupListViewItem items) {
        /*实体长按后，设置父视图选中*/
        if(ownerView!=null)
        {
            ownerView.selectedValue(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void SelectedItem(SupListViewItem items) {
        /*实体点击后，设置父视图选中*/
        if(ownerView!=null){
            ownerView.selectedValue(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            // Rows are built and given a holder only when none is recycled, so createView, and
            // with it the height, runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.selectdialog_layout, null);
                holder.contentView = (LinearLayout) convertView.findViewById(R.id.selectdialog_content);
                holder.selectView = (ImageView) convertView.findViewById(R.id.selectdialog_select);
                holder.createView(context, getColumns());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (vector != null && vector.size() > 0) {
                // Both visibility branches below are needed because a recycled row would otherwise
                // keep the previous item's check image.
                holder.contentItem = vector.get(position);
                SupListViewItem dataSource = holder.contentItem;
                // A missing value shows as a single space.
                if (StringUtil.isNotEmpty(columns)) {
                    Object val = dataSource.getData(columns);
                    val = val == null ? " " : val;
                    ((TextView) holder.getShow()).setText(val.toString());
                }

                if (dataSource.isCheck()) {
                    holder.selectView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectView.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            // Errors are reported and the row is returned as far as it was built.
            AppUtil.Toast(context,getTAG() + context.getString(R.string.GetViewFailrue),ex);
        }

        return convertView;
    }

    //获取类名
    public String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG=context.getString(R.string.NewSelectAdapter);
            }
        }
        return TAG;
    }

    /*
     * 绘制列表界面
     * */
    private static class ViewHolder extends  Holder
    {
        private String subItems;
        private View   show;
        private LinearLayout contentView;
        private ImageView selectView;
        /*实体数据*/
        private SupListViewItem contentItem;

        public String getSubItems() {
            return subItems;
        }

        public void setSubItems(String subItems) {
            this.subItems = subItems;
        }

        //获取显示控件
        public  View getShow(){
            return  show;
        }
        //设置显示控件
        public  void setShow(View _show){
            this.show=_show;
        }




        /*
         * 生成列表单项
         * */
        public void createView(Context _context,String column)
        {
            // Builds a vertical layout inside contentView holding a fixed-height TableLayout with
            // one row and one TextView, which is kept as the show view; contentView must already
            // be assigned, as getView does before calling this.
            try {
                setSubItems(column);
                LinearLayout mainLayout = new LinearLayout(_context);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams mainparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mainLayout.setLayoutParams(mainparam);
                contentView.addView(mainLayout);
                /*创建一个表格*/
                TableLayout gview = new TableLayout(_context);
                TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                // The stored height goes through DensityUtil.dipToPx before it becomes the table's
                // height.
                param.height = DensityUtil.dipToPx(_context, getHeight());
                gview.setGravity(Gravity.CENTER);
                gview.setLayoutParams(param);
                mainLayout.addView(gview);

                /*将每列拉伸*/
                gview.setStretchAllColumns(true);
                // setPadding takes pixels, so the left inset is 25 px whatever the screen density.
                gview.setPadding(25,0,0,0);
                TableRow row1 = new TableRow(_context);
                row1.setMeasureWithLargestChildEnabled(false);
                gview.addView(row1);
                TextView stext = new TextView(_context);
                // A zero width keeps the text's own width from deciding the column size; the
                // stretched table fills the row.
                stext.setWidth(0);
                stext.setGravity(Gravity.LEFT);
                row1.addView(stext);
                // If an earlier step throws, show stays null and the setText in getView fails into
                // getView's own handler.
                show=stext;
            }catch (Exception ex) {
                AppUtil.Toast(_context,_context.getString(R.string.NewSelectAdapter)+_context.getString(R.string.CreateViewFailure),ex);
            }
        }



    }


}
