/*
 * Shows a form of filter controls built from the cached ApiManage entries for the caller's
 * CurManageId, and hands the chosen values back to the activity that started it. onCreate reads
 * the intent extras and parses the optional Content JSON into optionMap before initView runs,
 * because initView ends by copying matching optionMap entries into the new controls. Each created
 * control receives the shared manageControls list through setControls. The prefill, the confirm
 * result and selection results from child screens (request code 3, addressed by ControlIndex) all
 * go through that list. The activity ends with RESULT_OK and a manageJson map, with
 * RESULT_CANCELED and manageJson "reset", or with RESULT_CANCELED and no data after a confirmed
 * back press.
 */
package com.zalvodex.app.Manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.ApiManage;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageOption extends AppCompatActivity {

    private ImageView btnBack;
    private TextView confirm;
    private TextView reSet;
    private LinearLayout controlView;
    /**
     * manageId and manageName identify the form to selection controls and to every BillParameter
     * built by getInfo; curManageId only chooses which cached entries are shown.
     */
    private String manageId="";
    private String manageName="";
    private String curManageId="";
    /**
     * Gets a BillItem for every cached entry, including entries that get no control.
     */
    private List<BillItem> manageConfig=new ArrayList<>();
    private List<Control> manageControls=new ArrayList<>();
    private String TAG;
    /**
     * Raw map parsed from the Content extra; it stays null when that extra is empty, and then no
     * prefill happens.
     */
    private Map optionMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_option);
        manageId =getIntent().getStringExtra("ManageId");
        manageName=getIntent().getStringExtra("ManageName");
        curManageId=getIntent().getStringExtra("CurManageId");
        String manageJson=getIntent().getStringExtra("Content");
        if (StringUtil.isNotEmpty(manageJson)) {
            optionMap=JsonUtil.toObject(manageJson,HashMap.class);
        }
        init();
        initView();

    }

    private void init() {
        try {
            btnBack =(ImageView) findViewById(R.id.report_title_back);
            reSet = findViewById(R.id.report_title_btnReSet);
            confirm = findViewById(R.id.report_title_btnSet);
            controlView = (LinearLayout)findViewById(R.id.option_view);


            // The back arrow goes through onKeyDown, so it shows the same confirmation dialog as
            // the hardware back key.
            btnBack.setOnClickListener(v -> {
                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception ex) {
                    Logger.e(getTAG() + "  Init btnBack onClick Failed  ", ex);
                }
            });

            reSet.setOnClickListener(v ->
            {
                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();//清空焦点
                }
                // Reusing the launching intent means the result carries the original extras along
                // with manageJson; the literal "reset" sets this outcome apart from the JSON map
                // sent on confirm and from the bare cancel of the back dialog.
                Intent intent = getIntent();
                intent.putExtra("manageJson", "reset");
                setResult(RESULT_CANCELED, intent);
                finish();
            });

            confirm.setOnClickListener(v ->
            {
                // Focus is cleared before getControlsValue reads the controls, so no input is
                // still focused when its value is taken.
                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();//清空焦点
                }
                Intent intent = getIntent();
                intent.putExtra("manageJson", JsonUtil.toJson(getControlsValue()));
                setResult(RESULT_OK, intent);
                finish();
            });

        } catch (Exception ex) {
            AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    /**
     * Clears the container, turns each cached ApiManage for curManageId into a BillItem and
     * creates the control named by its control type; an unknown type name leaves control null. The
     * whole build sits in one try, so an exception skips the remaining entries and the prefill and
     * shows a toast instead.
     */
    private void initView() {
        try {
            controlView.removeAllViews();
            List<ApiManage> itemSource = CacheUtil.getApiManage(curManageId);
            if (itemSource != null && itemSource.size() > 0) {
                for (ApiManage item : itemSource) {
                    Control control = null;
                    BillItem billItem = BillItem.createBill(item);
                    manageConfig.add(billItem);

                    // Entries with no control type, or whose isNotNull is true, are recorded in
                    // manageConfig but get no control.
                    if (StringUtil.isEmpty(billItem.getControlType()) || billItem.isNotNull())
                        continue;

                    switch (billItem.getControlType()) {
                        case "ControlText":
                            control = new ControlText(ManageOption.this, billItem, true);
                            control.createItemView(controlView);
                            break;
                        case "ControlDate":
                            control = new ControlDate(ManageOption.this, billItem, true);
                            control.createItemView(controlView);
                            break;
                        case "ControlCom":
                            control = new ControlCom(ManageOption.this, billItem, true);
                            ((ControlCom) control).createItemView(controlView, infoDataListener);

                            break;
                        case "ControlSelect":
                            // Selection controls also get manageId and manageName; like the combo
                            // types, they get infoDataListener to build their BillParameter.
                            control = new ControlSelect(ManageOption.this, billItem, true);
                            ((ControlSelect) control).createItemView(controlView, manageId, manageName, infoDataListener);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(ManageOption.this, billItem, true);
                            control.createItemView(controlView);
                            break;
                        case "ControlPrice":
                            control = new ControlPrice(ManageOption.this, billItem, true);
                            control.createItemView(controlView);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(ManageOption.this, billItem, true);
                            ((ControlComEdit) control).createItemView(controlView, infoDataListener);
                            break;
                        case "ControlComPrice":
                            control = new ControlComPrice(ManageOption.this, billItem, true);
                            ((ControlComPrice) control).createItemView(controlView, infoDataListener);
                            break;
                        case "ControlCheck":
                            control = new ControlCheck(ManageOption.this, billItem, true);
                            control.createItemView(controlView);
                            break;
                    }
                    // Only created controls are given the shared list; the order of controls in it
                    // is what ControlIndex in onActivityResult refers to.
                    if (control != null)
                        control.setControls(manageControls);
                }

            }
            // The prefill runs only after every control exists, so each one can take its value.
            refreshControlsValue();
        } catch (Exception ex) {
            AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Declared as a field initializer, so it exists before onCreate creates the controls that call
     * it.
     */
    OnInfoDataListener infoDataListener=(v, control) -> getInfo(control);

    /**
     * Always fills in the form's id and name, and adds the control's id, mark and control type id
     * when a control is passed. If a call throws, a toast is shown and the partly filled object is
     * still returned.
     */
    private BillParameter getInfo(Control control) {
        BillParameter info = new BillParameter();
        try {
            info.setInfoId(manageId);
            info.setInfoName(manageName);

            if (control != null) {
                info.setControlId(control.getControlId());
                info.setControlMark(control.getMark());
                info.setControlType(control.getItem().getControlTypeId());
            }
        } catch (Exception ex) {
            AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return info;
    }

    /**
     * Looks up each control by its getColumn key; absent or null entries leave the control
     * untouched, and for each match setText is called after setValue.
     */
    private void refreshControlsValue(){
        if (optionMap!=null){
            for (Control control:manageControls){
                Object obj=optionMap.get(control.getColumn());
                if (obj!=null){
                    control.setValue(obj);
                    control.setText();
                }
            }
        }
    }
    /**
     * Only controls with both a non-null value and non-null text take part. The value goes under
     * the camel-cased getColumnName, and the text under the camel-cased getColumnText, each only
     * when that name is non-null. If an exception occurs, a toast is shown and the map built so
     * far is returned.
     */
    private Map getControlsValue() {
        Map controlsValue = new HashMap();

        try {
            for (Control control : manageControls) {
                Object value = control.getValue();
                String text = control.getText();
                String textName=control.getColumnName();
                String valueName=control.getColumnText();
                if (value == null || text == null)
                    continue;
                if (textName!=null){
                    controlsValue.put(StringUtil.underlineToCamel(textName,"_"), value);
                }
                if (valueName != null ) {
                    controlsValue.put(StringUtil.underlineToCamel(valueName,"_"), text);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.GetControlsValueFailure), ex);
        }
        return controlsValue;
    }

    /**
     * On back-key down, shows a confirmation dialog and returns true, so the press alone does not
     * close the activity; only confirming finishes, with RESULT_CANCELED and no data. Other keys,
     * or an exception while building the dialog, fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(ManageOption.this,
                        getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_cancel", "txt_search"}) + "？");
                dialog.SetTipConfirmListener(new TipConfirmListener() {
                    @Override
                    public void Confirm(final boolean result) {
                        if (result) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
                dialog.show();
                return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.OnKeyDownFailure), ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles results from screens started by the controls; only request code 3 with RESULT_OK is
     * processed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    try {
                        String selectJSON = data.getStringExtra("selectJSON");
                        if (StringUtil.isNotEmpty(selectJSON)) {
                            // ControlIndex defaults to -1 when absent, and that case is ignored; a
                            // valid index picks the control in manageControls that receives the
                            // parsed row map.
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            TypeToken<LinkedTreeMap> token = new TypeToken<LinkedTreeMap>() {
                            };
                            LinkedTreeMap rows = JsonUtil.toObject(selectJSON, token);
                            if (controlIndex > -1) {
                                manageControls.get(controlIndex).set(rows, true);
                            }
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(ManageOption.this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Loads the log and toast prefix from the ManageOption string resource on first use and keeps
     * it for later calls.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.ManageOption);
        }
        return TAG;
    }

}
