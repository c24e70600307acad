/*
 * Builds a data-entry form for one master record from cached control configuration, then lets the
 * user create or edit that record and post it to a save web API. onCreate reads the intent extras
 * and the cached AppFun, then calls init to wire the header buttons and initView to create one
 * BillControl per configured item, grouped into sections. During initView, BindInfoMarkControl
 * stores controls with known marks in the api* fields, which getInfo, getParameter and
 * getSaveParameter read later. New forms are reset by clearInfo, which applies defaults and
 * requests a generated code. Edit forms are filled from the passed row map the first time the
 * window gains focus. Saving runs through a required-field check, SaveInfo (confirm dialog and
 * permission check), SaveBill and getSaveParameter.
 */
package com.zalvodex.app.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.BillControl;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.OnInfoDataListener;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ChineseUtils;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in instance fields. The mark-bound api* controls stay null unless the loaded
 * configuration contains that mark, and isNew decides edit versus create behaviour throughout.
 */
public class InfoActivity extends AppCompatActivity {
    /**
     * Filled lazily by getTAG from a string resource; log calls go through getTAG rather than
     * reading this field directly.
     */
    private String TAG;
    /**
     * Comes from the "InfoId" extra. It keys the cached AppFun and control configuration and is
     * sent with every request. SaveInfo parses it with Long.valueOf for the permission lookup, so
     * it must hold digits only.
     */
    private String infoId = "";//主键ID
    /**
     * Comes from the "InfoName" extra. It is the title, and init derives the edit title and the
     * history button text from it by replacing resource words.
     */
    private String infoName = "";//界面名称
    private Long apiId = -1L;//保存对应的ApiId
    private String webApi = "";//保存对应的WebApi
    private String keyColumn = "";//主键字段名称
    private ControlIconText selectControl;
    /**
     * Resolved through CacheUtil.getWebApi from saveApiId when the AppFun is cached. SaveBill
     * replaces an empty value with "datum/saveInfo".
     */
    private String saveApiUrl = "";//单据保存WebApi
    private Long saveApiId;//保存WebApi对应的ApiId
    private String detailedKeyColumn = "";//从表单据ID
    private String foreignKeyColumn = "";//从表单据主表外键列

    /**
     * Clickable row that toggles the visibility of moreInfoContent.
     */
    RelativeLayout infoMore;
    /**
     * Parent of every section view. initView empties it before rebuilding.
     */
    LinearLayout info_Content;

    /*MarkControl:按标记绑定的控件*/
    private BillControl apiCode;//编码
    private BillControl apiName;//名称
    private BillControl apiGroup;//商品组
    /**
     * Reset to null on each save click and set to the first required control whose text is empty
     * or a single space. SaveInfo shows a warning instead of saving while it is non-null.
     */
    private BillControl blankControl;//必填且为空字段
    private BillControl apiBarcode;//条形码
    private BillControl apiUnit;//基础单位
    private BillControl apiHelpCode;//助记码
    private BillControl apiShop;//机构
    private BillControl apiStore;//仓库
    private BillControl apiShipper;//供应商
    private BillControl apiDept;//部门
    private BillControl apiEmp;//业务员
    private BillControl apiRegion;//地区
    private BillControl apiCreate;//创建人
    private BillControl apiRemark;//备注
    private BillControl apiClass;//类别
    /**
     * Becomes false only when the intent carries an "IsDetailed" extra. It selects the title,
     * locks the code field, enables duplicate checks only for new records, picks the "add" or
     * "alter" permission, and decides whether a save finishes the activity.
     */
    private boolean isNew = true;//按钮模式：true：新增，false：修改 默认为新增
    /**
     * Set to true in SaveBill after a successful save. onKeyDown reads it to decide whether to
     * report "noEdit" to the caller.
     */
    private boolean hadEdit = false;
    /**
     * Keeps the edit-mode fill in onWindowFocusChanged to a single run. It is cleared only after
     * the fill loop completes, so an exception during filling lets the fill run again on the next
     * focus gain.
     */
    private boolean first = true;//第一次焦点事件
    /**
     * Edit-mode row passed through the "map" extra. It is read to prefill the controls, and
     * getSaveParameter writes the saved values back into it so SaveBill can return the updated row
     * to the caller.
     */
    Map<String, Object> detailedContent = null;//明细数据
    /**
     * Section view of the last configured item grouped under "其他信息". It starts hidden and is shown
     * or hidden by the infoMore button.
     */
    View moreInfoContent = null;//更多信息显示内容容器
    boolean isSpreadMoreInfo = false;//更多信息是否展开
    /**
     * Configuration items in save order: "基础资料" groups 1, 2 and 3, then "其他信息", then everything
     * else. It also holds items that have no control type, so their defaults still reach the save
     * request.
     */
    List<BillItem> masterConfig = new ArrayList<>();//控件配置信息集合
    /**
     * Controls handed to each BillControl through setControls. They are iterated for the required
     * check, defaults, the edit fill, focus movement and the saved values.
     */
    List<BillControl> masterControls = new ArrayList<>();//控件集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        try {
            // Both extras are read as strings. A missing InfoName leaves infoName null, and the
            // replace calls in init then throw into init's catch.
            infoId = getIntent().getStringExtra("InfoId");
            infoName = getIntent().getStringExtra("InfoName");

            //判断是否是明细界面
            if (getIntent().getStringExtra("IsDetailed") != null) {
                Bundle extras = getIntent().getExtras();
                detailedContent = ((SerializableMap) extras.get("map")).getMap();
                isNew = false;
            }

