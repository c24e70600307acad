/*
 * Lets the user set filter values for a report and hands them back to the caller. onCreate reads
 * the report id and name, the current report id and a JSON map of earlier choices from the Intent.
 * initView builds one Control per usable cached AppReportFilter into controlView, then
 * refreshControlsValue writes the earlier choices back into them. Confirm returns the values as
 * JSON under reportJson with RESULT_OK, reset returns the word reset with RESULT_CANCELED, and
 * back asks before cancelling. Selection and scan screens report back through onActivityResult,
 * which updates a control by its index in reportControls.
 */
package com.zalvodex.app.Feature.BillReport;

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
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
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
import com.zalvodex.app.core.form.AppReportFilter;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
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

public class ReportOption extends AppCompatActivity {
    private ImageView btnBack;
    private TextView reSet, confirm;
    private LinearLayout controlView;
    private String billId = "", billName = "", currentReportId = "";
    //当前单据已选的Map
    private Map optionMap;
    private String TAG;
    /**
     * This listener is given to controls that need more context. Calling it ignores the context
     * argument and returns the BillParameter that getInfo builds for the control.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    /**
     * reportConfig gets a BillItem for every cached filter, even ones that get no view.
     * reportControls is passed to each created control through setControls. refreshControlsValue
     * and getControlsValue iterate it, and onActivityResult indexes it by ControlIndex.
     */
    private List<BillItem> reportConfig = new ArrayList<>();
    private List<Control> reportControls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sits inside the try, so a failure anywhere here, including in init or
        // initView, shows a toast and leaves the screen with whatever had been built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_report_option);
            //取值
            billId = getIntent().getStringExtra("ReportId");
            billName = getIntent().getStringExtra("ReportName");
            //当前报表id
            currentReportId = getIntent().getStringExtra("CuttentReportId");
            String json = getIntent().getStringExtra("Content");
            if (StringUtil.isNotEmpty(json)) {
                // optionMap becomes a raw HashMap of saved values keyed by column. With a missing
                // or empty Content extra it stays null, and refreshControlsValue then changes
                // nothing.
                optionMap = JsonUtil.toObject(json, HashMap.class);
            }

