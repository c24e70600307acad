/*
 * Shows the bill setting menu. Entries come from CacheUtil.getSettingControl; each becomes a
 * BillItem and then a BillControl, and is drawn as a tappable row in the content layout. Tapping a
 * row opens BillSettingSelect with the entry's id, label and open mode. init must run before
 * initView because rows are added to the layout that init looks up, and each step reports its own
 * failure as a toast.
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
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BillSetting extends AppCompatActivity {

    private String TAG;

    /**
     * Filled once in initView from the cached controls, in cache order.
     */
    private List<BillItem> masterConfig = new ArrayList<BillItem>();
    /**
     * Handed to every BillControl through setControls, so they all share one list.
     */
    private List<BillControl> masterControls = new ArrayList<>();

    private LinearLayout billSettingContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bill_setting);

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
                    // The title back button goes through the same back-key handling, which
                    // finishes the activity.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
            ((TextView) findViewById(R.id.title_Content)).setText(getResources().getString(R.string.bill_setting));

            billSettingContent = (LinearLayout) findViewById(R.id.bill_setting_content);

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure),e);
        }
    }

    private void initView() {
        try {
            List<MasterControl> mControl = new ArrayList<MasterControl>();

            // A null or empty result leaves the menu with no rows.
            mControl = CacheUtil.getSettingControl();

            if (mControl != null && mControl.size() > 0) {
                for (MasterControl control : mControl) {
                    masterConfig.add(BillItem.createBill(control));
                }
            }

            initMasterView();


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure),e);
        }
    }

    private void initMasterView() {
        try {
            for (BillItem billItem : masterConfig) {
                // final so the click listener below can read it when the row is tapped.
                final BillControl control = new BillControl(this, billItem, true, true);
                control.setControls(masterControls);

                ControlUtil.CreateItemView(this, billSettingContent, control.getLabel(), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(BillSetting.this, BillSettingSelect.class);

                        // These key names must match the ones read in BillSettingSelect.onCreate.
                        bundle.putString("settingId", control.getId().toString());
                        bundle.putString("settingName", control.getLabel());
                        bundle.putString("settingOpenMode", control.getOpenMode());
                        intent.putExtras(bundle);

                        BillSetting.this.startActivity(intent);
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
            TAG = getString(R.string.BillSetting);
        }
        return TAG;
    }
}
