/*
 * Lists cached offline data groups and lets the user download chosen entries from their web APIs
 * into local database tables. Each entry shows its own progress and its last update time. onCreate
 * runs init, initData and initView in that order: init binds views and listeners, initData builds
 * the group tree into vector, and initView inflates the rows and gives each child its CheckBox and
 * CircleBar. The download button moves checked items from selectList into downingList and calls
 * downLoadData, whose response handler creates or fills tables and drives the progress bar.
 * updataItem stores the finish time in OffLineRecord, and resetItem restores a row after a
 * failure.
 */
package com.zalvodex.app.OffLine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.ProgressBar.CircleBar;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.OffLineDataResult;
import com.zalvodex.app.core.form.OffLineGroup;
import com.zalvodex.app.core.form.OffLineRecord;
import com.zalvodex.app.core.form.OfflineParameter;
import com.zalvodex.app.core.form.OfflineTable;
import com.zalvodex.app.core.form.SQLColumn;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OffLineManageActivity extends AppCompatActivity {

    private LinearLayout content;
    private TextView tip;
    private RelativeLayout bottomLayout;
    private Button downBtn ;
    /**
     * Top-level group items that have at least one child after initData. Each child, from
     * getVector(), is the unit that gets selected and downloaded.
     */
    private List<OffLineItem> vector;
    /**
     * Checked child items. The checkbox listener keeps duplicates out, select-all rebuilds it from
     * every child, and the download button empties it once the downloads have started.
     */
    private List<OffLineItem> selectList = new ArrayList<>();
    private CheckBox selectAll ;
    /**
     * Children whose download has started but has not yet finished or failed. When updataItem
     * removes the last one, the "下载完毕" dialog appears.
     */
    private List<OffLineItem> downingList = new ArrayList<>() ;
    /**
     * Set lazily by getTAG from a string resource. The progress log reads this field directly.
     */
    private String TAG ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData hides bottomLayout or tip, which init looks up, and initView
        // reads vector, which initData fills. An exception in any step is toasted and the later
        // steps are skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_off_line_manage);
            init();
            initData();
            initView();
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),ex);
        }
    }
    private void init() {
        try{
            TextView textView = findViewById(R.id.title_Title);
            ImageView btnBack = findViewById(R.id.title_btnBack);
            tip = findViewById(R.id.tip);
            content = findViewById(R.id.content_layout);
            bottomLayout = findViewById(R.id.bottom_view);
            selectAll = findViewById(R.id.btn_selectAll);
            downBtn = findViewById(R.id.down_btn);

            textView.setText("离线管理");
            // The back arrow sends a synthetic back press through onKeyDown, so both ways out go
            // through the same quit confirmation.
            btnBack.setOnClickListener(v -> {
                try{
                    onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }catch (Exception ex){
                    AppUtil.Toast(this,getTAG()+"btnBack.setOnClickListener",ex);
                }
            });
            // Select-all acts only on child rows, never on group rows. Checking it rebuilds
            // selectList from every group's children and ticks each box. Unchecking it unticks
            // whatever selectList holds and then empties the list, so boxes ticked by hand are
            // cleared too because they are in the list.
            selectAll.setOnClickListener(view -> {
                if(selectAll.isChecked()){
                    selectList.clear();
                    for(OffLineItem group : vector){
                        selectList.addAll(group.getVector());
                    }
                    for(OffLineItem item : selectList){
                        item.getCheckBox().setChecked(true);
                    }
                }else{
                    for(OffLineItem item : selectList){
                        item.getCheckBox().setChecked(false);
                    }
                    selectList.clear();
                }
            });

            // For each selected child, the checkbox is hidden and the progress bar shown; the
            // visible bar also blocks the long-press delete while the download runs. Each request
            // starts at page 1 through getParameter, and requests are sent without waiting for
            // each other, so several items can download at once.
            downBtn.setOnClickListener(view -> {
                if(selectList != null){
                    for(OffLineItem item : selectList){
                        item.getCheckBox().setChecked(false);
                        item.getCheckBox().setVisibility(View.GONE);
                        item.getCircleBar().setVisibility(View.VISIBLE);
                        // The contains check keeps an item from being listed twice if it is
                        // selected and downloaded again while still running.
                        if(!downingList.contains(item)){
                            downingList.add(item);
                        }
                        downLoadData(getParameter(item),item);
                    }
                    selectList.clear();
                }
            });
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),ex);
        }
    }

    private void initData(){
        try{
            vector = new ArrayList<OffLineItem>();
            List<OffLineItem> groupList = new ArrayList<>();
            Map<Long,OffLineItem> map = new HashMap<>();
            // Without cached groups nothing is built, vector stays empty, and only the empty tip
            // is shown.
            List<OffLineGroup> offLineGroups = CacheUtil.getOffLineGroup();
            if(offLineGroups != null){
                //检查本地OfflineRecord表
                if(!ApiManager.getInstance().isTableExist("OffLineRecord")){
                    createRecordTable();
                }

                //组装分组数据
                for(OffLineGroup group : offLineGroups){
                    OffLineItem groupItem = OffLineItem.newGroupItem(group);
                    groupList.add(groupItem);
                    // The map indexes groups by offline id so that children can be attached by
                    // their group id in a single pass. A child whose id is null or matches no
                    // cached group is skipped.
                    map.put(groupItem.getOfflineId(),groupItem);
                }
                //组装单据子项
                List<AppFun> billFuns = CacheUtil.getBillFun();
                if(billFuns != null){
                    for(AppFun item : billFuns){
                        Long id = item.getOffLineGroupId();
                        if(id != null && map.containsKey(id)){
                            OffLineItem subItem = OffLineItem.newAppFunItem(item);
                            OffLineItem groupItem = map.get(id);
                            groupItem.addItem(subItem);
                        }
                    }
                }
                //组装离线Table子项
                if(CacheUtil.canTurnOff()) {
                    List<OfflineTable> offlineTables = CacheUtil.getOfflineTable();
                    if (offlineTables != null) {
                        for (OfflineTable item : offlineTables) {
                            Long id = item.getGroupId();
                            if (id != null && map.containsKey(id)) {
                                OffLineItem tableItem = OffLineItem.newOffTableItem(item);
                                OffLineItem groupItem = map.get(id);
                                groupItem.addItem(tableItem);
                            }
                        }
                    }
                }
                //过滤掉向量为空的分组
                if(groupList.size()>0){
                    for(OffLineItem item : groupList){
                        // A group with a null or empty child list is left out, so every group in
                        // vector has at least one row to show.
                        if(item.getVector() != null &&item.getVector().size()>0){
                            vector.add(item);
                        }
                    }

                }
            }
            // An empty result hides the bottom bar holding select-all and download; otherwise the
            // empty tip is hidden.
            if(vector.size() == 0){
                bottomLayout.setVisibility(View.GONE);
            }else{
                tip.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitDataFailure),ex);
        }
    }

    private void initView() {
        try{
            // Existing rows are removed first, so a rebuild does not show the groups twice.
            content.removeAllViews();
            for(OffLineItem groupItem : vector){
                View itemView = getLayoutInflater().inflate(R.layout.offlinelistview_item,null);
                content.addView(itemView);
                TextView name = itemView.findViewById(R.id.class_name);
                ImageView download = itemView.findViewById(R.id.click_view);
                LinearLayout contentLayout = itemView.findViewById(R.id.content_layout);

                name.setText(Html.fromHtml(groupItem.getName()));
                download.setOnClickListener(view -> {
                });
                //初始化单据
                for(OffLineItem subItem : groupItem.getVector()){
                    // The row is inflated against contentLayout for its layout params, but with
                    // attachToRoot false, and is then added explicitly.
                    View viewItem = getLayoutInflater().inflate(R.layout.offlinelistview_content, contentLayout,false);
                    contentLayout.addView(viewItem);
                    TextView tableName = viewItem.findViewById(R.id.table_name);
                    TextView tableDate = viewItem.findViewById(R.id.table_date);
                    CircleBar circleBar = viewItem.findViewById(R.id.progress_view);
                    CheckBox selectCheckBox = viewItem.findViewById(R.id.select_btn);
                    // Binding this row's CheckBox and CircleBar onto the item is what lets
                    // select-all, download, resetItem and updataItem change the row later.
                    subItem.setCheckBox(selectCheckBox);
                    subItem.setCircleBar(circleBar);

                    String name_ = subItem.getName();
                    String date = subItem.getLastDate();
                    tableName.setText(name_);
                    // A missing last date is shown as "--".
                    tableDate.setText("更新时间："+ (StringUtil.isEmpty(date) ? "--" : date));
                    circleBar.setmCurProgress(0);
                    // Keeps selectList in step with the box. The contains checks stop duplicates
                    // and skip removal when the list already agrees with the box.
                    selectCheckBox.setOnClickListener(view -> {
                        if(selectCheckBox.isChecked() && !selectList.contains(subItem)){
                            selectList.add(subItem);
                        }else if(!selectCheckBox.isChecked() && selectList.contains(subItem)){
                            selectList.remove(subItem);
                        }
                    });
                    // updataItem is attached as the bar's over listener with isDel false, so
                    // finishing a download updates the date and counts down downingList.
                    circleBar.setOverListener(() -> updataItem(subItem,tableDate,selectCheckBox,circleBar,false));

                    // A long press offers to delete the local table, but only for entries that
                    // have a last date and are not downloading. After confirmation the table is
                    // dropped, and updataItem runs with isDel true, which stores "--" and leaves
                    // downingList alone. Returning false leaves the event unconsumed.
                    viewItem.setOnLongClickListener(view -> {
                        if(subItem.getLastDate() == null)return false;
                        if(subItem.getCircleBar().getVisibility()==View.VISIBLE)return false;
                        //弹框提示
                        TipDialog dialog = new TipDialog(this,"删除","确定删除该表？");
                        dialog.SetTipConfirmListener(status_ -> {
                            if(status_){
                                ApiManager.getInstance().drop(subItem.getTableName());
                                updataItem(subItem,tableDate,selectCheckBox,circleBar,true);
                            }
                        });
                        dialog.show();
                        return false;
                    });
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),ex);
        }
    }


    /**
     * Builds the first-page request from the item's offline id and page size. On failure it toasts
     * and returns null.
     */
    private OfflineParameter getParameter(OffLineItem item) {
        try{
            OfflineParameter parameter = new OfflineParameter();

            parameter.setOfflineId(item.getOfflineId());
            parameter.setPageCount(item.getPageCount());
            parameter.setCurrentPage(1);

            return parameter ;
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetParameterFailure),ex);
            return null ;
        }
    }

    /**
     * Requests one page for the item from item.getWepApi(), passing 60 for each of sendMsg's three
     * values. For paged tables the handler calls this method again with the same parameter object
     * advanced by one page, so pages are fetched strictly one after another.
     */
    private void downLoadData(OfflineParameter parameter,OffLineItem item){
        try{
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // A null response, a code other than 1, or missing content ends the
                        // download through resetItem. An empty JSON array "[]" ends it the same
                        // way. The row becomes selectable again and no date is written.
                        if(subjects == null||subjects.getCode() != 1||subjects.getContent() == null){
                            resetItem(item);
                            return;
                        }
                        CircleBar circleBar = item.getCircleBar();
                        if(subjects.getContent().toString().equals("[]")){
                            resetItem(item);
                            return ;
                        }else{
                            // For a bill function, the content is a list of table definitions.
                            // Each one is created as its table name plus "_" plus the function's
                            // offline mark, using the columns from the response, and no rows are
                            // inserted. With three tables, progress goes 10, 20, 30, 40 and then
                            // 100.
                            if(item.getDataSource() instanceof AppFun){    //单据处理
                                circleBar.setProgress(10);
                                List<OffLineDataResult> dataResultList = JsonUtil.toObject(subjects.getContent().toString(),(new TypeToken<List<OffLineDataResult>>(){}));
                                for(OffLineDataResult result : dataResultList){
                                    circleBar.addProgress(10);
                                    ApiManager.getInstance().createTable(result.getTableName()+"_"+((AppFun)item.getDataSource()).getOfflineMark(),result.getColumns(),true,true);
                                }
                                circleBar.setProgress(100);
                            }else if(item.getDataSource() instanceof OfflineTable){  //离线数据处理
                                // Only the first page adds the initial 5 points.
                                if(parameter.getCurrentPage() == 1){
                                    circleBar.addProgress(5);
                                }
                                OffLineDataResult result = JsonUtil.toObject(subjects.getContent().toString(),(new TypeToken<OffLineDataResult>(){}));
                                // On page 1, with no rows but a column list, the local table is cleared and
                                // recreated, so it ends up empty with the current schema. An empty later
                                // page ends the chain.
                                if(result.getContent() == null || result.getContent().size()<=0){  //无数据情况
                                    if(parameter.getCurrentPage() > 1){
                                        circleBar.setProgress(100);
                                    }else if(result.getColumns() != null && result.getColumns().size()>0){
                                        circleBar.setProgress(50);
                                        ApiManager.getInstance().clearTable(result.getTableName());
                                        ApiManager.getInstance().createTable(result.getTableName(),result.getColumns(),true,false);
                                        circleBar.setProgress(100);
                                    }
                                }else{  //有数据情况
                                    // When the item's mark equals "库存", a varchar non-key column
                                    // named "Off@Line@Qty" is appended to the columns before the
                                    // table is created or filled. This repeats on every page
                                    // because each page's result is parsed afresh.
                                    if("库存".equals(item.getMark())) {
                                        List<SQLColumn> sqlColumns = result.getColumns();
                                        SQLColumn column = new SQLColumn();
                                        column.setColumn("Off@Line@Qty");
                                        column.setType("varchar");
                                        column.setKey(false);
                                        column.setAutoKey(false);
                                        sqlColumns.add(column);
                                    }
                                    // Paged mode applies when the item has a positive page size.
                                    // Page 1 drops and recreates the table so earlier rows are
                                    // gone, and each page is then upserted.
                                    if(item.getPageCount() != null && item.getPageCount()>0){
                                        if(parameter.getCurrentPage() == 1){
                                            ApiManager.getInstance().drop(result.getTableName());
                                            ApiManager.getInstance().createTable(result.getTableName(),result.getColumns(),true,false);
                                            circleBar.addProgress(10);
                                        }
                                        // A full page, with at least page-size rows, means more
                                        // may follow, so the next page is requested. A shorter
                                        // page is the last one and sets 100. If the total is an
                                        // exact multiple of the page size, the final request
                                        // returns the empty page handled above.
                                        if(result.getContent().size()>=item.getPageCount()){
                                            float count = StringUtil.getData((Map) result.getContent().get(0),"item@_@count",Float.valueOf(0.0f));
                                            // The total comes from the "item@_@count" field of the
                                            // first row and defaults to 0. With allPage = count /
                                            // pageSize + 2 and progress = page / allPage * 84 +
                                            // 15, a count of 1000 and a page size of 100 give
                                            // allPage 12. Page 1 then shows 22, page 6 shows 57
                                            // and page 10 shows 85 after int truncation.
                                            float allPage = (count /item.getPageCount()) + 2;
                                            ApiManager.getInstance().insertOrUpdate(result.getTableName(),result.getColumns(),result.getContent());
                                            Float progress =(parameter.getCurrentPage()/allPage)*84 + 15;
                                            if(progress >0){
                                                circleBar.setProgress(progress.intValue());
                                            }
                                            Log.e(TAG,"Progress: "+progress+" AllPage："+allPage+" NowPage："+parameter.getCurrentPage());
                                            // The same parameter object is mutated and reused, so
                                            // the page number carries into the next request.
                                            parameter.setCurrentPage(parameter.getCurrentPage()+1);
                                            downLoadData(parameter,item);
                                        }else{
                                            ApiManager.getInstance().insertOrUpdate(result.getTableName(),result.getColumns(),result.getContent());
                                            circleBar.setProgress(100);
                                        }
                                    }else{
                                        // Non-paged mode takes the whole table in one response,
                                        // and the 50% step is posted to the UI thread. The table
                                        // is dropped first only when the item has neither key
                                        // columns nor a stamp column; otherwise the drop is
                                        // skipped before createTable and insertOrUpdate.
                                        AppUtil.setUI(OffLineManageActivity.this,context -> circleBar.setProgress(50));
                                        if(StringUtil.isEmpty(item.getKeyColumns()) && StringUtil.isEmpty(item.getStampColumn())) {
                                            ApiManager.getInstance().drop(result.getTableName());
                                        }
                                        ApiManager.getInstance().createTable(result.getTableName(),result.getColumns(),true,false);
                                        ApiManager.getInstance().insertOrUpdate(result.getTableName(),result.getColumns(),result.getContent());
                                        circleBar.setProgress(100);
                                    }
                                }

                            }


                        }




                    }catch (Exception ex){
                        AppUtil.Toast(OffLineManageActivity.this,"OffLineManageActivity-DownOffLineData",ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A network error restores the row through resetItem, so the item can be
                    // selected again.
                    resetItem(item);
                }
            },this);
            api.setUrl(item.getWepApi());
            api.setContent(parameter);

            ApiManager.getInstance().sendMsg(api,60L,60L,60L);
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.DownLoadDataFailure),ex);
        }
    }

    /**
     * Records either the current time, formatted yyyy/MM/dd HH:mm:ss in the China locale, or "--"
     * when deleting. The value goes into OffLineRecord and onto the item. The view changes are
     * posted to the UI thread, since the bar's listener may not run on it.
     */
    private void updataItem(OffLineItem subItem, TextView tableDate, CheckBox selectCheckBox, CircleBar circleBar,boolean isDel) {
        try{
            String tableName = subItem.getTableName();
            String date = isDel ? "--" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
            updataTableDate(tableName,date);
            subItem.setLastDate(date);
            AppUtil.setUI(this,context -> {
                tableDate.setText("更新时间："+date);
                selectCheckBox.setVisibility(View.VISIBLE);
                circleBar.setVisibility(View.GONE);
                circleBar.resetProgress();
                // Only a finished download counts down downingList; the dialog appears when the
                // last running item completes, not after each one.
                if(!isDel){
                    downingList.remove(subItem);
                    if(downingList.size()==0){
                        TipDialog dialog = new TipDialog(this,"提示","下载完毕");
                        dialog.setShowCancel(false).setShowConfirm(true).setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            });
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.DownLoadDataFailure),ex);
        }
    }

    /**
     * The failure path restores the checkbox, hides and zeroes the bar, and drops the item from
     * downingList on the UI thread. Unlike updataItem, it writes no date and shows no dialog, even
     * when this was the last running item.
     */
    private void resetItem(OffLineItem item) {
        AppUtil.setUI(this,context -> {
            item.getCheckBox().setVisibility(View.VISIBLE);
            item.getCircleBar().setVisibility(View.GONE);
            item.getCircleBar().resetProgress();
            downingList.remove(item);
        });
    }

    private void updataTableDate(String tableName, String date) {
        try{
            // quotes are doubled so the values stay inside the SQL string literals
            String safeTableName = tableName == null ? null : tableName.replace("'", "''");
            String safeDate = date == null ? null : date.replace("'", "''");
            // INSERT OR REPLACE writes one tableName and lastDate pair per call into
            // OffLineRecord.
            StringBuffer sql = new StringBuffer().append(String.format("INSERT OR REPLACE INTO OffLineRecord(tableName,lastDate) VALUES('%s','%s')",safeTableName,safeDate));
            ApiManager.getInstance().execSQL(sql.toString());
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdataTableDateFailure),ex);
        }
    }

    /**
     * Creates OffLineRecord from its class. initData calls it only when the table is missing.
     */
    private void createRecordTable() {
        try{
            ApiManager.getInstance().createTable(OffLineRecord.class);
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdataTableDateFailure),ex);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // Only a back key-down is handled here. It is consumed by returning true and asks for
            // confirmation, and finish runs only if the user confirms. Other keys, key-ups, and a
            // back press whose dialog fails to build all fall through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether","txt_quit"}) + "?");
                dialog.SetTipConfirmListener(status_ -> {
                    if (status_) {
                        finish();
                    }
                });
                dialog.show();
                return true;
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnKeyDownFailure),ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getTAG() {
        // The tag is loaded from the BillActivity string resource on first use and cached in TAG.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillActivity);
        }
        return TAG;
    }
}
