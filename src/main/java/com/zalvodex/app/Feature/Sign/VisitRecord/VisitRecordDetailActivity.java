/*
 * Lists the visit records returned by SelectRecords.getVisitRecords as a stack of inflated rows
 * under a title bar. onCreate calls initView first, which finds the title and list container and
 * wires the back button. It then calls initList, which needs that container and builds one row per
 * record. Each step catches its own exceptions and shows a toast prefixed with the activity's
 * cached tag.
 */
package com.zalvodex.app.Feature.Sign.VisitRecord;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Feature.Sign.SelectRecords;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitRecordDetailActivity extends AppCompatActivity {

    /**
     * Static cache filled by getTAG and shared by all instances of this activity.
     */
    private static String TAG;
    private TextView title;
    private LinearLayout content;
    /**
     * Set by initList; after it runs this is never null, because a null result is replaced by an
     * empty list.
     */
    private List<SignRecord> recordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_record_detail);

        initView();
        initList();
    }
    private void initView(){
        try {
            this.title = (TextView) findViewById(R.id.title_Content);
            this.content = (LinearLayout) findViewById(R.id.visit_record_list);
            this.title.setText(getString(R.string.txt_details));
            this.findViewById(R.id.title_btnBack).setOnClickListener(v -> {
                finish();
            });
        }catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitViewFailure),ex);
        }
    }

    private void initList(){
        try {
            recordList = SelectRecords.getVisitRecords();
            // A null result becomes an empty list, so the size check below is false and no rows
            // are added.
            if(recordList == null){
                recordList = new ArrayList<>();
            }
            // Clearing first means a repeated initList call rebuilds the rows instead of appending
            // duplicates.
            content.removeAllViews();
            View view;
            if(recordList!=null && recordList.size()>0){
                for(SignRecord record:recordList){
                    //生成列表
                    view = LayoutInflater.from(this).inflate(R.layout.visit_detail_list_item,null);
                    content.addView(view);
                    TextView signType = (TextView) view.findViewById(R.id.visit_detail_item_title);
                    TextView date = (TextView) view.findViewById(R.id.visit_detail_item_time);
                    TextView signArea = (TextView) view.findViewById(R.id.visit_detail_item_Area);
                    TextView userName = (TextView) view.findViewById(R.id.visit_detail_item_user);
                    TextView clientName = (TextView) view.findViewById(R.id.visit_detail_item_client);
                    // The sign type is compared with the SignType codes: SignOn gets the sign-in
                    // label and background, SignOFF the sign-out ones, and any other value leaves
                    // the title view as inflated. A null sign type throws here, and the outer
                    // catch toasts it and skips the remaining rows.
                    if(record.getSignType().equals(SignType.SignOn.getValue())){
                        signType.setText(this.getString(R.string.signin));
                        signType.setBackground(getResources().getDrawable(R.drawable.sign_list_item_on));
                    }else if(record.getSignType().equals(SignType.SignOFF.getValue())){
                        signType.setText(this.getString(R.string.signout));
                        signType.setBackground(getResources().getDrawable(R.drawable.sign_list_item_out));
                    }
                    date.setText(record.getSignDate());
                    signArea.setText(record.getLocation());
                    userName.setText(record.getUserName());
                    clientName.setText(record.getClientName());
                }
            }
        }catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitListFailure),ex);
        }
    }

    /**
     * Reads the string resource only while the static tag is empty, so later calls reuse the
     * cached value.
     */
    public String getTAG() {
        if(StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.VisitRecordDetailActivity);
        }
        return TAG;
    }

}
