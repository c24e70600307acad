/*
 * Shows the report items in a vertical list where the user drags rows to reorder them, and stores
 * the resulting label order as JSON in SQLite. onCreate calls the four setup steps in a fixed
 * order. It loads items from the cache, or three sample items if the cache returns null. It then
 * looks up views and the database, applies any stored order, and binds the list. Dragging depends
 * on the shared canDrag flag: a row's handle image sets it on press, and the ItemTouchHelper
 * callback reads it and clears it. Done saves the labels in their on-screen order and finishes
 * with RESULT_OK.
 */
package com.zalvodex.app.ReportPlug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 首页报表下标拖动排序界面
 */
public class ReportSortActivity extends AppCompatActivity {

    private String TAG;    //类名

    private ImageButton backBtn;//返回按钮

    //标题控件
    private TextView titleView;

    //保存控件
    private TextView doneBtn;

    private SqliteDBManager sqliteDBManager;    //数据库管理实例

    private List<ReportPlugItem> reportPlugItemList;

    /**
     * Stored label order; it is replaced by the decoded database list in initSort and otherwise
     * stays empty.
     */
    private List<String> reportSort=new ArrayList<>();

    private RecyclerView recycleView;

    /**
     * Set true by ACTION_DOWN on a row's handle and set false by ACTION_UP or when a drag ends;
     * isLongPressDragEnabled returns it.
     */
    private boolean canDrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_report_sort);
            // initPlugData must run before initSort, which reorders reportPlugItemList, and init
            // must also come first because it assigns sqliteDBManager. initView runs last so the
            // adapter sees the sorted list.
            initPlugData();
            init();
            initSort();
            initView();
        }catch (Exception e){
            // An exception in any step skips the remaining steps and only shows a toast.
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),e);
        }
    }

    //初始化插件数据
    private void initPlugData(){
        // Only a null result falls back to sample data; an empty cached list is kept and shows no
        // rows.
        reportPlugItemList= CacheUtil.getReportPlugs();

        //初始化测试代码
        if(reportPlugItemList==null){
            initTestData();
        }
    }

    //初始化测试数据
    private void initTestData(){
        // The three sample labels are distinct, so initSort can place each one by label.
        reportPlugItemList=new ArrayList<ReportPlugItem>();
        ReportPlugItem plugItem1=new ReportPlugItem();
        plugItem1.setValue("￥1145.14")
                .setLabel("交易额")
                .setLeftLabel("同比上月")
                .setLeftValue("11.4%")
                .setLeftCompareValue(true)
                .setRightLabel("环比昨日")
                .setRightValue("51.4%")
                .setRightCompareValue(false);
        reportPlugItemList.add(plugItem1);

        ReportPlugItem plugItem2=new ReportPlugItem();
        plugItem2.setValue("1919")
                .setLabel("进货数")
                .setLeftLabel("同比上月")
                .setLeftValue("20%")
                .setLeftCompareValue(true)
                .setRightLabel("环比昨日")
                .setRightValue("10%")
                .setRightCompareValue(false);
        reportPlugItemList.add(plugItem2);

        ReportPlugItem plugItem3=new ReportPlugItem();
        plugItem3.setValue("2457")
                .setLabel("送货数")
                .setLeftLabel("同比上月")
                .setLeftValue("60%")
                .setLeftCompareValue(true)
                .setRightLabel("环比昨日")
                .setRightValue("30%")
                .setRightCompareValue(false);
        reportPlugItemList.add(plugItem3);

    }

    //初始化
    private void init(){
        try{

            sqliteDBManager = SqliteDBManager.getInstance(this);

            backBtn=(ImageButton)findViewById(R.id.left_button);

            titleView=(TextView)findViewById(R.id.title_Content);

            doneBtn=(TextView)findViewById(R.id.right_button);

            recycleView=(RecyclerView)findViewById(R.id.recycle_view);

            //设置返回事件
            backBtn.setOnClickListener((v)-> finish());

            //设置页面标题
            titleView.setText(getString(R.string.txt_setting));

            //设置保存按钮标题
            doneBtn.setText(getString(R.string.txt_edit_done));

            // Reads labels from reportPlugItemList, which onMove keeps in the displayed order, so
            // the saved list matches what the user sees.
            doneBtn.setOnClickListener((v)->{
                if(sqliteDBManager!=null){
                    List<String> labels=new ArrayList<>();

                    for(ReportPlugItem item:reportPlugItemList){
                        labels.add(item.getLabel());
                    }

                    // Inserts when no row exists for this key and updates otherwise, keeping one
                    // stored order under the key that initSort reads.
                    if(sqliteDBManager.findDate(SqliteDBFun.ReportSort.getValue())==null){
                        sqliteDBManager.insert(SqliteDBFun.ReportSort.getValue(), JsonUtil.toJson(labels));
                    }
                    else{
                        sqliteDBManager.update(SqliteDBFun.ReportSort.getValue(), JsonUtil.toJson(labels));
                    }
                }
                // RESULT_OK is returned even when sqliteDBManager is null and nothing was saved.
                setResult(RESULT_OK,getIntent());
                finish();
            });
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitFailure),e);
        }
    }

    //初始化列表
    private void initSort(){
        try{
            SqliteUnit sqliteUnit=sqliteDBManager.findDate(SqliteDBFun.ReportSort.getValue());

            if(sqliteUnit!=null && StringUtil.isNotEmpty(sqliteUnit.getJsonValue())){
                // A decoding exception is caught below and leaves the cached order unchanged.
                List<String> sortList= JsonUtil.toObject(sqliteUnit.getJsonValue(),new TypeToken<List<String>>() {});
                if(sortList!=null){
                    // Example: stored ["送货数","交易额"] with items 交易额, 进货数, 送货数 gives 送货数, 交易额, 进货数.
                    // Stored labels with no matching item are skipped, and items that are not
                    // listed keep their relative order at the end.
                    reportSort=sortList;

                    List<ReportPlugItem> sortReportPlugItemList=new ArrayList<ReportPlugItem>();

                    List<ReportPlugItem> temReportPlugItemList=new ArrayList<ReportPlugItem>();

                    // Starts as a copy of every item; matched items are removed, so only the
                    // unlisted ones remain to be appended.
                    temReportPlugItemList.addAll(reportPlugItemList);

                    for(String js:reportSort){

                        // Iterates the original list while removing from the copy, so removal
                        // never disturbs this loop. Items that share a label are appended
                        // together, in their original order.
                        for(ReportPlugItem item:reportPlugItemList){
                            if(js.equals(item.getLabel())){
                                sortReportPlugItemList.add(item);

                                temReportPlugItemList.remove(item);
                            }
                        }
                    }
                    sortReportPlugItemList.addAll(temReportPlugItemList);

                    reportPlugItemList=sortReportPlugItemList;
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitSortFailure),e);
        }
    }

    //初始化页面
    private void initView(){
        try{

            recycleView.setLayoutManager(new LinearLayoutManager(this));

            recycleView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

                    // Passing the parent with false applies its layout params, while the
                    // RecyclerView itself attaches the view.
                    View item= LayoutInflater.from(ReportSortActivity.this).inflate(R.layout.report_plug_sort_layout,viewGroup,false);

                    ViewHolder viewHolder=new ViewHolder(item);

                    return viewHolder;
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
                    try{

                        // getItemCount reports the size of this same list, so position i is in
                        // range whenever the list is non-empty.
                        if(reportPlugItemList!=null && reportPlugItemList.size()>0 && viewHolder!=null){
                            ReportPlugItem plugItem=reportPlugItemList.get(i);

                            viewHolder.textView.setText(plugItem.getLabel());

                            // Reassigned on every bind, so a recycled holder never keeps an old
                            // listener. Returning true consumes the touch on the handle, and the
                            // press arms canDrag so a long press there can start a drag.
                            viewHolder.imageView.setOnTouchListener((view,motionEvent)->{
                                switch (motionEvent.getAction()){
                                    case MotionEvent.ACTION_UP:
                                        canDrag=false;
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        canDrag=true;
                                        break;
                                }
                                return true;
                            });
                        }

                    }catch (Exception e){
                        AppUtil.Toast(ReportSortActivity.this,getTAG()+getString(R.string.OnBindViewHolderFailure),e);
                    }




                }

                @Override
                public int getItemCount() {


                    // A null list yields zero rows instead of failing.
                    if(reportPlugItemList!=null){
                        return reportPlugItemList.size();
                    }
                    return 0;
                }
            });


            // The itemTouchHelper field is set by its initializer when the activity is
            // constructed, so it already exists here.
            itemTouchHelper.attachToRecyclerView(recycleView);

        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),e);
        }
    }

    /**
     * Allows drag up and down with no swipe directions, so rows only move vertically and onSwiped
     * has nothing to handle.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {

        @Override
        public boolean isLongPressDragEnabled() {

            // Long press starts a drag only while the handle is held; a long press elsewhere on a
            // row does nothing.
            return canDrag;

        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {}

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromPos, @NonNull RecyclerView.ViewHolder target) {
            // Swaps the two entries so the data order follows each step of the drag. Example:
            // dragging row 0 past row 1 swaps items 0 and 1, then notifies the adapter of the
            // move.
            Collections.swap(reportPlugItemList, fromPos.getAdapterPosition(),target.getAdapterPosition());
            Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(fromPos.getAdapterPosition(), target.getAdapterPosition());

            // Returning true tells ItemTouchHelper the move was applied.
            return true;
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int i) {
            super.onSelectedChanged(viewHolder, i);
            // viewHolder is null when the selection ends, so only the row being picked up is
            // dimmed to half opacity.
            if (viewHolder != null) { //拖动条目时的view透明度
                viewHolder.itemView.setAlpha(0.5f);
            }

        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores full opacity and disarms canDrag so the next long press needs a fresh press
            // on the handle.
            viewHolder.itemView.setAlpha(1f);
            canDrag=false;
        }

    });

    /**
     * 获取当前类的名称
     */
    private String getTAG(){
        // Loaded from a string resource on the first call and cached in TAG after that.
        if(StringUtil.isEmpty(TAG)){
            TAG=getString(R.string.HomeFragment);
        }
        return TAG;
    }
    /**
     * Holds each row's label text and the handle image that arms dragging.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView=(TextView)itemView.findViewById(R.id.report_lable);
            imageView=(ImageView)itemView.findViewById(R.id.report_button);
        }
    }
}
