/*
 * Dialog that lists items in a NewSelectListView with a NewSelectAdapter and returns the checked
 * ones to an OnConfirmClickListener on confirm. onCreate sets up the window, loads the layout,
 * wires the buttons in initView and then builds the list in initSelectListView, in that order
 * because the list is added to the content view found by initView. show() then sizes the content
 * area from the measured row heights. Checking is tracked in two places: each item's own check
 * flag drives its check image, and selectItems keeps the items checked through this dialog, in the
 * order they were checked.
 */
package com.zalvodex.app.controls.NewSelectListDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.IOnListEditItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not constrained, but the adapter reads items as SupListViewItem and the click listener
 * toggles only SupListViewItem entries.
 */
public class NewSelectListDialog<T> extends Dialog {
    //上下文
    private final Context context;
    //布局填充器
    private LayoutInflater inflater;
    //多选结果
    private List<T> selectItems=new ArrayList<>();

    //多选列表数据
    private List<T> vector;

    /**
     * Passed to the adapter, where it becomes the shared static column name used by every
     * NewSelectAdapter.
     */
    private  String column;

    private TextView titleView;

    private TextView confirm;

    private TextView cancel;

    private LinearLayout contentView;

    private NewSelectListView newSelectView;
    //多选适配器
    private NewSelectAdapter newSelectAdapter;

    private  String title;

    private String TAG;
    /***
     * 构造函数
     * @param _context 上下文
     * @param _vector 选择器数据
     */
    public NewSelectListDialog(Context _context,List<T> _vector,String _column,String _title){
        // The list is kept by reference, so the adapter works on the caller's own list.
        super(_context);
        context=_context;
        vector=_vector;
        column=_column;
        title=_title;
    }

    private boolean hasConfirmClickListener(){
        return onConfirmClickListener!=null;
    }


    @FunctionalInterface
    public interface OnConfirmClickListener{
        /**
         * Receives the dialog's own selectItems list, not a copy.
         */
        void selectItems(List _items);
    }

    private OnConfirmClickListener onConfirmClickListener;

    public OnConfirmClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Runs outside the try, so only the setup after it is caught and reported.
        super.onCreate(savedInstanceState);
        try {
            /*获取窗口属性*/
            Window dialog_window = getWindow();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager.LayoutParams lp;
            windowManager.getDefaultDisplay().getMetrics(metrics);
            if (dialog_window != null) {
                /*设置显示位置*/
                lp = dialog_window.getAttributes();
                lp.gravity = Gravity.CENTER;
                dialog_window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            /*外部点击取消*/
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.new_select_list_dialog);
            initView();
            // Runs after initView because it adds the list to contentView; if initView failed,
            // contentView is null and the exception is reported.
            initSelectListView();
        }catch (Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.OnCreateFailure),ex);
        }
    }

    public void show(){
        try{
            // As in onCreate, the context must be an Activity, and nothing is shown while it is
            // finishing.
            if(!((Activity) context).isFinishing()){
                super.show();
                // The adapter exists only after onCreate has run during super.show(); if setup
                // failed it is null and the NullPointerException is reported.
                int count =newSelectAdapter.getCount();
                int totalHeight = 0;
                View listItem;
                for (int i = 0; i < count; i++) {
                    // Each row is built fresh without a recycled view and measured with an
                    // unspecified size, only to learn its natural height.
                    listItem = newSelectAdapter.getView(i, null, contentView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // With 1 to 4 rows the height is their sum plus one pixel per gap: 3 rows of 80 px
                // give 240 + 2 = 242.
                if(newSelectAdapter.getCount()<5)
                {
                    if(newSelectAdapter.getCount()!=0)
                    {
                        params.height = totalHeight +(newSelectAdapter.getCount()-1);
                    }
                    else
                    {
                        DisplayMetrics dm = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                        //屏幕高度（像素）
                        int height = dm.heightPixels;
                        // With no rows the area takes three fifths of the screen height: 1920 px
                        // gives 1152.
                        params.height =   height*3/5;
                    }
                }
                else
                {
                    // With 5 or more rows, five average rows plus the row count are shown: 8 rows
                    // of 80 px give 640/8 = 80, then 80*5 + 8 = 408.
                    params.height = (totalHeight / newSelectAdapter.getCount())*5 + newSelectAdapter.getCount();
                }
                contentView.setLayoutParams(params);
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ShowFailure),e);
        }
    }

    private void initView(){
        try{
            titleView   =(TextView)findViewById(R.id.select_list_title);
            contentView =(LinearLayout)findViewById(R.id.select_list_content);
            confirm     =(TextView)findViewById(R.id.select_list_select);
            cancel      =(TextView)findViewById(R.id.select_list_cancel);
            titleView.setText(title);
            //确定按钮
            confirm.setOnClickListener(v -> {
                dismiss();
                if (hasConfirmClickListener()) {
                    getOnConfirmClickListener().selectItems(selectItems);
                }
            });
            //取消按钮
            cancel.setOnClickListener(v -> dismiss());
        }catch (Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitViewFailure),ex);
        }
    }

    /*
     * 初始化多选
     * */
    private void initSelectListView() {
        try{
            // The list, its divider and its adapter are built only once per dialog; the adapter's
            // constructor binds itself to newSelectView, and vector is passed as a raw List to fit
            // its SupListViewItem type.
            if (newSelectView == null) {
                newSelectView = new NewSelectListView(getContext());
                //多选框去掉滚动条
                newSelectView.setVerticalScrollBarEnabled(false);
                //将多选框放到布局中
                contentView.addView(newSelectView);
                newSelectView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.colorBarcodeLine)));
                //设置间隔线高度
                newSelectView.setDividerHeight(2);
               //设置单击事件
                newSelectView.setOnListEditItemClickListener(new IOnListEditItemClickListener() {
                    //设置多选框点击事件
                    @Override
                    public boolean onListEditClick(View view, Object item) {
                        // Flips the item's check flag and mirrors the change in selectItems; the
                        // returned false is the same for every item.
                        if(item instanceof SupListViewItem) {
                            SupListViewItem dataSource = (SupListViewItem) item;
                            if (dataSource.isCheck()) {
                                dataSource.setCheck(false);
                                // Removal uses equals; an item that was already checked before the
                                // dialog opened is not in selectItems, so unchecking it only
                                // clears the flag.
                                selectItems.remove(item);// 从集合中移除
                            } else {
                                dataSource.setCheck(true);
                                // Unchecked cast: the type of T is not verified at runtime.
                                T data = (T) dataSource;
                                selectItems.add(data);// 加入集合
                            }
                        }
                        return false;
                    }
                });
                //使用自定多选转化器进行渲染
                newSelectAdapter = new NewSelectAdapter(context, newSelectView, (List) vector,column);
            }
        }catch (Exception ex){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.InitSelectListViewFailure),ex);
        }
    }

    public String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG=context.getString(R.string.NewSelectListDialog);
            }
        }
        return TAG;
    }
}
