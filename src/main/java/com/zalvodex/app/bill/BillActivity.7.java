package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

    private Control billCode;
    private Control billCreate;
    private Control detailedDisc;
    private Control billDisc;
    private Control billDefDisc;
    private String amtColumn;
    private String qtyColumn;
    private String OriginPriceColumn;
    private Control billAmt;

    SupListViewAdapter supListViewAdapter;
    private Long funTypeId;

    private int overNum;
    private int amtScale = 2;
    private boolean isNew;

    private TextView rowView;
    private TextView qtyView;
    private TextView amtView;
    private TableLayout sumLayout;
    private TextView lQtyView;
    private TextView lAmtView;
    private TextView lRowView;
    private Double AllAmt;
    private List<Control> masterControls;

    /**
     * 初始值设置
     */
    private void createNewBill() {
        try {
            List<Control> delayed = new ArrayList<>();

            // Every control except the bill-code one must call setDefalutOver exactly once,
            // whether it finishes at once, in a network callback or in an exception handler. A
            // missed call means the counter never reaches zero. An extra call makes it reach zero
            // before other controls have finished.
            overNum = masterControls.size();
            if (billCode != null) {
                overNum -= 1;
            }//单据编码控件不在此设置默认值

            // Bound controls are only collected here and get their defaults after all unbound
            // controls have started theirs.
            for (Control controls : masterControls) {
                if (controls.getBind()) {
                    delayed.add(controls);
                } else if (!controls.getMark().equals("单据编码")) {
                    setDefalut(controls);
                }
            }

            //直接设置几个延时设置
            for (Control dControl : delayed) {
                setDefalut(dControl);
            }

            // This runs straight after the requests are sent, not when they finish, so creator
            // fields do not wait for the countdown.
            if (billCreate != null) {
                billCreate.setText(CacheUtil.getCurrentErpUser().getUserName());
                billCreate.setValue(CacheUtil.getCurrentErpUser().getUserName());
            }

            // This is set before any asynchronous default has arrived.
            isNew = true;


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateNewBillFailure), ex);
        }
    }


    /**
     * 初始设置完成
     */
    private void setDefalutOver() {
        --overNum;
        if (overNum == 0) {

            // funTypeId is unboxed for this comparison, so it must be non-null by the time the
            // last control reports back. Type 7 runs premiseSearch instead of generating a new
            // bill code.
            if (7L == funTypeId) {
                premiseSearch();

            } else {
                newBillCode();
            }
        }
    }

    /**
     * 控件设置默认值
     */
    private void setDefalut(final Control control) {
        try {

            boolean isread = control.isNotNull();
            boolean needDef = control.isNeedDef();

            Object defVaule = null;
            String defText = "";

            SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);

            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                defVaule = sysDefault.getValue();
                defText = sysDefault.getText();
            }

            if (control.getMark().equals("业务员") && StringUtil.isEmpty(defVaule)) {
                defVaule = CacheUtil.getCurrentErpUser().getEmpId();
                defText = CacheUtil.getCurrentErpUser().getEmpName();
            }

            if (StringUtil.isEmpty(defVaule) && control.getDefValue() != null) {

                defVaule = control.getDefValue();
                defText = control.getDefText();

                // 字符串 null 或 "" 视为没有默认值
                if (defVaule != null) {
                    if ("null".equalsIgnoreCase(defVaule.toString())) {
                        defVaule = "";
                    }
                    if ("\"\"".equalsIgnoreCase(defVaule.toString())) {
                        defVaule = "";
                    }
                }

            }

            // ToDayTime (any case) is replaced by the current date. The text uses the control's
            // textFormat, or yyyy-MM-dd when none is set.
            if (defVaule != null && "ToDayTime".equalsIgnoreCase(defVaule.toString())) {
                defVaule = new Date();
                String textFormat = control.getTextFormat();
                defText = StringUtil.DateFormat(StringUtil.isEmpty(textFormat) ? "yyyy-MM-dd" :
                        textFormat, (Date) defVaule);
            }


            // A select control with no default is cleared and counted as finished without a
            // request, even when it is required.
            if (StringUtil.isEmpty(defVaule) && control instanceof ControlSelect) {
                control.clear();
                setDefalutOver();
            } else if (StringUtil.isNotEmpty(defVaule) || isread || needDef) {
                switch (control.getItem().getControlType()) {
                    case "ControlDate":
                        String webApi = control.getWebApi();
                        if (StringUtil.isNotEmpty(webApi)) {
                            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    if (subjects == null) {
                                        return;
                                    }
                                    try {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                try {

                                                    Object content = subjects.getContent();
                                                    LinkedTreeMap map;
                                                    // The date endpoint may return a JSON string, a list
                                                    // (only the first entry is used) or a map. Every
                                                    // form ends up as a LinkedTreeMap before conversion.
                                                    if (content instanceof String) {
                                                        map = JsonUtil.toObject(subjects.getContent().toString(), LinkedTreeMap.class);
                                                    } else if (content instanceof List) {
                                                        map = (LinkedTreeMap) ((List) content).get(0);
                                                    } else {
                                                        map = (LinkedTreeMap) subjects.getContent();
                                                    }

                                                    SelectItem item = AppUtil.ConvertToItem(map, control.getValueColumn(), control.getTextColumn());
                                                    String name = item.getName();
                                                    if (StringUtil.isNotEmpty(name)) {

                                                        // The item name must be in the form yyyy-MM-dd
                                                        // HH:mm:ss.SSS. A parse failure goes to the catch
                                                        // below, which still counts the control as finished.
                                                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).parse(name);
                                                        control.setDate(date);
                                                        control.setContent(item);
                                                    } else {
                                                        control.setDate(new Date());
                                                    }
                                                    setDefalutOver();
                                                } catch (Exception e) {
                                                    setDefalutOver();
                                                    AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), e);
                                                }
                                            });
                                        } else {
                                            control.setDate(new Date());
                                            setDefalutOver();
                                        }

                                    } catch (Exception e) {
                                        setDefalutOver();
                                        AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.setDate(new Date());
                                    setDefalutOver();
                                }
                            }, BillActivity.this);

                            BillParameter param = getInfo(control);
                            api.setUrl(webApi);
                            api.setContent(param);
                            ApiManager.getInstance().sendMsg(control.getItem(), param, api);
                        } else {
                            // Without a web API, only required date controls get a value. A Date
                            // default is applied as is. A non-Date default is ignored. An empty
                            // default becomes today.
                            if (isread) {
                                if (StringUtil.isNotEmpty(defVaule)) {
                                    if (defVaule instanceof Date) {
                                        control.setDate((Date) defVaule);
                                    }
                                } else {
                                    control.setDate(new Date());
                                }
                            }
                            setDefalutOver();
                        }
                        break;
                    case "ControlSelect":
                    case "ControlCom":
                    case "ControlComEdit":
                        String comUrl = control.getWebApi();
                        if (StringUtil.isEmpty(comUrl)) {
                            // Combo-style controls with no URL of their own use the shared
                            // getDataInfo endpoint.
                            comUrl = getString(R.string.getDataInfo);
                        }

                        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                if (subjects == null) {
                                    return;
                                }
                                try {
                                    if (subjects.getCode() == 1) {
                                        AppUtil.setUI(BillActivity.this, context -> {
                                            control.setDefalutSubject(subjects);
                                            setDefalutOver();
                                        });
                                    } else {
                                        control.clear();
                                        setDefalutOver();
                                    }

                                } catch (Exception ex) {
                                    setDefalutOver();
                                    AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                control.clear();
                                setDefalutOver();
                            }
                        }, BillActivity.this);

                        BillParameter comParam = getInfo(control);

                        // Only plain select controls send a filter. It is a single and-group
                        // matching valueColumn = default, serialized as a one-element list.
                        // ControlCom and ControlComEdit load their full list.
                        if (StringUtil.isNotEmpty(defVaule) && !(control instanceof ControlCom) && !(control instanceof ControlComEdit)) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            searchParameter.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", defVaule.toString()));
                            List<SearchParameter> params = new ArrayList<>();
                            params.add(searchParameter);
                            comParam.setJson(JsonUtil.toJson(params));
                        }

                        api.setUrl(comUrl);
                        api.setContent(comParam);
                        ApiManager.getInstance().sendMsg(control.getItem(), comParam, api);
                        break;
                    default:
                        String url = control.getWebApi();
                        if (StringUtil.isNotEmpty(url)) {
                            WebApi Callapi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    try {
                                        if (subjects == null) {
                                            return;
                                        }
                                        if (subjects.getCode() == 1) {
                                            // A success with no content counts the control as
                                            // finished and leaves it unchanged.
                                            if (subjects.getContent() == null) {
                                                setDefalutOver();
                                                return;
                                            }
                                            // From here the count is decremented inside
                                            // SetDefaultResult. isread is passed on as isSelect,
                                            // so required controls take the first of several
                                            // results.
                                            SetDefaultResult(control, subjects.getContent(), isread);
                                        }
                                    } catch (Exception e) {
                                        setDefalutOver();
                                        AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.SetDefalutFailure), e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.clear();
                                    setDefalutOver();
                                }
                            }, this);


                            BillParameter param = getInfo(control);
                            Callapi.setUrl(url);
                            Callapi.setContent(param);
                            // Unlike the date and combo requests, this one is sent without the
                            // control's item.
                            ApiManager.getInstance().sendMsg(Callapi);
                        } else {
                            if (StringUtil.isNotEmpty(defVaule)) {
                                // Both discount controls always show the text 100, whatever the
                                // default value is. The value itself keeps the default.
                                if (control == billDisc) {
                                    control.setText("100");
                                    control.setValue(defVaule);
                                } else if (control == billDefDisc) {
                                    control.setText("100");
                                    control.setValue(defVaule);
                                } else {
                                    control.setValue(defVaule);
                                    if (StringUtil.isNotEmpty(defText)) {
                                        control.setText(defText);
                                    } else {
                                        control.setText(String.valueOf(defVaule));
                                    }
                                }
                            } else {
                                control.clear();
                            }
                            setDefalutOver();
                        }
                }
            } else {
                control.clear();
                setDefalutOver();
            }

        } catch (Exception e) {
            setDefalutOver();
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDefalutFailure), e);
        }
    }

    /**
     * 用回调的结果设置默认值
     *
     * @param control  连接控件
     * @param content  连接控件Subjects的主题内容
     * @param isSelect 对于列表结果，只有一项时总会自动选择；为true时有多项也自动选择第一项。
     */
    private void SetDefaultResult(final Control control, Object content, boolean isSelect) {

        switch (StringUtil.isEmpty(control.getResultType()) ? "" : control.getResultType()) {
            case "PriceRsult":
                PriceResult priceResult = null;
                if (content instanceof String) {
                    priceResult = JsonUtil.toObject(content.toString(), PriceResult.class);
                } else if (content instanceof PriceResult) {
                    priceResult = (PriceResult) content;
                }
                if (priceResult != null) {
                    List<LinkedTreeMap> prices = priceResult.getPriceList();
                    List<String> orderPrice = priceResult.getOrderList();
                    // Prices are filtered through PermissionUtil by their name field before they
                    // become the control's data source.
                    prices = PermissionUtil.filterPrices(prices, "name");
                    control.setDataSource(AppUtil.ConvertToItem(prices, control.getValueColumn(), control.getTextColumn()));
                    handlerPriceOrder(control, orderPrice, false, true, null, null);
                }
                break;
            case "Map":
            case "HashMap":
            case "LinkedTreeMap":
                LinkedTreeMap map = JsonUtil.toObject(content.toString(), new TypeToken<LinkedTreeMap>() {
                });
                if (map != null && map.size() > 0) {
                    control.set(AppUtil.ConvertToItem(map, control.getValueColumn(), control.getTextColumn()), true);
                    setDefalutOver();
                }
                break;

            case "String":
                if (content != null) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content.toString());
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            case "Double":
                if (content instanceof Double) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content);
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                } else if (content != null) {
                    AppUtil.setUI(this, context -> {
                        // A non-Double result is parsed from its text, so non-numeric text throws.
                        // The exception reaches the caller's catch, which counts the control as
                        // finished.
                        control.setValue(Double.parseDouble(content.toString()));
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            case "Integer":
                if (content instanceof Integer) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content);
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                } else if (content != null) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(Integer.parseInt(content.toString()));
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            default:
                // List results are read with valueColumn and textColumn, falling back to the
                // control's column when either is empty.
                List<SelectItem> items = AppUtil.ConvertToItem(JsonUtil.toObject(content.toString(), new TypeToken<List<LinkedTreeMap>>() {
                }), StringUtil.isNotEmpty(control.getValueColumn()) ? control.getValueColumn() : control.getColumn(), StringUtil.isNotEmpty(control.getTextColumn()) ? control.getTextColumn() : control.getColumn());
                // One result is always selected. Several results select the first only when
                // isSelect is true. An empty list leaves the control unset.
                if (items.size() == 1 || (items.size() > 0 && isSelect)) {
                    AppUtil.setUI(this, context -> {
                        control.set(items.get(0), true);
                        setDefalutOver();
                    });
                }
                break;
        }
    }

    /**
     * 拿此Disc重新设置明细的折扣
     *
     * @param disc String
     */
    private void RecalculateAmtByDisc(String disc) {
        try {
            if (detailedDisc != null) {
                Double countPrice = 0.00d;
                Double allAmt = 0.00d;
                SupListViewAdapter adapter = supListViewAdapter;
                if (adapter != null && adapter.getCount() > 0) {
                    for (SupListViewItem item : adapter.getVector()) {
                        // The origin price is reset to "0" so that getSelectItemOriginPrice
                        // recomputes it before the discount is applied.
                        item.getMap().put(OriginPriceColumn, "0");
                        getSelectItemOriginPrice(item.getMap());
                        Map<String, Object> selectData = item.getDataSourceMap();
                        // When the detail-discount default is 1, the discount is also passed as a
                        // fraction with 4 decimals, for example "95" gives 0.95. A non-numeric
                        // default throws and ends up in the outer catch.
                        if (Double.parseDouble(detailedDisc.getDefValue()) == 1) {
                            StringUtil.modifySourceByControlStr(selectData, disc, CalculatorUtil.calc(disc + "/100", 4), detailedDisc);
                        } else
                            StringUtil.modifySourceByControlStr(selectData, disc, detailedDisc);
                        changePrice(detailedDisc, selectData);
                        calculateDetail(selectData);
                        if (StringUtil.isNotEmpty(qtyColumn)) {
                            // Quantities are summed as absolute values, so rows of -3 and 5 give
                            // 8. Amounts keep their sign.
                            countPrice = CalculatorUtil.add(countPrice, Math.abs(item.getDouble(qtyColumn)));
                        }
                        if (StringUtil.isNotEmpty(amtColumn)) {
                            allAmt = CalculatorUtil.add(allAmt, item.getDouble(amtColumn));
                        }
                    }

                    String count = StringUtil.DoubleFormat(countPrice);
                    // The amount is rounded to amtScale decimals, 2 by default.
                    Double amount = StringUtil.DoubleFormat(allAmt, amtScale);
                    AppUtil.setUI(this, context -> {
                        if (sumLayout.getVisibility() == View.VISIBLE) {
                            String qtyString = getString(R.string.numis) + count;
                            String amtString = getString(R.string.amountis)
                                    + amount.toString();
                            qtyView.setText(qtyString);
                            amtView.setText(amtString);
                            if (AppUtil.isLDPI()) {
                                lQtyView.setText(count + getString(R.string.num));
                                lAmtView.setText(amount.toString() + getString(R.string.amount));
                            }
                        }
                        // The total and billAmt are updated even when the summary layout is
                        // hidden.
                        AllAmt = amount;
                        if (billAmt != null) {
                            billAmt.set(AllAmt);
                        }
                        supListViewAdapter.notifyDataSetChanged();
                    });

                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CalculateAmtDiscFailure), e);
        }
    }

    /**
     * 计算数量、金额
     */
    public void SumData() {
        try {
            // When the summary layout is hidden, nothing is recalculated, so AllAmt and billAmt
            // keep their previous values.
            if (sumLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            AppUtil.setUI(this, context -> {
                Double countPrice = 0.00d;
                Double allAmt = 0.00d;
                if (StringUtil.isEmpty(qtyColumn)) {
                    qtyView.setVisibility(View.GONE);
                } else {
                    qtyView.setVisibility(View.VISIBLE);
                }
                if (supListViewAdapter != null && (StringUtil.isNotEmpty(qtyColumn) || StringUtil.isNotEmpty(amtColumn))) {
                    List<SupListViewItem> items = supListViewAdapter.getList();
                    if (items != null && items.size() > 0) {
                        for (SupListViewItem item : items) {
                            // Quantities count as absolute values and amounts keep their sign, as
                            // in RecalculateAmtByDisc. Plain double addition is used here rather
                            // than CalculatorUtil.
                            countPrice = countPrice + Math.abs(item.getDouble(qtyColumn));
                            allAmt = allAmt + item.getDouble(amtColumn);
                        }
                    }
                    String count = StringUtil.DoubleFormat(countPrice);
                    Double amount = StringUtil.DoubleFormat(allAmt, amtScale);
                    String rowString = getString(R.string.lineis) + supListViewAdapter.getCount();
                    String qtyString = getString(R.string.numis) + count;
                    String amtString = getString(R.string.amountis)
                            + amount.toString();
                    rowView.setText(rowString);
                    qtyView.setText(qtyString);
                    amtView.setText(amtString);
                    if (AppUtil.isLDPI()) {
                        lRowView.setText(supListViewAdapter.getCount() + getString(R.string.line));
                        lQtyView.setText(count + getString(R.string.num));
                        lAmtView.setText(amount.toString() + getString(R.string.amount));
                    }
                    AllAmt = amount;
                    if (billAmt != null) {
                        billAmt.set(AllAmt);
                    }

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);
        }
    }

    /**
     * 其他方法：获取布局的高度
     */
    private int getMoveHeight(View view) {
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);// 控件坐标位置
                int height = view.getHeight();// 获取控件的高度
                int paddingBottom = view.getPaddingBottom();// 获取控件bottom的边距
                int paddingTop = view.getPaddingTop(); // paddingTop边距
                // 高度：是这个控件左上角Y轴位置+该控件的高度+上下内边距
                return location[1] + height + paddingBottom + paddingTop;// 向下偏移该控件的高度
            } else {
                AppUtil.Toast(this, "", getString(R.string.无传递的布局));
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return 0;
    }


}
