/*
 * Shows one record as a read-only detail page. The record either arrives ready-made in
 * DeliverData.SelectInfo or is fetched from a web API by key column and key value, then laid out
 * as grouped label and value rows from cached control and group settings. onCreate resolves the
 * function settings and the query URL, then wires the title bar in init. It then either renders at
 * once or goes through initData and selectData, whose callback stores the first returned row in
 * detailedContent and renders it. A successful edit sets hadEdit, reloads the record and makes the
 * back key report RESULT_OK.
 */
package com.zalvodex.app.info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlManager;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.InfoDetailed;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.info.Manage.ControlManagerItem;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the current record and its layout settings across fetch and render; the lists and the
 * container are cleared on every render and on every reload after an edit.
 */
public class InfoDetailedActivity extends AppCompatActivity {

    /// region 定义变量

    private String funId ;

    /**
     * Display name from the InfoName extra; the title is built from it by removing the txt_query
     * text and appending txt_details.
     */
    private String funName = "";

    /**
     * Key value used as the only search condition in initData, and forwarded as KeyValue by the
     * bundle listener when not empty.
     */
    private String keyValue = "";

    /**
     * Key column that, after StringUtil.FilterColumn with alias, becomes the column of the single
     * equality condition.
     */
    private String keyColumn;

    private String alias = "";

    /**
     * Query URL: the cached API for the function's select API id, or the searchInfo string
     * resource when that lookup gives an empty value.
     */
    private String webApi = "";

    /**
     * Visible while a query is running; hidden when rendering ends, or right away when the record
     * came through DeliverData.
     */
    private AVLoadingIndicatorView loadingView;

    /**
     * The record on screen, as a Gson map. It stays null until it is supplied by DeliverData or by
     * the first row of a response; rendering, printing and column lookups all read it.
     */
    LinkedTreeMap detailedContent = null;

    /**
     * Filled lazily by getTAG.
     */
    private String TAG;

    /**
     * Id of the add function taken from the cached AppFun; it is -1 when the AppFun has none. It
     * is also the fallback key for control settings in initInfoView.
     */
    private Long addFunId;

    /**
     * The AppFun's name, passed to the print dialog and sent as InfoName to the edit screen.
     */
    private String addFunName;

    /**
     * Static, so one row height is shared by every instance; read only through getHeight's minimum
     * check.
     */
    private static Integer height;

    /**
     * Container that receives one inflated section per group run.
     */
    LinearLayout infoContent;

    /// endregion

    /// region 单据配置信息
    List<BillItem> detailedConfig = new ArrayList<BillItem>();

    /**
     * Searched in setManagerControlRelates for controls whose source id equals a manager control's
     * id.
     */
    List<Control> detailedControls = new ArrayList<Control>();
    /// endregion

    private List<Control> rightManager;

    /// region 字段绑定基础单据

    private Control info_name;

    /**
     * These fields, like info_name, are assigned by BindMasterMarkControl from each control's
     * mark; info_name is also the fallback title control in setManagerControlRelates.
     */
    private Control info_no;

    private Control info_type;

    private Control info_region;

    private Control info_deal;

    private Control info_man;

    private Control info_address;

    private Control info_tel;

    private Control info_email;

    private Control info_mobil;

    private Control info_bank;

    private Control info_acct;

    private Control info_fax;

    private Control info_zip;

    /**
     * Looked up by column name to find a manager control's title control (foreign key column) and
     * left control (source column).
     */
    private Map controlColumnMap = new HashMap();

    /// endregion

