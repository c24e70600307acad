/*
 * Shows the default-value settings screen. On creation it turns each cached AppDefault into a
 * BillItem, builds a matching control for each one in the content layout, and fills it from the
 * cached SysDefault for that type and mark. When a control is selected or cleared, SelectData
 * copies its value and text into a SysDefault, and SaveSet posts it to the server; a successful
 * reply is written back to the local cache. Results from screens this one launches arrive in
 * onActivityResult, which routes them by request code to search listeners, to the control at a
 * returned index, or to barcode handling. The back key opens a confirmation dialog before the
 * screen finishes.
 */
package com.zalvodex.app.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppDefault;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认设置
 */
public class DefaultActivity extends AppCompatActivity {

    /**
     * Filled lazily by getTAG from a string resource and used as the prefix of every error toast.
     */
    private String TAG; // 异常标记
    /**
     * 控件
     */
    private List<BillItem> controlConfig = new ArrayList<>();
    /**
     * Controls in build order. Request code 3 looks a control up by index here, so this order must
     * match the ControlIndex that the selection screen returns.
     */
    private List<Control> controlControls = new ArrayList<>();

    /**
     * Passed to the lookup-style controls, which call it to get a BillParameter describing the
     * control that asked.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Failures in setting the layout or in initView are shown as a toast instead of ending
            // the activity.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_default);
            initView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }

    }

    /**
     * 返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK returns are handled, so a cancelled search, selection or scan leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    // The selectJSON extra is parsed into a LinkedTreeMap and passed on only when
                    // a bill search listener is registered in ControlUtil; otherwise the result is
                    // dropped.
                    case 1://单据查询返回
                        // 获取值
                        String selectJSON = intent.getStringExtra("selectJSON");
                        // 分发监听
                        if (ControlUtil.hasSearchBillListener())
                            ControlUtil.getOnSearchBillListener().onCompleteNext(this, JsonUtil.toObject(selectJSON, new TypeToken<LinkedTreeMap>() {
                            }));
                        break;
                    // Same pattern as the bill search, but dispatched to the goods search
                    // listener.
                    case 5://商品查询返回
                        // 获取值
                        selectJSON = intent.getStringExtra("selectJSON");
                        // 分发监听
                        if (ControlUtil.hasSearchGoodListener() )
                            ControlUtil.getOnSearchGoodListener().onCompleteNext(this, JsonUtil.toObject(selectJSON, new TypeToken<LinkedTreeMap>() {
                            }));
                        break;
                    case 3://选择信息返回
                        if (controlControls != null) {
                            // 获取值
                            selectJSON = intent.getStringExtra("selectJSON");
                            // 获取控件index
                            Integer ControlIndex = intent.getIntExtra("ControlIndex", -1);
                            // 分发信息
                            LinkedTreeMap map = JsonUtil.toObject(selectJSON, new TypeToken<LinkedTreeMap>() {
                            });
                            // ControlIndex falls back to -1 when the extra is missing, and in that
                            // case no control is assigned.
                            if (ControlIndex > -1) {
                                Control control = controlControls.get(ControlIndex);
                                //赋值
                                control.set(map, true);

                                //选择下拉查询框
                                switch (control.getItem().getControlType()) {
                                    // A ControlSelect also receives the raw map through
                                    // selectData, in addition to the generic set done for every
                                    // control type.
                                    case "ControlSelect":
                                        ((ControlSelect) control).selectData(map);
                                        break;
                                }

                                //跳转下一个焦点
                                ControlUtil.goNextFocus(this, controlControls, control);
                            }
                        }
                        break;
                    // Scan return: only the first code in codedContent is used. It is handed on
                    // under the screen label built from the txt_defalut and txt_setting resources.
                    case 0://扫码返回
                        // 获取返回值
                        if (intent != null)   //如果intent为空，说明没有数据直接返回
                        {
                            ArrayList<String> codedContent = intent.getStringArrayListExtra("codedContent");
                            // An empty result list does nothing, but a missing codedContent extra
                            // would throw here and be reported by the catch below.
                            if (codedContent.size() > 0) {
                                String s = codedContent.get(0);
                                //分发条码
                                BillBarcodeUtil.addBarcode(ResUtil.getString(new String[]{"txt_defalut", "txt_setting"}), s);
                            }
                        }
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    /**
     * 画面初始化
     */
    private void initView() {
        try {
            // 返回按钮
            ImageView imgBack = (ImageView) findViewById(R.id.defaulttitle_btnBack);
            // Back taps are routed through onKeyDown as a simulated back key press, so they get
            // the same confirmation dialog as the hardware key.
            imgBack.setOnClickListener(v -> {
                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception e) {
                    Logger.d(e);
                }


            });

            //空框架
            LinearLayout bill_content = (LinearLayout) findViewById(R.id.default_content);
            //加载控件信息、
            List<AppDefault> appDefaultList = CacheUtil.getAppDefault();
            // A null or empty cache leaves controlConfig empty, so the loop below builds nothing
            // and the content area stays blank.
            if (appDefaultList != null && appDefaultList.size() > 0) {
                for (AppDefault appDefault : appDefaultList) {
                    controlConfig.add(BillItem.createBill(appDefault));
                }
            }
            // 生成控件
            bill_content.removeAllViews();
            // Views and controls are cleared first so that a rebuild does not stack new controls
            // on top of the old ones.
            controlControls.clear();
            for (BillItem item : controlConfig) {
                // Items without a control type are skipped. When the app state is anything other
                // than OnLineing, each remaining item is marked read-only before its control is
                // created.
                if (StringUtil.isEmpty(item.getControlType()))
                    continue;
                //脱机状态禁用所有控件
                if (AppUtil.getAppState() != AppStates.OnLineing)
                    item.setReadOnly(true);

                Control control = null;

                //创建控件
                switch (item.getControlType()) {
                    // Each case creates the control and adds its view to bill_content. The select
                    // and lookup types also receive infoDataListener, and ControlSelect
                    // additionally gets "-1" and the screen label. Any other type leaves control
                    // null and is skipped.
                    case "ControlText"://只读文本
                        control = new ControlText(this, item, true);
                        ((ControlText) control).createItemView(bill_content);
                        break;
                    case "ControlDate"://日期
                        control = new ControlDate(this, item, true);
                        ((ControlDate) control).createItemView(bill_content);
                        break;
                    case "ControlEdit"://文本框
                        control = new ControlEdit(this, item, true);
                        ((ControlEdit) control).createItemView(bill_content);
                        break;
                    case "ControlPrice"://金额框
                        control = new ControlPrice(this, item, true);
                        ((ControlPrice) control).createItemView(bill_content);
                        break;
                    case "ControlSelect"://下拉选择框
                        control = new ControlSelect(this, item, true);
                        ((ControlSelect) control).createItemView(bill_content, "-1", ResUtil.getString(new String[]{"txt_defalut", "txt_setting"}), infoDataListener);
                        break;
                    case "ControlCom"://下拉框查询框
                        control = new ControlCom(this, item, true);
                        ((ControlCom) control).createItemView(bill_content, infoDataListener);
                        break;
                    case "ControlGoodText"://商品框
                        control = new ControlGoodText(this, item, true);
                        ((ControlGoodText) control).createItemView(bill_content);
                        break;
                    case "ControlComEdit"://查询编辑框
                        control = new ControlComEdit(this, item, true);
                        ((ControlComEdit) control).createItemView(bill_content, infoDataListener);
                        break;
                    case "ControlComPrice"://查询金额框
                        control = new ControlComPrice(this, item, true);
                        ((ControlComPrice) control).createItemView(bill_content, infoDataListener);
                        break;
                }

                // 不支持的控件类型跳过
                if (control == null)
                    continue;

                // 添加到控件列表中
                control.setControls(controlControls);
                // Clearing a control goes through the same SelectData save as selecting a value,
                // so a cleared default is saved as an empty value.
                setDelectListener(control);
                //控件赋值
                //获取默认值
                AppDefault appDefault = (AppDefault) item.getContent();
                // Initial fill: the map is keyed by the default's own value and text column names,
                // so the control finds its fields. Without a cached SysDefault the value is null
                // and the text "", which shows the control as empty.
                if (appDefault != null) {
                    SysDefault sysDefault = CacheUtil.getSysDefault(appDefault.getType(), appDefault.getMarkId(), null);
                    if (sysDefault != null) {
                        LinkedTreeMap map = new LinkedTreeMap<>();
                        map.put(appDefault.getValueColumn(), sysDefault.getValue());
                        map.put(appDefault.getTextColumn(), sysDefault.getText());
                        control.set(map, true);
                    } else {
                        LinkedTreeMap map = new LinkedTreeMap<>();
                        map.put(appDefault.getValueColumn(), null);
                        map.put(appDefault.getTextColumn(), "");
                        control.set(map, true);
                    }
                }
                //选择事件监听
                control.setOnSelectDataListener((control1, data, dataList) -> SelectData(control1));
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * 设置取消监听
     */
    private void setDelectListener(Control control) {
        control.setOnClickDelectListener(() -> SelectData(control));
    }

    /**
     * 选择事件
     */
    private void SelectData(Control control) {
        try {
            // The AppDefault stored in the item's content identifies which default is being saved.
            // Controls whose content is null are ignored.
            AppDefault appDefault = (AppDefault) control.getItem().getContent();

            if (appDefault != null) {
                SysDefault sysDefault = CacheUtil.getSysDefault(appDefault.getType(), appDefault.getMarkId(), null);
                // If nothing is cached yet, a new SysDefault keyed by the same type and markId is
                // created, so the first save of a default also works.
                if (sysDefault == null) {
                    sysDefault = new SysDefault().setType(appDefault.getType()).setMarkId(appDefault.getMarkId());
                }
                // A null value is saved as "", so clearing a control sends value "" together with
                // whatever text the control now shows.
                if (control.getValue() == null) {
                    sysDefault.setValue("");
                } else
                    sysDefault.setValue(control.getValue().toString());
                sysDefault.setText(control.getText());
                SaveSet(this, sysDefault);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), e);
        }
    }

    /**
     * 返回按钮执行效果，确认后退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key opens the dialog, and returning true consumes it;
        // every other key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
            tipDialog.SetTipConfirmListener(new TipConfirmListener() {
                @Override
                public void Confirm(boolean goBack) {
                    // The screen closes only when the user confirms; declining leaves it open.
                    if (goBack) {
                        finish();
                    }
                }
            });

            tipDialog.show();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取更多信息
     */
    private BillParameter getInfo(Control control) {
        // InfoId is left null and InfoName is the screen label. If reading a control field throws,
        // the partly filled parameter is still returned after the toast.
        BillParameter parameter = new BillParameter();
        try {
            parameter.setInfoId(null);
            parameter.setInfoName(ResUtil.getString(new String[]{"txt_defalut", "txt_setting"}));
            parameter.setControlId(control.getControlId());
            parameter.setControlMark(control.getMark());
            parameter.setControlType(control.getControlType());

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return parameter;
    }

    /**
     * 保存信息到服务器
     */
    private void SaveSet(Context context, SysDefault sysDefaults) {
        try {
            String URL = getString(R.string.saveSysDefault);
            // A null reply is ignored. Code 1 means success: the returned content is parsed into a
            // SysDefault and written to the cache, so later reads in initView and SelectData see
            // the saved value. Any other code shows the server message after the failure text.
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity msg) {
                    if (msg != null) {
                        if (msg.getCode() == 1) { // 成功，更新本地缓存

                            CacheUtil.writeData(JsonUtil.toObject(msg.getContent().toString(), SysDefault.class));
                            AppUtil.Toast(context, "", ResUtil.getString(new String[]{"txt_save", "txt_success"}));
                        } else
                            AppUtil.Toast(context, "", ResUtil.getString(new String[]{"txt_save", "txt_failure"}) + msg.getMessage());
                    }
                }
            }, this);
            // The SysDefault is the request content, and the target URL comes from the
            // saveSysDefault string resource.
            api.setContent(sysDefaults);
            api.setUrl(URL);
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveBillFailure), ex);

        }

    }

    /**
     * 获取异常信息前缀
     */
    public String getTAG() {
        // Resolved on first use, because getString needs the activity's resources.
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.DefaultActivity);
        return TAG;
    }
}
