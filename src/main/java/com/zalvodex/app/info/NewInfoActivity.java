/*
 * Builds, fills and saves a configurable data-entry form for one master record, driven by the
 * cached configuration of the function id passed in the launching Intent. onCreate loads that
 * configuration, init wires the title and buttons, and initView turns each configured item into a
 * typed Control inside a group section. A new record then gets defaults through clearInfo and
 * setDefalut, and an edited record is filled from the passed record by setOrigin. A shared
 * countdown (overNum) lets the last finished default call newInfo, which asks the server for a
 * fresh code. Controls call back into the activity through listener fields to get request
 * parameters, open detail managers, check duplicates and pick images, and saving validates,
 * confirms and posts the data built by getSaveParameter.
 */
package com.zalvodex.app.info;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.Control.ControlList;
import com.zalvodex.app.controls.Control.ControlManager;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.Control.ControlTree;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.View.SelectDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.BitmapItem;
import com.zalvodex.app.core.OnControlIconClickListenter;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlListSet;
import com.zalvodex.app.core.form.DetailedParameter;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoControlGroup;
import com.zalvodex.app.core.form.InfoDetailed;
import com.zalvodex.app.core.form.InfoParameter;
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
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.info.Manage.ControlManagerItem;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs in one of two modes held in isNew: a blank form for a new record, or an edit form seeded
 * from DeliverData.SelectInfo when the Intent carries Edit=true. Many fields below are written by
 * one path and read by another. For example, the mark-bound controls are set while initView builds
 * the form and are read later whenever a request parameter is assembled, and selectControl is set
 * before a camera or album screen opens and read when its result returns.
 */
public class NewInfoActivity extends AppCompatActivity {

    /**
     * Function id from the Intent extra InfoId. It is the key for every CacheUtil lookup of the
     * form's configuration (controls, groups, AppFun), and it is sent as the info or bill id in
     * each request built here.
     */
    private String funId = "";
    private String funName = "";
    /**
     * Stays -1, and saveApiUrl stays empty, when CacheUtil has no AppFun for funId; the saving
     * overload of SaveInfo then falls back to its built-in save path.
     */
    private Long saveApiId = -1L;
    private String saveApiUrl = "";
    /**
     * Request codes for the camera and album Intents. onActivityResult also handles codes 3, 8 and
     * 11 and the list-scan code, so a new request code has to stay clear of all of these values.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_PHOTO = 2;
    /**
     * True unless the Intent asks for edit and a selected record exists. It decides the title
     * text, defaulting versus setOrigin, whether duplicate checks run, how managers open, and what
     * the save and back paths do at the end.
     */
    private boolean isNew = true;
    /**
     * Every configured item, including items with no control type that never appear on screen;
     * getSaveParameter walks this list to fill those columns. initView appends to it and does not
     * clear it.
     */
    private List<BillItem> masterConfig = new ArrayList<>();
    /**
     * Controls actually shown, in creation order. onActivityResult reads results by the
     * ControlIndex extra as a position in this list, and the save, clear and validation loops walk
     * it in this order.
     */
    private List<Control> masterControls = new ArrayList<>();
    /**
     * Camera output target and its Uri; takePhoto sets both, and onActivityResult reads
     * outputImage when TAKE_PHOTO returns.
     */
    private Uri mImageUri;
    private File outputImage;
    /**
     * Copy of the record being edited, or null for a new record. setOrigin, getInfo,
     * getSaveParameter, managerControlData's callers and the manager bundle read key and column
     * values from it.
     */
    private Map<String, Object> infoContent = null;
    /**
     * Maps each control's column to its control. setManagerControlRelates finds a manager's title
     * and left controls here by column name; a later control with the same column replaces an
     * earlier one.
     */
    private Map controlIndex = new HashMap<>();
    /**
     * Primary key column from AppFun. In edit mode its value from infoContent goes into the saved
     * master data and into the manager bundle as KeyValue.
     */
    private String keyColumn = "";
    /**
     * Controls picked out by their mark in BindInfoMarkControl. Each stays null when no control
     * carries that mark, and the builders of request parameters skip a null one.
     */
    private Control apiCode;
    private Control apiName;
    private Control apiGroup;
    private Control apiBarcode;
    private Control apiUnit;
    private Control apiHelpCode;
    private Control apiShop;
    private Control apiStore;
    private Control apiShipper;
    private Control apiDept;
    private Control apiEmp;
    private Control apiRegion;
    private Control apiRemark;
    private Control apiCreate;
    private Control apiClass;
    private Control apiUnitManager;
    /**
     * First required control found empty by the save button's scan, or null when none is empty;
     * SaveInfo names it in a tip and moves focus back to it when the tip closes.
     */
    private Control blankControl;
    private ScrollView scrollView;
    private LinearLayout info_Content;
    /**
     * Controls whose value change calls newInfo. getParameter also sends their current values as
     * equality filters with the code request, so the generated code is asked for with those
     * values.
     */
    private List<Control> changeCodeControl = new ArrayList<>();
    /**
     * Controls that run checkRepeatInfo when they lose focus, in new mode only.
     */
    private List<Control> changeCheckControl = new ArrayList<>();

    /**
     * Image control waiting for a photo. showChooseDialog sets it and displayImage clears it after
     * handling one image, so each pick feeds at most one control.
     */
    private ControlIconText selectControl;
    /**
     * Countdown of controls whose default has not finished. clearInfo sets it, setDefaultOver
     * lowers it, and reaching zero calls newInfo.
     */
    private int overNum=0;
    /**
     * Given to every ControlIconText in initView; tapping its icon opens the camera-or-album
     * choice for that control.
     */
    OnControlIconClickListenter controlIconClickListenter = (control) -> {
        showChooseDialog(control);
    };

