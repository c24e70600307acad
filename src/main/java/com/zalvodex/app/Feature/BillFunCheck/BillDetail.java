/*
 * Shows a read-only detail list. The activity reads a column definition from the launching Intent,
 * then builds a SupListView inside the content layout and fills it from the static details list.
 * init must run before initList, because initList adds the list view to contentLay, which init
 * looks up. A failure in either step shows a toast instead of crashing.
 */
package com.zalvodex.app.Feature.BillFunCheck;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BillDetail extends AppCompatActivity {

    /**
     * This list is static and shared by every instance, so callers fill it before starting the
     * activity. The adapter takes whatever it holds when initList runs, and nothing here clears
     * it.
     */
    public static List<SupListViewItem> details = new ArrayList<>();
    private ImageView backBtn;
    private TextView title;
    private LinearLayout contentLay;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private String columns;
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        // This is null when the extra is absent, and it is handed as-is to setColumns.
        columns = getIntent().getStringExtra("Columns");

        init();
        initList();
    }

    private void init() {
        try {
            backBtn = findViewById(R.id.title_btnBack);
            title = findViewById(R.id.title_Title);
            contentLay = findViewById(R.id.content_layout);
            backBtn.setOnClickListener(v -> this.finish());
            title.setText(getString(R.string.txt_details));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    private void initList() {
        try {
            supListView = new SupListView(this);
            contentLay.addView(supListView);
            supListViewAdapter = new SupListViewAdapter(this, supListView);
            supListViewAdapter.setColumns(columns);
            supListViewAdapter.addList(details);
            supListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListFailure), e);
        }
    }

    /**
     * The name is loaded from resources on the first call while TAG is empty, and is then reused
     * as the prefix of each toast.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.CollectBillDetail);
        }
        return TAG;
    }
}
