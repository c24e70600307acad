/*
 * Approves a batch of records taken from DeliverData.getSelectApprovalMaps, using approval fields
 * configured in the cache. onCreate reads the ID and NAME extras. init loads the cached function
 * and approval config, initView wires the title bar, initControl builds the approval widgets into
 * contentLayout and setDefalut fills each one. getApprovalAllow then posts a key-based search
 * built by getAllowParameter; its rows land in allowDataResults, which initAllowData filters by
 * the configured allow column and value for display. getApprovalParameter applies the same filter
 * when the save button posts through approval, and getAllowParameter fills allowDataIndex and
 * dataKeyIndex, which initAllowData reads back by the same key values.
 */
package com.zalvodex.app.Approval;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComMult;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.FunApproval;
import com.zalvodex.app.core.form.FunApprovalControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SaveApprovalParameter;
import com.zalvodex.app.core.form.SearchApprovalParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 审核
 */
public class ApprovalActivity extends AppCompatActivity {
    /**
     * Lazily filled by getTAG from a string resource and used as the prefix of this activity's
     * error toasts.
     */
    private String TAG;

    /**
     * Cached function config looked up by id in init; only its code column is read from it.
     */
    private AppFun appFun;
    /**
     * Cached approval config for this function; it supplies approvalId, the list columns, the
     * allow-key JSON and the allowColumn/allowValue pair that decides which returned rows may be
     * approved. initAllowData and getApprovalParameter read it without a null check, so both
     * depend on init having found it.
     */
    private FunApproval funApproval;
    /**
     * The title bar's set button, used here as the approve action; initAllowData makes it visible
     * only when at least one row passes the allow check.
     */
    private TextView saveBtn;
    private String codeColumn;
    /**
     * Column layout string from funApproval, handed to the list adapter in initAllowView.
     */
    private String columns;
    /**
     * Function id from the ID extra; it keys the cache lookups in init and is sent as bill, info
     * or function id in each request parameter built here.
     */
    private String id;
    /**
     * Function name from the NAME extra; shown in the title with "审核" appended and sent alongside
     * id.
     */
    private String name;
    /**
     * One BillItem per cached approval control config, including entries with no control type;
     * those typeless entries get no widget and are filled by getSaveApprovalMap when saving.
     */
    private List<BillItem> approvalConfig = new ArrayList<>();
    /**
     * List of the records that passed the allow check; showBtn toggles it between visible and
     * gone.
     */
    private SupListView showLayout;
    /**
     * Container into which initControl adds the approval widgets' views.
     */
    private LinearLayout contentLayout;
    /**
     * Spinner hidden by initAllowData once the allow results have arrived.
     */
    private AVLoadingIndicatorView loadingView;
    private Button showBtn;
    /**
     * Adapter for showLayout, created anew by each initAllowView call.
     */
    private SupListViewAdapter showAdapter;
    /**
     * Shared list passed to each created control through setControls; setDefalut is applied over
     * it after creation and getApprovalParameter reads the widget values from it.
     */
    private List<Control> approvalControls = new ArrayList<>();
    /**
     * Parsed from funApproval's allow-key JSON; gives the key column, the per-column search
     * definitions and the return column that ties server rows back to local records.
     */
    private ApprovalAllowKey allowKey;
    /**
     * Maps each search value sent to the server to the record's key column value, so initAllowData
     * can name a rejected record in its message.
     */
    private Map<String, String> allowDataIndex = new HashMap<>();
    /**
     * Maps the same search values to the whole local record, so initAllowData lists the local map
     * rather than the server row.
     */
    private Map<String, LinkedTreeMap> dataKeyIndex = new HashMap<>();
    /**
     * Rows returned by approval/getApprovalAllow; replaced as a whole on each successful response
     * and read by both initAllowData and getApprovalParameter.
     */
    private List<LinkedTreeMap> allowDataResults = new ArrayList<>();
    /**
     * String form of funApproval's id; it keys the approval control cache and goes out in both the
     * search and the save request.
     */
    private String approvalId;

