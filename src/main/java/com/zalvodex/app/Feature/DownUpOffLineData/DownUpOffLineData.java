/*
 * Shows a two-tab screen for moving offline bill data, each tab a list with one row per cached
 * bill function. A row's download or upload control reaches DownUpClick, which starts work only
 * from state 0 and marks it 1, then picks startDownUp or the upload chain by whether the row sits
 * in dVector or uVector. Uploading walks the locally pending master rows one index at a time,
 * sending each with its detail rows and advancing from the network callback. The code sets state 2
 * on completion and 3 on failure, and notifyAdapter redraws both lists after each change.
 */
package com.zalvodex.app.Feature.DownUpOffLineData;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.bill.ViewPaperAdapter;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownUpOffLineData extends AppCompatActivity {
    private ImageView backBtn;
    private TextView titleTxt;


    /**
     * Static, so the title loaded by getTAG is shared by every instance of this activity and read
     * from resources only once.
     */
    private static String TAG = null;

    private ViewPaperAdapter viewPagerAdapter;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private SupListView dSupListView, uSupListView;

    private View downView, upView;

    private SupListViewAdapter uSupListViewAdapter, dSupListViewAdapter;

    private List<View> mViewList = new ArrayList<View>();

    private List<String> mTitleList = new ArrayList<String>();

    /**
     * Hold the row items of the download and upload lists; DownUpClick tells which tab a tapped
     * row belongs to by checking membership in these lists.
     */
    private List<SupListViewItem> dVector, uVector;

    /**
     * Column layout for both lists: a single sub-item bound to the data source field "name", font
     * size 20, row height 50, spacing 6.
     */
    private String dColumns = "{\"subItems\":[{\"rowIndex\":\"1\",\"label\":\"\",\"name\":\"name\",\"fontSize\":20,\"height\":50}],\"spacing\":6}";
    private String uColumns = "{\"subItems\":[{\"rowIndex\":\"1\",\"label\":\"\",\"name\":\"name\",\"fontSize\":20,\"height\":50}],\"spacing\":6}";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_up_off_line_data);
        // The order matters: init finds the tab and pager views that initTab uses, initTab creates
        // the lists that initContent wraps in adapters, and initContent creates the item lists
        // that initData fills. Each step catches its own exception, so a later step still runs
        // after an earlier one failed.
        init();
        initTab();
        initContent();
        initData();
    }

    private void init() {
        try {
            backBtn = findViewById(R.id.title_btnBack);
            titleTxt = findViewById(R.id.title_Title);
            tabLayout = findViewById(R.id.tabs);
            viewPager = findViewById(R.id.viewpager);
            //添加监听
            backBtn.setOnClickListener((View v) -> {
                finish();
            });
            titleTxt.setText(R.string.DownUpOffLineData);
        } catch (Exception e) {
            AppUtil.Toast(DownUpOffLineData.this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    private void initTab() {
        try {
            //设置TabLayout的模式
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            //为TabLayout添加tab名称
            tabLayout.setupWithViewPager(viewPager);
            //添加页面
            downView = LayoutInflater.from(this).inflate(R.layout.download_layout, null);
            upView = LayoutInflater.from(this).inflate(R.layout.upload_layout, null);
            //获取页面控件
            dSupListView = downView.findViewById(R.id.down_content);
            uSupListView = upView.findViewById(R.id.up_content);

            // The download list gets download and stop icons and the upload list gets upload and
            // stop icons, while both share the same done and error icons.
            dSupListView.setDownUpImg(R.mipmap.icon_download_blue);
            dSupListView.setDownUpingImg(R.mipmap.icon_stop_blue);
            dSupListView.setDownUpOverImg(R.mipmap.icon_dagou);
            dSupListView.setDownupErrorImg(R.mipmap.icon_error);

            uSupListView.setDownUpImg(R.mipmap.icon_upload_blue);
            uSupListView.setDownUpingImg(R.mipmap.icon_stop_blue);
            uSupListView.setDownUpOverImg(R.mipmap.icon_dagou);
            uSupListView.setDownupErrorImg(R.mipmap.icon_error);

            dSupListView.setDownUpOpen(true);
            uSupListView.setDownUpOpen(true);
            //添加页面集合
            mViewList.add(downView);
            mViewList.add(upView);
            //添加标题集合
            mTitleList.add(getString(R.string.txt_down));
            mTitleList.add(getString(R.string.txt_up));
            //设置TabLayout的模式
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            //为TabLayout添加tab名称
            tabLayout.setupWithViewPager(viewPager);
            //建立ViewPager适配器
            viewPagerAdapter = new ViewPaperAdapter(DownUpOffLineData.this, mViewList, mTitleList);
            //绑定适配器
            viewPager.setAdapter(viewPagerAdapter);
            //使用TabLayout和ViewPager相关联
            tabLayout.setupWithViewPager(viewPager);

        } catch (Exception e) {
            AppUtil.Toast(DownUpOffLineData.this, getTAG(), e);
        }

    }

    private void initContent() {
        try {

            dVector = new ArrayList<>();
            uVector = new ArrayList<>();
            dSupListViewAdapter = new SupListViewAdapter(this, dSupListView);
            uSupListViewAdapter = new SupListViewAdapter(this, uSupListView);
            dSupListViewAdapter.setColumns(dColumns);
            uSupListViewAdapter.setColumns(uColumns);
            // One listener builder serves both adapters, so the shared listener has to work out
            // the tab from the tapped item itself.
            SupListenerBuilder builder = new SupListenerBuilder().setOnSubItemKeyListener(onSubItemKeyListener);
            dSupListViewAdapter.setListener(builder);
            uSupListViewAdapter.setListener(builder);
            dSupListViewAdapter.notifyDataSetChanged();
            uSupListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(DownUpOffLineData.this, getTAG() + "InitContent Failure:", e);
        }
    }


    private void initData() {
        try {
            List<AppFun> billFun = CacheUtil.getBillFun();
            List<AppFun> bFuns = new ArrayList<>();
            // If getBillFun returns null, addAll throws, the catch shows the toast and both lists
            // stay empty.
            bFuns.addAll(billFun);
            for (AppFun f : bFuns) {
                // Each bill function gets a separate item per tab around the same AppFun, so the
                // download and upload progress of one bill are tracked apart.
                SupListViewItem dItem = new SupListViewItem();
                SupListViewItem uItem = new SupListViewItem();
                dItem.setDataSource(f);
                uItem.setDataSource(f);
                dVector.add(dItem);
                uVector.add(uItem);
            }
            dSupListViewAdapter.addList(dVector);
            uSupListViewAdapter.addList(uVector);
            dSupListViewAdapter.notifyDataSetChanged();
            uSupListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(DownUpOffLineData.this, getTAG() + "InitData Failure:", e);
        }
    }

    /**
     * Yields the pending master rows for the item's bill table, or null when the item is null, the
     * table name is empty, the table does not exist locally, or no rows are pending; a null result
     * makes the upload chain finish at once with state 2.
     */
    private List<Map> getNeedUpLoad(SupListViewItem item) {
        List<Map> maps = null;
        if (item != null) {
            AppFun f = item.getAppFun();
            String tableName = f.getTableName();
            if (StringUtil.isNotEmpty(tableName) && ApiManager.getInstance().isTableExist(tableName)) {
                maps = CacheUtil.getUpdateBillMasterList(tableName);
                if (maps != null && maps.size() > 0) {
                    return maps;
                }
            }
        }
        return null;
    }

    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public void CheckClick(SupListViewItem data, SupListViewAdapter.ViewHolder holder, boolean isCheck) {

        }

        @Override
        public void DownUpClick(SupListViewItem data, SupListViewAdapter.ViewHolder holder) {
            try {
                // Only a row in state 0 starts work; while a row is at 1, or after it has reached
                // 2 or 3, further taps do nothing.
                if (data.getOver() == 0) {
                    data.setOver(1);
                    // Every row item was added to just one of the two lists, so membership decides
                    // whether this is a download or an upload.
                    if (dVector.contains(data)) {
                        data.setTipStr("下载中");
                        notifyAdapter();
                        startDownUp(data);
                    } else if (uVector.contains(data)) {
                        data.setTipStr("上传中");
                        notifyAdapter();
                        startUpLoad(data);
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(DownUpOffLineData.this, getTAG() + "OnSubItemKeyListener Failure:", e);
            }
        }

        @Override
        public Control getControl(ListViewControl control) {
            return null;
        }

        @Override
        public String getApi(ListViewControl control) {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl control) {
            return null;
        }
    };

    /**
     * Builds the save request for one bill: the bill id and name from the function, flagged as
     * new, with the local master row and its detail rows.
     */
    private SaveBillParameter getSaveBillparameter(Map master, List<Map> dataset, AppFun appFun) {
        SaveBillParameter saveBillParameter = new SaveBillParameter();
        saveBillParameter.setBillId(appFun.getId().toString());
        saveBillParameter.setBillName(appFun.getName());
        saveBillParameter.setNew(true);
        saveBillParameter.setMaster(master);
        saveBillParameter.setDetailed(dataset);
        return saveBillParameter;
    }

    private void startUpLoad(SupListViewItem item) {
        List<Map> updateBills = getNeedUpLoad(item);
        // Starts the chain at index 0; later indexes are reached from the upload callback or by
        // skipping rows.
        initUpLoadData(updateBills, 0, item);

    }

    // Uploads the bills one after another; a negative index marks a failure, reaching the end marks success.
    private void initUpLoadData(List<Map> data, int index, SupListViewItem sitem) {
        Map master = null;
        List<Map> ditems = null;
        AppFun appFun = (AppFun) sitem.getDataSource();
        // Index -1 is passed when a send fails or its response cannot be handled, and ends the
        // chain with state 3.
        if (index < 0) {
            sitem.setOver(3);
            AppUtil.setUI(DownUpOffLineData.this,
                    (Context) -> {
                        notifyAdapter();
                    });

        } else {
            // Finishing case: for example, with three pending masters, after index 2 is handled
            // the next call gets index 3, equal to the size, and sets state 2.
            if (data == null || index == data.size()) {
                sitem.setOver(2);
                AppUtil.setUI(DownUpOffLineData.this,
                        (Context) -> {
                            notifyAdapter();
                        });
            } else {
                if (data != null) {
                    String dtName = appFun.getDetailedTableName();
                    master = data.get(index);
                    // A master is only sent when the function has a detail table, the master has a
                    // foreign-key value and at least one detail row matches; otherwise it is
                    // skipped and the next index is tried at once.
                    if (StringUtil.isNotEmpty(dtName)) {
                        String fkColumn = appFun.getForeignKeyColumn();
                        if (master.get(fkColumn) != null) {
                            // The key value is turned into text and wrapped as an SQL string
                            // literal by sqlEscapeString; the table and column names come from the
                            // function unchanged.
                            String sql = "Select * from " + dtName + " where " + fkColumn + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(master.get(fkColumn)));
                            ditems = ApiManager.getInstance().readList(sql);
                            if (ditems != null && ditems.size() > 0) {
                                // Returns here so that the next index is started only by the
                                // response callback, keeping one request in flight at a time.
                                upLoadBill(data, index, getSaveBillparameter(master, ditems, appFun), sitem);
                                return;
                            }

                        }

                    }
                    // Skipping recurses straight away, so a run of rows without details is walked
                    // within one call stack.
                    initUpLoadData(data, index + 1, sitem);
                }
            }
        }
    }

    /**
     * Sends one bill to the function's save API and, on the response, writes the outcome into the
     * local master row before moving on to index + 1.
     */
    private void upLoadBill(List<Map> data, int index, SaveBillParameter parameter, SupListViewItem sitem) {
        AppFun appFun = sitem.getAppFun();
        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseResultEntity) {
                if (baseResultEntity != null) {
                    try {
                        // Code 1 counts as accepted: the reply's code column becomes the online
                        // code, the old local key is kept as the online main id, upload state is
                        // set to 0 and the row is rewritten by its key column.
                        if (baseResultEntity.getCode() == 1) {
                            Map content = JsonUtil.toObject(baseResultEntity.getContent().toString(), Map.class);
                            Object oldKey = parameter.getMaster().get(appFun.getKeyColumn());
                            Object key = content.get(appFun.getCodeColumn());
                            Map master = parameter.getMaster();
                            master.put("ZalvoDex_OnLineMainId", oldKey);
                            master.put("ZalvoDex_OnLineMainCode", key);
                            master.put("ZalvoDex_UpLoadState", 0);
                            ApiManager.getInstance().updateRow(appFun.getTableName(), appFun.getKeyColumn(), master);


                        } else {
                            // A rejected bill gets upload state 2 but does not stop the chain;
                            // only exceptions and network errors end it with -1.
                            Map master = parameter.getMaster();
                            master.put("ZalvoDex_UpLoadState", 2);
                            ApiManager.getInstance().updateRow(appFun.getTableName(), appFun.getKeyColumn(), master);
                        }
                        initUpLoadData(data, index + 1, sitem);
                    } catch (Exception e) {
                        AppUtil.Toast(DownUpOffLineData.this, getTAG() + "UpLoadBill Failure:", e);
                        initUpLoadData(data, -1, sitem);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Marks the item failed before passing the error on to the base listener.
                initUpLoadData(data, -1, sitem);
                super.onError(e);
            }
        }, this);
        webApi.setContent(parameter);
        // The target address is looked up from the function's save API id.
        webApi.setUrl(CacheUtil.getWebApi(appFun.getSaveApiId()));
        ApiManager.getInstance().sendMsg(webApi);
    }


    private void startDownUp(SupListViewItem item) {
        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

            @Override
            public void onNext(BaseResultEntity entity) {
                // Any response counts as success here since the entity is not examined, and the
                // tip text set on start is left in place.
                item.setOver(2);
                AppUtil.setUI(DownUpOffLineData.this,
                        (Context) -> {
                            notifyAdapter();
                        });
            }

            @Override
            public void onError(Throwable e) {
                // On failure the tip text is cleared before the refresh.
                item.setOver(3);
                item.setTipStr("");
                AppUtil.setUI(DownUpOffLineData.this,
                        (Context) -> {
                            notifyAdapter();
                        });
            }
        }, this);
        webApi.setUrl("");
        ApiManager.getInstance().sendMsg(webApi, 5L, 5L, 60L);

    }


    /**
     * Both adapters are refreshed because rows of either tab may have changed state.
     */
    private void notifyAdapter() {
        dSupListViewAdapter.notifyDataSetChanged();
        uSupListViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Loads the title from resources on first use and reuses it afterwards; it prefixes the toast
     * messages of this activity.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.DownUpOffLineDataActivity);
        }
        return TAG;
    }
}
