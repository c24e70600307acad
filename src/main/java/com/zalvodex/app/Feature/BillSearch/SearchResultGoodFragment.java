/*
 * Loads and shows the detail rows that belong to one master record passed in by the hosting
 * SearchResultActivity, along with a count of rows, a quantity total and an amount total, and
 * offers print and edit actions. init reads the Intent extras and the cached AppFun configuration
 * for the bill. When the master's auditor-state value matches the configured auditor value, it
 * swaps in the check-specific columns. It then builds the list through initView and queries
 * through getParameter and selectData. The query callback fills detailData, amount and quantity,
 * and hands the rows to addListView, which updates the views on the UI thread. The edit action
 * opens BillActivity with request code 12, and onActivityResult re-runs the query after a save.
 */
package com.zalvodex.app.Feature.BillSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.bill.BillActivity;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.suplistview.OnSupAdapterOtherDataBind;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Function: 商品对应单据明细
 */
public class SearchResultGoodFragment extends BaseFragment {

    private RelativeLayout loading;
    private TextView edit;
    private LinearLayout mList;
    private TextView mGoodAmountInAll;
    private TextView mGoodPriceInAll;

    /**
     * Master record taken from the "master" Intent extra; it is used to read the auditor-state
     * value and as the master part of print data.
     */
    private Map masterData;

    /**
     * Bill id passed to BillActivity and to PrintSettingDialog; it stays 0 when the cached AppFun
     * has no add-fun id.
     */
    private long addFunId;
    private String billName;
    private String billId;
    private Long apiId;

    /**
     * Column layout for the list, alias-qualified foreign key and total columns; init may replace
     * each with its check-specific variant.
     */
    private String columns;
    private String detailedAlias;
    private String foreignKeyColumn;
    private String auditorStateColumn;
    private String auditorValue;
    private String amtColumn;
    private String qtyColumn;
    private String keyValue;
    private String keyType;
    /**
     * Set from AppFun.getHasCheck(), with null treated as false; it decides whether the edit
     * action is shown when the master is not in the audited state.
     */
    private boolean hasCheck;

    private static SearchResultGoodFragment INSTANCE;
    private String TAG;

    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    /**
     * Formatted totals written by selectData's callback and read by addListView; the empty default
     * means no total is shown until a query succeeds.
     */
    private String amount = "";
    private String quantity = "";
    /**
     * Rows from the last successful query; the print action only works once this list is non-null
     * and non-empty.
     */
    private List<Map> detailData;

