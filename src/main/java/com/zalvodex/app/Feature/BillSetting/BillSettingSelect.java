/*
 * Shows the second level of the bill settings. It reads the setting id, name and open mode sent by
 * BillSetting, builds a fixed list of entries that depends on the open mode, and draws each entry
 * as a tappable row. Tapping a row opens BillSettingSort, passing on the setting id and open mode
 * plus the row's label and id. The extras are read before init and initView because init shows the
 * name as the title and initView picks entries by open mode.
 */
package com.zalvodex.app.Feature.BillSetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillControl;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BillSettingSelect extends AppCompatActivity {

    private String TAG;
    /**
     * Extras from BillSetting; getStringExtra gives null for any the sender left out.
     */
    private String selectName;
    private String selectId;
    private String selectOpenMode;

    private List<BillItem> selectConfig = new ArrayList<BillItem>();
    /**
     * Handed to every BillControl through setControls, so they all share one list.
     */
    private List<BillControl> selectControls = new ArrayList<>();

    private LinearLayout selectContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bill_setting_select);
            selectId = getIntent().getStringExtra("settingId");
            selectName = getIntent().getStringExtra("settingName");
            selectOpenMode = getIntent().getStringExtra("settingOpenMode");

            init();
            initView();

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure),e);
        }
    }

    private void init() {
        try {
            ((ImageView) findViewById(R.id.title_btnBack)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
            ((TextView) findViewById(R.id.title_Content)).setText(selectName);

            selectContent = (LinearLayout) findViewById(R.id.bill_setting_select_content);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure),e);
        }
    }

    private void initView() {
        try {
            List<MasterControl> mControl = new ArrayList<MasterControl>();
            BillItem billItem;

            // Entries per open mode: Bill 3, Info 1, SearchBill 3, SearchInfo 2; any other value
            // adds none. A null open mode makes the string switch throw NullPointerException,
            // which the catch below turns into a toast, so no rows are drawn.
            switch (selectOpenMode) {
                case "Bill":
                    billItem = new BillItem();
                    // Ids restart at 1 in each mode, so an id is meaningful only together with the
                    // open mode: id 2 is goods details under Bill but the bill list under
                    // SearchBill.
                    billItem.setId(Long.valueOf(1));
                    billItem.setText(getString(R.string.bill_info));
                    selectConfig.add(billItem);

                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(2));
                    billItem.setText(getString(R.string.goodsdetails));
                    selectConfig.add(billItem);

                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(3));
                    billItem.setText(getString(R.string.addnewgoodscontrol));
                    selectConfig.add(billItem);
                    break;
                case "Info":
                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(1));
                    billItem.setText(getString(R.string.addnewinfocontrol));
                    selectConfig.add(billItem);
                    break;
                case "SearchBill":
                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(1));
                    billItem.setText(getString(R.string.searchconditions));
                    selectConfig.add(billItem);

                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(2));
                    billItem.setText(getString(R.string.billlist));
                    selectConfig.add(billItem);

                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(3));
                    billItem.setText(getString(R.string.goodsdetails));
                    selectConfig.add(billItem);
                    break;
                case "SearchInfo":
                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(1));
                    billItem.setText(getString(R.string.searchconditions));
                    selectConfig.add(billItem);

                    billItem = new BillItem();
                    billItem.setId(Long.valueOf(2));
                    billItem.setText(getString(R.string.goodsdetails));
                    selectConfig.add(billItem);
                    break;
            }

            // Runs even when no entry was added, and then draws nothing.
            initMasterView();

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure),e);
        }
    }

    private void initMasterView() {
        try {
            for (BillItem billItem : selectConfig) {
                // final so the click listener below can read it when the row is tapped.
                final BillControl control = new BillControl(this, billItem, true, true);
                control.setControls(selectControls);

                ControlUtil.CreateItemView(this, selectContent, control.getLabel(), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(BillSettingSelect.this, BillSettingSort.class);

                        // selectId and selectOpenMode pass through unchanged from this screen's
                        // own extras, while selectName and selectType come from the tapped row, so
                        // the next screen gets both the setting and the entry within it.
                        bundle.putString("selectId", selectId);
                        bundle.putString("selectOpenMode", selectOpenMode);
                        bundle.putString("selectName", control.getLabel());
                        bundle.putString("selectType", control.getId().toString());
                        intent.putExtras(bundle);

                        BillSettingSelect.this.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMasterViewFailure),e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the key-down of Back finishes the activity; other keys and the key-up go to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
                finish();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure),e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loaded from string resources on first use and reused as the prefix of every failure toast.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillSettingSelect);
        }
        return TAG;
    }
}
