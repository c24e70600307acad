/*
 * Lets the user reorder the fields of one bill setting, and show or hide them, by dragging and
 * ticking rows in a list. onCreate reads the selected id, name and type from the launching intent
 * and wires the title bar in init. initView then loads the field definitions for that type from
 * the cache into sortConfig, and initSortView builds the drag list from them. Each row pairs a
 * DragSortBean with a BillControl: dragging reorders the adapter's beans, and ticking a row writes
 * its choice into that control's visibility. Back, from the hardware key or the title button,
 * closes the activity at once.
 */
package com.zalvodex.app.Feature.BillSetting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.DragSortListView.DragSortAdapter;
import com.zalvodex.app.controls.DragSortListView.DragSortBean;
import com.zalvodex.app.controls.DragSortListView.DragSortListView;
import com.zalvodex.app.controls.DragSortListView.OnDragSortChoice;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.BillControl;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BillSettingSort extends AppCompatActivity {
    private String SortId;
    private String SortName;
    private String SortType;
    private LinearLayout billSettingSortContent;
    private String TAG;
    /**
     * Field definitions collected by initView in cache order; that order becomes the initial row
     * order of the drag list.
     */
    List<BillItem> sortConfig=new ArrayList<>();
    /**
     * Shared list handed to every BillControl through setControls; initSortView clears it before
     * building the rows again.
     */
    List<BillControl> sortControls=new ArrayList<>();
    /**
     * Passed to the DragSortAdapter constructor as its initial rows.
     */
    List<DragSortBean> dragSortBeans=new ArrayList<>();
    DragSortListView dragSortListView;
    DragSortAdapter dragSortAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bill_setting_sort);
            // SortType must be non-null: initView switches on it as a String, and a null throws
            // and ends in that method's failure toast.
            SortId=getIntent().getStringExtra("selectId");
            SortName=getIntent().getStringExtra("selectName");
            SortType=getIntent().getStringExtra("selectType");
            init();
            initView();
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),e);
        }
    }
    private void init(){
        try {
            ImageView title_btnBack = (ImageView) findViewById(R.id.title_btnBack);
            title_btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a synthetic back-down event through onKeyDown, so the title button and
                    // the hardware key close the screen the same way.
                    onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                }
            });
            TextView title_Content=(TextView)findViewById(R.id.title_Content);
            title_Content.setText(SortName + ResUtil.getString("bill_sort_setting"));
            billSettingSortContent=(LinearLayout)findViewById(R.id.bill_setting_sort_content);
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitFailure),e);
        }
    }
    private void initView(){
        try{
            // "1": master controls, "2": detailed controls, "3": detail columns of the app function
            int typeResult=-1;
            // Maps the type string to an index. Any other value leaves -1, so no case below
            // matches and an empty list is still built.
            switch (SortType){
                case "1":
                    typeResult=0;
                    break;
                case "2":
                    typeResult=1;
                    break;
                case "3":
                    typeResult=2;
                    break;
            }
            switch (typeResult){
                case 0:
                    List<MasterControl> masterControls=CacheUtil.getMasterControl(SortId);
                    if(masterControls!=null&&masterControls.size()>0)
                    {
                        for(MasterControl masterControl: masterControls)
                        {
                            BillItem billItem= BillItem.createBill(masterControl);
                            sortConfig.add(billItem);
                        }
                    }
                    break;
                case 1:
                    List<DetailedControl> detailedControls=CacheUtil.getDetailedControl(SortId);
                    if(detailedControls!=null&&detailedControls.size()>0)
                    {
                        for(DetailedControl detailedControl: detailedControls)
                        {
                            BillItem billItem= BillItem.createBill(detailedControl);
                            sortConfig.add(billItem);
                        }
                    }
                    break;
                case 2:
                    // Type 3 parses a JSON array taken from the app function's detail columns and
                    // drops entries with an empty label. For example, three columns, one of them
                    // unlabelled, give two rows. A missing app function throws and ends in the
                    // toast below.
                    String detailColumns=  CacheUtil.getAppFun(SortId).getDetailColumns();
                    List<BillGoodSubItem> billGoodSubItems=new ArrayList<>();
                    billGoodSubItems= (List<BillGoodSubItem>) JsonUtil.toObject(detailColumns,new TypeToken<List<BillGoodSubItem>>(){}.getType());
                    if (billGoodSubItems != null && billGoodSubItems.size() > 0) {
                        for (BillGoodSubItem billGoodSubItem : billGoodSubItems) {
                            if(StringUtil.isNotEmpty(billGoodSubItem.getLabel())) {
                                BillItem billItem = BillItem.createBill(billGoodSubItem);
                                sortConfig.add(billItem);
                            }
                        }
                    }
                    break;
            }
            initSortView();
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),e);
        }
    }
    private void initSortView(){
        // Clears the old views and the shared control list first, so a rebuild does not stack a
        // second list or duplicate controls.
        billSettingSortContent.removeAllViews();
        sortControls.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        View sortView = inflater.inflate(R.layout.dragsortlistview_layout, null);
        dragSortListView = (DragSortListView)sortView.findViewById(R.id.dslvList);
        dragSortListView.setDragEnabled(true);
         dragSortAdapter = new DragSortAdapter(this,dragSortBeans);
        dragSortListView.setAdapter(dragSortAdapter);
        dragSortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop on the same position is ignored. Otherwise the item is removed and then
                // reinserted at the target: moving from 0 to 2 on A,B,C gives B,C,A.
                if (from != to)
                {
                    DragSortBean item = (DragSortBean) dragSortAdapter.getItem(from);//得到重新排列中被拖动的项目
                    dragSortAdapter.remove(from);//在删除原位置处项目
                    dragSortAdapter.insert(item, to);//在放置位置插入被拖动的项 目
                }
            }
        });
        dragSortAdapter.setOnDragSortChoice(new OnDragSortChoice() {
            @Override
            public void haveChoice(DragSortBean dragSortBean) {
                // Copies the row's tick state into the visibility of the BillControl that was
                // linked to the bean when the rows were built.
                dragSortBean.getBillControl().setVisible(dragSortBean.getChoice());
            }
        });
        billSettingSortContent.addView(sortView);
        try {
            for (BillItem billItem :
                    sortConfig) {
                // Items with no control type are skipped for types 1 and 2, but type 3 column
                // items are kept even without one.
                if(StringUtil.isEmpty(billItem.getControlType())&&!SortType.equals("3"))
                    continue;
                // Each item gets its own BillControl, stored on its DragSortBean so the choice
                // listener above can reach it.
                BillControl billControl = new BillControl(this, billItem, false,true);
                billControl.setControls(sortControls);
                billItem.getDragSortBean().setBillControl(billControl);
                // Rows are added in sortConfig order, which follows the order of the cached
                // definitions.
                dragSortAdapter.addItem(billItem.getDragSortBean());
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitSortFailure),e);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the down action of the back key is consumed and closes the activity; every
            // other key goes to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                finish();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnKeyDownFailure),e);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Posts the given SysDefault as the request body to the endpoint named by the saveSettingSort
     * string resource. A success toast appears only when the result is non-null with code 1; any
     * other result shows nothing.
     */
    private void SaveBill(final Context context,SysDefault bill) {
        String token = getString(R.string.saveSettingSort);
        WebApi httpManager = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

            public void onNext(BaseResultEntity subjects) {
                if(subjects!=null&&subjects.getCode()==1)
                {
                    AppUtil.Toast(context,"",ResUtil.getString(new String[]{"txt_save","txt_success"}));
                }
            }
        },this);
        // 指定包体
        httpManager.setContent( bill);
        // 指定接口方法
        httpManager.setUrl(token);
        ApiManager.getInstance().sendMsg(httpManager);

    }
    /**
     * Loads the log prefix from resources on first use and caches it, so failure toasts can name
     * this screen.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            TAG=getString(R.string.BillSettingSort);
        }
        return TAG;
    }
}