            // When no AppFun is cached, saveApiUrl stays empty, which makes SaveBill use its
            // default endpoint. The key column fields also stay empty.
            AppFun appFun = CacheUtil.getAppFun(infoId);
            if (appFun != null) {
                saveApiId = appFun.getSaveApiId();
                saveApiUrl = CacheUtil.getWebApi(saveApiId);
                keyColumn = appFun.getKeyColumn();
                detailedKeyColumn = appFun.getDetailedKeyColumn();
                foreignKeyColumn = appFun.getForeignKeyColumn();
            }


            /**
             * 初始化
             */
            init();
            /**
             * 绑定显示内容
             */
            initView();
            /**
             * 新增界面清空控件数据 修改 ：还原上一次数据
             */
            if (isNew) {
                // Only new forms get defaults and a fresh code here. Edit forms are filled from
                // detailedContent in onWindowFocusChanged instead. clearInfo must run after
                // initView, because it walks masterControls and relies on apiCode being bound.
                clearInfo();
            }

            // Passing null as the current control lets ControlUtil choose which control receives
            // focus first.
            ControlUtil.goNextFocus((Context) this, masterControls, (BillControl) null);
        } catch (Exception e) {
            // Any setup failure is only logged, so the screen can remain open with a partly built
            // form.
            Logger.d(getTAG() + "  OnCreate Failed  ", e);
        }

    }

    /**
     * 初始化
     */
    private void init() {
        try {
            ImageView btnBack = findViewById(R.id.info_btnBack);
            TextView btnSave = findViewById(R.id.info_btnSave);
            TextView btnCancel = findViewById(R.id.info_btnCancel);
            TextView tvInfo = findViewById(R.id.info_Title);
            TextView tvSelect = findViewById(R.id.bill_btnSelect);
            infoMore = findViewById(R.id.info_more);//更多信息按钮
            TextView infoMoreTitle = findViewById(R.id.info_more_buttontext);//更多信息文字标题
            ImageView infoMoreButtonView = findViewById(R.id.info_more_buttonview);//更多信息按钮图片
            info_Content = findViewById(R.id.info_content);//主界面内容布局

            //返回按钮触发
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Routes the header back button through onKeyDown, so it shows the same
                        // quit confirmation and sets the same result as the hardware back key.
                        InfoActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    } catch (Exception e) {
                        Logger.d(getTAG() + "  Init btnBack onClick Failed  ", e);
                    }
                }
            });

            //保存按钮触发
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cleared first so a blank field found on an earlier click does not block
                        // this save.
                        blankControl = null;
                        //若当前有控件获取焦点，则直接把控件数据赋值给对应的Control
                        View focusView = getCurrentFocus();
                        if (focusView != null && focusView.getTag() instanceof BillControl) {
                            focusView.clearFocus();
                            BillControl billControl = (BillControl) focusView.getTag();
                            String value = String.valueOf(billControl.getContentView().getText());
                            // The literal text "null", in any case, is not copied. Matching text
                            // is also left alone, so an existing non-string value is kept.
                            if (!value.equalsIgnoreCase("null")) {
                                if (!billControl.getText().equals(value)) {
                                    billControl.setText(value);
                                    billControl.setValue(value);
                                }
                            }
                        }
                        //遍历所有的控件，取出非空控件
                        for (BillControl control : masterControls) {
                            if (control.getNotNull()) {
                                if (control.getContentView().getText().equals(" ") || control.getContentView().getText().length() <= 0 || control.getContentView().getText() == null) {
                                    blankControl = control;
                                    break;
                                }
                            }
                        }
                        //上传保存
                        SaveInfo();

                    } catch (Exception e) {
                        Logger.d(getTAG() + "  Init btn_Save onClick Failed  ", e);
                    }
                }
            });

            //放弃按钮触发
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // After confirmation, clearInfo resets every control to its defaults and
                        // requests a new code. This happens in edit mode as well.
                        TipDialog tipDialog = new TipDialog(InfoActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_clear"}) + "?");
                        tipDialog.SetTipConfirmListener(new TipConfirmListener() {
                            @Override
                            public void Confirm(boolean result) {
                                if (result) {
                                    tipDialog.dismiss();
                                    clearInfo();
                                }
                            }
                        });
                        tipDialog.show();
                    } catch (Exception e) {
                        Logger.d(getTAG() + "  btnCancel onClick Failed  ", e);
                    }
                }
            });

            //标题赋值
            if (!isNew) {
                // Edit title is the edit resource word followed by infoName with the add-new
                // resource word removed.
                tvInfo.setText(getString(R.string.txt_edit) + (infoName.replace(getString(R.string.txt_addnew), "")));
            } else {
                tvInfo.setText(infoName);
            }

            // Same name with the new-add word swapped for the history word, used as the history
            // button label.
            tvSelect.setText(infoName.replace(getString(R.string.txt_newadd), getString(R.string.txt_history)));
            //更多信息按钮触发
            infoMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Collapses the section when it is expanded and relabels the button
                        // "更多信息". Otherwise it expands the section and relabels it "收起更多". Nothing
                        // happens when no "其他信息" section exists.
                        if (isSpreadMoreInfo && moreInfoContent != null) {
                            moreInfoContent.setVisibility(View.GONE);
                            infoMoreTitle.setText("更多信息");
                            isSpreadMoreInfo = false;
                        } else {
                            if (moreInfoContent != null) {
                                moreInfoContent.setVisibility(View.VISIBLE);
                                infoMoreTitle.setText("收起更多");
                                isSpreadMoreInfo = true;
                            }
                        }

                    } catch (Exception e) {
                        Logger.d(getTAG() + "  Init infoMore onClick Failed  ", e);
                    }

                }
            });

        } catch (Exception e) {
            Logger.d(getTAG() + getString(R.string.InitFailure), e);
        }
    }

    /**
     * 绑定显示内容
     * 从缓存中取到窗口对应的配置列表信息，将控制绑定到布局对应容器中，并控制显示。
     */
    private void initView() {
        try {
            BillControl billControl = null;
            List<BillControl> orderCount = new ArrayList<>();
            List<MasterControl> masterConfigs = CacheUtil.getMasterControl(infoId);
            // Clears existing section views and controls so the form is rebuilt from the current
            // cached configuration.
            info_Content.removeAllViews();
            masterControls.clear();
            // Starting at -1 means the first item with a non-null group index always opens a new
            // section.
            Integer groupIndex = -1;//分组序号
            // A single space, so the first real group name differs from it and its title stays
            // visible.
            String groupName = " ";//分组名称
            List<BillItem> list_GroupOneItem = new ArrayList<>();
            List<BillItem> list_GroupTwoItem = new ArrayList<>();
            List<BillItem> list_GroupThreeItem = new ArrayList<>();
            List<BillItem> list_group_dh = new ArrayList<>();
            List<BillItem> list_group_other = new ArrayList<>();

            //遍历控件配置配置并依次放入相应的集合
            if (masterConfigs != null && masterConfigs.size() > 0) {
                View infoSup = null;
                for (MasterControl item : masterConfigs) {
                    BillItem billItem = BillItem.createBill(item);


                    //检测当前显示的信息是否有权限查看，无权限则跳过
                    boolean isNoPermission = false;
                    // The price-role cache is read for every item. An item whose text matches a
                    // role with isValue() false is skipped entirely: it gets no control and is not
                    // added to masterConfig, so nothing about it is saved.
                    List<PriceRole> priceRoleList = (List<PriceRole>) CacheUtil.getCache("PriceRole");
                    if (priceRoleList != null) {
                        for (PriceRole pri : priceRoleList) {
                            if (!pri.isValue() && pri.getPriceName().equals(billItem.getText())) {
                                isNoPermission = true;
                                break;
                            }
                        }
                    }
                    if (isNoPermission) {
                        continue;
                    }


                    //判断当前控件是否是基础资料 或者无分组项
                    if (item.getGroupName() != null && item.getGroupName().equals("基础资料") && item.getGroupIndex() == 1) {
                        list_GroupOneItem.add(billItem);
                    } else if (item.getGroupName() != null && item.getGroupName().equals("基础资料") && item.getGroupIndex() == 2) {
                        list_GroupTwoItem.add(billItem);
                    } else if (item.getGroupName() != null && item.getGroupName().equals("基础资料") && item.getGroupIndex() == 3) {
                        list_GroupThreeItem.add(billItem);
                    }
                    //判断当前控件是否是其他信息分组的项，其余放入另一集合
                    else if (item.getGroupName() != null && item.getGroupName().equals("其他信息")) {
                        list_group_other.add(billItem);
                    } else {
                        list_group_dh.add(billItem);
                    }


                    // This check comes after bucketing, so an item without a control type still
                    // enters masterConfig for the default values in getSaveParameter, but gets no
                    // control on screen.
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    billControl = new BillControl(this, billItem, true, true);//创建返回控件对象
                    billControl.setControls(this.masterControls);

                    //判断当前控件是否需要分组
                    if (billItem.getGroupIndex() != null && !groupIndex.equals(billItem.getGroupIndex())) {
                        infoSup = LayoutInflater.from(this).inflate(R.layout.infosup_layout, null); // 加载分组布局
                        TextView titleText = infoSup.findViewById(R.id.infodetailed_content_title_text);
                        groupIndex = billItem.getGroupIndex();
                        //判断分组名称是否为自然分组
                        titleText.setText(billItem.getGroupName());
                        // When consecutive sections share a name, the later title is hidden. For
                        // example, "基础资料" indexes 1 and 2 produce two sections, but only the first
                        // shows its title, so they read as one block.
                        if (billItem.getGroupName().equals(groupName)) {//获取上一个控件的名称
                            titleText.setVisibility(View.GONE);
                            groupName = billItem.getGroupName();
                        } else {//如果不相同则更换上一个名称为当前名称
                            groupName = billItem.getGroupName();
                        }
                        info_Content.addView(infoSup);
                    }


                    //在布局中添加控件
                    ControlUtil.CreateItemView(this, infoSup.findViewById(R.id.infodetailed_content_list), infoId, infoName, billControl, infoDataListener);

                    //判断当前分组是否为其他信息分组
                    if (billItem.getGroupName() != null && billItem.getGroupName().equals("其他信息")) {
                        moreInfoContent = infoSup;
                    }
                    //将控件按钮添加对应的事件
                    BindInfoMarkControl(billControl);

                    /**
                     * 修改模式下编码控件不可输入
                     */
                    if (!isNew) {
                        try {
                            if (billControl.getMark().equals("编码")) {
                                billControl.getContentView().setInputType(InputType.TYPE_NULL);
                            }
                        } catch (Exception e) {
                            Logger.d(getTAG() + "  EditMode SetFirstControlFocusable Failed  ", e);
                        }
                    }
                }
                //将控件配置信息按分组顺序添加到配置集合中
                masterConfig.addAll(list_GroupOneItem);
                masterConfig.addAll(list_GroupTwoItem);
                masterConfig.addAll(list_GroupThreeItem);
                masterConfig.addAll(list_group_other);
                masterConfig.addAll(list_group_dh);
            }
            // isSpreadMoreInfo starts false, so the "其他信息" section starts hidden.
            if (isSpreadMoreInfo) {
                moreInfoContent.setVisibility(View.VISIBLE);
            } else {
                moreInfoContent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.d(getTAG() + "  InitView Failed  ", e);
        }
    }

    /**
     * 给新增的控件绑定默认值
     *
     * @param control
     */
    private void setDefalut(BillControl control) {
        // The cached system default for this mark is used only when the control also has a WebApi;
        // otherwise the configured default is considered.
        SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);
        String value = "";
        //获取系统默认值
        if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
            value = sysDefault.getValue();
        }

        //若系统值为空，则获取控件配置默认值
        if (StringUtil.isEmpty(value) && control.getDefValue() != null) {
            value = control.getDefValue();
            if (!value.equalsIgnoreCase("null")) {
                if (value.equalsIgnoreCase("\"\"")) {
                    value = "";
                }
            } else {
                value = null;
            }
        }


        if (StringUtil.isNotEmpty(value)) {
            // Lookup controls resolve the default through the server. Date controls turn format
            // patterns into the current time. Any other type takes the default text as both value
            // and text.
            switch (control.getControlType()) {
                case "ControlComEdit":
                case "ControlCom":
                case "ControlSelect":
                    //通过WebApi获取数据
                    String webApi = control.getWebApi();
                    if (StringUtil.isEmpty(webApi)) {
                        webApi = "bill/getDataInfo";
                    }
                    HttpOnNextListener listener = new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity subjects) {
                            try {
                                if (subjects != null && subjects.getCode() == 1) {
                                    List<LinkedTreeMap> lists = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                    List<SelectItem> items = AppUtil.ConvertToItem(lists, control.getValueColumn(), control.getTextColumn());
                                    // The control is set only when exactly one row matches. For
                                    // example, a default of "3" searches valueColumn = 3, and one
                                    // returned row selects that item and fires selectData with its
                                    // data map. Zero or several rows leave the control untouched,
                                    // not cleared.
                                    if (items.size() == 1) {
                                        AppUtil.setUI(InfoActivity.this, context -> {
                                            control.set(items.get(0), true);
                                            control.selectData(items.get(0).getDataMap());
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(InfoActivity.this, "InfoActivity-setDefalut", e.getMessage());
                            }
                        }
                    };

                    HttpOnNextListener finalListener = listener;
                    WebApi w_http = new WebApi(finalListener, this);
                    // getInfo supplies the current code, name and control identity. The filter is
                    // a single "and" group holding one equality condition on the value column,
                    // serialized to JSON.
                    BillParameter billParameter = getInfo(control);
                    SearchParameter parameter = new SearchParameter();
                    parameter.setSymbol("and");
                    parameter.addItem(new SearchParameter(control.getValueColumn(), "=", value));
                    List<SearchParameter> searchParameters = new ArrayList<>();
                    searchParameters.add(parameter);
                    billParameter.setJson(JsonUtil.toJson(searchParameters));
                    w_http.setUrl(webApi);
                    w_http.setContent(billParameter);
                    ApiManager.getInstance().sendMsg(w_http);
                    break;
                case "ControlDate":
                    // Only these exact pattern strings are treated as formats. ".fff" is rewritten
                    // to ".SSS", the SimpleDateFormat millisecond field, before formatting. The
                    // value becomes the current Date and the text its formatted form.
                    switch (value) {
                        case "yyyy-MM-dd":
                        case "yyyy-MM-dd HH:mm:ss":
                        case "yyyy-MM-dd HH:mm:ss.SSS":
                        case "yyyy-MM-dd HH:mm:ss.fff":
                        case "HH:mm:ss":
                        case "HH:mm:ss.SSS":
                        case "HH:mm:ss.fff":
                            if (value.contains(".fff")) {
                                value = value.replace(".fff", ".SSS");
                            }
                            Date date = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(value);
                            control.setValue(date);
                            control.setText(simpleDateFormat.format(date));
                            break;
                        // Any other date default, for example a fixed date string, is used as
                        // literal value and text.
                        default:
                            control.setValue(value);
                            control.setText(value);
                    }
                    break;
                default:
                    control.setValue(value);
                    control.setText(value);
                    break;

            }
        } else {
            // Reached when both defaults are empty, or when the configured default was "null" or
            // an empty pair of quotes.
            control.clear();
        }

    }

    /**
     * 给窗体上每个控件的按钮绑定单独的事件
     */
    private void BindInfoMarkControl(BillControl control) {
        try {

            String markName;
            // A null or empty mark becomes "", which matches no case, so the control is left
            // unbound.
            if (StringUtil.isEmpty(control.getMark())) {
                markName = "";
            } else {
                markName = control.getMark();
            }
            switch (markName) {
                case "条码":
                    apiBarcode = control;
                    // When the barcode field loses focus in new mode, its value is checked on the
                    // server for duplicates, with empty code and name so that only the barcode is
                    // checked.
                    control.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocus) {
                            //判断当前控件是否失去焦点
                            if (!isFocus) {
                                if (apiBarcode.getValue() != null && isNew) {
                                    //判断当前条码是否重复
                                    checkRepeatInfo(getCheckInfoParameter("", "", apiBarcode.getValue().toString()), apiBarcode);
                                }
                            }
                        }
                    });
                    break;
                case "编码":
                    apiCode = control;

                    //判断编码是否重复
                    control.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocus) {
                            //判断当前控件是否失去焦点
                            if (!isFocus) {
                                if (apiCode.getValue() != null && isNew) {
                                    //判断当前编码是否重复
                                    checkRepeatInfo(getCheckInfoParameter(apiCode.getValue().toString(), "", ""), apiCode);
                                }
                            }
                        }
                    });
                    break;
                case "名称":
                    apiName = control;

                    //判断名称是否重复
                    control.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocus) {
                            //判断当前控件是否失去焦点
                            if (!isFocus) {
                                if (apiName.getValue() != null && isNew) {
                                    //判断当前名称是否重复
                                    checkRepeatInfo(getCheckInfoParameter("", apiName.getValue().toString(), ""), apiName);
                                }
                            }
                        }
                    });
                    break;
                case "分类":
                    apiGroup = control;
                    break;
                case "基础单位":
                    apiUnit = control;
                    break;
                case "助词码":
                    apiHelpCode = control;
                    break;
                case "供应商":
                    apiShipper = control;
                    break;
                case "机构":
                    apiShop = control;
                    break;
                case "仓库":
                    apiStore = control;
                    break;
                case "部门":
                    apiDept = control;
                    break;
                case "业务员":
                    apiEmp = control;
                    break;
                case "地区":
                    apiRegion = control;
                    break;
                case "类别":
                    apiClass = control;
                    // Choosing a category requests a new code through newInfo. getParameter then
                    // sends the category value as the parent id.
                    control.setOnSelectDataListener(new BillControl.OnSelectDataListener() {
                        @Override
                        public void onSelectData(BillControl billControl, Map map) {
                            newInfo();
                        }
                    });
                    break;
                case "备注":
                    apiRemark = control;
                    break;

                case "创建人":
                    apiCreate = control;
                    break;
            }
        } catch (Exception e) {
            Logger.d(getTAG() + "  BindInfoMarkControl Failed  ", e);
        }

    }

    /**
     * 获取单据配置属性
     * return BillParameter
     */
    OnInfoDataListener infoDataListener = new OnInfoDataListener() {
        @Override
        public BillParameter onGetInfoData(Context context, BillControl billControl) {
            return getInfo(billControl);
        }
    };

    /**
     * Copies the current code and name text plus the asking control's id, mark and type id. If a
     * step throws, the parameter is returned with only the fields set before it.
     */
    private BillParameter getInfo(BillControl billControl) {
        BillParameter parameter = new BillParameter();
        try {
            if (apiCode != null) {
                parameter.setCode(apiCode.getText());
            }
            if (apiName != null) {
                parameter.setName(apiName.getText());
            }
            parameter.setInfoId(infoId);
            parameter.setInfoName(infoName);
            parameter.setControlId(billControl.getId());
            parameter.setControlMark(billControl.getMark());
            parameter.setControlType(billControl.getControlTypeId());
        } catch (Exception e) {
            Logger.d(getTAG() + "  GetInfo Failed  ", e);
        }
        return parameter;
    }

    /**
     * 获取新增资料的编码
     */
    private void newInfo() {
        try {
            /*获取商品系统编码*/
            if (apiCode != null) {
                String webApi = apiCode.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    // Used when the code control has no WebApi of its own.
                    webApi = "datum/createInfoCode";
                }
                HttpOnNextListener listener = new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            // Only result code 1 updates the control. The returned content becomes
                            // the value, and setText() with no argument refreshes the shown text.
                            if (subjects.getCode() == 1) {
                                apiCode.setValue(subjects.getContent());
                                apiCode.setText();
                            }
                        }
                    }
                };
                WebApi w_http = new WebApi(listener, this);
                // The parameter is built now. Lookup defaults from setDefalut are set only when
                // their responses arrive, so values still pending at this point are not included.
                w_http.setContent(getParameter());
                w_http.setUrl(webApi);
                ApiManager.getInstance().sendMsg(w_http);
            }


        } catch (Exception e) {
            Logger.d(getTAG() + "  NewInfo Failed  ", e);
        }
    }

    /**
     * 属性赋值
     *
     * @return
     */
    private InfoParameter getParameter() {
        InfoParameter parameter = new InfoParameter();
        try {
            parameter.setInfoId(this.infoId);
            parameter.setInfoName(this.infoName);
            if (apiGroup != null && apiGroup.getValue() != null) {
                parameter.setGroupId(apiGroup.getValue().toString());
            }
            if (apiShipper != null && apiShipper.getValue() != null) {
                parameter.setShipperId(apiShipper.getValue().toString());
            }
            if (apiShop != null && apiShop.getValue() != null) {
                parameter.setShopId(apiShop.getValue().toString());
            }
            if (apiStore != null && apiStore.getValue() != null) {
                parameter.setStoreId(apiStore.getValue().toString());
            }
            if (apiDept != null && apiDept.getValue() != null) {
                parameter.setDeptId(apiDept.getValue().toString());
            }
            if (apiEmp != null && apiEmp.getValue() != null) {
                parameter.setEmpId(apiEmp.getValue().toString());
            }
            if (apiRegion != null && apiRegion.getValue() != null) {
                parameter.setRegionId(apiRegion.getValue().toString());
            }
            if (apiClass != null && apiClass.getValue() != null) {
                // The category value must parse as an Integer. Otherwise the exception is logged
                // and the parameter is returned without a parent id; this is the last field, so
                // nothing else is lost.
                parameter.setFparentid(Integer.valueOf(apiClass.getValue().toString()));
            }
        } catch (Exception e) {
            Logger.d(getTAG() + "  GetParameter Failed  ", e);
        }

        return parameter;
    }

    /**
     * 获取判断信息是否重复的参数
     *
     * @param code
     * @param name
     * @param barcode
     * @return
     */
    private InfoParameter getCheckInfoParameter(String code, String name, String barcode) {
        InfoParameter parameter = new InfoParameter();
        parameter.setInfoId(this.infoId);
        parameter.setInfoName(this.infoName);
        parameter.setCode(code);
        parameter.setName(name);
        parameter.setBarcode(barcode);
        return parameter;
    }

    /**
     * 清空填写信息
     */
    private void clearInfo() {
        try {
            List<BillControl> addControls = new ArrayList<>();
            for (BillControl control : masterControls) {
                if (control.getBind()) {
                    addControls.add(control);
                } else {
                    setDefalut(control);
                }
            }
            for (BillControl control : addControls) {
                setDefalut(control);
            }
            newInfo();
        } catch (Exception e) {
            Logger.d(getTAG() + "  ClearInfo Failed  ", e);
        }
    }


    /**
     * 保存数据
     */
    private void SaveInfo() {
        try {
            /*提示必填项为空字段*/
            if (blankControl == null) {
                //询问是否保存
                TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_save"}) + "?");
                tipDialog.SetTipConfirmListener(new TipConfirmListener() {
                    @Override
                    public void Confirm(boolean result) {
                        if (result) {
                            tipDialog.dismiss();

                            if (isNew) {
                                // New records need the "add" permission and edited records the
                                // "alter" permission. Without it the user only sees a toast and
                                // nothing is sent.
                                if (PermissionUtil.isHadPermission(Long.valueOf(infoId), "add")) {
                                    SaveBill(InfoActivity.this);
                                } else {
                                    AppUtil.Toast(InfoActivity.this, "", "无权限进行该操作");
                                }
                            } else {
                                if (PermissionUtil.isHadPermission(Long.valueOf(infoId), "alter")) {
                                    SaveBill(InfoActivity.this);
                                } else {
                                    AppUtil.Toast(InfoActivity.this, "", "无权限进行该操作");
                                }
                            }
                        }
                    }
                });
                tipDialog.show();
            } else {
                // Shown without a cancel button. Dismissing it in any way moves focus to the first
                // empty required control.
                TipDialog dialog = new TipDialog(InfoActivity.this, getString(R.string.txt_tips), getString(R.string.info_tip));
                dialog.setShowCancel(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //控件获取焦点
                        blankControl.getContentView().requestFocus();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Logger.d(getTAG() + "  SaveInfo ShowTipDialog Failed  ", e);
        }
    }

    /**
     * 数据上传
     *
     * @param context
     */
    private void SaveBill(Context context) {
        try {
            if (StringUtil.isEmpty(saveApiUrl)) {
                saveApiUrl = "datum/saveInfo";
            }
            HttpOnNextListener listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            // On success the form is reset at once, so in new mode the screen
                            // stays open, ready for the next record.
                            clearInfo();
                            AppUtil.Toast(InfoActivity.this, "", subjects.getContent().toString());

                            AppUtil.setUI(InfoActivity.this, context1 -> {
                                try {
                                    // Set just before the check, so after a successful edit-mode
                                    // save the branch below always runs.
                                    hadEdit = true;

                                    if (!isNew) {
                                        if (hadEdit) {
                                            // The launching intent is reused as the result. It
                                            // carries "result" = "hasEdit" and detailedContent,
                                            // already updated by getSaveParameter, under
                                            // "infoEditedMap". The activity then finishes.
                                            Intent intent = getIntent();
                                            Bundle bundle = new Bundle();
                                            intent.putExtra("result", "hasEdit");
                                            SerializableMap serializableMap = new SerializableMap();
                                            serializableMap.setMap(detailedContent);    //将map数据添加到封装的myMap中
                                            bundle.putSerializable("infoEditedMap", serializableMap);//用putExtras（）传递自定义类的数据
                                            intent.putExtras(bundle);// 记得put进去，不然没传递过去
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.d(TAG + "  SaveBill SetUI Failed  ", e);
                                }
                            });
                        } else {
                            AppUtil.Toast(context, "", subjects.getMessage());
                        }
                    }
                }
            };

            WebApi w_http = new WebApi(listener, this);
            // getSaveParameter runs when the request is built, so it captures the form as it
            // stands at confirmation.
            w_http.setContent(getSaveParameter());
            w_http.setUrl(saveApiUrl);
            ApiManager.getInstance().sendMsg(w_http);
        } catch (Exception e) {
            Logger.d(getTAG() + "  SaveBill WebApi Failed  ", e);
        }

    }

    /**
     * 获取上传的参数
     *
     * @return
     */
    private SaveBillParameter getSaveParameter() {
        SaveBillParameter parameter = new SaveBillParameter();
        parameter.setBillId(this.infoId);
        parameter.setBillName(this.infoName);
        // Keys are column names converted by StringUtil.underlineToCamel, while detailedContent is
        // written under the raw column names.
        parameter.setNew(isNew);

        try {
            //添加窗体Master配置信息
            if (masterControls != null && masterControls.size() > 0) {
                Map<String, Object> master = new HashMap<>();
                //判断是否为需要赋值的系统默认值
                for (BillItem item : masterConfig) {
                    String markName;
                    if (StringUtil.isEmpty(item.getMarkName())) {
                        markName = "";
                    } else {
                        markName = item.getMarkName();
                    }

                    switch (markName) {
                        // The help-code column is computed as the pinyin initials of the name. The
                        // name control's text is used, or, when that is empty, what is typed in
                        // its field.
                        case "助记码":
                            if (apiName != null) {
                                String name = apiName.getText();
                                if (StringUtil.isEmpty(name)) {
                                    name = apiName.getContentView().getText().toString();
                                }
                                String result = ChineseUtils.getPinYinHeadChar(name);
                                master.put(StringUtil.underlineToCamel(item.getName(), "_"), result);
                            }
                            break;
                        case "创建人":
                            // The creator column always receives the current user's id. In edit
                            // mode the id is also written into detailedContent for the caller.
                            master.put(StringUtil.underlineToCamel(item.getName(), "_"), CacheUtil.getCurrentErpUser().getUserId());
                            if (!isNew) {
                                detailedContent.put(item.getName(), CacheUtil.getCurrentErpUser().getUserId());
                            }
                            break;
                        default:
                            String defValue = null;

                            //系统默认值
                            if (item.getDefValue() != null && !item.getDefValue().equalsIgnoreCase("null") && isNew) {
                                defValue = item.getDefValue();
                                switch (defValue) {
                                    case "yyyy-MM-dd":
                                    case "yyyy-MM-dd HH:mm:ss":
                                    case "yyyy-MM-dd HH:mm:ss.SSS":
                                    case "yyyy-MM-dd HH:mm:ss.fff":
                                    case "HH:mm:ss":
                                    case "HH:mm:ss.SSS":
                                    case "HH:mm:ss.fff":
                                        if (defValue.contains(".fff")) {
                                            defValue = defValue.replace(".fff", ".SSS");
                                        }
                                        Date date = new Date();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(defValue);
                                        defValue = simpleDateFormat.format(date);
                                        break;
                                }
                                master.put(StringUtil.underlineToCamel(item.getName(), "_"), defValue);
                            }
                            break;
                    }
                }
                //填充数据
                for (BillControl control : masterControls) {
                    String markName;
                    if (StringUtil.isEmpty(control.getMark())) {
                        markName = "";
                    } else {
                        markName = control.getMark();
                    }

                    // Only the "创建人" mark switches to the current-user branch. Every other mark,
                    // including an empty one, takes the value branch.
                    int orderType = 0;
                    switch (markName) {
                        case "创建人":
                            orderType = 1;
                            break;
                    }

                    switch (orderType) {
                        case 1:
                            master.put(StringUtil.underlineToCamel(control.getName(), "_"), CacheUtil.getCurrentErpUser().getUserId());
                            break;
                        case 0:
                        default:
                            Object value = control.getValue();

                            // Text-entry types fall back to the typed text when the control has no
                            // value yet. Other types rely on their value alone.
                            int dataType = 0;
                            switch (control.getControlType()) {
                                case "ControlEdit":
                                case "ControlComEdit":
                                    dataType = 1;
                                    break;
                            }

                            switch (dataType) {
                                case 1:
                                    if (value == null) {
                                        if (control.getContentView().getText() != null) {
                                            value = control.getContentView().getText().toString();
                                        }
                                    }
                                    break;
                            }

                            if (value != null) {
                                master.put(StringUtil.underlineToCamel(control.getName(), "_"), value);

                                // In edit mode the value, and the display text under columnText
                                // when that is set and not "null", are written back into
                                // detailedContent so the returned row shows the saved data.
                                if (!isNew) {
                                    detailedContent.put(control.getName(), value);
                                    String columnText = control.getColumnText();
                                    if (StringUtil.isNotEmpty(columnText) && !columnText.equalsIgnoreCase("null")) {
                                        detailedContent.put(columnText, control.getText());
                                    }
                                }
                            } else {
                                // A null value is replaced by the configured default only for
                                // hidden controls. Unlike the first pass, this also happens in
                                // edit mode. Visible controls without a value leave whatever the
                                // first pass stored for that key.
                                if (control.getDefValue() != null && !control.isVisible() && !control.getDefValue().equalsIgnoreCase("null")) {

                                    String defValue = control.getDefValue();
                                    switch (defValue) {
                                        case "yyyy-MM-dd":
                                        case "yyyy-MM-dd HH:mm:ss":
                                        case "yyyy-MM-dd HH:mm:ss.SSS":
                                        case "yyyy-MM-dd HH:mm:ss.fff":
                                        case "HH:mm:ss":
                                        case "HH:mm:ss.SSS":
                                        case "HH:mm:ss.fff":
                                            if (defValue.contains(".fff")) {
                                                defValue = defValue.replace(".fff", ".SSS");
                                            }
                                            Date date = new Date();
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(defValue);
                                            defValue = simpleDateFormat.format(date);
                                            break;
                                        default:
                                            defValue = control.getDefValue();
                                            break;
                                    }

                                    master.put(StringUtil.underlineToCamel(control.getName(), "_"), defValue);
                                }
                            }
                            break;
                    }


                }
                // When masterControls is empty, no master map is set and only the bill id, name
                // and mode are sent.
                parameter.setMaster(master);
            }

        } catch (
                Exception e) {
            Logger.d(getTAG() + "  GetSaveParameter Failed  ", e);
        }
        return parameter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Handles only ACTION_DOWN of the back key. Returning true below consumes it, so the
            // activity closes only through the dialog's finish().
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(this, ResUtil.getString("txt_tips"), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                dialog.SetTipConfirmListener(new TipConfirmListener() {
                    @Override
                    public void Confirm(boolean result) {
                        if (result) {
                            // In edit mode without a successful save, the caller receives
                            // "noEdit". Other cases finish without setting a result here.
                            if (!isNew) {
                                if (!hadEdit) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "noEdit");
                                    setResult(RESULT_OK, intent);
                                }
                            }
                            finish();
                        }
                    }
                });
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            Logger.d(getTAG() + "  ReturnKeyDown Failed  ", e);
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_PHOTO = 2;
    private Uri mImageUri;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The edit fill runs the first time the window gains focus, after the controls exist. New
        // forms skip it, but first stays true for them.
        if (hasFocus && first) {
            if (!isNew) {
                try {
                    //给对应的控件赋值
                    for (BillControl control : masterControls) {
                        // result records whether the name or columnText lookup produced text. A
                        // control for which neither does is cleared at the end.
                        boolean result = false;
                        String key1 = control.getTextColumn();//获取显示文字对应的列名
                        String key2 = control.getValueColumn();//获取值对应的列名
                        String column = control.getColumnText();
                        String controlName = control.getName();

                        //设置name对应的内容
                        if (StringUtil.isNotEmpty(controlName)) {
                            // String.valueOf turns a missing entry into "null", which is why every
                            // lookup compares against "null". When the raw column name yields
                            // nothing, the key converted by underlineToCamel is tried.
                            String name = String.valueOf(detailedContent.get(controlName));
                            if (StringUtil.isEmpty(name) || name.equalsIgnoreCase("null")) {
                                controlName = StringUtil.underlineToCamel(controlName, "_");
                                name = String.valueOf(detailedContent.get(controlName));
                            }
                            if (StringUtil.isNotEmpty(name) && !name.equalsIgnoreCase("null")) {
                                control.setText(name);
                                control.setValue(detailedContent.get(controlName));
                                result = true;
                            }
                        }

                        //通过 key1:汉字 key2:id 两个键值，设置对应的汉字和id的对应的值
                        if (StringUtil.isNotEmpty(key1) && StringUtil.isNotEmpty(key2)) {
                            String key1Value = String.valueOf(detailedContent.get(key1));
                            Object key2Value = detailedContent.get(key2);
                            //针对驼峰式命名再次取值一次
                            if (StringUtil.isEmpty(key1Value) || key1Value.equalsIgnoreCase("null")) {
                                key1 = StringUtil.underlineToCamel(key1, "_");
                                key1Value = String.valueOf(detailedContent.get(key1));
                            }
                            if (StringUtil.isEmpty(String.valueOf(key2Value)) || String.valueOf(key2Value).equalsIgnoreCase("null")) {
                                key2 = StringUtil.underlineToCamel(key2, "_");
                                key2Value = detailedContent.get(key2);
                            }

                            if (StringUtil.isNotEmpty(key1Value) && !key1Value.equalsIgnoreCase("null")) {
                                control.setText(key1Value);
                            }

                            if (StringUtil.isNotEmpty(String.valueOf(key2Value)) && !String.valueOf(key2Value).equalsIgnoreCase("null")) {
                                control.setValue(key2Value);
                            }
                        }

                        //设置columnText对应的显示内容
                        if (StringUtil.isNotEmpty(column)) {
                            String key = String.valueOf(detailedContent.get(column));
                            //针对驼峰式命名再次取值一次
                            if (StringUtil.isEmpty(key) || key.equalsIgnoreCase("null")) {
                                column = StringUtil.underlineToCamel(column, "_");
                                key = String.valueOf(detailedContent.get(column));
                            }
                            if (StringUtil.isNotEmpty(key) && !key.equalsIgnoreCase("null")) {
                                control.setText(key);
                                switch (control.getLabel()) {
                                    case "单位":
                                    case "零售价":
                                    case "批发价":
                                    case "进价":
                                    case "会员价":
                                    case "配送价":
                                    case "条码":
                                        control.setValue(detailedContent.get(column));
                                        break;
                                }
                                result = true;
                            }
                        }

                        if (!result) {
                            control.clear();
                        }

                    }
                    // Reached only when the loop completes without throwing, so a failure leaves
                    // the fill to run again on the next focus gain.
                    first = false;
                    ControlUtil.goNextFocus((Context) this, masterControls, (BillControl) null);
                } catch (Exception e) {
                    Logger.d(getTAG() + "  EditMode First SetControlTextValue Failed  ", e);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Duplicate check against "datum/checkInfoData", tagged with the mark of the field being
     * checked.
     */
    private void checkRepeatInfo(InfoParameter parameter, BillControl control) {
        try {
            if (parameter != null && control != null) {
                parameter.setControlMark(control.getMark());
            }

            HttpOnNextListener listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        // Negative codes block: they open an error dialog that returns focus to
                        // the field and selects its text. Positive codes only warn with a toast.
                        // Any other code is ignored. The message is chosen by the code, not by the
                        // field that was checked.
                        switch (subjects.getCode()) {
                            case -101:
                                showTipDialog(control, "编码重复，请重新输入");
                                break;
                            case -102:
                                showTipDialog(control, "名称重复，请重新输入");
                                break;
                            case -103:
                                showTipDialog(control, "条码重复，请重新输入");
                                break;
                            case 101:
                                AppUtil.Toast(InfoActivity.this, "", "警告：编码重复");
                                break;
                            case 102:
                                AppUtil.Toast(InfoActivity.this, "", "警告：名称重复");
                                break;
                            case 103:
                                AppUtil.Toast(InfoActivity.this, "", "警告：条码重复");
                                break;
                        }

                    }
                }
            };
            WebApi w_http = new WebApi(listener, this);
            w_http.setContent(parameter);
            w_http.setUrl("datum/checkInfoData");
            ApiManager.getInstance().sendMsg(w_http);
        } catch (Exception e) {
            Logger.d(getTAG() + "  SaveBill WebApi Failed  ", e);
        }

    }


    /**
     * 显示异常提示框
     *
     * @param msg
     */
    private void showTipDialog(BillControl billControl, String msg) {
        try {
            TipDialog dialog = new TipDialog(this, getString(R.string.txt_mistake), msg);
            dialog.setShowCancel(false);
            dialog.SetTipConfirmListener(new TipConfirmListener() {
                @Override
                public void Confirm(boolean result) {
                    if (result) {
                        if (billControl != null) {
                            billControl.getContentView().requestFocus();
                            billControl.getContentView().selectAll();
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowTipDialogFailure), e);
        }
    }

    /**
     * Reads the resource on the first call, or again whenever the stored tag is still empty.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.InfoActivity);
        }
        return TAG;
    }
}