    /**
     * Reads the Intent, loads AppFun data and builds the form. The AppFun lookup comes before init
     * because the title uses funName, and init comes before initView because initView adds group
     * views into info_Content, which init finds. Any exception here becomes a toast instead of
     * closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_info);
        try {

            funId = getIntent().getStringExtra("InfoId");
            // Edit mode needs both the Edit flag and a selected record; with the flag but no
            // record the form opens as new. The entries are copied into a fresh map, so later
            // writes to infoContent leave DeliverData.SelectInfo's map itself unchanged.
            Boolean isEdit = getIntent().getBooleanExtra("Edit", false);
            if (isEdit && DeliverData.SelectInfo != null) {
                infoContent = new HashMap<>();
                infoContent.putAll(DeliverData.SelectInfo);
                isNew = false;
            }


            // A missing AppFun leaves funName and keyColumn empty and saveApiId at -1; the form
            // still builds from whatever control configuration CacheUtil holds for funId.
            AppFun appFun =CacheUtil.getAppFun(funId);
            if (appFun != null) {
                funName = appFun.getName();
                saveApiId = appFun.getSaveApiId();
                saveApiUrl = CacheUtil.getWebApi(saveApiId);
                keyColumn=appFun.getKeyColumn();
            }
            init();
            initView();
            // A new record gets defaults and, once they finish, a generated code. An edit is
            // filled from infoContent; setOrigin is started on a new thread, but its control work
            // is handed to AppUtil.setUI.
            if (isNew) {
                clearInfo();
            } else {
                new Thread(() -> {
                    try {
                        setOrigin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();

            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),e);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        try {

            //后退按钮
            ImageView btnback = (ImageView) findViewById(R.id.info_btnBack);
            //标题
            TextView txtTitle = (TextView) findViewById(R.id.info_Title);
            //保存按钮
            TextView btnSave = (TextView) findViewById(R.id.info_btnSave);
            TextView btnCancel = (TextView) findViewById(R.id.info_btnCancel);
            // The scroll view is handed to each ControlList in initView, and info_Content holds
            // one inflated section per group.
            scrollView = (ScrollView) findViewById(R.id.scroll_list);
            info_Content = (LinearLayout) findViewById(R.id.info_content);
            //后退按钮事件
            btnback.setOnClickListener((v) -> {
                NewInfoActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            });
            // An edit title is the edit word plus funName with the new-add word removed from it; a
            // new record shows funName unchanged.
            if (!isNew) {
                txtTitle.setText(getString(R.string.txt_edit) + funName.replace(getString(R.string.txt_newadd), ""));
            } else {
                txtTitle.setText(funName);
            }
            // Save first clears focus from a focused control so that its focus-lost listeners,
            // such as the duplicate check, run before validation. It then looks for the first
            // required empty control, stores it in blankControl (reset to null first so an earlier
            // result cannot linger) and lets SaveInfo decide between confirming and warning.
            btnSave.setOnClickListener((v) -> {
                try {
                    blankControl=null;
                    View focusedControl= getCurrentFocus();
                    if(focusedControl!=null && focusedControl.getTag() instanceof Control){
                        focusedControl.clearFocus();
                    }
                    for (Control c : masterControls) {
                        // Controls marked 默认设置 are exempt from the required check. A
                        // ControlManager counts as empty when its content is null, an empty List
                        // or an empty Map; any other control when its visible text is a single
                        // space or has length zero. The scan stops at the first hit.
                        if (c.isNotNull() && !"默认设置".equals(c.getMark())) {
                            if(c instanceof ControlManager){
                                if (c.getContent() == null) {
                                    blankControl = c;
                                    break;
                                }else if(c.getContent() instanceof List && ((List)c.getContent()).size()==0){
                                    blankControl = c;
                                    break;
                                }else if(c.getContent() instanceof Map && ((Map)c.getContent()).size()==0){
                                    blankControl = c;
                                    break;
                                }
                            }else if (c.getContentView().getText().equals(" ")
                                    || c.getContentView().getText().length() <= 0
                                    || c.getContentView().getText() == null) {
                                blankControl = c;
                                break;
                            }
                        }
                    }
                    SaveInfo();
                } catch (Exception e) {
                    AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SaveBtnOnClickListenerFailure),e);
                }
            });
            //取消按钮事件
            btnCancel.setOnClickListener((v) -> {
                try {
                    TipDialog tipDailog = new TipDialog(NewInfoActivity.this, getString(R.string.txt_tips), getString(R.string.txt_whether)+getString(R.string.txt_clear)+"?");
                    tipDailog.SetTipConfirmListener((v2) -> {
                        if (v2) {
                            tipDailog.dismiss();
                            clearInfo();
                        }
                    });
                    tipDailog.show();
                } catch (Exception e) {
                    AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.CancelBtnonClickListenerFailure),e);
                }
            });

        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.InitFailure),e);
        }
    }

    /**
     * Rebuilds the form from CacheUtil. The view container and masterControls are cleared, every
     * configured item becomes a BillItem, each item with a control type gets a typed Control in
     * its group section, and manager controls are linked to their related controls at the end.
     * nothing else in this class adds to masterControls; the list is handed to each control
     * through setControls.
     */
    private void initView() {
        try {
            info_Content.removeAllViews();
            masterControls.clear();
            List<InfoControl> infoControl = CacheUtil.getInfoControl(funId);
            List<InfoControlGroup> infoControlGroup = CacheUtil.getInfoControlGroup(funId);
            List<BillItem> billItemList = new ArrayList<>();
            if (infoControl != null && infoControl.size() > 0) {
                Integer groupIndex = 0;
                Boolean createDefaultGroup = false;
                // Items with no control type are kept only in masterConfig for the save path.
                // Items without a group get group id 0 and a running index in config order; for
                // example, three ungrouped items get indexes 0, 1 and 2.
                for (InfoControl ic : infoControl) {
                    BillItem ic_bill = BillItem.createBill(ic);
                    masterConfig.add(ic_bill);
                    if(StringUtil.isEmpty(ic_bill.getControlType())){
                        continue;
                    }
                    billItemList.add(ic_bill);
                    if (ic_bill.getGroupId() == null) {
                        createDefaultGroup = true;
                        ic_bill.setGroupId(0L);
                        ic_bill.setGroupIndex(groupIndex);
                        ic_bill.setHasHide(false);
                        ic_bill.setGroupName("");
                        groupIndex += 1;
                    }

                }
                // The synthetic group 0 is appended only when some item needed it, so its section
                // comes after all cached groups; its empty name hides the header line below.
                if (createDefaultGroup) {
                    InfoControlGroup defaultInfoControlGroup = new InfoControlGroup();
                    defaultInfoControlGroup.setId(0L);
                    defaultInfoControlGroup.setName("");
                    defaultInfoControlGroup.setHasHide(false);
                    infoControlGroup.add(defaultInfoControlGroup);
                }
            }
            List<ControlManager> controlManagers = new ArrayList<>();
            Map groupItemContrl = new HashMap();
            // One inflated section per group, stored by group id for the control loop. A group
            // flagged hasHide starts collapsed, and its arrow toggles the list and swaps the
            // expand and collapse icons; other groups show no arrow and stay open.
            for (InfoControlGroup icg : infoControlGroup) {
                View Item = LayoutInflater.from(this).inflate(R.layout.infosup_layout, null);
                info_Content.addView(Item);
                TextView txtgroupname = (TextView) Item.findViewById(R.id.infodetailed_content_title_text);
                txtgroupname.setText(icg.getName());
                View groupLineView = Item.findViewById(R.id.infodetailed_labelview);
                if(StringUtil.isEmpty(icg.getName())) {
                    groupLineView.setVisibility(View.GONE);
                }
                LinearLayout lineList = (LinearLayout) Item.findViewById(R.id.infodetailed_content_list);

                ImageView btnshow = (ImageView) Item.findViewById(R.id.infodetailed_content_show);
                if (icg.getHasHide() != null && icg.getHasHide()) {
                    btnshow.setVisibility(View.VISIBLE);
                    lineList.setVisibility(View.GONE);
                    btnshow.setOnClickListener((v) -> {
                        if (lineList.getVisibility() == View.VISIBLE) {
                            lineList.setVisibility(View.GONE);
                            btnshow.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                        } else {
                            lineList.setVisibility(View.VISIBLE);
                            btnshow.setImageDrawable(getResources().getDrawable(R.drawable.icon_shouqi));
                        }
                    });
                } else {
                    btnshow.setVisibility(View.GONE);
                }
                groupItemContrl.put(icg.getId(), Item);
            }

            // Each item's section is found by its group id. An id with no section gives a null
            // view, and the resulting exception ends the loop, leaving later items without
            // controls.
            for (BillItem bi : billItemList) {
                View billItem = (View) groupItemContrl.get(bi.getGroupId());
                LinearLayout lineList = (LinearLayout) billItem.findViewById(R.id.infodetailed_content_list);
                // Items for which PermissionUtil.isHadPriceRole returns true for their text are
                // skipped and get no control at all.
                if(PermissionUtil.isHadPriceRole(bi.getText(),false)){
                    continue;
                }
                Control ic = new Control();

                // Each type is built with its own createItemView overload, which receives the
                // activity listeners it needs: data, tree, icon, bundle and content listeners. An
                // unknown type leaves a bare Control with no view, and that control still goes
                // through the steps below.
                switch (bi.getControlType()) {
                    case "ControlText":
                        ic = new ControlText(this, bi, true);
                        ic.createItemView(lineList);
                        break;
                    case "ControlDate":
                        ic = new ControlDate(this, bi, true);
                        ic.createItemView(lineList);
                        break;
                    case "ControlCom":
                        ic = new ControlCom(this, bi, true);
                        ((ControlCom) ic).createItemView(lineList, infoDataListener);
                        break;
                    case "ControlSelect":
                        ic = new ControlSelect(this, bi, true);
                        ((ControlSelect) ic).createItemView(lineList, funId, funName, infoDataListener);
                        break;
                    case "ControlEdit":
                        ic = new ControlEdit(this, bi, true);
                        ic.createItemView(lineList);
                        break;
                    case "ControlPrice":
                        ic = new ControlPrice(this, bi, true);
                        ic.createItemView(lineList);
                        break;
                    case "ControlComEdit":
                        ic = new ControlComEdit(this, bi, true);
                        ((ControlComEdit) ic).createItemView(lineList, infoDataListener);
                        break;
                    case "ControlComPrice":
                        ic = new ControlComPrice(this, bi, true);
                        ((ControlComPrice) ic).createItemView(lineList, infoDataListener);
                        break;
                    case "ControlIconText":
                        ic = new ControlIconText(this, bi, true);
                        ((ControlIconText) ic).createItemView(lineList, controlIconClickListenter, true);
                        break;
                    case "ControlManager":
                        ic=new ControlManager(this,bi,true);
                        ((ControlManager) ic).setBundleLintener(iOnBundleListener);
                        ((ControlManager) ic).setOnContentDataListener(onContentDataListener);
                        ((ControlManager) ic).createItemView(lineList,funId,funName);
                        controlManagers.add(((ControlManager) ic));
                        break;
                    case "ControlBarcodeEdit":
                        ic=new ControlBarcodeEdit(this,bi,true);
                        ((ControlBarcodeEdit) ic).createItemView(lineList,funId,funName);
                        break;
                    case "ControlCheck":
                        ic=new ControlCheck(this,bi,true);
                        ic.createItemView(lineList);
                        break;
                    case "ControlTree":
                        ic=new ControlTree(this,bi,true);
                        ((ControlTree)ic).createItemView(lineList,treeDataListener);
                        break;
                    case "ControlList":
                        ic=new ControlList(this,bi,true);
                        ((ControlList)ic).createItemView(lineList,funId,funName,infoDataListener,isNew);
                        ((ControlList)ic).setScrollView(scrollView);
                        break;
                }
                // In edit mode, controls that may not change become read-only; new records leave
                // editability as created.
                if(!isNew && !ic.isCanChange()){
                    ic.setCanEdit(false);
                }
                // Every new control is bound to a mark field if its mark matches, handed the
                // shared masterControls list, given the duplicate-check listener and indexed by
                // its column.
                BindInfoMarkControl(ic);
                ic.setControls(masterControls);
                ic.setOnCheckListener(onCheckListener);
                controlIndex.put(ic.getColumn(), ic);
                // Change-code controls ask for a new code on each value change. Change-check
                // controls run a duplicate check when they lose focus with a non-null value, only
                // for new records, sending the visible text as the code.
                if (bi.isChangeCode()) {
                    changeCodeControl.add(ic);
                    ic.setOnValueChangeCodeListener((c)-> {
                        newInfo();
                    });
                }
                if(bi.isChangeCheck()){
                    changeCheckControl.add(ic);
                    Control finalIc1 = ic;
                    ic.setOtherFocusChange((v)->{
                        if(!v && finalIc1.getValue()!=null) {
                            if(isNew){
                                checkRepeatInfo(getCheckInfoParameter(finalIc1.getContentView().getText().toString(), "", bi.getCheckApiId()), finalIc1);
                            }
                        }
                    });
                }
            }
            //助记码生成
            if (apiHelpCode != null && apiName != null) {
                apiName.setOnControlTextChangeListener((c, m, n) -> {
                    String helpCode = ChineseUtils.getPinYinHeadCharUp(n);
                    apiHelpCode.setValue(helpCode);
                    apiHelpCode.setText(helpCode);
                });
            }
            // Manager relations are set after the loop because they look controls up by column and
            // by source id, which needs every control to exist first.
            for (ControlManager cm : controlManagers) {
                setManagerControlRelates(cm);
            }

        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.InitViewFailure),e);
        }
    }

    /**
     * Fills one control's default for a new record. Each path that finishes calls setDefaultOver
     * once so clearInfo's countdown can reach zero; network paths make that call from their reply
     * callback, after the value has been applied on the UI thread.
     */
    private void setDefalut(Control control) {
        try {
            // A control that already has a value (check boxes excepted) or is a ControlManager is
            // left as it is and only counted.
            if ((control.getValue() != null && !(control instanceof ControlCheck))|| control instanceof ControlManager) {
                setDefaultOver();
                return;
            }
            String defValue = "";
            boolean IsReadOnly = control.isNotNull();
            boolean isNeedDef = control.isNeedDef();
            // Source order: a system default for the control's mark is used only when the control
            // also has a web api. Otherwise the control's own default string is read, where null
            // becomes no default, two double quotes become an empty string, and other text is
            // resolved by AppUtil.getSystemVal when that returns a value.
            SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                defValue = sysDefault.getValue();
            }
            String originValue=null;
            if (StringUtil.isEmpty(defValue) && control.getDefValue()!=null) {
                defValue = control.getDefValue();
                originValue=defValue;
                if (StringUtil.isNotEmpty(defValue)) {
                    if (!defValue.equalsIgnoreCase("null")) {

                        if (defValue.equalsIgnoreCase("\"\"")) {
                            defValue = "";

                        } else {
                            Object systemVal = AppUtil.getSystemVal(defValue);
                            if (systemVal != null) {
                                // A Date from getSystemVal is formatted with the control's text
                                // format, or with yyyy-MM-dd HH:mm:ss.SSS when none is set; other
                                // values use toString.
                                if (systemVal instanceof Date) {
                                    String formater = control.getTextFormat();
                                    if(StringUtil.isEmpty(formater)){
                                        formater="yyyy-MM-dd HH:mm:ss.SSS";
                                    }
                                    defValue = DateUtil.dateFormat((Date) systemVal, formater);
                                } else {
                                    defValue = systemVal.toString();
                                }
                            }

                        }
                    } else {
                        defValue = null;
                    }
                } else {
                    defValue = originValue;
                }
            }
            // A select control with no default is cleared instead of queried.
            if (StringUtil.isEmpty(defValue) && control instanceof ControlSelect ) {
                control.clear();
                setDefaultOver();
                return;
            }

            // Work happens only when there is a default, the control is required (held in
            // IsReadOnly) or it is flagged as needing one; otherwise it is cleared and counted.
            if (StringUtil.isNotEmpty(defValue) || IsReadOnly || isNeedDef) {
                String controlType = control.getItem().getControlType();
                switch (controlType) {

                    // Lookup controls query their web api, or the getDataInfo resource path when
                    // none is set, with the usual info parameter. A non-empty default adds one
                    // and-group filtering valueColumn = default, so for a default of 3 the server
                    // is asked for rows whose value column equals 3.
                    case "ControlSelect":
                    case "ControlCom":
                    case "ControlComEdit": {
                        String url = control.getWebApi();
                        if (StringUtil.isEmpty(url)) {
                            url = getString(R.string.getDataInfo);
                        }
                        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    if (subjects != null && subjects.getCode() == 1) {
                                        String v1 = control.getValueColumn();
                                        String v2 = control.getTextColumn();
                                        List<SelectItem> result = AppUtil.ConvertToItem(
                                                JsonUtil.toObject(subjects.getContent().toString(),
                                                        new TypeToken<List<LinkedTreeMap>>() {
                                                        }),
                                                v1,
                                                v2);
                                        // A result is applied only when it is unique, or when the
                                        // control is required and there is at least one row, in
                                        // which case the first row wins; three rows on an optional
                                        // control set nothing. Change-code controls use the
                                        // three-argument set, others the two-argument one.
                                        if (result.size() == 1 || (result.size() > 0 && IsReadOnly)) {
                                            AppUtil.setUI(NewInfoActivity.this, (p) -> {
                                                if(changeCodeControl.contains(control)) {
                                                    control.set(result.get(0), true, false);
                                                }else{
                                                    control.set(result.get(0), true);
                                                }
                                                setDefaultOver();
                                            });
                                        }else{
                                            setDefaultOver();
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(NewInfoActivity.this,
                                            getTAG()+control.getLabel() + getString(R.string.SetDefalutFailure), e);
                                }
                            }
                        }, this);
                        BillParameter param = getInfo(control);
                        if(StringUtil.isNotEmpty(defValue)){
                            SearchParameter searchParameter=new SearchParameter();
                            searchParameter.setSymbol("and");
                            searchParameter.addItem(new SearchParameter(control.getControlId(),control.getValueColumn(),"=",defValue));
                            List<SearchParameter> items=new ArrayList<>();
                            items.add(searchParameter);
                            param.setJson(JsonUtil.toJson(items));
                        }
                        webApi.setUrl(url);
                        webApi.setContent(param);
                        ApiManager.getInstance().sendMsg(webApi);
                    }
                    break;
                    // A check box takes the default string directly as its value and redraws its
                    // text from it.
                    case "ControlCheck":
                        control.setValue(defValue);
                        control.setText();
                        setDefaultOver();
                        break;

                    // A date control gets the current date, whatever the default string says.
                    case "ControlDate": {
                        control.setDate(new Date());
                        setDefaultOver();
                    }
                    break;
                    // Other types take the default string directly when they have no web api. With
                    // one, they query it without the default filter, read value and text from
                    // valueColumn and textColumn, falling back to the control's column, and apply
                    // the same unique-or-required rule.
                    default:
                    {
                        String url = control.getWebApi();
                        if (StringUtil.isEmpty(url)) {
                            control.setValue(defValue);
                            control.setText(defValue);
                            setDefaultOver();
                        }else {
                            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    try {
                                        if (subjects != null && subjects.getCode() == 1) {
                                            List<SelectItem> result = AppUtil.ConvertToItem(
                                                    JsonUtil.toObject(subjects.getContent().toString(),
                                                            new TypeToken<List<LinkedTreeMap>>() {
                                                            }),
                                                    StringUtil.isNotEmpty(control.getValueColumn())
                                                            ? control.getValueColumn() : control.getColumn(),
                                                    StringUtil.isNotEmpty(control.getTextColumn())
                                                            ? control.getTextColumn() : control.getColumn());
                                            if (result.size() == 1 || (result.size() > 0 && IsReadOnly)) {
                                                AppUtil.setUI(NewInfoActivity.this, (p) -> {
                                                    control.set(result.get(0), true);
                                                    setDefaultOver();
                                                });
                                            }else {
                                                setDefaultOver();
                                            }
                                        }
                                    } catch (Exception e) {
                                        AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SetDefalutFailure), e);
                                    }
                                }
                            }, this);
                            BillParameter param = getInfo(control);

                            webApi.setUrl(url);
                            webApi.setContent(param);
                            ApiManager.getInstance().sendMsg(webApi);
                        }
                    }
                    break;
                }

            } else {
                control.clear();
                setDefaultOver();
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SetDefalutFailure), e);
        }

    }

    /**
     * Fills every control from infoContent for edit mode. Manager and list controls are passed
     * over and keep their state. For others, text comes from columnText and the value from
     * columnName through setValueNoOrigin; when a value is found and columnText is null, the
     * value's string also becomes the text. A control with neither is cleared.
     */
    private void setOrigin(){
        AppUtil.setUI(this,(p)->{
            try {
                for (Control control: masterControls){
                    String columnText = control.getColumnText();
                    String columnName = control.getColumnName();
                    boolean hasData=true;
                    String textValue=null;
                    switch (control.getItem().getControlType()){
                        case "ControlManager":
                        case "ControlList":
                            break;
                        default:
                            hasData=false;
                            if (StringUtil.isNotEmpty(columnText)) {
                                textValue=StringUtil.getDataStr(infoContent,columnText);
                                if (textValue!=null) {
                                    control.setText(textValue);
                                    hasData = true;
                                }
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                Object valueData=StringUtil.getData(infoContent,columnName);
                                if(valueData!=null) {
                                    control.setValueNoOrigin(valueData);
                                    if (textValue == null && columnText == null) {
                                        control.setText(valueData.toString());
                                    }
                                    hasData=true;
                                }
                            }
                            break;
                    }

                    if(!hasData){
                        control.clear();
                    }
                }

            } catch (Exception e) {

                AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SetOriginFailure), e);
            }
        });
    }

    /**
     * Records a control in the api field matching its mark; a null or empty mark matches nothing.
     * When two controls share a mark, the later one replaces the earlier.
     */
    private void BindInfoMarkControl(Control c) {
        try {
            String mark = c.getMark();
            if (StringUtil.isEmpty(mark)) {
                mark = "";
            }
            switch (mark) {
                case "编码":
                    apiCode = c;
                    break;
                case "名称":
                    apiName = c;
                    break;
                case "分类":
                    apiGroup = c;
                    break;
                case "条码":
                    apiBarcode = c;
                    break;
                case "基础单位":
                    apiUnit = c;
                    break;
                case "助记码":
                    apiHelpCode = c;
                    break;
                case "机构":
                    apiShop = c;
                    break;
                case "仓库":
                    apiStore = c;
                    break;
                case "供应商":
                    apiShipper = c;
                    break;
                case "部门":
                    apiDept = c;
                    break;
                case "业务员":
                    apiEmp = c;
                    break;
                case "地区":
                    apiRegion = c;
                    break;
                case "备注":
                    apiRemark = c;
                    break;
                case "创建人":
                    apiCreate = c;
                    break;
                case "类别":
                    apiClass = c;
                    break;
                case "单位管理":
                    apiUnitManager = c;
                    break;

            }
        } catch (Exception e) {

            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.BindInfoMarkControlFailure), e);
        }
    }

    /**
     * Links a ControlManager to related controls through its InfoDetailed config. The title is the
     * control on the foreign key column, or apiName when none is indexed; with classes enabled,
     * the left side is the control on the item's source column; the right side is every master
     * control whose source id equals the manager's control id. Returns quietly when the detail
     * config is missing.
     */
    private void setManagerControlRelates(ControlManager controlManager) {
        try {
            InfoDetailed infoDetailed = CacheUtil.getInfoDetailed(controlManager.getItem().getDetailedId().toString());
            if (infoDetailed == null) {
                return;
            }
            String key = infoDetailed.getForeignKeyColumn();

            Object data = StringUtil.getData(controlIndex, key);
            controlManager.setTitle(data == null ? apiName : data);

            Boolean hasClass = infoDetailed.getHasClass();
            String mainColumn = controlManager.getItem().getSourceColumn();
            if (hasClass) {
                controlManager.setLeft(StringUtil.getData(controlIndex, mainColumn));
            }

            List<Control> detaileds = new ArrayList<>();

            for (Control control : masterControls) {
                if (control != null) {
                    if (control.getControlSourceId() != null && control.getControlSourceId().equals(controlManager.getControlId())) {
                        detaileds.add(control);
                    }
                }
            }
            controlManager.setRight(detaileds);
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SetRelatedControlFailure), e);
        }
    }

    /**
     * Lets a control obtain the request parameter for its own data query through getInfo.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    /**
     * Builds the common query parameter from the current code and name text, function id and name,
     * shipper id and the asking control's type, id and mark. Exceptions are toasted and the partly
     * filled parameter is still returned.
     */
    private BillParameter getInfo(Control control) {
        BillParameter infoParameter = new BillParameter();
        try {
            if (apiCode != null) {
                infoParameter.setCode(apiCode.getText());
            }
            if (apiName != null)
                infoParameter.setName(apiName.getText());
            infoParameter.setInfoId(funId);
            infoParameter.setInfoName(funName);
            if (apiShipper != null) {
                if (apiShipper.getValue() != null) {
                    infoParameter.setShipperId(apiShipper.getValue().toString());
                }
            }
            if (control != null) {
                infoParameter.setControlType(control.getControlType());
                infoParameter.setControlId(control.getControlId());
                infoParameter.setControlMark(control.getMark());
            }
            if(!isNew && infoContent!=null){
                // For a ControlList in edit mode, an and-filter makes the list's key column equal
                // infoContent's link column value, or an empty string when the record lacks it.
                if(control instanceof ControlList) {
                    ControlListSet listSet = CacheUtil.getControlListSet(control.getControlId().toString());
                    if(listSet!=null){
                        String linkColumn=listSet.getLinkColumn();
                        // This local keyColumn is the list's key column and shadows the activity
                        // field of the same name.
                        String keyColumn=listSet.getKeyColumn();
                        String keyValue=StringUtil.getData(infoContent,linkColumn, "");
                        SearchParameter jsearchParameter=new SearchParameter();
                        jsearchParameter.setSymbol("and");
                        jsearchParameter.addItem(new SearchParameter(keyColumn,"=",keyValue));
                        List<SearchParameter> searchParameters=new ArrayList<>();
                        searchParameters.add(jsearchParameter);
                        infoParameter.setJson(JsonUtil.toJson(searchParameters));
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.GetInfoFailure), e);
        }
        return infoParameter;
    }

    /**
     * Builds the parameter for one tree level. Each ApiControl of the control's api becomes an
     * equality condition on its column, prefixed with its alias and a dot when one is set, with
     * the value read from the parent node's data map by valueColumn or, if that is empty, the
     * ApiControl default. At the root parent is null, so values come from defaults. Example: alias
     * t, column pid and parent value 7 give t.pid = 7.
     */
    Control.OnTreeDataListener treeDataListener= (control, parent) -> {
        BillParameter parameter = getInfo(control);
        List<ApiControl> apiControls=CacheUtil.getApiControl(control.getApiId());
        if(apiControls!=null && apiControls.size()>0) {
            Map content=null;
            if(parent!=null){
                content=parent.getDataMap();
            }
            SearchParameter searchParameter = new SearchParameter();
            searchParameter.setSymbol("and");
            List<SearchParameter> items = new ArrayList<>();
            for (ApiControl apiControl:apiControls) {
                String contrValue = apiControl.getValueColumn();
                String preName = "";
                String value = StringUtil.getData(content,contrValue,"");
                if(StringUtil.isEmpty(value)){
                    value=apiControl.getDefValue();
                }

                if (StringUtil.isNotEmpty(apiControl.getAlias())) {
                    preName = apiControl.getAlias() + ".";
                }
                searchParameter.addItem(new SearchParameter(preName + apiControl.getColumnName(), "=", value));
                items.add(searchParameter);
            }

            parameter.setJson(JsonUtil.toJson(items));
        }
        return parameter;
    };
    /**
     * Asks the server for a generated code and writes it into apiCode's value and text; without a
     * code control nothing is sent. It uses apiCode's web api or the createInfoCode resource with
     * the filters from getParameter, and runs once all defaults finish and on each change of a
     * change-code control.
     */
    private void newInfo() {
        try {
            if (apiCode != null) {
                String url = apiCode.getWebApi();
                if (StringUtil.isEmpty(url))
                    url = getString(R.string.createInfoCode);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                apiCode.setValue(subjects.getContent());
                                apiCode.setText();
                            } else {
                                AppUtil.Toast(NewInfoActivity.this, "", getString(R.string.getNewCode_failure) + subjects.getMessage());
                            }

                        } else {

                            AppUtil.Toast(NewInfoActivity.this, "", getString(R.string.getNewCode_failure));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }, this);
                InfoParameter parameter = getParameter();
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(webApi);
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.NewInfoFailure), e);
        }

    }


    /**
     * Collects the ids of the mark-bound group, shipper, shop, store, department, employee, region
     * and class controls, each only when the control exists and has a value. The class value is
     * parsed as an Integer; text that does not parse throws, and the parameter filled so far is
     * returned after a toast.
     */
    private InfoParameter getParameter() {
        InfoParameter parameter = new InfoParameter();
        try {

            parameter.setInfoId(funId);
            parameter.setInfoName(funName);
            if (apiGroup != null) {
                if (apiGroup.getValue() != null) {
                    parameter.setGroupId(apiGroup.getValue().toString());
                }
            }
            if (apiShipper != null) {
                if (apiShipper.getValue() != null) {
                    parameter.setShipperId(apiShipper.getValue().toString());
                }
            }
            if (apiShop != null) {
                if (apiShop.getValue() != null) {
                    parameter.setShopId(apiShop.getValue().toString());
                }
            }
            if (apiStore != null) {
                if (apiStore.getValue() != null) {
                    parameter.setStoreId(apiStore.getValue().toString());
                }
            }
            if (apiDept != null) {
                if (apiDept.getValue() != null) {
                    parameter.setDeptId(apiDept.getValue().toString());
                }
            }
            if (apiEmp != null) {
                if (apiEmp.getValue() != null) {
                    parameter.setEmpId(apiEmp.getValue().toString());
                }
            }
            if (apiRegion != null) {
                if (apiRegion.getValue() != null) {
                    parameter.setRegionId(apiRegion.getValue().toString());
                }
            }
            if (apiClass != null) {
                if (apiClass.getValue() != null) {
                    parameter.setFparentid(Integer.valueOf(apiClass.getValue().toString()));
                }
            }
            // Change-code controls with values add one equality filter each by column name; with
            // none set, no JSON is attached.
            if (changeCodeControl != null && changeCodeControl.size() > 0) {
                List<SearchParameter> searchlParameteres = new ArrayList<>();
                for (Control c : changeCodeControl) {
                    if (c.getValue() != null) {
                        searchlParameteres.add(new SearchParameter(c.getColumnName(), "=", c.getValue().toString()));
                    }
                }
                if (searchlParameteres.size() > 0) {
                    parameter.setJson(JsonUtil.toJson(searchlParameteres));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.GetParameterFailure), e);
        }
        return parameter;
    }




    /**
     * Builds the duplicate-check request: code and name plus one and-group of conditions from the
     * check api's ApiControls. A condition's column is valueColumn, or columnName when empty,
     * matched case-insensitively against master controls; the matched control's value is used,
     * else the ApiControl default, else the condition is dropped. Control id 16 compares with <>,
     * other ids with =. An ApiControl with id 16, default 5 and no match yields columnName <> 5.
     */
    private InfoParameter getCheckInfoParameter(String code, String name, Long apiId) {
        InfoParameter parameter = new InfoParameter();
        try {

            parameter.setInfoId(funId);
            parameter.setInfoName(funName);
            parameter.setCode(code);
            parameter.setName(name);
            List<ApiControl> items=CacheUtil.getApiControl(apiId);
            if(items!=null&& items.size()>0){

                List<SearchParameter> searchParameters=new ArrayList<>();
                List<SearchParameter> items1 =new ArrayList<>();
                for (ApiControl apiControl:items) {
                    String column = StringUtil.isEmpty(apiControl.getValueColumn())?apiControl.getColumnName():apiControl.getValueColumn();
                    Control filterControl = null;
                    String symbol="";
                    switch (apiControl.getControlId().toString()){
                        case "16":
                            symbol="<>";
                            break;
                        default:
                            symbol="=";
                    }
                    boolean hasControl=false;
                    for (Control control:masterControls) {
                        if (control.getColumnName().equalsIgnoreCase(column)) {
                            filterControl = control;
                            hasControl=true;
                            break;
                        }
                    }
                    if(hasControl){

                        if(filterControl.getValue()!=null){
                            items1.add(new SearchParameter(apiControl.getColumnName(),symbol,filterControl.getValue().toString()));
                        }else if(StringUtil.isNotEmpty(apiControl.getDefValue())) {
                            items1.add(new SearchParameter(apiControl.getColumnName(), symbol, apiControl.getDefValue()));
                        }
                    }else{
                        if(StringUtil.isNotEmpty(apiControl.getDefValue())) {
                            items1.add(new SearchParameter(apiControl.getColumnName(), symbol, apiControl.getDefValue()));
                        }
                    }
                }
                SearchParameter searchParameter=new SearchParameter();
                searchParameter.setSymbol("and");
                searchParameter.addItems(items1);
                searchParameters.add(searchParameter);
                parameter.setJson(JsonUtil.toJson(searchParameters));
            }

        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.GetCheckInfoParameterFailure), e);
        }
        return parameter;
    }

    /**
     * Clears every control and restarts defaulting. overNum starts at the control count, minus one
     * when a code control exists, since that control is cleared but not defaulted; six controls
     * including the code control give five, and the fifth setDefaultOver call requests the new
     * code. Bound controls are defaulted in a second pass after all unbound ones have started.
     */
    private void clearInfo() {
        try {
            List<Control> delList=new ArrayList<>();
            overNum=masterControls.size();
            if (apiCode != null) {
                overNum-=1;
            }
            for (Control c : masterControls) {
                c.clear();
                if (c == apiCode) continue;
                if(c.getBind()){
                    delList.add(c);
                    continue;
                }
                setDefalut(c);
            }
            for (Control c : delList){
                setDefalut(c);
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.ClearInfoFailure), e);
        }
    }
    /**
     * Counts down finished defaults; only the call that brings overNum to exactly zero calls
     * newInfo, so calls past zero do not repeat it. When the code control is the only control,
     * overNum starts at zero, no call reaches it and no code is requested.
     */
    private void setDefaultOver(){
        overNum-=1;
        if(overNum==0){
            newInfo();
        }
    }
    /**
     * With no blank required control it asks for confirmation and then calls the saving overload.
     * Otherwise it shows a tip with the blank control's label stripped of asterisks and spaces
     * and, once that tip is dismissed, puts focus back into the control.
     */
    private void SaveInfo() {
        try {
            if (blankControl == null) {
                TipDialog tipDailog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether","txt_save"})+"?");
                tipDailog.SetTipConfirmListener(new TipConfirmListener() {
                    @Override
                    public void Confirm(boolean isOk) {

                        if (isOk) {
                            tipDailog.dismiss();
                            NewInfoActivity.this.SaveInfo(NewInfoActivity.this);
                        }
                    }
                });
                tipDailog.show();
            } else {
                TipDialog tipDailog = new TipDialog(this, getString(R.string.txt_tips), getString(R.string.info_tip) + ":" + blankControl.getLabel().replace("*", "").replace(" ", ""));
                tipDailog.setShowCancel(false);
                tipDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        blankControl.getContentView().requestFocus();

                    }
                });
                tipDailog.show();
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SaveInfoFailure), e);
        }
    }


    /**
     * Posts the save parameter to the configured save path, or datum/saveInfo when none; the
     * fallback is written into the field, so later saves reuse it. On reply code 1 a new record
     * resets the form for the next entry, while an edit returns RESULT_OK and closes. Other
     * replies show the server's message, or msg when message is empty.
     */
    private void SaveInfo(Context context) {
        try {


            if(StringUtil.isEmpty(saveApiUrl))
                saveApiUrl = "datum/saveInfo";

            WebApi webApi=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if(subjects != null && subjects.getCode() ==1) {
                        AppUtil.setUI(NewInfoActivity.this,(p)->{
                            try {
                                AppUtil.Toast(NewInfoActivity.this,"保存成功！");
                                if(isNew || infoContent == null){
                                    clearInfo();
                                }else{
                                    NewInfoActivity.this.setResult(RESULT_OK);
                                    NewInfoActivity.this.finish();
                                }

                            } catch (Exception e) {
                                AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SaveInfoFailure), e);
                            }
                        });
                    } else{
                        AppUtil.Toast(context,"",StringUtil.isEmpty(subjects.getMessage())?subjects.getMsg():subjects.getMessage());
                    }

                }
            },this);
            SaveBillParameter billParameter = getSaveParameter();
            webApi.setContent(billParameter);
            webApi.setUrl(saveApiUrl);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.SaveInfoFailure), e);
        }

    }

    /**
     * Assembles the save request: bill id, name and new flag, master column values in masterDatas,
     * and one DetailedParameter per ControlManager that yields rows. Hidden config items are
     * handled first and visible controls second, so a visible control's value overwrites a hidden
     * item's entry under the same camel-case key.
     */
    private SaveBillParameter getSaveParameter() {
        SaveBillParameter parameter = new SaveBillParameter();
        try {
            parameter.setBillId(funId);
            parameter.setBillName(funName);
            parameter.setNew(isNew );


            List<DetailedParameter> detailedParameters = new ArrayList<>();
            if (masterControls != null && masterControls.size() > 0) {

                Map masterDatas = new HashMap();
                for (BillItem bm : masterConfig) {

                    // This pass handles only items with no control type. Type ids 2 and 3 are
                    // skipped, 4 copies a field from a source control, and any other id derives
                    // its value from the item's default string.
                    if (StringUtil.isNotEmpty(bm.getControlType())) continue;
                    Object value = null;
                    switch (bm.getTypeId()) {
                        case 2:
                        case 3:
                            continue;
                        case 4:
                            // Type 4 reads sourceColumn from the control whose id equals the
                            // item's source id. In edit mode, when that control has no content
                            // loaded, the item's own column is read from the original record
                            // instead, keeping the stored value of an untouched relation.
                            if (bm.getControlSourceId() != null && StringUtil.isNotEmpty(bm.getSourceColumn())) {
                                for (Control c : masterControls) {
                                    if (c.getControlId().equals(bm.getControlSourceId())) {
                                        if ((!isNew) && c.getContent() == null && infoContent != null) {
                                            value = StringUtil.getData(infoContent, bm.getColumnName());
                                        } else {
                                            value = c.getData(bm.getSourceColumn());
                                        }


                                        break;
                                    }
                                }
                            }
                            break;

                        default:
                            if (StringUtil.isNotEmpty(bm.getDefValue())) {
                                String defValStr = bm.getDefValue();
                                // A date or time value format means the current time in that
                                // format; .fff becomes .SSS because SimpleDateFormat writes
                                // milliseconds with S. Otherwise null, ToDayTime and two double
                                // quotes map to null, a Date and an empty string, and other text
                                // is used as it is.
                                switch(StringUtil.isEmpty(bm.getValueFormat())?"":bm.getValueFormat()){
                                    case "yyyy-MM-dd":
                                    case "yyyy-MM-dd HH:mm:ss":
                                    case "yyyy-MM-dd HH:mm:ss.fff":
                                    case "yyyy-MM-dd HH:mm:ss.SSS":
                                    case "HH:mm:ss":
                                    case "HH:mm:ss.fff":
                                    case "HH:mm:ss.SSS":
                                        String formater = bm.getValueFormat();
                                        if(formater.contains(".fff")) {
                                            formater = formater.replace(".fff", ".SSS");
                                        }
                                        Date date = new Date();
                                        SimpleDateFormat formatter = new SimpleDateFormat(formater);
                                        defValStr = formatter.format(date);
                                        value = defValStr;
                                        break;
                                    default:
                                        if (defValStr.equalsIgnoreCase("null")) {
                                            value = null;
                                        } else if (defValStr.equalsIgnoreCase("ToDayTime")) {
                                            value = new Date();
                                        } else if (defValStr.equalsIgnoreCase("\"\"")) {
                                            value = "";
                                        } else {
                                            value = defValStr;
                                        }
                                        break;
                                }

                            }
                            break;

                    }
                    // The key is the item's raw name only when masterDatas already holds that
                    // exact key, otherwise its underlineToCamel form. A null value is still
                    // written as null when the default is null or the item is required; the
                    // ToDayTime and empty-quote branches apply when the value stayed null, as for
                    // a type 4 item whose source gave nothing.
                    if (value != null) {
                        String key = bm.getName();
                        if(!masterDatas.containsKey(key)){
                            key=StringUtil.underlineToCamel(bm.getName(),"_");
                        }
                        masterDatas.put(key, value);
                    } else if ("null".equalsIgnoreCase(bm.getDefValue()) || bm.isNotNull()) {
                        String key = bm.getName();
                        if(!masterDatas.containsKey(key)){
                            key=StringUtil.underlineToCamel(bm.getName(),"_");
                        }
                        masterDatas.put(key, null);
                    } else if ("todaytime".equalsIgnoreCase(bm.getDefValue())) {
                        String key = bm.getName();
                        if(!masterDatas.containsKey(key)){
                            key=StringUtil.underlineToCamel(bm.getName(),"_");
                        }
                        masterDatas.put(key, new Date());
                    }else if ("\"\"".equalsIgnoreCase(bm.getDefValue())){
                        String key = bm.getName();
                        if(!masterDatas.containsKey(key)){
                            key=StringUtil.underlineToCamel(bm.getName(),"_");
                        }
                        masterDatas.put(key, "");
                    }

                    // Mark names override the value: the 创建人 mark stores the current user's id
                    // under the camel key, and the 助记码 mark stores
                    // ChineseUtils.getPinYinHeadCharUp of apiName's text, or of its view text when
                    // the text is empty.
                    String controlType = bm.getMarkName();
                    if (StringUtil.isEmpty(controlType)) {
                        controlType = "";
                    }
                    switch (controlType) {
                        case "创建人": {
                            String key = StringUtil.underlineToCamel(bm.getName(), "_");
                            masterDatas.put(key, CacheUtil.getCurrentErpUser().getUserId());
                        }
                        break;
                        case "助记码": {
                            if (apiName != null) {
                                String textStr = apiName.getText();
                                if (StringUtil.isEmpty(textStr)) {
                                    textStr = apiName.getContentView().getText().toString();
                                }
                                String key = bm.getName();
                                if (!masterDatas.containsKey(key)) {
                                    key = StringUtil.underlineToCamel(bm.getName(), "_");
                                }

                                masterDatas.put(key, ChineseUtils.getPinYinHeadCharUp(textStr));
                            }

                        }
                        break;
                    }
                }

                // Visible controls: a check box sends its true or false value by switch state when
                // that value is non-empty; a ControlManager adds its DetailedParameter, if any,
                // and adds nothing to the master map. Every other value goes under the camel form
                // of the control's name.
                for (Control c : masterControls) {

                    Object control_value = c.getValue();

                    String controlType = c.getItem().getControlType();

                    switch (controlType) {

                        case "ControlCheck": {
                            ControlCheck controlCheck = (ControlCheck) c;
                            if (controlCheck.getSwitchBtn() != null) {
                                String checkValue = controlCheck.getSwitchBtn().isChecked() ? c.getTrueValue() : c.getFalseValue();
                                if (StringUtil.isNotEmpty(checkValue)) {
                                    control_value = checkValue;
                                }
                            }
                        }
                        break;
                        case "ControlManager":
                            DetailedParameter detailedParameter = managerControlData((ControlManager) c);
                            if (detailedParameter != null)
                                detailedParameters.add(detailedParameter);
                            control_value = null;
                            break;
                    }


                    // A control without a value falls back to its default string: null writes
                    // null, ToDayTime writes the current time, two double quotes write an empty
                    // string, and other text goes as it is. A control with no default string
                    // writes nothing.
                    if (control_value != null) {
                        masterDatas.put(StringUtil.underlineToCamel(c.getName(), "_"), control_value);
                    } else {
                        if (c.getDefValue() != null) {
                            if (c.getDefValue().equalsIgnoreCase("null")) {
                                masterDatas.put(StringUtil.underlineToCamel(c.getName(), "_"), null);
                            } else if (c.getDefValue().equalsIgnoreCase("ToDayTime")) {
                                Object defaultValue = new Date();
                                String formater=c.getValueFormat();
                                // For ToDayTime with a known format, a DateTime column gets a Date
                                // parsed back from the formatted text, which drops any precision
                                // the format lacks (yyyy-MM-dd gives midnight); other data types
                                // get the formatted string. An unknown or empty format keeps the
                                // raw current Date.
                                switch (StringUtil.isEmpty(formater)?"":formater){
                                    case "yyyy-MM-dd":
                                    case "yyyy-MM-dd HH:mm:ss":
                                    case "yyyy-MM-dd HH:mm:ss.fff":
                                    case "yyyy-MM-dd HH:mm:ss.SSS":
                                    case "HH:mm:ss":
                                    case "HH:mm:ss.fff":
                                    case "HH:mm:ss.SSS":
                                        if(formater.contains(".fff")) {
                                            formater = formater.replace(".fff", ".SSS");
                                        }
                                        Date date = new Date();
                                        SimpleDateFormat formatter = new SimpleDateFormat(formater);
                                        String defValStr = formatter.format(date);
                                        if(c.getDataType().equals("DateTime")) {
                                            SimpleDateFormat selectFormater = new SimpleDateFormat(formater);
                                            ParsePosition pos = new ParsePosition(0);
                                            defaultValue = selectFormater.parse(defValStr, pos);
                                        }else{
                                            SimpleDateFormat selectFormater2 = new SimpleDateFormat(formater);
                                            defaultValue=selectFormater2.format(date);
                                        }

                                        break;
                                }
                                masterDatas.put(StringUtil.underlineToCamel(c.getName(), "_"), defaultValue);
                            } else if (c.getDefValue().equalsIgnoreCase("\"\"")) {

                                masterDatas.put(StringUtil.underlineToCamel(c.getName(), "_"), "");
                            } else {
                                masterDatas.put(StringUtil.underlineToCamel(c.getName(), "_"), c.getDefValue());
                            }
                        }
                    }
                }
                //主表更新数据处理
                if (!isNew && infoContent != null) {
                    // Edit mode adds the record key: an existing raw keyColumn entry is
                    // overwritten, otherwise the value goes under the camel form. When
                    // masterControls is empty, neither master nor detail data is set at all.
                    Object keyValue = StringUtil.getData(infoContent, keyColumn);
                    if (!masterDatas.containsKey(keyColumn)) {
                        masterDatas.put(StringUtil.underlineToCamel(keyColumn, "_"), keyValue);
                    }else{
                        masterDatas.put(keyColumn, keyValue);
                    }
                }
                parameter.setMaster(masterDatas);
                parameter.setInfoDetailed(detailedParameters);
            }

        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.GetSaveParameterFailure), e);
        }
        return parameter;
    }

    /**
     * Turns a ControlManager into detail rows for saving, or returns null when there is nothing to
     * save: when the left side is not a Control, when classes are enabled and the left control has
     * no value, or when no row remains.
     */
    private DetailedParameter managerControlData(ControlManager c) {
        DetailedParameter detailedParameter = new DetailedParameter();
        try {

            List<ControlManagerItem> managerItems = (List<ControlManagerItem>) c.getContent();
            detailedParameter.setNew(isNew);
            detailedParameter.setDetailedId(c.getItem().getDetailedId());

            String mainColumn = "";
            String textcolumnName = "";
            Boolean detailedIsUnit = null;
            String mainUnit = "";
            String mainUnitValue = "";
            Boolean hasClass = null;
            String unitColumn = "";

            InfoDetailed infoDetailed = CacheUtil.getInfoDetailed(c.getItem().getDetailedId().toString());
            if (infoDetailed != null) {
                detailedParameter.setDetailedName(infoDetailed.getName());
                detailedIsUnit = infoDetailed.getIsUnit();
                hasClass = infoDetailed.getHasClass();
                mainUnit = infoDetailed.getMainUnit();
                mainUnitValue = infoDetailed.getMainUnitValue();
                unitColumn = infoDetailed.getUnitRateColumn();
                Boolean detailedIsUpdate = infoDetailed.getClassEdit();

                if (detailedIsUnit == null) {
                    detailedIsUnit = false;
                }
                if (hasClass == null) {
                    hasClass = true;
                }
                String columnName = infoDetailed.getForeignKeyColumn();
                textcolumnName = infoDetailed.getNameColumn();
                // The master column is the detail's key column, but the name column is used
                // instead when the key equals the foreign key column or class editing is switched
                // on.
                mainColumn = infoDetailed.getKeyColumn();

                if (mainColumn.equals(columnName)) {
                    mainColumn = textcolumnName;
                }
                if (detailedIsUpdate != null) {
                    if (detailedIsUpdate) {
                        mainColumn = textcolumnName;
                    }
                }


            }
            // An empty manager still yields one blank item, so the left and right controls alone
            // can form a row.
            if (managerItems == null || managerItems.size() == 0) {
                managerItems = new ArrayList<>();
                managerItems.add(new ControlManagerItem());
            }

            Object left = c.getLeft();
            if (left != null && left instanceof Control) {

                if (hasClass &&
                        ((Control) left).getValue() == null) {
                    return null;
                }
                // The first item takes the left control's text, value and data and maps mainColumn
                // to that value; unit details also map mainUnit to mainUnitValue and the unit rate
                // column to "1". Right controls become detailed entries on that first item, keyed
                // by detailedColumn or their column.
                ControlManagerItem controlManagerItem = managerItems.get(0);

                controlManagerItem.setText(((Control) left).getText());
                controlManagerItem.setValue(((Control) left).getValue());
                controlManagerItem.setContent(((Control) left).getDataMap());
                controlManagerItem.setColumnName(mainColumn);
                controlManagerItem.setColumnText(textcolumnName);
                controlManagerItem.setDetailedColumn(((Control) left).getColumn());
                controlManagerItem.getMasterValue().put(StringUtil.underlineToCamel(mainColumn, "_"), ((Control) left).getValue());
                if (detailedIsUnit) {
                    controlManagerItem.getMasterValue().put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);
                    controlManagerItem.getMasterValue().put(StringUtil.underlineToCamel(unitColumn, "_"), "1");
                }

                Object contents = c.getRight();
                if (contents != null && contents instanceof List) {
                    List<ControlManagerItem> detaileds = new ArrayList<>();
                    for (Object o : (List) contents) {
                        if (o instanceof Control) {
                            ControlManagerItem detaileditem = new ControlManagerItem();

                            if (StringUtil.isNotEmpty(((Control) o).getDetailedColumn())) {
                                detaileditem.setColumnName(((Control) o).getDetailedColumn());
                            } else {
                                detaileditem.setColumnName(((Control) o).getColumn());
                            }
                            detaileditem.setText(((Control) o).getText());
                            detaileditem.setValue(((Control) o).getValue());
                            detaileditem.setContent(((Control) o).getDataMap());
                            detaileditem.setDetailedColumn(((Control) o).getColumn());

                            detaileds.add(detaileditem);
                        }

                    }

                    controlManagerItem.addDetaileds(detaileds);
                }

                // Each item becomes one row: master values first, then detailed values, so a
                // detailed entry wins on a shared key. Items whose value is the same object as
                // apiUnit's value are skipped.
                List<Map<Object, Object>> listData = new ArrayList<>();
                for (ControlManagerItem ci : managerItems) {
                    if (apiUnit != null) {
                        if (ci.getValue() == apiUnit.getValue()) {
                            continue;
                        }
                    }
                    Map<Object, Object> dataArray = new HashMap();
                    dataArray.putAll(ci.getMasterValue());
                    dataArray.putAll(ci.getDetailedsValue());
                    listData.add(dataArray);
                }
                if (listData.size() > 0) {
                    detailedParameter.setDetailed(listData);
                } else {
                    return null;
                }
                return detailedParameter;
            }
            return null;
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.ManagerControlDataFailure), e);
        }
        return detailedParameter;
    }


    /**
     * A back key-down shows a quit confirmation and consumes the event; confirming finishes the
     * screen, with RESULT_CANCELED in edit mode. Other keys and actions go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog tipDailog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether","txt_quit"})+"?");
                tipDailog.SetTipConfirmListener(new TipConfirmListener() {

                    @Override
                    public void Confirm(boolean isOk) {

                        if (isOk) {
                            if(!isNew && infoContent!=null){
                               NewInfoActivity.this.setResult(RESULT_CANCELED);
                            }
                            NewInfoActivity.this.finish();
                        }
                    }
                });
                tipDailog.show();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.OnKeyDownFailure), e);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a duplicate check to the control's check api or datum/checkInfoData. Reply codes 101,
     * 102, 103 and 555 only show a warning toast; their negatives open a blocking error dialog
     * through showTipDialog on the UI thread. Any other code, success included, does nothing.
     */
    private void checkRepeatInfo(InfoParameter parameter, Control control) {
        try {
            String url=CacheUtil.getWebApi(control.getCheckApiId());
            if(StringUtil.isEmpty(url)){
                url=("datum/checkInfoData");
            }
            if (parameter != null && control != null) {
                parameter.setControlId(control.getControlId());
                parameter.setControlMark(control.getMark());
            }
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        switch (subjects.getCode()) {
                            case 101:
                                AppUtil.Toast(NewInfoActivity.this, "", "警告：编码重复");
                                break;
                            case 102:
                                AppUtil.Toast(NewInfoActivity.this, "", "警告：名称重复");
                                break;
                            case 103:
                                AppUtil.Toast(NewInfoActivity.this, "", "警告：条码重复");
                                break;
                            case 555:
                                AppUtil.Toast(NewInfoActivity.this, "", "警告：" + subjects.getMsg() + "重复");
                                break;
                            case -103:
                                AppUtil.setUI(NewInfoActivity.this,(p)->{
                                    showTipDialog(control, "条码重复，请重新输入");
                                });

                                break;
                            case -102:
                                AppUtil.setUI(NewInfoActivity.this,(p)->{
                                    showTipDialog(control, "名称重复，请重新输入");
                                });

                                break;
                            case -101:
                                AppUtil.setUI(NewInfoActivity.this,(p)->{
                                    showTipDialog(control, "编码重复，请重新输入");
                                });

                                break;
                            case -555:
                                AppUtil.setUI(NewInfoActivity.this,(p)->{
                                    showTipDialog(control, subjects.getMessage() + "重复，请重新输入");
                                });

                                break;
                            default:
                                break;
                        }
                    }
                }

            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(url);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.CheckRepeatInfoFailure), e);
        }
    }

    /**
     * Error dialog with only a confirm button; confirming puts focus into the control's view and
     * selects all its text for re-entry.
     */
    private void showTipDialog(Control control, String errMsg) {
        try {
            TipDialog tipDailog = new TipDialog(this, getString(R.string.txt_mistake), errMsg);
            tipDailog.setShowCancel(false);
            tipDailog.SetTipConfirmListener(new TipConfirmListener() {
                @Override
                public void Confirm(boolean isOk) {
                    if (isOk) {
                        if (control != null) {
                            control.getContentView().requestFocus();
                            control.getContentView().selectAll();
                        }
                    }
                }
            });
            tipDailog.show();
        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+getString(R.string.ShowTipDialogFailure), e);
        }

    }

    /**
     * Called when a manager's content changes. Null or empty content clears its left control and
     * every right control. Otherwise the first item's text, value and data go to the left control
     * when the item has content, and each right control takes the detailed item found through the
     * item's detailed index by its detailedColumn, or columnName when empty; a control with no
     * index entry keeps its state.
     */
    ControlManager.OnContentDataListener onContentDataListener = (control, content) -> {
        try {

            Object left = control.getLeft();
            Object contents = control.getRight();
            List<ControlManagerItem> listItem = (List<ControlManagerItem>) content;
            if (listItem == null || (listItem != null && listItem.size() == 0)) {
                if (left instanceof Control) {
                    ((Control) left).clear();
                }

                if (contents instanceof List) {
                    for (Object o : (List) control.getRight()) {
                        if (o instanceof Control) {
                            ((Control) o).clear();
                        }
                    }
                }
                return ;
            }
            ControlManagerItem controlManagerItem = listItem.get(0);

            if (controlManagerItem.getContent() != null) {

                if ( left != null && left instanceof Control) {

                    ((Control) left).setText(controlManagerItem.getText());
                    ((Control) left).setValue(controlManagerItem.getValue());
                    ((Control) left).setContent(controlManagerItem.getContent());
                }
            }

            if (contents instanceof List) {
                for (Object o : (List) control.getRight()) {
                    if (o instanceof Control) {
                        String property=((Control) o).getDetailedColumn();
                        if(StringUtil.isEmpty(property)){
                            property=((Control) o).getColumnName();
                        }
                        if(StringUtil.isNotEmpty(property)) {
                            Object columnIndex = StringUtil.getData(controlManagerItem.getDetailedIndex(), property);
                            if (columnIndex != null && columnIndex instanceof Integer) {
                                ControlManagerItem detailedItem = (ControlManagerItem) controlManagerItem.getDetaileds().get((Integer) columnIndex);
                                ((Control) o).setText(detailedItem.getText());
                                ((Control) o).setValue(detailedItem.getValue());
                                ((Control) o).setContent(detailedItem.getContent());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(NewInfoActivity.this,getTAG()+" OnContentDataListener Failure:", e);
        }
    };

    /**
     * Fills the Bundle a manager sends when opening its editor: DetailedId, ManagerMode, an
     * optional KeyValue, TitleData, and LeftData and RightData as JSON. ManagerMode is 0 for a new
     * record or for an edit whose manager already holds content, and 2 for an edit not yet loaded,
     * which also passes the record's key value.
     */
    ControlManager.IOnBundleListener iOnBundleListener = (data, controlManager) -> {
        try {

            if (controlManager.getItem().getDetailedId() != null) {
                data.putLong("DetailedId", controlManager.getItem().getDetailedId());
            }
            if (isNew) {
                data.putInt("ManagerMode", 0);//0，新对象;2,原对象
            } else {
                if (controlManager.getContent() == null) {
                    data.putInt("ManagerMode", 2);

                    String keyValue = StringUtil.getDataStr(infoContent, keyColumn);
                    if (StringUtil.isNotEmpty(keyValue)) {
                        data.putString("KeyValue", keyValue);
                    }

                } else {
                    data.putInt("ManagerMode", 0);
                }
            }

            if (controlManager.getTitle() instanceof Control) {
                data.putString("TitleData", ((Control) controlManager.getTitle()).getText());
            }
            // Left data is added only when the detail has classes and the left control has a
            // value; right data only when at least one right control exists. Each entry carries
            // detailedColumn, or the column when empty, plus text, value, data map and column
            // names.
            InfoDetailed infoDetailed = CacheUtil.getInfoDetailed(controlManager.getItem().getDetailedId().toString());
            if (infoDetailed == null) return;

            if (infoDetailed.getHasClass() && controlManager.getLeft() instanceof Control) {

                Control control = (Control) controlManager.getLeft();
                if (control.getValue() != null) {


                    ControlManagerItem leftValue = new ControlManagerItem();
                    if (StringUtil.isNotEmpty(control.getDetailedColumn())) {
                        leftValue.setDetailedColumn(control.getDetailedColumn());
                    }else {
                        leftValue.setDetailedColumn(control.getColumn());
                    }
                    leftValue.setText(control.getText());
                    leftValue.setValue(control.getValue());
                    leftValue.setContent(control.getDataMap());
                    leftValue.setColumnName(control.getColumnName());

                    data.putString("LeftData", JsonUtil.toJson(leftValue));
                }
            }

            if (controlManager.getRight() instanceof List) {
                List<ControlManagerItem> rightValues = new ArrayList<>();
                for (Object o : (List) controlManager.getRight()) {
                    if (o instanceof Control) {
                        ControlManagerItem rightValue = new ControlManagerItem();
                        if (StringUtil.isNotEmpty(((Control) o).getDetailedColumn())) {
                            rightValue.setDetailedColumn(((Control) o).getDetailedColumn());
                        } else {
                            rightValue.setDetailedColumn(((Control) o).getColumn());
                        }

                        rightValue.setText(((Control) o).getText());
                        rightValue.setValue(((Control) o).getValue());
                        rightValue.setContent(((Control) o).getDataMap());
                        rightValue.setColumnName(((Control) o).getColumnName());
                        rightValue.setColumnText(((Control) o).getColumnText());

                        rightValues.add(rightValue);
                    }
                }
                if (rightValues.size() > 0) {
                    data.putString("RightData", JsonUtil.toJson(rightValues));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+" IOnBundleListener Failure:",e);
        }

    };
    /**
     * Duplicate check that controls fire themselves; it runs only for new records with a non-empty
     * value and sends the visible text as the code.
     */
    private Control.OnCheckListener onCheckListener = (control) -> {
        if (StringUtil.isNotEmpty(control.getValue())) {
            if(isNew) {
                checkRepeatInfo(getCheckInfoParameter(control.getContentView().getText().toString(), "", control.getCheckApiId()), control);
            }
        }
    };
    /**
     * Request code 1 comes from choosePhotoFromAlbum's storage permission request; a grant opens
     * the album and a refusal shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    openAlbum();
                }else{
                    AppUtil.Toast(this,"","你拒绝了权限申请，可能无法打开相册哟");
                }
                break;
        }
    }
    /**
     * Option 1 starts the camera and option 2 the album; the tapped image control is remembered in
     * selectControl to receive the result.
     */
    private void showChooseDialog(Control control) {
        try {
            SelectDialog selectDialog = new SelectDialog(this, "拍照", "从手机相册中选择", (v) -> {
                switch (v) {
                    case 1:
                        takePhoto();
                        if(control instanceof ControlIconText){
                            selectControl=(ControlIconText) control;
                        }
                        break;
                    case 2:
                        choosePhotoFromAlbum();
                        if(control instanceof ControlIconText){
                            selectControl=(ControlIconText) control;
                        }
                        break;
                    default:
                        break;
                }
            });
            selectDialog.show();
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.ShowChooseDialogFailure), e);
        }
    }

    /**
     * Creates an empty jpg, named by the current milliseconds, in a test folder of external
     * storage and asks the camera to write into it. From Android N on, the file is shared through
     * FileProvider, because passing a file Uri to another app throws FileUriExposedException; the
     * read-grant flag lets the camera app open the content Uri.
     */
    private void takePhoto() {
        try {
            //创建File对象，用于存储拍照后的图片
            outputImage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
            outputImage.getParentFile().mkdirs();
            mImageUri = null;
            try {
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mImageUri = Uri.fromFile(outputImage);
            } else {
                mImageUri = FileProvider.getUriForFile(NewInfoActivity.this, "com.bmdl.fileprovide", outputImage);
            }
            //启动相机照片
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.TakePhotoFailure), e);
        }
    }

    /**
     * The album opens only once WRITE_EXTERNAL_STORAGE is granted; otherwise the answer arrives in
     * onRequestPermissionsResult under code 1.
     */
    private void choosePhotoFromAlbum() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                openAlbum();
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.ChoosePhotoFromAlbumFailure), e);
        }
    }

    /**
     * Asks any picker for one image with the GET_CONTENT action; the result returns under
     * CHOOSE_PHOTO.
     */
    private void openAlbum() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_PHOTO);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OpenAlbumFailure), e);
        }
    }

    /**
     * Only RESULT_OK results are handled. Codes 3, 8, 11 and the list-scan code carry a
     * ControlIndex extra read as a position in masterControls: 8 sets a manager's items from
     * managerJson, 11 puts the first scanned code into a control, 3 applies a selected JSON row,
     * and these three then move focus to the next control.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case TAKE_PHOTO:
                        try {
                            displayImage(outputImage.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case CHOOSE_PHOTO:
                        // KitKat and later can return document Uris that need resolving; older
                        // versions return a content Uri queried directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            handleImageOnKitKat(data);
                        } else {
                            handleImageBeforeKitKat(data);
                        }
                        break;
                    case 8: {

                        if (data != null) {
                            String content = data.getStringExtra("managerJson");
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            if (controlIndex > -1 && content != null) {
                                List<ControlManagerItem> managerItems = JsonUtil.toObject(content, new TypeToken<List<ControlManagerItem>>() {
                                });
                                Control control = masterControls.get(controlIndex);
                                control.setContent(managerItems);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                    }
                    break;
                    case 11: {

                        if (data != null) {
                            ArrayList<String> barcodeList = data.getStringArrayListExtra("codedContent");
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            if (controlIndex > -1 && barcodeList != null && barcodeList.size() > 0) {

                                Control control = masterControls.get(controlIndex);
                                control.setValue(barcodeList.get(0));
                                control.setText(barcodeList.get(0));
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                    }
                    break;
                    case 3: {

                        if (masterControls != null) {
                            String content = data.getStringExtra("selectJSON");
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap<String, Object> item = JsonUtil.toObject(content, new TypeToken<LinkedTreeMap>() {
                            });
                            if (controlIndex > -1) {

                                Control control = masterControls.get(controlIndex);
                                control.set(item,true);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                    }
                    break;
                    default: {

                        // The list-scan result passes the first scanned code with the list and
                        // detail positions to the ControlList, when the indexed control is one.
                        if (requestCode == ActivityFunCode.Control_List_Scan.getCode() && data != null) {
                            ArrayList<String> barcodeList = data.getStringArrayListExtra("codedContent");
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            Integer listIndex=data.getIntExtra("ListIndex",-1);
                            Integer detailIndex=data.getIntExtra("DetailIndex",-1);
                            if (controlIndex > -1 && barcodeList != null && barcodeList.size() > 0) {

                                Control control = masterControls.get(controlIndex);
                                if(control!=null && control instanceof ControlList) {
                                    ((ControlList) control).updateScanResult(barcodeList.get(0),listIndex,detailIndex);
                                }
                            }
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                AppUtil.Toast(this,getTAG()+getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then closes both streams; on an
     * error the bytes gathered so far are returned after a toast.
     */
    public byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.ReadStreamFailure), e);
        }
        return outSteam.toByteArray();
    }

    /**
     * Turns a picked Uri into a file path. Media document ids are split at the colon and the part
     * after it is queried by _ID in external images; download documents are looked up by numeric
     * id under public_downloads; other content Uris are queried directly, and file Uris give their
     * path. Any other Uri leaves the path null, which displayImage reports as a failure.
     */
    @TargetApi(19)
    private void handleImageOnKitKat(Intent data) {
        try {
            String imagePath = null;
            Uri uri = data.getData();
            Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
            displayImage(imagePath);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.HandleImageOnKitKatFailure), e);
        }
    }

    /**
     * Returns the DATA column of the first row for the Uri and selection, or null when the query
     * gives no cursor or no rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        try {
            Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.GetImagePathFailure), e);
        }
        return path;
    }

    private void handleImageBeforeKitKat(Intent data) {
        try {
            Uri uri = data.getData();
            String imagePath = getImagePath(uri, null);
            displayImage(imagePath);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.HandleImageBeforeKitKatFailure), e);
        }
    }

    /**
     * Adds a picked image to selectControl and then forgets that control. A path already among the
     * control's images is not added again; a Bitmap is added directly. A null path shows a failure
     * toast.
     */
    private void displayImage(Object imagePath) {
        try {
            if (imagePath != null) {
                if(imagePath instanceof String){
                    List<BitmapItem> bitmaps=this.selectControl.getImageData();
                    for (BitmapItem bitmap:bitmaps) {
                        if(imagePath.equals(bitmap.getImagePath())){
                            this.selectControl=null;
                            break;
                        }
                    }
                    if(this.selectControl!=null) {
                        this.selectControl.addImage((String) imagePath);
                        this.selectControl=null;
                    }
                }else if( imagePath instanceof Bitmap){
                    //展示图片bitmap
                    if(this.selectControl!=null) {
                        this.selectControl.addImage((Bitmap) imagePath);
                        this.selectControl=null;
                    }
                }

            } else {
                AppUtil.Toast(this,"","获取图片失败");
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.DisplayImageFailure), e);
        }
    }
    /**
     * Cached prefix for toasts; getTAG loads it from the NewInfoActivity string resource on first
     * use and reuses it afterwards.
     */
    private String TAG = "";
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.NewInfoActivity);
        }
        return TAG;
    }
}
