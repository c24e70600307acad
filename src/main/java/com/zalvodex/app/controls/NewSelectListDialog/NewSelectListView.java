/*
 * ListView that acts as the IView for NewSelectAdapter. The adapter's constructor calls setAdapter
 * here, which records the IAdapter and then hands it to ListView, so rows come from the adapter's
 * getView. The view also stores an IOnListEditItemClickListener, which NewSelectListDialog sets to
 * toggle an item's check flag and its selection list. Selection state lives in each
 * SupListViewItem's check flag, which the adapter reads when it binds a row.
 */
package com.zalvodex.app.controls.NewSelectListDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IView;
import com.zalvodex.app.controls.SelectListView.IOnListEditItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewSelectListView extends ListView implements IView<SupListViewItem> {
    /*
     * 界面渲染器
     * */
    private  Context context;
    /*
     * 布局管理器
     * */
    private LayoutInflater inflater;

    private  String TAG;
    /*
     * 内容适配器
     * */
    private IAdapter<SupListViewItem> contentAdapter;
    /*
     * 选中项KEY
     * */
    private String selectKey="";
    /*
     * 已选中数据集合
     * */
    private List<SupListViewItem> selectedItems=new ArrayList<>();

    /*
     * 选中项数据
     * */
    private SupListViewItem selectItem;
    /*
     * 列表项点击事件
     * */
    private IOnListEditItemClickListener onListEditItemClickListener;

    public IOnListEditItemClickListener getOnListEditItemClickListener() {
        return onListEditItemClickListener;
    }

    public void setOnListEditItemClickListener(IOnListEditItemClickListener onListEditItemClickListener) {
        this.onListEditItemClickListener = onListEditItemClickListener;
    }

    /*
     * 构造方法
     * */
    public NewSelectListView(final Context _context)
    {
        // context is assigned before initView, so getTAG can resolve the tag if registration
        // fails.
        super(_context);
        /*初始化界面渲染器*/
        context=_context;
        /*根据界面渲染器，初始化布局管理器*/
        inflater=LayoutInflater.from(context);
        /*初始化区域*/
        initView();
    }


    private void initView(){
        try{
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getContext(),getTAG()+context.getString(R.string.InitViewFailure),ex);
        }
    }

    /*
     * 设置适配器
     * */
    @Override
    public void setAdapter(IAdapter<SupListViewItem> adapter){
        // For super.setAdapter to compile, IAdapter must extend ListAdapter, so the same object is
        // both the IView adapter and the ListView's row source; it is stored first and then handed
        // to ListView.
        contentAdapter=adapter;
        super.setAdapter(adapter);
    }

    /**
     * The tag is loaded from a resource on first use and stays null without a context.
     */
    public String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG=context.getString(R.string.NewSelectListView);
            }
        }
        return TAG;
    }

    /*
     * 根据KEY选中数据
     * */
    @Override
    public void selectedKey(String _key) {

    }

    /*
     * 选中数据
     * */
    @Override
    public void selectedValue(SupListViewItem _value) {

    }

    /*
     * 设置选中项过滤
     * */
    public void unSelectedKey() {

    }

    /*
     * 单个KEY过滤
     * */
    @Override
    public void unSelectedKey(String key) {

    }

    /*
     * 过滤掉选中数据
     * */
    public void unSelectedValue() {

    }

    /*
     * 过滤掉实体
     * */
    @Override
    public void unSelectedValue(SupListViewItem value) {

    }


}
