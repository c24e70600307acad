/*
 * Shows the detail lines of one bill, identified by intent extras, with totals in a bottom bar.
 * onCreate reads the extras, then calls initView, initGoodView and initData in that order, since
 * each step uses fields the one before set. initData builds a query that selectData posts to the
 * bill-detail endpoint. A success response with rows goes to addListView, which wraps each row for
 * goodAdapter and then runs SumData to fill in the row count, quantity and amount. Each step
 * catches its own exceptions and shows them as a toast prefixed with getTAG().
 */
package com.zalvodex.app.select;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.billgoodview.BillGoodAdapter;
import com.zalvodex.app.controls.billgoodview.BillGoodItem;
import com.zalvodex.app.controls.billgoodview.BillGoodListView;
import com.zalvodex.app.controls.billgoodview.IOnBillGoodItemClickListener;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 单据明细浏览
 * */
public class BillDetailedActivity extends AppCompatActivity {

    /**
     * Filled lazily by getTAG from a string resource and reused as the prefix of every error
     * toast.
     */
    private String TAG;

    private String billId = "";
    private String billName = "";
    private String keyValue = "";
    private String masterAlias = "";
    private String detailedAlias = "";
    /**
     * Detail column holding the master key: initData filters on it and the item click handler
     * reads it.
     */
    private String foreignKeyColumn; //关联主表键名
    /**
     * Column definition passed as-is to goodAdapter.setColumns.
     */
    private String columns;//列
    /**
     * Row keys that SumData adds up across all loaded items.
     */
    private String amtColumn; //金额汇总
    private String qtyColumn; //数量汇总

    /**
     * Totals bar that stays invisible until SumData has filled it in.
     */
    private ConstraintLayout billDetailBottom;

    private TextView titleView;//标题
    private LinearLayout contentView;//明细列表
    private BillGoodListView goodsView;//所有明细

    private TextView rowView; //行数
    private TextView qtyView; //数量
    private TextView amtView; //金额

    /**
     * Holds the loaded rows. SumData reads its list and count back for the totals.
     */
    private BillGoodAdapter goodAdapter;//所有明细适配器

