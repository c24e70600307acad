/*
 * Screen for editing or adding one unit record. It reads the endpoint, a cached control
 * configuration id and an optional unit JSON from the launching Intent, builds edit rows from the
 * cached ApiControl list, and fills them from the unit map. The save button, and in edit mode the
 * remove button, gather the non-empty control texts into a map and post it to the Intent's WebApi
 * URL through ApiManager. A reply with code 1 shows its message and finishes with RESULT_OK; the
 * back button finishes with RESULT_CANCELED.
 */
package com.zalvodex.app.info.UnitManage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：编辑单位
 */
public class EditUnitActivity extends AppCompatActivity {
    /**
     * One BillItem per cached ApiControl, including items whose control type is empty and so get
     * no view.
     */
    List<BillItem> unitConfig = new ArrayList<>();
    /**
     * Controls that got a view; each is handed this list through setControls, and initView and
     * getConfirmData read it.
     */
    List<Control> unitControls = new ArrayList<>();
    private LinearLayout unitContentView;
    private Map selectUnit;
    private TextView saveBtn;
    private TextView removeBtn;
    private String infoId = "";
    private String infoName = "";
    /**
     * Id of the cached control configuration; -1 when the Intent has no ApiId extra.
     */
    private Long apiId = -1L;
    /**
     * URL the collected data is posted to; confirmUnit reads it as this.webApi because its local
     * WebApi variable has the same name.
     */
    private String webApi = "";
    private String keyColumn;
    /**
     * Read from the EditUnitMode extra, which defaults to true, so a missing extra opens the
     * screen in edit mode.
     */
    private boolean mode = true;//true 为编辑 false 为添加
    /**
     * Filled on first use by getTAG from a string resource.
     */
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_unit);


        infoId = getIntent().getStringExtra("InfoId");
        infoName = getIntent().getStringExtra("InfoName");
        apiId = getIntent().getLongExtra("ApiId", -1);
        webApi = getIntent().getStringExtra("WebApi");
        keyColumn = getIntent().getStringExtra("KeyColumn");

        mode = getIntent().getBooleanExtra("EditUnitMode", true);

        String unitContent = getIntent().getStringExtra("Unit");
        // Without a Unit extra, selectUnit stays null and initView leaves every control empty, as
        // when adding.
        if (unitContent != null) {
            selectUnit = JsonUtil.toObject(unitContent, new TypeToken<Map>() {
            });
        }

        // init must run first: initControl adds rows to unitContentView, which init looks up;
        // initView then fills them from selectUnit.
        init();
        initControl();
        initView();
    }

    private void init() {
        TextView title = findViewById(R.id.title_Title);
        ImageView btnBack = findViewById(R.id.title_btnBack);
        unitContentView = findViewById(R.id.unit_content);
        saveBtn = findViewById(R.id.save_btn);

        removeBtn = findViewById(R.id.remove_btn);

        // Back leaves without saving and reports RESULT_CANCELED to the caller.
        btnBack.setOnClickListener((v) -> {
            setResult(RESULT_CANCELED);
            finish();
        });


        if (mode) {
            title.setText("编辑单位");
            saveBtn.setVisibility(View.VISIBLE);
            removeBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener((v) -> {
                Map confirmData = getConfirmData();
                confirmUnit(confirmData);
            });
            // The remove button collects the same data and posts it to the same URL as save.
            removeBtn.setOnClickListener((v) -> {
                Map confirmData = getConfirmData();
                confirmUnit(confirmData);
            });
        } else {
            title.setText("添加单位");
            saveBtn.setVisibility(View.VISIBLE);
            // Adding has nothing to remove, so only save is shown.
            removeBtn.setVisibility(View.GONE);
            saveBtn.setOnClickListener((v) -> {
                Map confirmData = getConfirmData();
                confirmUnit(confirmData);
            });
        }
    }

    private void initView() {
        if (selectUnit != null) {
            for (Control controls : unitControls) {
                // Values are looked up by the control's raw name and shown through toString; a
                // missing or null value leaves that control as it was created.
                Object data = selectUnit.get(controls.getName());
                if (data != null)
                    controls.setText(data.toString());
            }
        }
    }

    private void initControl() {
        List<ApiControl> controlList = CacheUtil.getApiControl(apiId);
        // Clearing the view and both lists first keeps rows from doubling if this runs again.
        unitContentView.removeAllViews();
        unitConfig.clear();
        unitControls.clear();
        // If the cache has nothing for apiId, the screen stays without rows.
        if (controlList != null) {
            for (ApiControl control : controlList) {
                BillItem billItem = BillItem.createBill(control);
                unitConfig.add(billItem);
                // An item without a control type stays in unitConfig but gets no view; types other
                // than ControlPrice and ControlEdit fall through the switch in the same way.
                if (StringUtil.isEmpty(billItem.getControlType())) continue;
                switch (billItem.getControlType()) {
                    case "ControlPrice":
                        // Both types are built with true as the third argument; createItemView
                        // adds the row to unitContentView, and setControls hands the control the
                        // shared unitControls list.
                        ControlPrice controlPrice = new ControlPrice(this, billItem, true);
                        controlPrice.createItemView(unitContentView);
                        controlPrice.setControls(unitControls);
                        BindUnitMarkControl(controlPrice);
                        break;
                    case "ControlEdit":
                        ControlEdit controlEdit = new ControlEdit(this, billItem, true);
                        controlEdit.createItemView(unitContentView);
                        controlEdit.setControls(unitControls);
                        BindUnitMarkControl(controlEdit);
                        break;
                }
            }
        }
    }

    private Map getConfirmData() {
        Map map = new HashMap();
        for (Control c : unitControls) {
            // Empty texts are left out, so clearing a field drops its key instead of sending an
            // empty value. Keys are the underlineToCamel form of the control name, e.g. a control
            // named unit_name with text kg gives one entry under that camel key.
            if (StringUtil.isNotEmpty(c.getText()))
                map.put(StringUtil.underlineToCamel(c.getName(), "_"), c.getText());
        }
        return map;
    }

    private void confirmUnit(Map map) {
        WebApi webApi;
        // Only a reply with code 1 closes the screen; any other code leaves it open with no
        // message.
        webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                try {
                    if (result != null) {
                        if (result.getCode() == 1) {
                            AppUtil.Toast(EditUnitActivity.this, "", result.getMessage());
                            // RESULT_OK tells the caller the unit was saved, before finish returns
                            // to it.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        AppUtil.Toast(EditUnitActivity.this, "", result.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply is shown as a toast tagged with
                    // getTAG plus confirmUnit.
                    AppUtil.Toast(EditUnitActivity.this, getTAG() + "confirmUnit", e.getMessage());
                }
            }
        }, this);
        webApi.setUrl(this.webApi);
        webApi.setContent(map);

        // The request goes to ApiManager's shared instance, and the reply arrives in onNext above.
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Called for each control that gets a view, right after setControls.
     */
    private void BindUnitMarkControl(Control control) {
        // 按控件标记绑定，目前没有需要处理的标记
        switch (control.getMark()) {
        }
    }

    /**
     * Builds eleven fixed MasterControl entries, nine of them sharing the column name text, and
     * appends their BillItems to unitConfig. It creates no views or controls, so these entries
     * never reach getConfirmData.
     */
    private void TextData() {
        BillItem billItem = new BillItem();

        MasterControl masterControl = new MasterControl();

        // Every entry gets the same id, mark id and select api id; entries differ only in column
        // name and label.
        masterControl.setId(1l);
        masterControl.setColumnName("name");
        masterControl.setSourceColumn("");
        masterControl.setHelpCode("");
        masterControl.setMarkId(1l);
        masterControl.setSelectApiId(2l);
        masterControl.setLabel("名称");
        masterControl.setVisible(true);
        billItem = BillItem.createBill(masterControl);
        unitConfig.add(billItem);


        MasterControl masterControl1 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl1.setId(1l);
        masterControl1.setColumnName("remark");
        masterControl1.setSourceColumn("");
        masterControl1.setHelpCode("");
        masterControl1.setMarkId(1l);
        masterControl1.setSelectApiId(2l);
        masterControl1.setLabel("备注");
        masterControl1.setVisible(true);
        billItem = BillItem.createBill(masterControl1);
        unitConfig.add(billItem);


        MasterControl masterControl2 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl2.setId(1l);
        masterControl2.setColumnName("text");
        masterControl2.setSourceColumn("");
        masterControl2.setHelpCode("");
        masterControl2.setMarkId(1l);
        masterControl2.setSelectApiId(2l);
        masterControl2.setLabel("text3");
        masterControl2.setVisible(true);
        billItem = BillItem.createBill(masterControl2);
        unitConfig.add(billItem);

        MasterControl masterControl3 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl3.setId(1l);
        masterControl3.setColumnName("text");
        masterControl3.setSourceColumn("");
        masterControl3.setHelpCode("");
        masterControl3.setMarkId(1l);
        masterControl3.setSelectApiId(2l);
        masterControl3.setLabel("text4");
        masterControl3.setVisible(true);
        billItem = BillItem.createBill(masterControl3);
        unitConfig.add(billItem);


        MasterControl masterControl4 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl4.setId(1l);
        masterControl4.setColumnName("text");
        masterControl4.setSourceColumn("");
        masterControl4.setHelpCode("");
        masterControl4.setMarkId(1l);
        masterControl4.setSelectApiId(2l);
        masterControl4.setLabel("text5");
        masterControl4.setVisible(true);
        billItem = BillItem.createBill(masterControl4);
        unitConfig.add(billItem);


        MasterControl masterControl5 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl5.setId(1l);
        masterControl5.setColumnName("text");
        masterControl5.setSourceColumn("");
        masterControl5.setHelpCode("");
        masterControl5.setMarkId(1l);
        masterControl5.setSelectApiId(2l);
        masterControl5.setLabel("text6");
        masterControl5.setVisible(true);
        billItem = BillItem.createBill(masterControl5);
        unitConfig.add(billItem);


        MasterControl masterControl6 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl6.setId(1l);
        masterControl6.setColumnName("text");
        masterControl6.setSourceColumn("");
        masterControl6.setHelpCode("");
        masterControl6.setMarkId(1l);
        masterControl6.setSelectApiId(2l);
        masterControl6.setLabel("text7");
        masterControl6.setVisible(true);
        billItem = BillItem.createBill(masterControl6);
        unitConfig.add(billItem);

        MasterControl masterControl7 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl7.setId(1l);
        masterControl7.setColumnName("text");
        masterControl7.setSourceColumn("");
        masterControl7.setHelpCode("");
        masterControl7.setMarkId(1l);
        masterControl7.setSelectApiId(2l);
        masterControl7.setLabel("text8");
        masterControl7.setVisible(true);
        billItem = BillItem.createBill(masterControl7);
        unitConfig.add(billItem);


        MasterControl masterControl8 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl8.setId(1l);
        masterControl8.setColumnName("text");
        masterControl8.setSourceColumn("");
        masterControl8.setHelpCode("");
        masterControl8.setMarkId(1l);
        masterControl8.setSelectApiId(2l);
        masterControl8.setLabel("text9");
        masterControl8.setVisible(true);
        billItem = BillItem.createBill(masterControl8);
        unitConfig.add(billItem);


        MasterControl masterControl9 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl9.setId(1l);
        masterControl9.setColumnName("text");
        masterControl9.setSourceColumn("");
        masterControl9.setHelpCode("");
        masterControl9.setMarkId(1l);
        masterControl9.setSelectApiId(2l);
        masterControl9.setLabel("text10");
        masterControl9.setVisible(true);
        billItem = BillItem.createBill(masterControl9);
        unitConfig.add(billItem);


        MasterControl masterControl10 = new MasterControl();
        billItem = new BillItem<MasterControl>();

        masterControl10.setId(1l);
        masterControl10.setColumnName("text");
        masterControl10.setSourceColumn("");
        masterControl10.setHelpCode("");
        masterControl10.setMarkId(1l);
        masterControl10.setSelectApiId(2l);
        masterControl10.setLabel("text8");
        masterControl10.setVisible(true);
        billItem = BillItem.createBill(masterControl10);
        unitConfig.add(billItem);




    }

    public String getTAG() {
        // The resource is loaded on first use and kept; an empty result is fetched again on the
        // next call.
        if (StringUtil.isEmpty(TAG)) TAG = getString(R.string.EditUnitActivity);
        return TAG;
    }
}