    @Override
    public int setContentView() {
        return R.layout.fragment_search_result_good;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        try {

            // The cast assumes the fragment is hosted by SearchResultActivity; any other host
            // throws, and the outer catch reports an init failure.
            SearchResultActivity activity = (SearchResultActivity) getMyContext();

            edit = ((Activity) getMyContext()).findViewById(R.id.toolbar_edit);
            mList = view.findViewById(R.id.list_search_result_good);
            loading = view.findViewById(R.id.loading_content);
            mGoodAmountInAll = view.findViewById(R.id.good_amount_inAll);
            mGoodPriceInAll = view.findViewById(R.id.good_price_inAll);

            billId = activity.getIntent().getStringExtra("billId");
            // -1 is the default when the Intent carries no apiId.
            apiId = activity.getIntent().getLongExtra("apiId", -1);
            columns = activity.getIntent().getStringExtra("detailedColumns");
            detailedAlias = activity.getIntent().getStringExtra("detailedAlias");
            foreignKeyColumn = activity.getIntent().getStringExtra("foreignKeyColumn");

            masterData = (Map) activity.getIntent().getSerializableExtra("master");

            keyValue = activity.getIntent().getStringExtra("keyValue");

            keyType = activity.getIntent().getStringExtra("keyType");

            // A missing key value only warns. Init continues, but getParameter() then returns null
            // and no query is sent.
            if (StringUtil.isEmpty(keyValue)) {
                AppUtil.Toast(getMyContext(), "", "该商品主表数据取得主键值为空");
            }

            // Per-bill configuration from the cache; when it is null, billName and the auditor
            // fields stay null, so no title is set and the check branch below cannot run.
            AppFun doc = CacheUtil.getAppFun(billId);

            if (doc != null) {
                billName = doc.getName();
                if (doc.getAddFunId() != null) {
                    addFunId = doc.getAddFunId();
                }
                auditorStateColumn = doc.getAuditorStateColumn();
                auditorValue = doc.getAuditorValue();
                amtColumn = doc.getAmtColumn();
                qtyColumn = doc.getQtyColumn();
                if (doc.getHasCheck() != null) {
                    hasCheck = doc.getHasCheck();
                } else {
                    hasCheck = false;
                }
            }

            if (StringUtil.isNotEmpty(billName)) {
                // The boolean passed to setTitle is true only when turning off is allowed and the
                // app is either switching to offline or in offline search. Both branches derive
                // the title by replacing the query text in billName with the goods text followed
                // by the details text.
                if (CacheUtil.canTurnOff() && (AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch())) {
                    activity.setTitle(true,billName.replace(getResources().getString(R.string.txt_query),
                            getString(R.string.txt_goods) + getString(R.string.txt_details)));
                } else {

                    activity.setTitle(false,billName.replace(getResources().getString(R.string.txt_query),
                            getString(R.string.txt_goods) + getString(R.string.txt_details)));
                }
            }

            // The master counts as audited when its auditor-state column value equals
            // auditorValue. doc is non-null inside this branch because auditorStateColumn is only
            // ever assigned from doc.
            if (masterData != null && auditorStateColumn != null && auditorValue != null && auditorValue.equals(StringUtil.getDataStr(masterData, auditorStateColumn))) {
                // Each check-specific setting replaces its normal value only when it is non-empty,
                // so a partial check configuration keeps the remaining normal settings.
                if (StringUtil.isNotEmpty(doc.getCheckDetailColumns())) {
                    columns = doc.getCheckDetailColumns();
                }

                if (StringUtil.isNotEmpty(doc.getCheckDetailedAlias())) {
                    detailedAlias = doc.getCheckDetailedAlias();
                }

                if (StringUtil.isNotEmpty(doc.getCheckForeignKeyColumn())) {
                    foreignKeyColumn = doc.getCheckForeignKeyColumn();
                }

                if (StringUtil.isNotEmpty(doc.getCheckAmtColumn())) {
                    amtColumn = doc.getCheckAmtColumn();
                }

                if (StringUtil.isNotEmpty(doc.getCheckQtyColumn())) {
                    qtyColumn = doc.getCheckQtyColumn();
                }
                // An audited master gets no edit action; otherwise the action appears only when
                // hasCheck is true.
                edit.setVisibility(View.INVISIBLE);
            } else if (hasCheck) {
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener((v) -> {
                    if (keyValue != null) {
                        Intent intent = new Intent(getMyContext(), BillActivity.class);
                        intent.putExtra("selectGoodKeyValue", keyValue);

                        // BillActivity receives the add-fun id as its "BillId" extra, and request
                        // code 12 is the one that onActivityResult listens for.
                        intent.putExtra("BillId", String.valueOf(addFunId));
                        startActivityForResult(intent, 12);
                    } else {
                        AppUtil.Toast(getMyContext(), "", "该商品主表数据取得主键值为空");
                    }
                });
            }

            view.findViewById(R.id.btn_dayin).setOnClickListener((v)->{
                // Printing needs both a non-empty master and loaded detail rows; before the query
                // returns, a tap does nothing.
                if(masterData!=null && masterData.size()>0 & detailData!=null && detailData.size()>0){
                    List<PrintData> parameters = new ArrayList<>();
                    parameters.add(getPrintParameter(masterData,detailData));

                    AppUtil.setUI(getMyContext(), (w) -> {
                        // The dialog is created inside AppUtil.setUI with a single PrintData that
                        // pairs the master with every loaded detail row.
                        new PrintSettingDialog(getMyContext(), parameters, addFunId, billName, PrintSetMode.BlueRemote, PrintSetType.Print, false).show();
                    });
                }
            });

            // initView must run before selectData, because the query callback writes into
            // supListViewAdapter.
            initView();

            // In the OnLine2OffLine state no query is sent, the print button is hidden and the
            // loading overlay is dismissed, so the list stays empty.
            if (AppUtil.getAppState() != AppStates.OnLine2OffLine) {
                SearchBillParameter parameter = getParameter();
                selectData(parameter);
            } else {
                view.findViewById(R.id.btn_dayin).setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                AppUtil.Toast(getMyContext(), "当前为离线状态，无法查询该单据详情");
            }

        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(), getTAG() + getMyContext().getString(R.string.InitFailure), ex);
        }
    }

    /**
     * Returns one shared instance created lazily with double-checked locking; the lock object is
     * ApiManager.class.
     */
    public static SearchResultGoodFragment getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SearchResultGoodFragment();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        try {
            //查询结果展示列表
            mList.removeAllViews();
            supListView = new SupListView(getContext());
            supListView.setShowNum(true);
            mList.addView(supListView);
            supListViewAdapter = new SupListViewAdapter(getContext(), supListView);
            // The adapter's columns come from the possibly swapped columns field, so init must
            // pick the check columns before calling this method.
            supListViewAdapter.setColumns(columns);

            SupListenerBuilder builder = new SupListenerBuilder()
                    .setOnSupAdapterOtherDataBind(onSupAdapterOtherDataBind);

            supListViewAdapter.setListener(builder);

            supListViewAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(),getTAG()+getMyContext().getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 获取参数
     */
    private SearchBillParameter getParameter() {
        SearchBillParameter parameter = new SearchBillParameter();
        try {
            parameter.setBillId(billId);
            parameter.setBillName(billName);

            // When the auditor settings are configured, the master's current auditor-state value
            // is sent along as a map entry keyed by the auditor-state column.
            if (masterData != null && auditorValue != null && auditorStateColumn != null) {
                Map<String, String> map = new HashMap<>();
                map.put(auditorStateColumn, StringUtil.getDataStr(masterData, auditorStateColumn));
                parameter.setMap(map);
            }

            if (StringUtil.isNotEmpty(keyValue)) {
                // The detail rows are filtered by foreign key (qualified with the detail alias)
                // equal to the master key value, typed by keyType. Without a key value null is
                // returned and no query is sent.
                parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", keyValue, null, keyType);
            } else {
                AppUtil.Toast(getMyContext(), "", "该商品主表数据取得主键值为空");
                // A null return is what selectData treats as "nothing to query", and it simply
                // hides the loading overlay.
                return null;
            }
        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(),getTAG()+ getMyContext().getString(R.string.GetParameterFailure), ex);
        }
        // If an exception is caught above, the partly filled parameter is still returned and used
        // for the query.
        return parameter;
    }

    /**
     * @Function: 获取打印参数
     */
    private PrintData getPrintParameter(Map master, List<Map> detail) {
        // An empty PrintData is returned when either argument is null.
        PrintData item = new PrintData();

        if (master != null && detail != null) {
            try {
                item.setMaster(master);

                item.setDetailed(detail);

            } catch (Exception ex) {
                AppUtil.Toast(getMyContext(),getTAG()+ getMyContext().getString(R.string.GetPrintParameterFailure), ex);
            }
        }

        return item;
    }

    /**
     * A no-op hook; the list binds only the configured columns.
     */
    private OnSupAdapterOtherDataBind onSupAdapterOtherDataBind= new OnSupAdapterOtherDataBind() {
        @Override
        public void otherDataBind(int position, View convertView, SupListViewAdapter.ViewHolder holder, ViewGroup parent, List<SupListViewItem> items) {

        }
    };

    private void addListView(List<SupListViewItem> items) {
        try {
            if (supListViewAdapter != null) {
                // Clearing before adding makes each query replace the shown rows instead of
                // appending to them.
                supListViewAdapter.clear();
                supListViewAdapter.addList(items);

                // View updates are posted through AppUtil.setUI because this method is called from
                // the network callback.
                AppUtil.setUI(getContext(), (v) -> {
                    loading.setVisibility(View.GONE);
                    supListViewAdapter.notifyDataSetChanged();

                    String numstr = "";

                    // The quantity suffix shows only when the total is non-empty, is not the
                    // literal text "null", and there are rows; for example 3 rows with quantity
                    // "12" display "3种 共 12".
                    if (StringUtil.isNotEmpty(quantity) && !quantity.equalsIgnoreCase("null") && items.size()>0) {
                        numstr = "共 " + quantity;
                    }

                    mGoodAmountInAll.setText(items.size() + "种 " + numstr);
                    // The amount is passed to StringUtil.DoubleFormat with 3 before display, and
                    // the label keeps its previous text when amount is empty or "null".
                    if (StringUtil.isNotEmpty(amount) && !amount.equalsIgnoreCase("null")) {
                        mGoodPriceInAll.setText("￥" + StringUtil.DoubleFormat(amount, 3));
                    }

                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(),getTAG()+ getMyContext().getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * 查询数据
     */
    private void selectData(SearchBillParameter parameter) {
        try {
            // A null parameter means getParameter found no key value, so the loading overlay is
            // dismissed without sending a request.
            if (parameter == null) {
                loading.setVisibility(View.GONE);
                return;
            }
            String url = getString(R.string.searchBillDetail);

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity entity) {
                    if (entity != null) {
                        try {
                            // Only code 1 counts as success; any other code shows the server
                            // message and leaves the loading overlay untouched.
                            if (entity.getCode() == 1) {

                                List resultData;

                                // The content may arrive either as a JSON string, which is parsed
                                // into a list of maps, or as an already deserialized list.
                                if (entity.getContent() instanceof String)
                                    resultData = JsonUtil.toObject(entity.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                else
                                    resultData = (List) entity.getContent();

                                if (resultData != null && resultData.size() > 0) {
                                    // detailData is replaced only when rows are returned; an empty
                                    // result keeps the previous rows for printing while the totals
                                    // are cleared.
                                    detailData = new ArrayList<>();
                                    List<SupListViewItem> items = new ArrayList<>();
                                    Double amts = 0.00;
                                    Double qtys = 0.00;
                                    for (Map map : (List<Map>) resultData) {
                                        detailData.add(map);
                                        SupListViewItem item = new SupListViewItem();
                                        item.setDataSource(map);
                                        items.add(item);
                                        String amt = StringUtil.getDataStr(map, amtColumn);
                                        String qty = StringUtil.getDataStr(map, qtyColumn);

                                        // Missing values count as 0. A non-numeric value makes
                                        // Double.valueOf throw, and the catch below reports a
                                        // query failure without updating the list.
                                        amt = StringUtil.isEmpty(amt) ? "0" : amt;
                                        qty = StringUtil.isEmpty(qty) ? "0" : qty;

                                        // Totals accumulate per row; for example amounts "10.5",
                                        // "" and "4" give 10.5 + 0 + 4 = 14.5.
                                        amts = amts + Double.valueOf(amt);
                                        qtys = qtys + Double.valueOf(qty);
                                    }

                                    // The totals are stored as formatted strings so that
                                    // addListView can test them for emptiness and the text "null"
                                    // before display.
                                    amount = StringUtil.DoubleFormat(amts.toString());
                                    quantity = StringUtil.DoubleFormat(qtys.toString());

                                    addListView(items);

                                } else {
                                    AppUtil.Toast(getMyContext(),"", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related","txt_data"}) + "！");

                                    AppUtil.setUI(getContext(), (v) -> {
                                        loading.setVisibility(View.GONE);
                                        supListViewAdapter.notifyDataSetChanged();
                                        mGoodAmountInAll.setText("");
                                        mGoodPriceInAll.setText("");
                                    });
                                }
                            } else {
                                AppUtil.Toast(getMyContext(), "", "查询明细失败" + entity.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(getMyContext(),getTAG()+ getMyContext().getString(R.string.SelectDataFailure), ex);
                        }

                    }
                }
            }, getMyContext());
            api.setContent(parameter);
            api.setUrl(url);

            // The request goes through ApiManager together with the cached AppFun for this bill;
            // the trailing 2 is passed through as it stands.
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), parameter, api,2);

        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(), getTAG()+getMyContext().getString(R.string.SelectDataFailure), ex);
        }

    }

    //签章
    private void checkSign(List<ApproveParameter> approveList) {
        String url = getString(R.string.billApprove);

        // Sends a list of approve parameters to the approve URL and shows one combined message for
        // the result.
        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null) {
                    try {
                        // getContent() is converted to a string and parsed as a JSON list of
                        // ApproveResult; a null content throws and is reported through the catch.
                        List<ApproveResult> resultData = JsonUtil.toObject(result.getContent().toString(), new TypeToken<List<ApproveResult>>() {
                        });

                        StringBuilder msg = new StringBuilder("单据：");

                        for (ApproveResult item : resultData) {
                            msg.append(item.getBillCode());
                            msg.append(" : ");
                            // Code -1 appends the server's own message, and each listed code
                            // appends a fixed text; unlisted codes append only the bill code and
                            // separator.
                            switch (item.getResultCode()) {
                                case -1:
                                    msg.append(item.getMsg());
                                    break;
                                case 6000:
                                    msg.append("审核成功");
                                    break;
                                case 6001:
                                    msg.append("审核失败—单据不存在");
                                    break;
                                case 6002:
                                    msg.append("审核失败—库存不足");
                                    break;
                                case 6003:
                                    msg.append("审核失败—单据已审核");
                                    break;
                                case 6004:
                                    msg.append("审核失败—没有审核权限");
                                    break;
                                case 6005:
                                    msg.append("审核失败—反序列化失败");
                                    break;
                                case 6006:
                                    msg.append("审核失败—该仓库正在盘点");
                                    break;
                                case 6007:
                                    msg.append("审核失败—成本/数量存在负数");
                                    break;
                                default:
                                    break;
                            }

                            // Every entry, including the last, is followed by ", " before the
                            // closing sentence is appended.
                            msg.append(", ");
                        }

                        msg.append("系统审核完毕。");
                        AppUtil.Toast(getMyContext(), "", msg.toString());
                    } catch (Exception ex) {
                        AppUtil.Toast(getMyContext(), getMyContext().getString(R.string.CheckSignFailure), ex);
                    }
                }
            }
        },getMyContext());
        api.setContent(approveList);
        api.setUrl(url);

        ApiManager.getInstance().sendMsg(api);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 12 matches the request code used by the edit action, and the list is reloaded only
            // when BillActivity reports SaveOver as true.
            if (requestCode == 12) {
                try {
                    boolean saveOver = data.getBooleanExtra("SaveOver", false);
                    if (saveOver) {
                        // The adapter is cleared first so that stale rows disappear even when the
                        // new query returns nothing.
                        supListViewAdapter.clear();
                        SearchBillParameter parameter = getParameter();
                        selectData(parameter);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG()+ getMyContext().getString(R.string.OnActivityResultFailure), ex);
                }
            }
        }
    }

    /**
     * 获取当前类名TAG
     *
     * @return TAG
     */
    public String getTAG() {
        // The tag is resolved from a string resource on first use and cached; it stays null while
        // no context is available.
        if (StringUtil.isEmpty(TAG) && getMyContext() != null) {
            TAG = getMyContext().getString(R.string.SearchResultGoodFragment);
        }

        return this.TAG;
    }

    private void SearchResultGoodFragment() {}
}