    /**
     * 页面创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_bill_detailed);
            //页面初始参数设定
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            keyValue = getIntent().getStringExtra("KeyValue");
            foreignKeyColumn = getIntent().getStringExtra("ForeignKeyColumn");
            columns = getIntent().getStringExtra("DetailedColumns");
            amtColumn = getIntent().getStringExtra("AmtColumn");
            qtyColumn = getIntent().getStringExtra("QtyColumn");
            masterAlias = getIntent().getStringExtra("MasterAlias");
            detailedAlias = getIntent().getStringExtra("DetailedAlias");


            // The extras must be read before these calls: initGoodView needs columns and initData
            // needs the keys. initView must come first because it finds contentView, which
            // initGoodView adds the list to.
            initView();
            initGoodView();
            initData();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 画面初始化
     */
    private void initView() {
        try {

            billDetailBottom = (ConstraintLayout) findViewById(R.id.billdetailed_total_view);
            // INVISIBLE keeps the layout space but hides the placeholder totals until data
            // arrives.
            billDetailBottom.setVisibility(View.INVISIBLE);

            ImageView btnBack = (ImageView) findViewById(R.id.title_btnBack);
            titleView = (TextView)findViewById(R.id.title_Content);
            ImageView btnSet = (ImageView) findViewById(R.id.title_btnSet);
            contentView = (LinearLayout)findViewById(R.id.billdetailed_content);
            rowView = (TextView)findViewById(R.id.billdetailed_item_rows);
            qtyView = (TextView)findViewById(R.id.billdetailed_item_qty);
            amtView = (TextView)findViewById(R.id.billdetailed_total_amt);

            //画面说明及按钮等
            btnBack.setOnClickListener(view -> finish());

            //设定栏目标题
            if (CacheUtil.canTurnOff() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
                //离线连接
                setTitle(true);
            } else {
                //在线连接
                setTitle(false);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 所有明细展示初始化
     */
    private void initGoodView() {
        try {

            // The list view, adapter and click handler are built only once; later calls only
            // reapply the columns.
            if(goodsView == null) {
                goodsView = new BillGoodListView(this);
                contentView.addView(goodsView);

                goodAdapter = new BillGoodAdapter(this, goodsView);

                //设定单击事件
                goodsView.setOnBillGoodItemClickListener(new IOnBillGoodItemClickListener() {
                    @Override
                    public boolean onBillGoodItemClick(View view, BillGoodItem goodItem) {

                        //编号
                        String goodId = goodItem.getString(foreignKeyColumn);
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
            }

            // Runs on every call, so changed column settings reach the existing adapter.
            goodAdapter.setColumns(columns);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), ex);
        }
    }


    /**
     * 数据初始化
     */
    private void initData() {

        try {

            // Besides the bill identity, the query carries one condition, detail foreign key =
            // keyValue, with the column name built from detailedAlias and foreignKeyColumn, so
            // only this bill's lines are returned.
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setKeyValue(keyValue);
            parameter.addItem(StringUtil.FilterColumn(detailedAlias,foreignKeyColumn), "=", keyValue);

            selectData(parameter);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDataFailure), ex);
        }
    }


    /**
     * 单据明细查询
     */
    private void selectData(SearchBillParameter billParameter) {
        try {

            String url = getString(R.string.searchBillDetail);
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity o) {
                    try {
                        if (o != null) {

                            // A code of 1 marks success. Any other code is turned into an
                            // ApiException carrying the server message, which the catch below
                            // shows as a toast.
                            if (o.getCode() == 1) {

                                final List<LinkedTreeMap> items = JsonUtil.toObject(o.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                // Content is parsed from its string form into a list of maps. A
                                // null or empty list clears the adapter and shows a no-data toast
                                // instead.
                                if (items != null && items.size() > 0) {

                                    //展示数据
                                    AppUtil.setUI(BillDetailedActivity.this, view -> {
                                        // addListView runs inside an AppUtil.setUI callback and
                                        // queues its own setUI call for the refresh.
                                        addListView(items);
                                    });

                                } else {
                                    //重置数据
                                    AppUtil.setUI(BillDetailedActivity.this, view -> {
                                        goodAdapter.clear();
                                    });
                                    //提示未找到数据
                                    AppUtil.Toast(BillDetailedActivity.this, "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_setting"}) + "！");
                                }

                            } else {
                                throw new ApiException(o.getMessage());
                            }
                        }
                    } catch (ApiException ex) {
                        AppUtil.Toast(BillDetailedActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    } catch (Exception ex) {
                        AppUtil.Toast(BillDetailedActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }
            }, BillDetailedActivity.this);

            // The query object is the request content and the URL comes from a string resource.
            // Both are set before ApiManager sends the request.
            api.setContent(billParameter);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(api);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }


    /**
     * 展示数据
     * */
    private void addListView(List<LinkedTreeMap> items) {
        try {

            // Each response map becomes one BillGoodItem appended to the adapter. Earlier items
            // are kept, not cleared.
            for (LinkedTreeMap item : items) {

                BillGoodItem good = new BillGoodItem();
                good.setDataMap(item);

                goodAdapter.addItem(good);
            }

            //更新画面
            AppUtil.setUI(this,view -> {
                goodAdapter.notifyDataSetChanged();
            });

            // Totals run after the items are added, so the count and sums include this batch.
            SumData();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * 汇总数据
     * */
    private void SumData() {
        try {

            //数量合计
            Double qty = 0.0d;
            //金额合计
            Double amt = 0.0d;

            //汇总
            if(goodAdapter != null && (StringUtil.isNotEmpty(qtyColumn) || StringUtil.isNotEmpty(amtColumn))) {

                List<BillGoodItem> items = goodAdapter.getList();
                if(items != null && items.size() > 0) {
                    for (BillGoodItem item : items) {
                        qty += item.getDouble(qtyColumn);
                        amt += item.getDouble(amtColumn);
                    }
                }
            }

            // Copied into new locals because the lambda can only capture effectively final
            // variables and qty and amt are reassigned in the loop.
            Double finalQty = qty;
            Double finalAmt = amt;
            AppUtil.setUI(this, context -> {
                //数据展示
                rowView.setText(getString(R.string.txt_line) + "：" + goodAdapter.getCount());
                billDetailBottom.setVisibility(View.VISIBLE);
                qtyView.setText(getString(R.string.txt_num) + "：" + finalQty.toString());
                // The amount shows without a label and goes through StringUtil.DoubleFormat with
                // 3; the quantity is printed with Double.toString.
                amtView.setText(StringUtil.DoubleFormat(finalAmt, 3).toString());
            });

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), ex);
        }
    }

    /**
     * 设定标题栏
     */
    public void setTitle(boolean isOffLine) {

        // initView passes true when CacheUtil.canTurnOff() holds and either the app state is not
        // OnLineing or offline search is on.
        StringBuffer title = new StringBuffer(getString(R.string.txt_body));

        // Offline adds a small red marker in HTML, so the text goes through Html.fromHtml. Online
        // sets the plain title string.
        if (isOffLine) {
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }
    }

    /**
     * 获得返回的TAG
     */
    public String getTAG() {
        // An empty or unset TAG is replaced by the BillActivity string on first use, so later
        // calls skip the resource lookup.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillActivity);
        }

        return TAG;
    }
}
