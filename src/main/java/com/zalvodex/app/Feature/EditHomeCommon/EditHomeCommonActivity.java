/*
 * Lets the user choose which functions of one home-screen group appear in its common list, and in
 * what order. onCreate reads the group id, init wires the title bar, and initView first calls
 * initData, which joins the cached function menus with the id lists stored under the HomeRecord
 * key. initView then binds two views: the draggable common list and the source function list.
 * Tapping items moves them between the two lists, and item states stop a function from being added
 * twice. Saving writes the common list's ids back under this group's key.
 */
package com.zalvodex.app.Feature.EditHomeCommon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeGroupRecycleAdapter;
import com.zalvodex.app.controls.home.HomeGroupRecycleView;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewGroup;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.BillItemState;
import com.zalvodex.app.enums.HomeViewFun;
import com.zalvodex.app.enums.MenuType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditHomeCommonActivity extends AppCompatActivity {

    private ImageButton backBtn ;

    private TextView titleView;

    private TextView saveBtn;

    private HomeGroupRecycleView commonView ;

    private HomeView funView;

    private TextView groupName;

    private TextView describeTxt;

    private String TAG;

    private HomeGroupRecycleAdapter commomAdapter;

    private List<HomeViewGroup> funGroup;

    private HomeViewGroup commonGroup;

    private SqliteDBManager sqliteDBManager;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_home_common);
            // initData compares GroupId as text against menu ids, and save parses it with
            // Integer.valueOf, so it must be a numeric string for saving to succeed.
            groupId = getIntent().getStringExtra("GroupId");
            init();
            initView();
        }
        catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),ex);
        }
    }

    private void init(){
        try{
            sqliteDBManager = SqliteDBManager.getInstance(this);
            backBtn = findViewById(R.id.left_button);
            titleView = findViewById(R.id.title_Content);
            saveBtn = findViewById(R.id.right_button);
            groupName = findViewById(R.id.group_name);
            describeTxt = findViewById(R.id.describe_txt);
            commonView = findViewById(R.id.common_view);
            funView = findViewById(R.id.fun_view);

            // Leaving this way reports RESULT_CANCELED and writes nothing.
            backBtn.setOnClickListener(v->{
                setResult(RESULT_CANCELED);
                finish();
            });
            titleView.setText(getString(R.string.txt_setting));
            saveBtn.setText(getString(R.string.txt_save));
            saveBtn.setOnClickListener(v->{
                save();
                setResult(RESULT_OK);
                finish();
            });
            groupName.setText("常用功能");
            describeTxt.setText("按住可拖动调整顺序");

        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitFailure),ex);
        }
    }
    private void initView(){
        try{
            // initData must finish first, because the adapter below is built from commonGroup,
            // which initData assigns.
            initData();
            commonView.addGroupViewFun(HomeViewFun.AddOrReduce).
                    addGroupViewFun(HomeViewFun.Drag);
            commomAdapter = new HomeGroupRecycleAdapter(this,commonView,commonGroup.getItems());
            // When an item is removed from the common list, the matching function in the source
            // list is set back to UnAdd so it can be added again, and then the item leaves the
            // adapter's vector. Only funGroup.get(0) is searched, which is enough because initData
            // puts at most one group into srcGroups.
            commonView.setItemEditListener((itemHandler,event)->{
                HomeViewItem item = itemHandler.getItem() ;
                for(HomeViewItem it : funGroup.get(0).getItems()){
                    if(it.getName().equals(item.getName())){
                        it.setItemState(BillItemState.UnAdd);
                        funView.notifyAdapter();
                        break;
                    }
                }
                commomAdapter.getVector().remove(item);
                commomAdapter.notifyDataSetChanged();
            });
            commomAdapter.notifyDataSetChanged();

            funView.addViewFun(HomeViewFun.AddOrReduce);
            funView.setList(funGroup);
            // Adding from the source list ignores items already marked CantEdit, so a function
            // cannot be added twice. A copy is added, so the common list gets its own HadAdd state
            // while the source item keeps CantEdit.
            funView.setItemEditListener((itemHandler,event)->{
                HomeViewItem srcItem = itemHandler.getItem() ;
                if(srcItem.getItemState() != BillItemState.CantEdit){
                    srcItem.setItemState(BillItemState.CantEdit);
                    HomeViewItem it = new HomeViewItem(srcItem);
                    it.setItemState(BillItemState.HadAdd);
                    commomAdapter.getVector().add(it);
                    commomAdapter.notifyDataSetChanged();
                    funView.notifyAdapter();
                }

            });
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),ex);
        }
    }
    private void initData(){
        try{
            // Stays null unless the selected group has at least one stored id that also passes the
            // open-mode filter.
            Menu group = null ;
            List<Menu> srcGroups = new ArrayList<>();
            Map<Integer, List<Long>> homeGroups = new HashMap<>();
            List<String> hadAdd = new ArrayList<>();
            List<Menu> groups = CacheUtil.getBillMenu(MenuType.Fun.getValue());

            if(sqliteDBManager != null){
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(SqliteDBFun.HomeRecord.getValue());
                if(sqliteUnit != null){
                    String json = sqliteUnit.getJsonValue();
                    if(StringUtil.isNotEmpty(json)){
                        // The stored JSON maps a group id to the ordered ids of its common items,
                        // for example {"5":[12,30]}.
                        homeGroups = JsonUtil.toObject(json,new TypeToken<Map<Integer,List<Long>>>(){});
                    }
                }
            }
            if(groups != null && groups.size() > 0){

                for(Menu m : groups){
                    // Only the menu whose id text equals groupId is used, and the break below
                    // stops at the first match.
                    if(m.getId().toString().equals(groupId)){
                        if(homeGroups != null) {
                            Menu srcGroup = new Menu();
                            Menu commonM = new Menu();
                            List<Long> ids = homeGroups.get(m.getId());
                            List<MenuItem> commonItems = m.getItems();
                            List<MenuItem> newItems = new ArrayList<>();
                            List<MenuItem> commonItemsAll = new ArrayList<>();

                            srcGroups.add(srcGroup);

                            srcGroup.setId(m.getId());
                            srcGroup.setIcoName(m.getIcoName());
                            srcGroup.setMenuType(m.getMenuType());
                            srcGroup.setName(m.getName());
                            srcGroup.setDescribe(m.getDescribe());
                            srcGroup.setItems(newItems);
                            if(commonItems != null){
                                for(MenuItem mi : commonItems){
                                    // Only items whose open mode maps to one of these search,
                                    // report, check or visit types are kept; all other items are
                                    // left out of both lists.
                                    switch (AppFunTypeEnum.getAppFunTypeEnumByOpenMode(mi.getOpenMode())){
                                        case SearchBill:
                                        case Report:
                                        case SearchInfo:
                                        case Check:
                                        case SearchCheck:
                                        case Visit:
                                        case SearchVisit:
                                        case SearchTrail:
                                            newItems.add(mi);
                                            // Example: with stored ids [12,30], a filtered item 12
                                            // goes to the common list and "12" is recorded in
                                            // hadAdd, while item 7 only appears in the source
                                            // list. The common list follows menu order here, not
                                            // the order of the stored ids.
                                            if(ids != null && ids.contains(mi.getId())){
                                                commonItemsAll.add(mi);
                                                hadAdd.add(mi.getId().toString());
                                            }
                                            break;
                                    }
                                }
                                if(commonItemsAll.size() > 0){
                                    group = commonM ;
                                    commonM.setId(m.getId());
                                    commonM.setName(m.getName());
                                    commonM.setMenuType(m.getMenuType());
                                    commonM.setIcoName(m.getIcoName());
                                    commonM.setItems(commonItemsAll);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            commonGroup = SoftUtil.ConvertMenu(group,BillItemState.HadAdd, AppFunTypeEnum.Bill);
            funGroup = SoftUtil.ConvertMenu(srcGroups);

            // Source items already in the common list are marked CantEdit so they cannot be added
            // again. This relies on a view item's name holding the menu item's id text, which save
            // also assumes.
            for(HomeViewGroup g : funGroup){
                for(HomeViewItem item: g.getItems()){
                    if(hadAdd.contains(item.getName()))
                        item.setItemState(BillItemState.CantEdit);
                }
            }

        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitDataFailure),ex);
        }
    }

    private void save(){
        try{
            if(sqliteDBManager != null){
                // The whole stored map is read first so that other groups' entries survive; only
                // this group's key is replaced.
                Map<Integer, List<Long>> homeGroups = new HashMap<>();
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(SqliteDBFun.HomeRecord.getValue());
                if(sqliteUnit != null){
                    String json = sqliteUnit.getJsonValue();
                    if(StringUtil.isNotEmpty(json)){
                        homeGroups = JsonUtil.toObject(json,new TypeToken<Map<Integer,List<Long>>>(){});
                    }
                }

                List<Long> ids =new ArrayList<>();
                // Ids are written in the adapter's current order, so the dragged order is what
                // gets saved. For example, items named "30" and "12" in that order store [30,12].
                for(HomeViewItem item : commomAdapter.getVector()){
                    ids.add(Long.valueOf(item.getName()));
                }
                homeGroups.put(Integer.valueOf(groupId),ids);
                // The record is inserted on the first save and updated on later saves.
                if(sqliteUnit == null)
                    sqliteDBManager.insert(SqliteDBFun.HomeRecord.getValue(),JsonUtil.toJson(homeGroups));
                else
                    sqliteDBManager.update(SqliteDBFun.HomeRecord.getValue(),JsonUtil.toJson(homeGroups));
            }

        }
        catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.SaveFailure),ex);
        }
    }

    private String getTAG(){
        // Resolved from a string resource on first use and reused as the prefix of error toasts.
        if(StringUtil.isEmpty(TAG))
            TAG = getString(R.string.HomeFragment);
        return TAG ;
    }
}