    /**
     * Order matters: init sets approvalId and allowKey, which initControl and getAllowParameter
     * read, and initView finds contentLayout before initControl adds views to it. Each step
     * catches its own errors, so one failing step does not stop the next; the outer catch only
     * sees failures from setContentView, the extras or getAllowParameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_approval);
            id = getIntent().getStringExtra("ID");
            name = getIntent().getStringExtra("NAME");
            init();
            initView();
            initControl();
            //获取可审核的单据
            getApprovalAllow(getAllowParameter());
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * When no approval config is cached, approvalId, columns and allowKey stay null, so
     * getAllowParameter returns null and the allow search goes out with no content.
     */
    private void init() {
        try {
            appFun = CacheUtil.getAppFun(id);
            funApproval = CacheUtil.getFunApproval(id);
            if (appFun != null) {
                codeColumn = appFun.getCodeColumn();
            }
            if (funApproval != null) {
                this.approvalId = funApproval.getId().toString();
                this.columns = funApproval.getColumns();
                // The anonymous TypeToken subclass carries the ApprovalAllowKey target type to
                // JsonUtil.toObject.
                this.allowKey = JsonUtil.toObject(funApproval.getAllowKey(), new TypeToken<ApprovalAllowKey>() {
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnCreateFailure), e);
        }
    }

    private void initView() {
        try {
            ImageView backbtn = (ImageView) findViewById(R.id.title_btnBack);
            TextView title = (TextView) findViewById(R.id.title_Content);
            saveBtn = (TextView) findViewById(R.id.title_btnSet);
            loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
            showLayout = (SupListView) findViewById(R.id.show_layout);
            contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            showBtn = (Button) findViewById(R.id.show_hide_btn);
            // The back arrow feeds a synthetic BACK key-down into onKeyDown, so it shows the same
            // quit confirmation as the hardware back key.
            backbtn.setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            title.setText(name + "审核");
            // The save request is built at click time, so it carries whatever the widgets hold
            // then; if getApprovalParameter fails it returns null and approval still posts with
            // that null content.
            saveBtn.setOnClickListener(v -> {
                approval(getApprovalParameter());
            });
            // Toggles the record list and swaps the button text between the spread and retract
            // strings to match the new state.
            showBtn.setOnClickListener(v -> {
                if (showLayout.getVisibility() == View.VISIBLE) {
                    showLayout.setVisibility(View.GONE);
                    showBtn.setText(R.string.txt_spread);
                } else {
                    showLayout.setVisibility(View.VISIBLE);
                    showBtn.setText(R.string.txt_retract);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * Walks the cached approval control configs for approvalId in order; each becomes a BillItem
     * in approvalConfig, and each with a control type also gets a widget whose class is chosen by
     * that type string.
     */
    private void initControl() {
        try {
            List<FunApprovalControl> approvalConfigSource = CacheUtil.getFunApprovalControl(approvalId);
            if (approvalConfigSource != null && approvalConfigSource.size() > 0) {
                for (FunApprovalControl funApprovalControl : approvalConfigSource) {
                    BillItem item = BillItem.createBill(funApprovalControl);
                    approvalConfig.add(item);
                    // Typeless items stop here: they have no widget and are only used by
                    // getSaveApprovalMap when saving.
                    if (StringUtil.isEmpty(item.getControlType()))
                        continue;
                    // Widget creation is posted through AppUtil.setUI with this activity, since it
                    // adds views to contentLayout.
                    AppUtil.setUI(this, context -> {
                        // Starts as a plain Control, which is what reaches setControls when the
                        // type string matches no case.
                        Control control = new Control();
                        switch (item.getControlType()) {
                            // ControlCom, ControlComEdit, ControlSelect, ControlComMult and
                            // ControlComPrice receive infoDataListener, through which they obtain
                            // a BillParameter from getInfo; the other types are built from the
                            // item alone.
                            case "ControlCom": {
                                ControlCom controlCom = new ControlCom(this, item, true);
                                controlCom.createItemView(contentLayout, infoDataListener);
                                control = controlCom;
                                break;
                            }
                            case "ControlComEdit": {
                                ControlComEdit controlComEdit = new ControlComEdit(this, item, true);
                                controlComEdit.createItemView(contentLayout, infoDataListener);
                                control = controlComEdit;
                                break;
                            }
                            case "ControlDate": {
                                ControlDate controlDate = new ControlDate(this, item, true);
                                controlDate.createItemView(contentLayout);
                                control = controlDate;
                                break;
                            }
                            case "ControlSelect": {
                                ControlSelect controlSelect = new ControlSelect(this, item, true);
                                // ControlSelect also receives the function id and name, as does
                                // ControlBarcodeEdit below.
                                controlSelect.createItemView(contentLayout, id, name, infoDataListener);
                                control = controlSelect;
                                break;
                            }
                            case "ControlText": {
                                ControlText controlText = new ControlText(this, item, true);
                                controlText.createItemView(contentLayout);
                                control = controlText;
                                break;
                            }
                            case "ControlEdit": {
                                ControlEdit controlEdit = new ControlEdit(this, item, true);
                                controlEdit.createItemView(contentLayout);
                                control = controlEdit;
                                break;
                            }
                            case "ControlGoodText": {
                                ControlGoodText controlEdit = new ControlGoodText(this, item, true);
                                controlEdit.createItemView(contentLayout);
                                control = controlEdit;
                                break;
                            }
                            case "ControlCheck": {
                                ControlCheck controlCheck = new ControlCheck(this, item, true);
                                controlCheck.createItemView(contentLayout);
                                control = controlCheck;
                                break;
                            }
                            case "ControlComMult": {
                                ControlComMult controlComMult = new ControlComMult(this, item, true);
                                controlComMult.createItemView(contentLayout, infoDataListener);
                                control = controlComMult;
                                break;
                            }
                            case "ControlPrice": {
                                ControlPrice controlComMult = new ControlPrice(this, item, true);
                                controlComMult.createItemView(contentLayout);
                                control = controlComMult;
                                break;
                            }
                            case "ControlComPrice": {
                                ControlComPrice controlComPrice = new ControlComPrice(this, item, true);
                                controlComPrice.createItemView(contentLayout, infoDataListener);
                                control = controlComPrice;
                                break;
                            }
                            // ControlIconText is constructed but createItemView is not called, so
                            // no view for it is added to contentLayout here.
                            case "ControlIconText": {
                                ControlIconText controlIconText = new ControlIconText(this, item, true);
                                control = controlIconText;
                                break;
                            }
                            case "ControlBarcodeEdit": {
                                ControlBarcodeEdit controlBarcodeEdit = new ControlBarcodeEdit(this, item, true);
                                controlBarcodeEdit.createItemView(contentLayout, id, name);
                                control = controlBarcodeEdit;
                                break;
                            }
                        }
                        // Hands the shared approvalControls list to the control; setDefalut and
                        // getApprovalParameter later iterate that same list.
                        control.setControls(approvalControls);
                    });
                }
            }
            // Defaults are applied in a second pass over the shared list, after the creation loop
            // has finished.
            for (Control control : approvalControls) {
                setDefalut(control);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * Resolves one default string and then fills the control locally, asks the server for its
     * value, or clears it. Precedence: a cached SysDefault for the control's mark id, used only
     * when the control has a web api; then, for mark "业务员", the current ERP user's employee id;
     * then the control's own def value.
     */
    private void setDefalut(Control control) {
        try {
            // isNotNull marks the control as required; a required control is loaded even without a
            // default and, in the default branch, takes the first of several server results.
            boolean isread = control.isNotNull();
            boolean needdef = control.isNeedDef();
            SysDefault def = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            String defaultvalue = "";
            if (def != null && StringUtil.isNotEmpty(def.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                defaultvalue = def.getValue();
            }
            // The "业务员" fallback applies only when the SysDefault step produced nothing.
            if (control.getMark().equals("业务员") && StringUtil.isEmpty(defaultvalue)) {
                defaultvalue = CacheUtil.getCurrentErpUser().getEmpId();
            }
            // The control's def value is consulted only when neither earlier step gave a value;
            // "null" turns defaultvalue into null and "\"\"" into an empty string. Example: def
            // value "\"\"" leaves "", so a ControlSelect is cleared below and other controls load
            // only if required or flagged need-default.
            if (StringUtil.isEmpty(defaultvalue) && control.getDefValue() != null) {
                String defvalue = control.getDefValue();
                if (defvalue.equalsIgnoreCase("null"))
                    defvalue = null;
                if (defvalue != null && defvalue.equalsIgnoreCase("\"\""))
                    defvalue = "";
                defaultvalue = defvalue;

            }
            // "ToDayTime" is matched ignoring case and sets the current time directly, with no
            // request.
            if (defaultvalue != null && defaultvalue.equalsIgnoreCase("ToDayTime")) {
                control.setDate(new Date());//设置为默认值
                return;
            }
            // A ControlSelect with no default is cleared and never queried, even when required.
            if (StringUtil.isEmpty(defaultvalue) && control instanceof ControlSelect) {
                control.clear();
                return;
            }
            // Controls with no default that are neither required nor flagged need-default skip all
            // loading and are cleared at the end.
            if (StringUtil.isNotEmpty(defaultvalue) || isread || needdef) {
                switch (control.getItem().getControlType()) {
                    case "ControlCom":
                    case "ControlComEdit":
                    // Combo-style controls query the server with their own web api, or with the
                    // getDataInfo string resource when none is set.
                    case "ControlSelect": {
                        String api = control.getWebApi();
                        if (StringUtil.isEmpty(api)) {
                            api = getString(R.string.getDataInfo);
                        }
                        // A result code of 1 hands the whole response to the control on the UI
                        // thread; any other code, or a transport error, clears the control.
                        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    if (subjects != null) {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(ApprovalActivity.this, context -> control.setDefalutSubject(subjects));
                                        } else {
                                            control.clear();
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(ApprovalActivity.this, control.getTAG() + control.getLabel(), e);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                control.clear();
                            }
                        }, ApprovalActivity.this);
                        // getInfo tags the request with the function and this control's id, mark
                        // and type.
                        BillParameter parameter = getInfo(control);

                        // Only a non-empty default adds a filter, and controls of the ControlCom
                        // or ControlComEdit classes never get one. The filter is an "and" group
                        // holding one equality on the value column, e.g. value column ID with
                        // default 42 sends a JSON list whose single group holds ID = 42.
                        if (StringUtil.isNotEmpty(defaultvalue) && !(control instanceof ControlCom) && !(control instanceof ControlComEdit)) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            searchParameter.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", defaultvalue));
                            List<SearchParameter> list = new ArrayList<>();
                            list.add(searchParameter);
                            parameter.setJson(JsonUtil.toJson(list));
                        }
                        webApi.setUrl(api);
                        webApi.setContent(parameter);
                        // This send passes the control's item and the parameter along with the
                        // WebApi; the default branch below uses the single-argument form.
                        ApiManager.getInstance().sendMsg(control.getItem(), parameter, webApi);
                        break;
                    }
                    // Date controls fall back to the current time when there is no web api, the
                    // response code is not 1, or the request fails.
                    case "ControlDate": {
                        String api = control.getWebApi();
                        if (StringUtil.isNotEmpty(api)) {
                            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    if (subjects != null) {
                                        try {
                                            if (subjects.getCode() == 1) {
                                                AppUtil.setUI(ApprovalActivity.this, context -> {
                                                    try {

                                                        SelectItem item;
                                                        // The content may arrive as a JSON string, a list
                                                        // (only its first map is used) or a single map; each
                                                        // is turned into a SelectItem through the control's
                                                        // value and text columns.
                                                        if (subjects.getContent() instanceof String) {
                                                            LinkedTreeMap map = JsonUtil.toObject(subjects.getContent().toString(), LinkedTreeMap.class);
                                                            item = AppUtil.ConvertToItem(map, control.getValueColumn(), control.getTextColumn());
                                                        } else {
                                                            if (subjects.getContent() instanceof List) {
                                                                item = AppUtil.ConvertToItem((LinkedTreeMap) ((List) subjects.getContent()).get(0), control.getValueColumn(), control.getTextColumn());
                                                            } else {
                                                                item = AppUtil.ConvertToItem((LinkedTreeMap) subjects.getContent(), control.getValueColumn(), control.getTextColumn());
                                                            }
                                                        }
                                                        // The date is read from the item's name and must
                                                        // match "yyyy-MM-dd HH:mm:ss.SSS"; a name without
                                                        // the millisecond part fails to parse, and the catch
                                                        // shows a toast and leaves the control untouched
                                                        // instead of using the current time.
                                                        String value = item.getName();
                                                        if (StringUtil.isNotEmpty(value)) {
                                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                                                            Date date = simpleDateFormat.parse(value);
                                                            control.setDate(date);
                                                            control.setContent(item);
                                                        } else {
                                                            control.setDate(new Date());//设置为默认值
                                                        }
                                                    } catch (Exception e) {
                                                        AppUtil.Toast(ApprovalActivity.this, control.getTAG() + control.getLabel(), e);
                                                    }
                                                });
                                            } else {
                                                control.setDate(new Date());//设置为默认值
                                            }
                                        } catch (Exception e) {
                                            AppUtil.Toast(ApprovalActivity.this, control.getTAG() + control.getLabel(), e);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.setDate(new Date());//设置为默认值
                                }
                            }, ApprovalActivity.this);
                            BillParameter parameter = getInfo(control);
                            webApi.setUrl(api);
                            webApi.setContent(parameter);
                            ApiManager.getInstance().sendMsg(control.getItem(), parameter, webApi);
                        } else {
                            control.setDate(new Date());//设置为默认值
                        }
                        break;
                    }

                    // With a web api the server decides the value and the default string is not
                    // used; without one a non-empty default is written as both value and text,
                    // e.g. default "A" gives value "A" and text "A"; otherwise the control is
                    // cleared.
                    default: {
                        String api = control.getWebApi();
                        if (StringUtil.isNotEmpty(api)) {
                            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    try {
                                        if (subjects != null && subjects.getCode() == 1) {
                                            // Content is parsed as a JSON list of maps; value and
                                            // text columns fall back to the control's column when
                                            // not configured.
                                            List<LinkedTreeMap> maps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                            });
                                            String valueColumn = StringUtil.isNotEmpty(control.getValueColumn()) ? control.getValueColumn() : control.getColumn();
                                            String textColumn = StringUtil.isNotEmpty(control.getTextColumn()) ? control.getTextColumn() : control.getColumn();
                                            List items = AppUtil.ConvertToItem(maps, valueColumn, textColumn);
                                            // 唯一结果或必填时取第一项
                                            if (items.size() == 1 || items.size() > 0 && isread) {
                                                AppUtil.setUI(ApprovalActivity.this, context -> control.set((SelectItem) items.get(0), true));
                                            }
                                        }
                                    } catch (Exception e) {
                                        AppUtil.Toast(ApprovalActivity.this, ApprovalActivity.this.getTAG() + ApprovalActivity.this.getString(R.string.SetDefalutFailure), e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.clear();
                                }
                            }, ApprovalActivity.this);
                            BillParameter parameter = getInfo(control);
                            webApi.setUrl(api);
                            webApi.setContent(parameter);
                            ApiManager.getInstance().sendMsg(webApi);
                        } else if (StringUtil.isNotEmpty(defaultvalue)) {
                            control.setValue(defaultvalue);
                            control.setText(defaultvalue);
                        } else {
                            control.clear();
                        }
                    }
                }
            } else {
                control.clear();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.SetDefalutFailure), e);
        }
    }

    /**
     * Passed to the combo-style widgets; the context they supply is ignored and the request
     * parameter comes from getInfo for that control.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    /**
     * Runs on the UI thread after the allow results arrive. Each server row is matched back to a
     * local record through its value in allowKey's return column, which must equal a search value
     * that getAllowParameter indexed. Rows whose allow column equals funApproval's allowValue
     * contribute their local record to the list; others contribute a line "单据" plus the record's
     * key column value.
     */
    private void initAllowData() {
        try {
            loadingView.setVisibility(View.GONE);
            StringBuilder errorInfo = new StringBuilder();
            List<LinkedTreeMap> datas = new ArrayList<>();
            for (LinkedTreeMap map : allowDataResults) {
                // A missing column reads as "", so a row without the allow column never matches a
                // non-empty allowValue.
                String key = StringUtil.getData(map, allowKey.getReturnColumn(), "");
                String value = StringUtil.getData(map, funApproval.getAllowColumn(), "");
                if (funApproval.getAllowValue().equals(value)) {
                    datas.add(dataKeyIndex.get(key));
                } else {
                    // Lines are separated by newlines, with none before the first.
                    if (!errorInfo.toString().equals("")) {
                        errorInfo.append("\n");
                    }
                    errorInfo.append("单据").append(allowDataIndex.get(key));
                }
            }
            // Example: three rows with one rejected list two records and toast the one rejection
            // line followed by "不可审核，已去除"; with no passing rows only "无待审核项！" is shown and the
            // list, toggle and save button keep their state.
            if (datas.size() > 0) {
                if (!errorInfo.toString().equals(""))
                    AppUtil.Toast(this, errorInfo.append("不可审核，已去除").toString());
            } else {
                AppUtil.Toast(this, "无待审核项！");
            }
            // The list, its toggle and the save button are revealed only here, when at least one
            // row passes.
            if (datas.size() > 0) {
                showLayout.setVisibility(View.VISIBLE);
                showBtn.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                initAllowView(datas);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitAllowDataFailure), e);
        }
    }

    /**
     * Builds a fresh adapter on showLayout, applies the configured columns and wraps each passing
     * record map as one list item's data source.
     */
    private void initAllowView(List<LinkedTreeMap> datas) {
        try {
            showAdapter = new SupListViewAdapter(this, showLayout);
            showAdapter.setColumns(columns);
            List<SupListViewItem> list = new ArrayList<SupListViewItem>();
            for (LinkedTreeMap temp : datas) {
                SupListViewItem item = new SupListViewItem();
                item.setDataSource(temp);
                list.add(item);
            }
            showAdapter.setList(list);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitAllowViewFailure), e);
        }
    }

    /**
     * Fills both the bill and the info id/name with this function's id and name; control fields
     * are added only for a non-null control. On an exception the partly filled parameter is still
     * returned after a toast.
     */
    private BillParameter getInfo(Control control) {
        BillParameter parameter = new BillParameter();
        try {
            parameter.setBillId(id);
            parameter.setBillName(name);
            parameter.setInfoId(id);
            parameter.setInfoName(name);
            if (control != null) {
                parameter.setControlId(control.getControlId());
                parameter.setControlMark(control.getMark());
                parameter.setControlType(control.getControlType());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    /**
     * Builds one sub-search per selected record; each key definition's column value becomes an
     * "and"-joined filter, and the record's key column value is attached. Example: key {column
     * BillId, search Id, symbol =} and a record with BillId "B7" and key column value "No1" give
     * filter Id = B7, value "No1", allowDataIndex B7→No1 and dataKeyIndex B7→the record.
     */
    private SearchApprovalParameter getAllowParameter() {
        // Without a parsed allow key there is nothing to search on; null is returned and posted as
        // the content.
        if (allowKey == null) {
            return null;
        }
        List<ApprovalValueColumn> valueColumns = allowKey.getKeys();
        SearchApprovalParameter approvalParameter = new SearchApprovalParameter();
        approvalParameter.setId(id); //设置Id
        approvalParameter.setName(name);//设置名称
        approvalParameter.setApprovalId(approvalId);//子配置Id
        List<SearchApprovalParameter> subItems = new ArrayList<>();
        approvalParameter.setSubItems(subItems);
        List<LinkedTreeMap> maps = DeliverData.getSelectApprovalMaps();
        // Each record appends one sub-item even with no key definitions, in which case it carries
        // no filter and no value.
        for (LinkedTreeMap map : maps) {

            SearchApprovalParameter param = new SearchApprovalParameter();
            subItems.add(param);
            List<SearchParameter> items = new ArrayList<>();
            for (ApprovalValueColumn item : valueColumns) {
                // The key column value is the same for every definition of one record, so setting
                // it inside the loop gives the same result as setting it once.
                String value = StringUtil.getData(map, allowKey.getKeyColumn(), "");
                String giveValue = StringUtil.getData(map, item.getColumn(), "");
                SearchParameter searchParameter = new SearchParameter(item.getSearch(), item.getSymbol(), giveValue);
                param.setValue(value);
                // Both indexes are keyed by the search value, so a later record or key definition
                // with the same value overwrites the earlier entry; with several definitions per
                // record, each of their values maps to the same record.
                allowDataIndex.put(giveValue, value);
                dataKeyIndex.put(giveValue, map);
                items.add(searchParameter);
            }
            if (items.size() > 0) {
                SearchParameter parameter = new SearchParameter();
                parameter.setSymbol("and");
                parameter.addItems(items);
                param.addItem(parameter);
            }
        }
        return approvalParameter;
    }

    /**
     * Builds the save request with one ApprovalItem per row of allowDataResults whose allowColumn
     * matches allowValue, the same rows that pass in initAllowData. Each item pairs that row map with
     * a map of field values. With no approval controls the list is sent empty, and any exception
     * returns null.
     */
    private SaveApprovalParameter getApprovalParameter() {
        try {
            SaveApprovalParameter approvalParameter = new SaveApprovalParameter();
            approvalParameter.setFunId(id);
            approvalParameter.setFunName(name);
            approvalParameter.setApprovalId(approvalId);
            List<ApprovalItem> approvalItems = new ArrayList<>();
            approvalParameter.setApprovalList(approvalItems);
            if (approvalControls != null && approvalControls.size() > 0) {
                for (LinkedTreeMap map : allowDataResults) {
                    if (!funApproval.getAllowValue().equals(StringUtil.getData(map, funApproval.getAllowColumn(), ""))) {
                        continue;
                    }
                    ApprovalItem item = new ApprovalItem();
                    item.setDataMap(map);
                    // Field values for this record, keyed by StringUtil.underlineToCamel of the
                    // control's name with "_" as separator.
                    Map approval = new HashMap();
                    item.setArrovalMap(approval);
                    //直接取审核界面的控件的值，不取配置表的
                    for (Control control : approvalControls) {
                        String markName = control.getMark();
                        if (StringUtil.isEmpty(markName)) {
                            markName = "";
                        }
                        // A null mark is turned into "" because a switch on a null String throws.
                        switch (markName) {
                            case "创建人":
                            case "制单人": {
                                // For "创建人" and "制单人" the widget's own value is ignored: the
                                // current user's id goes under the name and, when a text column is
                                // set, the user's name under it.
                                approval.put(StringUtil.underlineToCamel(control.getName(), "_"), CacheUtil.getCurrentErpUser().getUserId());
                                if (StringUtil.isNotEmpty(control.getColumnText())) {
                                    approval.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), CacheUtil.getCurrentErpUser().getUserName());
                                }
                                break;
                            }
                            default: {
                                // A def value of "null" in any case leaves this control out of the
                                // map entirely.
                                if (StringUtil.isNotEmpty(control.getDefValue())) {
                                    if (control.getDefValue().equalsIgnoreCase("null")) {
                                        break;
                                    }
                                    Object value = control.getValue();//为了控件的控件，比如价格控件的值
                                    String text = control.getText();
                                    String format = control.getValueFormat();
                                    if (StringUtil.isEmpty(format)) {
                                        format = "";
                                    }
                                    // Only these seven patterns are treated as dates; any other
                                    // format, including an empty one, takes the plain branch
                                    // below.
                                    switch (format) {
                                        case "yyyy-MM-dd HH:mm:ss.fff":
                                        case "yyyy-MM-dd HH:mm:ss.SSS":
                                        case "HH:mm:ss.fff":
                                        case "HH:mm:ss.SSS":
                                        case "yyyy-MM-dd HH:mm:ss":
                                        case "HH:mm:ss":
                                        case "yyyy-MM-dd": {
                                            // SimpleDateFormat has no "f" pattern letter and
                                            // throws IllegalArgumentException on it, so ".fff" is
                                            // rewritten; e.g. "HH:mm:ss.fff" becomes
                                            // "HH:mm:ss.SSS".
                                            if (format.contains(".fff")) {
                                                format = format.replace(".fff", ".SSS");
                                            }
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                                            // A Date value is formatted with the pattern, any
                                            // other value taken as its string; for a DateTime data
                                            // type the string is parsed back, and parse with a
                                            // ParsePosition returns null rather than throwing when
                                            // the text does not fit.
                                            if (value != null) {
                                                Object itemValue = null;
                                                if (value instanceof Date) {
                                                    value = dateFormat.format((Date) value);
                                                    itemValue = value;
                                                } else {
                                                    value = value.toString();
                                                    itemValue = value;
                                                }
                                                if (control.getDataType().equalsIgnoreCase("DateTime")) {
                                                    itemValue = new SimpleDateFormat(format).parse(value.toString(), new ParsePosition(0));
                                                }
                                                approval.put(StringUtil.underlineToCamel(control.getName(), "_"), itemValue);
                                            } else {
                                                // With no value, only hidden widgets fall back to
                                                // their raw def value string; a visible empty widget
                                                // contributes nothing.
                                                if (!control.isVisible()) {
                                                    approval.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefValue());//设置默认值
                                                }
                                            }
                                            break;
                                        }
                                        default: {
                                            // The text is stored under the text column only when
                                            // both the text and the column are non-empty.
                                            if (value != null) {
                                                approval.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                                if (StringUtil.isNotEmpty(text) && StringUtil.isNotEmpty(control.getColumnText())) {
                                                    approval.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), text);
                                                }
                                            } else {
                                                // Hidden widgets with no value fall back to the
                                                // default object and, when present, the default
                                                // text.
                                                if (!control.isVisible()) {
                                                    approval.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefObject());//设置默认值
                                                    if (StringUtil.isNotEmpty(control.getDefText()) && StringUtil.isNotEmpty(control.getColumnText())) {
                                                        approval.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control.getDefText());//设置默认值
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without a def value only a non-null widget value is written;
                                    // visibility makes no difference here.
                                    Object value = control.getValue();//为了控件的控件，比如价格控件的值
                                    String text = control.getText();//为了控件的控件，比如价格控件的值
                                    if (value != null) {
                                        approval.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                        if (StringUtil.isNotEmpty(text) && StringUtil.isNotEmpty(control.getColumnText())) {
                                            approval.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), text);
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }

                    // Config entries without a widget are resolved after all widgets, so one whose
                    // resolved key matches a widget's key replaces the widget's value.
                    for (BillItem billItem : this.approvalConfig) {//遍历
                        if (StringUtil.isEmpty(billItem.getControlType())) {
                            getSaveApprovalMap(approval,billItem,map);
                        }
                    }

                    approvalItems.add(item);
                }
            }
            return approvalParameter;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Resolves one widget-less config entry for one record and writes it into the approval map.
     * Creator marks take the current user's id, "制单人名" the user's name, and any other mark goes
     * through getSaveValue; the result is then converted again by the entry's data type before
     * storing.
     */
    private void getSaveApprovalMap(Map approval, BillItem billItem,Map dataMap) {
        try {
            String markName = billItem.getMarkName();
            if (StringUtil.isEmpty(markName)) {
                markName = "";
            }
            Object value = null;
            switch (markName) {
                case "创建人":
                case "制单人": {
                    value = CacheUtil.getCurrentErpUser().getUserId();
                    break;
                }
                case "制单人名": {
                    value = CacheUtil.getCurrentErpUser().getUserName();
                    break;
                }
                default: {
                    value = getSaveValue(billItem, dataMap);
                    break;
                }
            }

            // Conversion runs on a value getSaveValue may already have converted, so it starts
            // from toString: a Double 1.0E7 prints with an "E" and becomes new BigDecimal(1.0E7),
            // that is 10000000, while 2.5 stays the Double 2.5.
            String  dataType = billItem.getDataType();
            if (StringUtil.isNotEmpty(dataType) && StringUtil.isNotEmpty(value)) {
                switch (dataType) {
                    case "Double":
                    case "Float": {
                        if (StringUtil.isNotEmpty(value)) {
                            if (value.toString().contains("E")) {
                                value = new BigDecimal(Double.valueOf(value.toString()));
                            } else {
                                value = Double.valueOf(value.toString());
                            }
                        }
                        break;
                    }
                    case "Int": {
                        if (StringUtil.isNotEmpty(value)) {
                            // A fraction or a value outside the int range throws, which leaves
                            // this field out of the map.
                            value = new BigDecimal(value.toString().trim()).intValueExact();
                        }
                        break;
                    }
                    case "Long": {
                        if (StringUtil.isNotEmpty(value)) {
                            value = new BigDecimal(value.toString().trim()).longValueExact();
                        }
                        break;
                    }
                    case "Boolean": {
                        if (StringUtil.isNotEmpty(value)) {
                            // Boolean.valueOf yields true only for "true" in any case; "1" or
                            // "yes" become false.
                            value = Boolean.valueOf(value.toString());
                        }
                        break;
                    }
                    case "DateTime": {
                        // Only a String is parsed, and only with a listed pattern; a mismatch
                        // parses to null, which then takes the null-value path below.
                        if (value instanceof String) {

                            String format = billItem.getValueFormat();
                            if (StringUtil.isEmpty(format)) {
                                format = "";
                            }
                            switch (format) {
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd": {
                                    if (format.contains(".fff")) {
                                        format = format.replace(".fff", ".SSS");
                                    }
                                    value = new SimpleDateFormat(format).parse(value.toString(), new ParsePosition(0));
                                }
                            }
                        }
                        break;
                    }
                    case "String": {
                        // A Date becomes text only with a listed pattern; with any other format it
                        // is stored as a Date.
                        if (value instanceof Date) {
                            String format = billItem.getValueFormat();
                            if (StringUtil.isEmpty(format)) {
                                format = "";
                            }
                            switch (format) {
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd": {
                                    if (format.contains(".fff")) {
                                        format = format.replace(".fff", ".SSS");
                                    }
                                    value = new SimpleDateFormat(format).format((Date) value);
                                }
                            }
                        } else {
                            value = value.toString();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // The raw name is kept only if the map already holds that exact key; otherwise the
            // camel-cased name is used, matching how widget values are keyed.
            String listName=billItem.getName();
            if(value!=null){
                if (!approval.containsKey(listName)) {//构造出对象
                    listName = StringUtil.underlineToCamel(billItem.getName(), "_");
                }
                approval.put(listName, value);
            }else{
                //默认值不为"null"且非必填时按默认值设置
                if(!"null".equalsIgnoreCase(billItem.getDefValue())&&!billItem.isNotNull()){
                    if ("todaytime".equalsIgnoreCase(billItem.getDefValue())) {
                        value = new Date();//设置为默认值
                        if(!approval.containsKey(listName)){//构造出对象
                            listName= StringUtil.underlineToCamel(billItem.getName(), "_");
                        }
                        approval.put(listName,value);
                    } else if("\"\"".equalsIgnoreCase(billItem.getDefValue())){
                        value="";//设置为默认值

                        if(!approval.containsKey(listName)){//构造出对象
                            listName= StringUtil.underlineToCamel(billItem.getName(), "_");
                        }
                        approval.put(listName,value);
                    }
                } else {
                    if(!approval.containsKey(listName)){//构造出对象
                        listName= StringUtil.underlineToCamel(billItem.getName(), "_");
                    }
                    approval.put(listName,null);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the raw value for one config entry, falls back to its def value, and converts the
     * result by data type. Type ids 0, 2, 3 and 4 read nothing, so only the def value applies; 5
     * resolves a system value named by the entry's control content; any other id reads the entry's
     * column from the record map.
     */
    private Object getSaveValue(BillItem billItem,Map dataMap) {
        Object data = null;
        String value = null;

        try {
            value = billItem.getDefValue();
            int typeId = billItem.getTypeId();
            switch (typeId) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    break;
                }
                case 5: {//控件的话，找到这个子控件绑定的列
                    String column = null;
                    // The column comes from the MasterControl's sum column or the
                    // DetailedControl's formula, with square brackets removed; e.g. "[当前用户Id]"
                    // becomes the key 当前用户Id for getSystemVal.
                    if (billItem.getContent() instanceof MasterControl) {
                        column = ((MasterControl) billItem.getContent()).getSumColumn();
                    } else if (billItem.getContent() instanceof DetailedControl) {
                        column = ((DetailedControl) billItem.getContent()).getFormula();
                    }
                    if (StringUtil.isNotEmpty(column)) {
                        String col = column.replace("[", "").replace("]", "");
                        data = getSystemVal(col, billItem);
                    }
                    break;
                }
                default: {
                    data = StringUtil.getData(dataMap, billItem.getColumn());
                }
            }
            // The def value is used only when nothing was read: "null" keeps null, "ToDayTime"
            // gives the current time, "\"\"" an empty string and anything else the literal text,
            // matched ignoring case.
            if (data == null && StringUtil.isNotEmpty(value)) {
                if (value.equalsIgnoreCase("null")) {
                    data = null;
                } else if (value.equalsIgnoreCase("ToDayTime")) {
                    data = new Date();
                } else if (value.equalsIgnoreCase("\"\"")) {
                    data = "";
                } else {
                    data = value;
                }
            }

            String dataType = billItem.getDataType();
            if (StringUtil.isNotEmpty(dataType) && StringUtil.isNotEmpty(data)) {
                switch (dataType) {
                    case "Double":
                    case "Float": {
                        if (StringUtil.isNotEmpty(data)) {
                            // BigDecimal.valueOf goes through the double's decimal string, so
                            // "1E3" becomes the BigDecimal 1000.0, while "12.5" without an "E"
                            // becomes the Double 12.5.
                            if (data.toString().contains("E")) {
                                data = BigDecimal.valueOf(Double.parseDouble(data.toString()));
                            } else {
                                data = Double.valueOf(data.toString());
                            }
                        }
                        break;
                    }
                    case "Int": {
                        if (StringUtil.isNotEmpty(data)) {
                            // Same exact conversion as in getSaveApprovalMap. A fraction or a
                            // value outside the range throws and the unconverted data is returned.
                            data = new BigDecimal(data.toString().trim()).intValueExact();
                        }
                        break;
                    }
                    case "Long": {
                        if (StringUtil.isNotEmpty(data)) {
                            data = new BigDecimal(data.toString().trim()).longValueExact();
                        }
                        break;
                    }
                    case "Boolean": {
                        if (StringUtil.isNotEmpty(data)) {
                            data = Boolean.valueOf(data.toString());
                        }
                        break;
                    }
                    case "DateTime": {
                        // A String that fits none of the listed patterns stays a String; one that
                        // fits the pattern name but not the text parses to null.
                        if (data instanceof String) {
                            String format = billItem.getValueFormat();
                            if (StringUtil.isEmpty(format)) {
                                format = "";
                            }
                            switch (format) {
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd": {
                                    if (format.contains(".fff")) {
                                        format = format.replace(".fff", ".SSS");
                                    }
                                    data = new SimpleDateFormat(format).parse(data.toString(), new ParsePosition(0));
                                }
                            }
                        }
                        break;
                    }
                    case "String": {
                        if (data instanceof Date) {
                            String format = billItem.getValueFormat();
                            if (StringUtil.isEmpty(format)) {
                                format = "";
                            }
                            switch (format) {
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd": {
                                    if (format.contains(".fff")) {
                                        format = format.replace(".fff", ".SSS");
                                    }
                                    data = new SimpleDateFormat(format).format((Date) data);
                                }
                            }
                        } else {
                            data = data.toString();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the value reached so far is returned, so a failing conversion
            // yields the unconverted value.
            return data;
        }
        return data;
    }

    /**
     * Maps a system key to a value: fixed names give the current user's or shop's id, code and
     * name, or the machine name and code; any other key is read from the DB cache and parsed by
     * that entry's data type, String when unset.
     */
    private Object getSystemVal(String key, BillItem billItem) {
        Object value = null;
        try {
            String data = null;
            switch (key) {
                case "当前用户Id": {
                    value = CacheUtil.getCurrentErpUser().getUserId();
                    break;
                }
                case "当前用户编码": {
                    value = CacheUtil.getCurrentErpUser().getUserCode();
                    break;
                }
                case "当前用户名称": {
                    value = CacheUtil.getCurrentErpUser().getUserName();
                    break;
                }
                case "当前机构Id": {
                    value = CacheUtil.getCurrentErpUser().getShopId();
                    break;
                }
                case "当前机构编码": {
                    value = CacheUtil.getCurrentErpUser().getShopCode();
                    break;
                }
                case "当前机构名称": {
                    value = CacheUtil.getCurrentErpUser().getShopName();
                    break;
                }
                case "设备名": {
                    value = AppUtil.getMachineName();
                    break;
                }
                case "机器码": {
                    value = AppUtil.getMachineCode();
                    break;
                }
                default: {
                    DBSystem dbCache = CacheUtil.getDBCache(key);
                    String type = null;
                    if (dbCache != null) {
                        data = dbCache.getValue();
                        type = dbCache.getDataType();
                        if (StringUtil.isEmpty(type)) {
                            type = "String";
                        }
                    }
                    // When the cache has no entry or an empty value, the item's def value is
                    // returned as a raw string; getSaveValue's "null" and "ToDayTime" handling
                    // then does not run, since it applies only to a null result.
                    if (StringUtil.isNotEmpty(data)) {
                        // An unlisted type leaves the value null. "Int" and "Long" accept whole
                        // numbers only; "3.0" throws, and the catch shows a toast and returns
                        // null.
                        switch (type) {
                            case "Long": {
                                value = Long.valueOf(data);
                                break;
                            }
                            case "Double": {
                                value = Double.valueOf(data);
                                break;
                            }
                            case "Int": {
                                value = Integer.valueOf(data).intValue();
                                break;
                            }
                            case "String": {
                                value = data;
                                break;
                            }
                            case "Boolean": {
                                // Only these exact lower-case spellings map to a Boolean; "True"
                                // or "yes" leave the value null.
                                switch (data) {
                                    case "0":
                                    case "false":
                                    case "f": {
                                        value = false;
                                        break;
                                    }
                                    case "1":
                                    case "true":
                                    case "t": {
                                        value = true;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                break;
                            }
                            case "DateTime": {
                                if(StringUtil.isNotEmpty(data)){
                                    // Dates must match "yyyy-MM-dd HH:mm:ss" in the default
                                    // locale; a mismatch throws, shows a toast and returns null.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = formatter.parse(data);
                                    value=date;
                                }else{
                                    value=billItem.getDefValue();
                                }
                                break;
                            }
                        }
                    } else {
                        value=billItem.getDefValue();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + " GetSystemVal Failure:", e);
        }
        return value;
    }

    /**
     * Posts the search to approval/getApprovalAllow. On code 1 the content replaces
     * allowDataResults and initAllowData runs on the UI thread; any other code does nothing, so
     * the loading view stays. The parameter is null when no allow key was configured.
     */
    private void getApprovalAllow(SearchApprovalParameter parameter) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                allowDataResults = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                AppUtil.setUI(ApprovalActivity.this, context -> initAllowData());
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(ApprovalActivity.this, ApprovalActivity.this.getTAG() + ApprovalActivity.this.getString(R.string.GetApprovalAllowFailure), e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppUtil.Toast(ApprovalActivity.this, ApprovalActivity.this.getTAG() + ApprovalActivity.this.getString(R.string.GetApprovalAllowFailure), e);
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl("approval/getApprovalAllow");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetApprovalAllowFailure), e);
        }
    }

    /**
     * Posts the save request to approval/saveApproval and reports per-record results in a dialog,
     * one line per result: its name, then "审核成功", or "审核失败-" with its message. An empty result
     * list shows nothing, and a code other than 1 shows the server's message.
     */
    private void approval(SaveApprovalParameter parameter) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getCode() == 1) {
                            List<ApprovalResult> approvalResults = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<ApprovalResult>>() {
                            });
                            StringBuilder result = new StringBuilder();
                            if (approvalResults != null && approvalResults.size() > 0) {
                                for (ApprovalResult tempResult : approvalResults) {
                                    result.append(tempResult.getName()).append(":");
                                    if (tempResult.isSuccess()) {
                                        result.append("审核成功").append("\n");
                                    } else {
                                        result.append("审核失败").append("-").append(tempResult.getMsg()).append("\n");
                                    }
                                }
                                AppUtil.setUI(ApprovalActivity.this, context -> {
                                    TipDialog tipDialog = new TipDialog(ApprovalActivity.this, "审核结果", result.toString());
                                    tipDialog.SetTipConfirmListener(confirm -> {
                                        if (confirm) {
                                            // Returns the intent that launched this screen, so the
                                            // caller gets its own extras back with RESULT_OK.
                                            ApprovalActivity.this.setResult(Activity.RESULT_OK, ApprovalActivity.this.getIntent());
                                            ApprovalActivity.this.finish();
                                        }
                                    });
                                    tipDialog.show();
                                });
                            }

                        }else{
                            AppUtil.Toast(ApprovalActivity.this, subjects.getMsg());
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(ApprovalActivity.this, ApprovalActivity.this.getTAG() + ApprovalActivity.this.getString(R.string.ApprovelFailure), e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppUtil.Toast(ApprovalActivity.this, ApprovalActivity.this.getTAG() + ApprovalActivity.this.getString(R.string.ApprovelFailure), e);
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl("approval/saveApproval");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(ApprovalActivity.this, getTAG() + ApprovalActivity.this.getString(R.string.ApprovelFailure), e);
        }

    }

    /**
     * A BACK key-down asks for confirmation and is consumed; finish runs only on confirm. Other
     * keys, or an exception while building the dialog, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                dialog.SetTipConfirmListener(confirm -> {
                    if (confirm) {
                        finish();
                    }
                });
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnKeyDownFailure), e);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the tag string resource on first use and reuses it afterwards.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.ApprovalActivity);
        return TAG;
    }

}