    private boolean hadEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_info_detailed);
            // All extras are read as strings; funId is the key for the cached AppFun and for the
            // info controls and groups.
            funId = this.getIntent().getStringExtra("InfoId");
            funName = this.getIntent().getStringExtra("InfoName");
            alias = this.getIntent().getStringExtra("Alias");
            keyColumn = this.getIntent().getStringExtra("keyColumn");
            keyValue = this.getIntent().getStringExtra("KeyValue");
            // A record passed through DeliverData skips the network query entirely.
            detailedContent = DeliverData.SelectInfo;

            AppFun appFun = CacheUtil.getAppFun(funId);
            if (appFun != null) {
                if (appFun.getAddFunId() != null) {
                    addFunId = appFun.getAddFunId();
                }else{
                    // A missing add function id becomes -1 after a warning toast, so the edit and
                    // print paths still get a value.
                    addFunId = -1l;
                    AppUtil.Toast(this, "", "缺少对应新增界面ID");
                }
                addFunName = appFun.getName();
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
            }
            // The resource URL is used whenever the AppFun is missing or its select API resolves
            // to an empty string.
            if (StringUtil.isEmpty(webApi))
                webApi = getString(R.string.searchInfo);
            // init must run before the branch below because it assigns loadingView and
            // infoContent, which both branches use.
            init();
            if (detailedContent != null) {
                loadingView.setVisibility(View.GONE);
                initInfoView();
            } else {
                initData();
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * Wires the back, print and edit buttons; the click handlers read the fields at click time, so
     * they see whatever record and ids are current then.
     */
    private void init() {
        try {
            ImageView btnBack = (ImageView) findViewById(R.id.title_btnBack);
            TextView titleContent = (TextView) findViewById(R.id.title_Content);
            infoContent = (LinearLayout) findViewById(R.id.infodetailed_content);

            TextView print_btn = (TextView) findViewById(R.id.print_btn);
            TextView btnSet =(TextView)findViewById(R.id.title_btnSet);
            loadingView = findViewById(com.zalvodex.app.R.id.loading);
            //返回
            btnBack.setOnClickListener(v -> {
                // Back is routed through onKeyDown with a synthetic ACTION_DOWN event, so the
                // hadEdit result handling lives in one place.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            });
            //设置标题
            titleContent.setText(funName.replace(getString(R.string.txt_query), "") + getString(R.string.txt_details));
            //打印
            print_btn.setOnClickListener(v -> {
                // Print wraps the current record as the master of a single PrintData and opens the
                // dialog for the add function in blue remote print mode.
                AppUtil.setUI(this,context1 -> {
                    List<PrintData> mList = new ArrayList<>();
                    PrintData printData = new PrintData();
                    printData.setMaster(detailedContent);
                    mList.add(printData);
                    new PrintSettingDialog(this, mList, addFunId,
                            addFunName, PrintSetMode.BlueRemote, PrintSetType.Print, false).show();
                });
            });
            //编辑
            btnSet.setOnClickListener(v -> {
                try {
                    // Both checks only show a toast; the edit screen is started either way.
                    if( StringUtil.isEmpty(addFunId))
                    {
                        AppUtil.Toast(this,"","没有设置编辑功能ID");
                    }
                    if( StringUtil.isEmpty(addFunName)){
                        AppUtil.Toast(this,"","没有设置编辑功能NAME");
                    }
                    Intent intent = new Intent(this,NewInfoActivity.class);
                    Bundle data = new Bundle();
                    data.putString("InfoName",addFunName);
                    data.putString("InfoId",addFunId.toString());
                    // The Edit flag is sent as true, and the Edit_Info request code is what
                    // onActivityResult checks before reloading.
                    data.putBoolean("Edit",true);
                    intent.putExtras(data);
                    startActivityForResult(intent, ActivityFunCode.Edit_Info.getCode());
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure),ex);
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }


    /**
     * Builds a query with exactly one condition, the filtered key column "=" keyValue; with
     * keyValue "42" the request carries one condition comparing that column with "42".
     */
    private void initData() {
        try {
            SearchBillParameter SearchBillParameter = new SearchBillParameter();
            SearchBillParameter.setBillId(funId);
            SearchBillParameter.setBillName(funName);
            String m_alias = StringUtil.FilterColumn(alias, keyColumn);
            SearchBillParameter.addItem(m_alias, "=", keyValue);
            selectData(SearchBillParameter);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDataFailure),ex);
        }
    }


    /**
     * Rebuilds the whole layout from scratch, so a second call after a reload does not duplicate
     * rows.
     */
    private void initInfoView() {
        try {
            infoContent.removeAllViews();
            detailedConfig.clear();
            detailedControls.clear();
            List<com.zalvodex.app.core.form.InfoControl> infoControls = CacheUtil.getInfoControl(funId);
            List<com.zalvodex.app.core.form.InfoControlGroup> infoControlGroups = CacheUtil.getInfoControlGroup(funId);
            // When this function has no groups, both controls and groups come from the add
            // function's settings instead.
            if(infoControlGroups==null || infoControlGroups.size()==0) {
                infoControls = CacheUtil.getInfoControl(String.valueOf(addFunId));
                infoControlGroups = CacheUtil.getInfoControlGroup(String.valueOf(addFunId));
            }
            List<BillItem> bills = new ArrayList<>();
            if (infoControls.size() > 0) {
                for (com.zalvodex.app.core.form.InfoControl infoControl : infoControls) {
                    BillItem Item = (BillItem) BillItem.createBill(infoControl);
                    detailedConfig.add(Item);
                    // Every control goes into detailedConfig, but only those with a control type
                    // and a matching group reach bills.
                    if (StringUtil.isEmpty(Item.getControlType()))
                        continue;
                    // An item is added to bills once for each group whose id equals its group id,
                    // and bills keeps control order, not group order.
                    for (com.zalvodex.app.core.form.InfoControlGroup infoControlGroup:infoControlGroups) {
                        Long groupId = infoControl.getGroupId();
                        Long id = infoControlGroup.getId();
                        if( groupId != null && groupId.equals(id)){
                            Item.setHasHide(infoControlGroup.getHasHide());
                            Item.setGroupName(infoControlGroup.getName());
                            bills.add(Item);
                        }
                    }
                }
            }
            // group holds the previous section name; starting at a single space means the first
            // named group always opens a section.
            String group = " ";
            View v = null;
            for (BillItem Item: bills) {
                if (Item.getGroupName() == null || Item.getName() == null)
                    continue;
                // A section opens whenever the group name differs from the previous item's, so a
                // group whose items are not adjacent shows more than once: groups A, B, A give
                // three sections.
                if (!group.equals(Item.getGroupName())) {
                    v = LayoutInflater.from(this).inflate(R.layout.infosup_layout, null);
                    TextView group_title = v.findViewById(R.id.infodetailed_content_title_text);
                    ImageView group_show = v.findViewById(R.id.infodetailed_content_show);
                    group_show.setVisibility(View.GONE);
                    group_title.setText(Item.getGroupName());
                    if (Item.getGroupName().equals(group)) {
                        group_title.setVisibility(View.GONE);
                    } else {
                        group_title.setVisibility(View.VISIBLE);
                        group = Item.getGroupName();
                    }
                    infoContent.addView(v);
                }

                // A row is created only when PermissionUtil.isHadPriceRole returns false for the
                // item's text; otherwise the field gets no row.
                if (!PermissionUtil.isHadPriceRole(Item.getText(), false)) {
                    LinearLayout group_list = v.findViewById(R.id.infodetailed_content_list);
                    View i_item = LayoutInflater.from(this).inflate(R.layout.infosupitem_layout, group_list, false);
                    group_list.addView(i_item);
                    TextView label = i_item.findViewById(R.id.infosupitem_label);
                    EditText content = (EditText) i_item.findViewById(R.id.infosupitem_content);
                    // Color.parseColor throws IllegalArgumentException on an unknown color string;
                    // that jumps to the outer catch and leaves the remaining items unrendered.
                    if (StringUtil.isNotEmpty(Item.getLabelColor()))
                        label.setTextColor(Color.parseColor(Item.getLabelColor()));
                    if (StringUtil.isNotEmpty(Item.getTextColor()))
                        content.setTextColor(Color.parseColor(Item.getTextColor()));
                    // Sizes of zero or less keep the layout defaults.
                    if (Item.getTextSize() > 0)
                        content.setTextSize(Item.getTextSize());
                    if (Item.getLabelSize() > 0)
                        label.setTextSize(Item.getLabelSize());


                    // The type is non-empty here because empty types were skipped earlier. A
                    // ControlManager type matches its own case and breaks, so its row keeps an
                    // empty label and content; any other unlisted type uses default.
                    switch (Item.getControlType()) {
                        case "ControlCheck":
                            label.setText(Item.getText());
                            Object column = StringUtil.getData(detailedContent, Item.getColumnName());
                            if (column != null) {
                                // Shows 是 only when the lowercased value equals getTrueValue
                                // exactly: "True" becomes "true" and matches a true value of
                                // "true". A null column leaves the content blank.
                                if (column.toString().toLowerCase().equals(Item.getTrueValue()))
                                    content.setText("是");
                                else
                                    content.setText("否");
                            }
                            break;
                        default:
                            label.setText(Item.getText());
                            Object column1 = null;
                            if (StringUtil.isNotEmpty(Item.getColumnName())) {
                                column1 = StringUtil.getData(detailedContent, Item.getColumnName());
                                if (column1 != null)
                                    content.setText(column1.toString());
                            }
                            // The ColumnText lookup takes priority when it returns non-null;
                            // otherwise the raw column value stays. A code column "3" with a text
                            // column "Cash" shows "Cash".
                            if(StringUtil.isNotEmpty(Item.getColumnText())){
                                String mData = StringUtil.getDataStr(detailedContent,Item.getColumnText());
                                if( mData != null){
                                    content.setText(mData);
                                }else{
                                    if( column1 != null)
                                        content.setText(column1.toString());
                                }
                            }else{
                                if( column1 != null)
                                    content.setText(column1.toString());
                            }
                            break;
                        case "ControlManager":
                            break;
                    }
                    // Invisible items are still inflated and filled, then set to GONE.
                    if (!Item.isVisible()) {
                        i_item.setVisibility(View.GONE);
                    }
                }
            }
            loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitInfoViewFailure), ex);
        }

    }


    //查询信息
    private void selectData(SearchBillParameter searchBillParameter) {
        try {
            // The response arrives in onNext, which parses the content into maps and renders only
            // the first row.
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects == null)
                        return;
                    try {
                        // Code 1 means success; any other code becomes an ApiException so its
                        // server message is shown by the first catch.
                        if (subjects.getCode() == 1) {
                            List<LinkedTreeMap> listData = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });
                            if (listData != null && listData.size() > 0) {
                                // Extra rows are ignored.
                                detailedContent = listData.get(0);
                                AppUtil.setUI(InfoDetailedActivity.this, context1 -> {
                                    initInfoView();
                                });
                            } else {
                                // With no rows, detailedContent keeps its previous value and the
                                // layout is not rebuilt.
                                AppUtil.Toast(InfoDetailedActivity.this, "",
                                        ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                            }
                        } else {
                            throw new ApiException(subjects.getMessage());
                        }
                    } catch (ApiException ex) {
                        AppUtil.Toast(InfoDetailedActivity.this, "", ex.getMessage());
                    } catch (Exception ex) {
                        AppUtil.Toast(InfoDetailedActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }
            }, this);
            webApi.setContent(searchBillParameter);
            webApi.setUrl(this.webApi);
            // The request is handed to the shared ApiManager after the content and URL are set on
            // it.
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Fills a manager control's bundle: TitleData from its title control, LeftData and RightData
     * as JSON ControlManagerItems, DetailedId, ManagerMode 1 and KeyValue. A missing InfoDetailed
     * config leaves the bundle untouched.
     */
    ControlManager.IOnBundleListener iOnBundleListener = (data, Control) -> {
        try {
            InfoDetailed infoDetailed = CacheUtil.getInfoDetailed(Control.getItem().getDetailedId().toString());
            if (infoDetailed == null)
                return;
            if (Control.getTitle() instanceof Control) {
                data.putString("TitleData", ((Control) Control.getTitle()).getText());
            }
            // LeftData is written only for a class-based detail whose left control has a non-null
            // value.
            if (infoDetailed.getHasClass() && Control.getLeft() instanceof Control) {
                Control _left = (Control) Control.getLeft();
                if (_left.getValue() != null) {
                    ControlManagerItem _mangerItem = new ControlManagerItem();
                    // Each item uses the control's detailed column and falls back to its plain
                    // column when that is empty.
                    if (StringUtil.isNotEmpty(_left.getDetailedColumn()))
                        _mangerItem.setDetailedColumn(_left.getDetailedColumn());
                    else
                        _mangerItem.setDetailedColumn(_left.getColumn());
                    _mangerItem.setText(_left.getText());
                    _mangerItem.setValue(_left.getValue());
                    _mangerItem.setContent(_left.getDataMap());
                    _mangerItem.setColumnName(_left.getColumnName());
                    data.putString("LeftData", JsonUtil.toJson(_mangerItem));
                }
            }

            if (Control.getRight() instanceof List) {
                List<ControlManagerItem> _mangerItemList = new ArrayList<ControlManagerItem>();
                for (Object _right : ((List) Control.getRight())) {
                    if (_right instanceof Control) {
                        ControlManagerItem _mangerItem = new ControlManagerItem();
                        if (StringUtil.isNotEmpty(((Control) _right).getDetailedColumn()))
                            _mangerItem.setDetailedColumn(((Control) _right).getDetailedColumn());
                        else
                            _mangerItem.setDetailedColumn(((Control) _right).getColumn());
                        _mangerItem.setText(((Control) _right).getText());
                        _mangerItem.setValue(((Control) _right).getValue());
                        _mangerItem.setContent(((Control) _right).getDataMap());
                        _mangerItem.setColumnName(((Control) _right).getColumnName());
                        _mangerItemList.add(_mangerItem);
                    }
                }
                // RightData is left out when no right entry is a Control.
                if (_mangerItemList.size() > 0)
                    data.putString("RightData", JsonUtil.toJson(_mangerItemList));
            }

            if (Control.getItem().getDetailedId() != null)
                data.putLong("DetailedId", Control.getItem().getDetailedId());

            data.putInt("ManagerMode", 1);
            if (StringUtil.isNotEmpty(keyValue))
                data.putString("KeyValue", keyValue);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " IOnBundleListener Failure:", ex);
        }
    };

    /**
     * Sets the relations that iOnBundleListener reads. The title is the control mapped to the
     * detail's foreign key column, or info_name when none. The left is the source column's
     * control, set only for class-based details. The right is each matching control in
     * detailedControls.
     */
    private void setManagerControlRelates(ControlManager Control) {
        try {
            InfoDetailed infoDetailed = CacheUtil.getInfoDetailed(Control.getItem().getDetailedId().toString());
            if (infoDetailed == null)
                return;
            String foreignKeyColumn = infoDetailed.getForeignKeyColumn();
            Object oControl = StringUtil.getData(controlColumnMap, foreignKeyColumn);
            Control.setTitle(oControl == null ? info_name : oControl);
            Boolean hasClass = infoDetailed.getHasClass();
            String sourceColumn = Control.getItem().getSourceColumn();
            if (hasClass)
                Control.setLeft(StringUtil.getData(controlColumnMap, sourceColumn));
            List<Control> _mangerControlList = new ArrayList<>();
            // Null controls and controls without a source id are skipped, so the right list may be
            // empty.
            for (Control control : detailedControls) {
                if (control != null && control.getControlSourceId() != null
                        && control.getControlSourceId().equals(Control.getControlId())) {
                    _mangerControlList.add(control);
                }
            }
            Control.setRight(_mangerControlList);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetRelatedControlFailure), ex);
        }
    }

    /**
     * Assigns a control to one info_ field by its exact mark text. Unlisted marks change no field,
     * and a later control with the same mark replaces the earlier one.
     */
    private void BindMasterMarkControl(Control Item) {
        try{
            switch (Item.getMark())
            {
                case "名称":
                    info_name = Item;
                    break;
                case "编码":
                    info_no = Item;
                    break;
                case "基础资料类别":
                    info_type = Item;
                    break;
                case "地区":
                    info_region = Item;
                    break;
                case "业务员":
                    info_deal = Item;
                    break;
                case "联系人":
                    info_man = Item;
                    break;
                case "地址":
                    info_address = Item;
                    break;
                case "电话":
                    info_tel = Item;
                    break;
                case "电子邮件":
                    info_email = Item;
                    break;
                case "手机":
                    info_mobil = Item;
                    break;
                case "开户银行":
                    info_bank = Item;
                    break;
                case "账号":
                    info_acct = Item;
                    break;
                case "传真":
                    info_fax = Item;
                    break;
                case "邮编":
                    info_zip = Item;
                    break;
            }
    }catch(Exception ex){
            AppUtil.Toast(this,getTAG()+getString( R.string.BindMasterMarkControlFailure ),ex );
}}


    /// region Activit 通信

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the edit request reloads. The layout and lists are cleared first,
        // then loading is shown and the query rerun, which re-renders through selectData's
        // callback.
        try{
            if (resultCode == RESULT_OK) {
                if (requestCode == ActivityFunCode.Edit_Info.getCode()) {
                    // hadEdit stays true for the rest of the activity, so the back key reports
                    // RESULT_OK to the caller.
                    hadEdit = true;
                    infoContent.removeAllViews();
                    detailedConfig.clear();
                    detailedControls.clear();
                    AppUtil.setUI(this, context1 -> {
                        loadingView.setVisibility(View.VISIBLE);
                        initData();
                    });
                }
            }
        }catch(Exception ex){
            AppUtil.Toast( this,getTAG()+getString( R.string.OnActivityResultFailure ),ex );
        }
    }
    /// endregion


    /// region 属性定义


    public static Integer getHeight() {
        // Null or values below 31 fall back to 35: a stored 20 returns 35 and overwrites the
        // field, while 40 is returned unchanged.
        if (height == null || height < 31)
            height = 35;
        return height;
    }

    /**
     * Writes the shared static value; getHeight applies its minimum on the next read.
     */
    public void setHeight(Integer height) {
        InfoDetailedActivity.height = height;
    }

    /// endregion



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the back key's down action finishes, after reporting any edit as RESULT_OK;
            // super.onKeyDown still runs for every key.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if(hadEdit){
                    setResult(RESULT_OK);
                }
                finish();
            }
        }catch(Exception ex){
            AppUtil.Toast( this,getTAG()+getString( R.string.OnKeyDownFailure ),ex );
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getTAG() {
        // Resolved once from resources and then cached; it prefixes every error toast.
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.InfoDetailedActivity);
        return TAG;
    }
}