            init();
            initView();

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        try {
            btnBack = (ImageView) findViewById(R.id.report_title_back);
            reSet = (TextView) findViewById(R.id.report_title_btnReSet);
            confirm = (TextView) findViewById(R.id.report_title_btnSet);
            controlView = findViewById(R.id.option_view);
            btnBack.setOnClickListener(v -> {
                try {
                    // This builds a synthetic back key-down and routes it through onKeyDown, so
                    // the toolbar button shows the same confirmation dialog as the hardware back
                    // key.
                    KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    onKeyDown(KeyEvent.KEYCODE_BACK, ke);
                } catch (Exception ex) {
                    Logger.e(getTAG() + "  Init btnBack onClick Failed  ", ex);
                }
            });
            reSet.setOnClickListener(v -> {
                View currentFocusView = this.getCurrentFocus();
                if (null != currentFocusView) {
                    currentFocusView.clearFocus();//取消焦点，让光标和键盘消失
                }
                // The launching Intent is reused as the result, so its original extras go back to
                // the caller along with reportJson.
                Intent it = getIntent();
                //重置
                it.putExtra("reportJson", "reset");
                // Reset and a confirmed back press both send RESULT_CANCELED. They differ only in
                // that reset attaches this Intent with reportJson set to reset, while onKeyDown
                // sends no Intent.
                setResult(RESULT_CANCELED, it);
                finish();
            });
            confirm.setOnClickListener(v -> {
                //关闭键盘
                View currentFocusView = this.getCurrentFocus();
                if (null != currentFocusView) {
                    currentFocusView.clearFocus();//取消焦点，让光标和键盘消失
                }
                Intent it = getIntent();
                //返回页面之前打包数据
                it.putExtra("reportJson", JsonUtil.toJson(getControlsValue()));
                setResult(RESULT_OK, it);
                finish();
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitFailure), e);
        }
    }

    private void initView() {
        try {
            // The container is cleared before one view is added per usable filter of
            // currentReportId, in the order the cache returns them.
            controlView.removeAllViews();
            List<AppReportFilter> reportFilter = CacheUtil.getAppReportFilter(currentReportId);
            // A null or empty filter list builds nothing; refreshControlsValue still runs and
            // finds no controls.
            if (reportFilter != null && reportFilter.size() > 0) {
                for (AppReportFilter appReportSet : reportFilter) {
                    BillItem<AppReportFilter> item = BillItem.createBill(appReportSet);
                    reportConfig.add(item);
                    // A filter with no control type, or whose isNotNull() is true, is recorded in
                    // reportConfig but gets no view and is never passed to setControls.
                    if (!StringUtil.isEmpty(item.getControlType()) && !item.isNotNull()) {

                        Control control = null;
                        // Most types use the one-argument createItemView. ControlCom,
                        // ControlComEdit and ControlComPrice also take infoDataListener.
                        // ControlSelect takes the report id, name and listener, and
                        // ControlBarcodeEdit takes the report id and name.
                        switch (item.getControlType()) {
                            case "ControlText":
                                control = new ControlText(this, item, true);
                                control.createItemView(controlView);
                                break;
                            case "ControlDate":
                                control = new ControlDate(this, item, true);
                                control.createItemView(controlView);
                                break;
                            case "ControlCom":
                                control = new ControlCom(this, item, true);
                                ((ControlCom) control).createItemView(controlView, infoDataListener);
                                break;
                            case "ControlSelect":
                                control = new ControlSelect(this, item, true);
                                ((ControlSelect) control).createItemView(controlView, billId, billName, infoDataListener);
                                break;
                            case "ControlEdit":
                                control = new ControlEdit(this, item, true);
                                control.createItemView(controlView);
                                break;
                            case "ControlPrice":
                                control = new ControlPrice(this, item, true);
                                control.createItemView(controlView);
                                break;
                            case "ControlComEdit":
                                control = new ControlComEdit(this, item, true);
                                ((ControlComEdit) control).createItemView(controlView, infoDataListener);
                                break;
                            case "ControlComPrice":
                                control = new ControlComPrice(this, item, true);
                                ((ControlComPrice) control).createItemView(controlView, infoDataListener);
                                break;
                            case "ControlBarcodeEdit":
                                control = new ControlBarcodeEdit(this, item, true);
                                ((ControlBarcodeEdit) control).createItemView(controlView, billId, billName);
                                break;
                            case "ControlCheck":
                                control = new ControlCheck(this, item, true);
                                control.createItemView(controlView);
                                break;
                        }
                        // A type that matches none of the cases above gets no control.
                        if (control != null)
                            control.setControls(reportControls);
                    }
                }
            }
            refreshControlsValue();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * 获取控件需要的信息
     *
     * @return 单据控件信息
     */
    private BillParameter getInfo(Control control) {
        // Always returns a BillParameter with the report id and name. Control id, mark and type id
        // are added only for a non-null control, and if a getter throws, the partly filled object
        // is still returned after a toast.
        BillParameter scanParameter = new BillParameter();
        try {
            scanParameter.setInfoId(billId);
            scanParameter.setInfoName(billName);
            if (control != null) {
                scanParameter.setControlId(control.getControlId());
                scanParameter.setControlMark(control.getMark());
                scanParameter.setControlType(control.getItem().getControlTypeId());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetInfoFailure), e);
        }
        return scanParameter;
    }

    /**
     * 刷新控件的值
     */
    private void refreshControlsValue() {
        // Each control is looked up by getColumn(), and a missing or null entry leaves that
        // control unchanged. getControlsValue writes camel-cased getColumnName() and
        // getColumnText() keys instead, so a saved map only reloads into a control where one of
        // those keys equals its getColumn().
        if (optionMap != null) {
            for (Control control : reportControls) {
                final Object obj = optionMap.get(control.getColumn());
                if (obj != null) {
                    control.setValue(obj);
                    control.setText();
                }
            }
        }
    }

    /**
     * 获取当前页所有控件的值
     */
    private Map getControlsValue() {
        Map reportJson = new HashMap();
        try {
            for (Control control : reportControls) {
                Object objVal = control.getValue();
                String objText = control.getText();
                String objColumn = control.getColumnName();
                String objColumnText = control.getColumnText();
                // A control counts only when both its value and its text are non-null. It then
                // adds up to two entries: the value under its column name and the text under its
                // column-text name, each passed through underlineToCamel with an underscore
                // separator. In the HashMap a later control with the same key overwrites an
                // earlier one. If a control throws, the entries gathered so far are still returned
                // after a toast.
                if (objVal != null && objText != null) {
                    if (objColumn != null) {
                        reportJson.put(StringUtil.underlineToCamel(objColumn, "_"), objVal);
                    }
                    if (objColumnText != null) {
                        reportJson.put(StringUtil.underlineToCamel(objColumnText, "_"), objText);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetControlsValueFailure), e);
        }
        return reportJson;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the back key-down is taken over. It shows the dialog and returns true, so the
            // activity closes only if the user confirms, and then with RESULT_CANCELED and no
            // data. Other keys, and a failure while building the dialog, fall through to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog tipDialog = new TipDialog(this, this.getString(R.string.txt_tips)
                        , ResUtil.getString(new String[]{"txt_cancel", "txt_search"}) + "？");
                tipDialog.SetTipConfirmListener(new TipConfirmListener() {
                    @Override
                    public void Confirm(boolean result) {
                        if (result) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
                tipDialog.show();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                //选择返回
                if (requestCode == 3) {
                    // With request code 3, the selected row arrives as JSON under selectJSON, is
                    // parsed into a LinkedTreeMap, and is applied with set(selectItem, true) to
                    // the control at ControlIndex. Without an index, the default -1 drops the
                    // selection. An index past the end of reportControls throws and ends in the
                    // toast below.
                    String selectJson = data.getStringExtra("selectJSON");
                    if (StringUtil.isNotEmpty(selectJson)) {
                        Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                        LinkedTreeMap selectItem = JsonUtil.toObject(selectJson, new TypeToken<LinkedTreeMap>() {
                        });
                        if (controlIndex > -1) {
                            reportControls.get(controlIndex).set(selectItem, true);
                        }
                    }
                //扫码返回
                } else if (requestCode == 11) {
                    if (data != null) {
                        // With request code 11, only the first scanned string is used. For
                        // example, codedContent [A1, B2] sets both the value and the text of the
                        // control to A1, and ControlUtil.goNextFocus is then called with that
                        // control.
                        ArrayList<String> codedContent = data.getStringArrayListExtra("codedContent");
                        Integer controlIndex = data.getIntExtra("ControlIndex", -1);

                        if (controlIndex > -1 && codedContent != null && codedContent.size() > 0) {
                            Control control = reportControls.get(controlIndex);
                            control.setValue(codedContent.get(0));
                            control.setText(codedContent.get(0));

                            ControlUtil.goNextFocus(this, reportControls, control);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + this.getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    /**
     * The name is loaded from the ReportOption string resource on the first call while TAG is
     * empty, then reused as the prefix of every toast and log message here.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.ReportOption);
        }
        return TAG;
    }
}
