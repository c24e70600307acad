/*
 * Edits a list of master items (such as units or codes), each with its own set of detail values,
 * and hands the list back to the calling activity as JSON. onCreate reads the intent extras and a
 * cached InfoDetailed configuration. init wires the buttons, and initView builds the detail
 * controls from the cached control configuration and creates the master RecyclerView adapter.
 * Then, depending on ManagerMode, initData fills the screen from passed JSON, or SelectData
 * queries the web API and feeds managerResultData. managerItems, selectUnit and MainUnit are
 * shared state: on every selection change, savePrice first copies the current control values into
 * the outgoing item, and showPriceInControls then loads the incoming item into the same controls.
 * On confirm the selected item is saved, every item is checked against the not-null controls, and
 * managerItems is returned under managerJson.
 */
package com.zalvodex.app.info.Manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlConvert;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.InputDialog.InputConfirmListener;
import com.zalvodex.app.controls.InputDialog.InputDialog;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoDetailed;
import com.zalvodex.app.core.form.InfoDetailedControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.info.UnitManage.SelectUnitActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 多规格管理样本
 */
public class ControlManagerActivity extends AppCompatActivity {
    /**
     * Filled lazily by getTAG from a string resource and put in front of every failure toast in
     * this activity.
     */
    private String TAG;
    /**
     * JSON for a single ControlManagerItem from the LeftData extra. initData treats it as the base
     * item's class text, value and content, and either patches MainUnit with it or builds the
     * first row from it.
     */
    String leftData = "";
    /**
     * JSON list of ControlManagerItem from the RightData extra. initData matches each entry to a
     * detail control by its detailed column and attaches the resulting items to MainUnit.
     */
    String rightData = "";
    private RecyclerView masterView;//规格列表控件
    private LinearLayout detailedView;//入库的规格信息控件
    private RelativeLayout editBtn;
    private ImageView addNewMaster;

    /**
     * infoId and infoName identify the calling form. They go into every BillParameter built by
     * getInfo, into the extras for SelectUnitActivity, and into the ControlSelect and
     * ControlBarcodeEdit views.
     */
    private String infoId = "";
    private String infoName = "";
    private String label = "";
    private String webApi = "";
    private String controlMark = "";
    /**
     * Edit mode, toggled by editBtn only while the list is non-empty. In this mode remove icons
     * show and the add button hides. A tap on the selected row opens rename or reselection, and a
     * unit selection result replaces the selected item's content instead of adding a row.
     */
    private boolean isEdit = false;
    /**
     * textColumn and valueColumn are the class name and class id columns from the cached config.
     * New items carry them, and a SelectUnitActivity result reads its display text and value
     * through them.
     */
    private String textColumn = "";
    private String valueColumn = "";
    /**
     * The master list shown in masterView and returned as managerJson. It is handed to
     * masterAdapter, and every change to it here is followed by notifyDataSetChanged. Index 0 is
     * the default selection and supplies the detail unit text for conversion controls.
     */
    private List<ControlManagerItem> managerItems = new ArrayList<>();//规格名称最小单位数
    /**
     * Receives one BillItem per cached control config, including entries whose control type is
     * empty and so never get a control.
     */
    List<BillItem> detailedConfig = new ArrayList<>();//数据源配置
    /**
     * Passed to every created control through setControls. savePrice and showPriceInControls loop
     * over it, and results carrying ControlIndex are resolved by position in this list.
     */
    List<Control> detailedControls = new ArrayList<>();//数据源配置
    /**
     * Items parsed from the Content extra. initData appends them to managerItems and takes the
     * first one as MainUnit.
     */
    private List<ControlManagerItem> controlItems = new ArrayList<>();

    /**
     * Unit-conversion mode. When true, whichever item becomes the base item gets mainUnitValue
     * under the mainUnit column and "1" under rateColumn. Combined with hasClass, it also hides
     * the controls flagged isHasHide while the base item is shown.
     */
    private Boolean isUnit = false;//计量单位模式(是否有单位换算),有换算就有单位列表,没有是编码记录
    /**
     * Cache key for the form configuration and the bill id of the query. It defaults to -1 when
     * the extra is missing, and a tap in edit mode uses -1 to choose SelectUnitActivity over the
     * rename dialog.
     */
    private Long detailedId;
    private TextView goodName;//商品显示
    private String ItemTitle;//商品显示
    /**
     * mainUnit names the base-unit column and mainUnitValue holds its value. managerResultData
     * compares each row's mainUnit column to mainUnitValue to find the base item, and the base
     * item's master values get this pair plus "1" under rateColumn.
     */
    private String mainUnit;//最小单位换算列
    private String mainUnitValue;//最小单位换算值
    private String rateColumn;//换算率列

    private ScrollView leftView;
    private ScrollView rightView;
    private BaseRecyclerAdapter masterAdapter;
    /**
     * Set by BindManagerMarkControl to the detail control whose mark matches its case label.
     */
    private Control infoRata;//最小单位比率控件
    /**
     * The base item, compared by reference in savePrice and showPriceInControls. It is set to the
     * first item loaded or created into an empty list, or to a queried row whose mainUnit column
     * equals mainUnitValue. managerResultData afterwards resets it to the first row.
     */
    private ControlManagerItem MainUnit;//最小单位项
    /**
     * The item whose details fill the detail controls. savePrice writes the controls back into it
     * before every switch. It is null before any data loads and again after the last row is
     * removed.
     */
    private ControlManagerItem selectUnit;//选择单位
    /**
     * columnName and columnText are the key and name columns. They are used as masterValue keys
     * and as the columns read from query rows, and onCreate may replace columnName with
     * columnText.
     */
    private String columnName;
    private String columnText;
    private String foreignKeyColumn;
    /**
     * Without a class, the left scroll view is hidden and the base-item control hiding in
     * showPriceInControls does not apply.
     */
    private Boolean hasClass = true;//是否有分类
    /**
     * When true, new rows are typed into a dialog and onCreate makes columnName equal to
     * columnText. When false, new rows come from SelectUnitActivity.
     */
    private Boolean classEdit= true;//分类是否可编辑
    /**
     * 0: edit the passed data, with a save button. 1: read-only view of queried data, with edit,
     * add and confirm hidden and controls in glance mode. 2: editable details where controls
     * reporting isCanChange are locked; data comes from Content, or from a query when Content is
     * empty.
     */
    private Integer ManagerMode=0;//管理模式,默认-单基本与规格规格关联模式,1-多基本与规格关联模式  2-可编辑详情模式

    /**
     * The first not-null control found empty by hadBlankControl. Its content view gets focus when
     * the warning dialog is dismissed.
     */
    private Control blankControl;//空控件

    /**
     * Setup runs in a fixed order: extras and cached config, then init to find views and wire
     * listeners, then initView to build the controls and the adapter, and only then the
     * ManagerMode load. initData and managerResultData need masterAdapter and detailedIndex to
     * exist already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_price_manage);
            //配置数据接受
            Intent curir = getIntent();
            // Every string extra is optional and is null when absent. initData skips any JSON that
            // is empty or the literal text null.
            infoId = curir.getStringExtra("InfoId");
            infoName = curir.getStringExtra("InfoName");
            label = curir.getStringExtra("Label");
            controlMark =  curir.getStringExtra("ControlMark");
            webApi =  curir.getStringExtra("WebApi");

            // Without a DetailedId extra this is -1, and both cache lookups then run with -1 as
            // the key.
            detailedId =  curir.getLongExtra("DetailedId",-1);
            ManagerMode = curir.getIntExtra("ManagerMode",0);//获取当前管理控件的功能模式,0-单基本类别与规格关联模式(没有外键),1-多基本类与规格数据只读的显示模式
            ItemTitle = curir.getStringExtra("TitleData");//标题
            keyValue = curir.getStringExtra("KeyValue");//外键值
            managerData = curir.getStringExtra("Content");//规格列表数据
            leftData = curir.getStringExtra("LeftData");//左边数据
            rightData = curir.getStringExtra("RightData");//右边数据

            //加载数据模型
            InfoDetailed info = CacheUtil.getInfoDetailed(detailedId.toString());
            // When no cached config exists, the flags keep their field defaults (isUnit false,
            // hasClass true, classEdit true) and the column names stay null.
            if(info != null){
                //获取页面主要数据
                isUnit = info.getIsUnit();//计量单位模式(是否有单位换算),有换算就有单位列表,没有是编码记录
                hasClass = info.getHasClass();//只有不用单位换算模式才有分类
                classEdit = info.getClassEdit();
                // Null flags from the config fall back to the same defaults the fields start with.
                if (isUnit == null)
                    isUnit = false;
                if (hasClass == null)
                    hasClass = true;
                if (classEdit == null)
                    classEdit = true;

                foreignKeyColumn = info.getForeignKeyColumn();//获取关联外键
                columnText = info.getNameColumn();//获取保存的列
                columnName = info.getKeyColumn();//获取保存的列
                // A key column equal to the foreign key column is swapped for the name column. For
                // example, with key and foreign key both "unit_id" and name "unit_name",
                // columnName becomes "unit_name".
                if(columnName != null ){
                    if(columnName.equals(foreignKeyColumn))
                        columnName = columnText;
                }
                textColumn = info.getClassNameColumn();//获取分类名称列
                valueColumn = info.getClassIDColumn();//获取分类编码列
                mainUnit = info.getMainUnit();//基本单位换算列(字段) 例:一件60kg 字段为 件
                mainUnitValue = info.getMainUnitValue();//基本单位换算值 例: 1件
                rateColumn = info.getUnitRateColumn();//换算率列(字段) 例:一件60kg 字段为 60
                //获取别名
                alias = info.getAlias();
                //获取接口
                if(info.getSelectApiId() != null) {
                    // A configured select API id replaces the WebApi extra as the URL used by
                    // SelectData and passed to SelectUnitActivity.
                    webApi = CacheUtil.getWebApi(info.getSelectApiId());
                }
                // With editable classes, columnName is set to columnText, so masterValue entries
                // and query reads use the name column for both text and value.
                if(classEdit != null){
                    if (classEdit == true)
                        columnName = columnText;
                }
            }


            //页面加载和数据加载

            init();
            // initView must come after init, because it uses detailedView and masterView, which
            // init looks up.
            initView();
            // Mode 1 always queries. Mode 2 queries only when no usable Content was passed. Mode 0
            // never queries and loads whatever was passed, which may be nothing. Any other value
            // leaves the screen empty.
            switch (ManagerMode){
                case 1:
                    //传值获取某个基本
                    SelectData();
                    break;
                // Content counts as missing when it is empty or equals "null" in any letter case,
                // such as a serialized null; only then is the list fetched by foreign key.
                case 2:
                    //都传值,不用查询
                    if (!StringUtil.isNotEmpty(managerData) || managerData.equalsIgnoreCase("null")){
                        //只传外键ID 查询再填值
                        SelectData();
                    }else{
                        initData(managerData ,leftData ,rightData );
                    }
                    break;
                case 0:
                    //全不传,只编辑
                    //只有保存按钮
                    initData(managerData ,leftData ,rightData );
                    break;
                default:
                    break;
            }


        } catch (Exception e) {
            // Any setup failure is shown as a toast, and the activity stays open with whatever was
            // built so far.
            AppUtil.Toast(this, getTAG()+ getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * 初始化页面控件和监听
     */
    private void init() {
        // Looks up views and attaches listeners. Button visibility depends on ManagerMode, which
        // onCreate has already read.
        try {
            TextView title = findViewById(R.id.title_Title);
            ImageView back = findViewById(R.id.title_btnBack);
            TextView confirm = findViewById(R.id.confirm_btn);

            goodName = findViewById(R.id.info_name);//商品显示

            editBtn = findViewById(R.id.edit_View);
            masterView = findViewById(R.id.info_unit_view);
            detailedView = findViewById(R.id.info_price_view);
            addNewMaster = findViewById(R.id.add_unit_btn);
            leftView = findViewById(R.id.left_view);
            rightView = findViewById(R.id.right_view);

            // Read-only mode closes directly. The other modes go through onKeyDown so that mode 0
            // asks before discarding changes.
            back.setOnClickListener(v -> {
                if(ManagerMode == 1)
                    finish();
                else
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
            });

            confirm.setOnClickListener(v -> {
                // savePrice must run first, because hadBlankControl reads each item's
                // detailedsValue and the selected item's latest edits exist only in the controls
                // until saved. blankControl is reset so a result from an earlier attempt is not
                // reused.
                try {
                    //保存页面规格和价格表
                    savePrice(selectUnit);
                    blankControl = null;

                    if(hadBlankControl()){
                        //返回数据
                        Intent back1 = getIntent();
                        // The launching intent is reused as the result. The returned intent
                        // therefore carries its original extras plus managerJson, the JSON of
                        // every item in managerItems.
                        back1.putExtra("managerJson",JsonUtil.toJson(managerItems));
                        setResult(RESULT_OK,back1);
                        finish();
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG()+ getString(R.string.ConfirmBtnOnClickListenerFailure), e);
                }
            });
            //编辑与添加
            if (ManagerMode == 1){
                //只读模式
                editBtn.setVisibility(View.GONE);
                addNewMaster.setVisibility(View.GONE);
                // In read-only mode edit and add are removed, and confirm is made INVISIBLE rather
                // than GONE, so it keeps its place in the layout.
                confirm.setVisibility(View.INVISIBLE);
            }else{
                // Toggling does nothing on an empty list. After a toggle the adapter is refreshed
                // so rows show or hide their remove icons.
                editBtn.setOnClickListener(v -> {

                    if (managerItems.size() > 0){
                        //切换编辑模式
                        isEdit = !isEdit;
                        //切换添加按钮显示
                        if (isEdit){
                            addNewMaster.setVisibility(View.INVISIBLE);
                        }else{
                            addNewMaster.setVisibility(View.VISIBLE);
                        }
                        if (masterAdapter != null)
                            masterAdapter.notifyDataSetChanged();//刷新列表
                    }
                });
                // The current item's controls are saved first, because adding selects the new item
                // and reloads the controls, which would otherwise drop the unsaved input.
                addNewMaster.setOnClickListener(v -> {
                    if (classEdit){
                        //不能选择,只能添加输入
                        //添加新的单位项
                        savePrice(selectUnit);//先保存,再添加
                        showAddDialog(getString(R.string.txt_newadd),ResUtil.getString("txt_pleinput","txt_name"),false);
                    }else{
                        savePrice(selectUnit);
                        startUnitSelect();
                    }

                });
            }

            title.setText(label);
            goodName.setText(ItemTitle);//显示商品名称
            // With no class list, the left scroll view is hidden.
            if(!hasClass )
                leftView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.InitFailure), e);
        }
    }

    /**
     * 初始化规格和价格控件
     */
    private void initView() {
        // showPriceView fills detailedIndex and NotNullControls, and showUnitView creates
        // masterAdapter. Each step is skipped if its view was not found in init.
        try {
            if (detailedView != null)
                showPriceView();//通过配置来动态显示详细信息控件

            if (masterView != null){
                masterView.setLayoutManager(new LinearLayoutManager(this));
                showUnitView();//通过配置来动态显示详细信息控件
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.InitViewFailure), e);
        }
    }

    //为详细信息和单位列表控件赋值 ,包括左边分类控件

    /**
     * @Description 按模式赋值显示
     */
    private void initData(String json1,String json2,String json3) {
        // json1 is the full item list, json2 a single base item and json3 the base item's details.
        // After loading, the first row is selected and shown. managerResultData calls this with
        // json1 null, so only the base patch and the detail attachment apply to rows it already
        // added.
        try {
            //加载单位列表图标数据
            if (StringUtil.isNotEmpty(json1) && !json1.equalsIgnoreCase("null")){
                // Parsed items are appended to managerItems. When this is called from onCreate the
                // list starts empty, so index 0 of both lists is the same item.
                controlItems = JsonUtil.toObject(json1, new TypeToken<List<ControlManagerItem>>() {
                });
                managerItems.addAll(controlItems);
                if(controlItems != null && controlItems.size() > 0) {

                    // The first passed item is taken as the base item. In unit mode its
                    // masterValue is overwritten with mainUnitValue under the mainUnit column and
                    // a rate of "1".
                    MainUnit = controlItems.get(0);//默认为最小单位
                    //如果是多单位模式,修正默认基本
                    if (isUnit){
                        managerItems.get(0).getMasterValue().put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);
                        managerItems.get(0).getMasterValue().put(StringUtil.underlineToCamel(rateColumn, "_"), "1");
                    }
                }
            }


            //首项,左边分类和编码
            if (StringUtil.isNotEmpty(json2) && !json2.equalsIgnoreCase("null")){
                ControlManagerItem com = JsonUtil.toObject(json2, ControlManagerItem.class);
                // If rows already exist, json2 only overwrites the base item's text, value and
                // content. If there are none, a new base row is built from json2 and the
                // configured columns.
                if(managerItems.size() > 0 ){
                    //有其他基本项,就修改已有基本项
                    if (MainUnit != null){
                        MainUnit.setContent(com.getContent());
                        MainUnit.setText(com.getText());
                        MainUnit.setValue(com.getValue());
                    }
                }else{
                    //没有其他基本项,需新建基本项

                    ControlManagerItem managerItem = new ControlManagerItem();
                    managerItem.setColumnName(columnName);//对应列(英文)
                    managerItem.setColumnText(columnText);//对应列(中文)
                    managerItem.setTextColumn(textColumn);
                    managerItem.setValueColumn(valueColumn);
                    // The column named in json2 is kept as this item's detailed column. Its
                    // masterValue gets the value under the key column and the text under the name
                    // column.
                    managerItem.setDetailedColumn(com.getColumnName());
                    managerItem.setText(com.getText());
                    managerItem.setValue(com.getValue());
                    managerItem.setContent(com.getContent());
                    //添加新的向内键值对
                    managerItem.getMasterValue().put(StringUtil.underlineToCamel(columnName, "_"),com.getValue());
                        managerItem.getMasterValue().put(StringUtil.underlineToCamel(columnText, "_"), com.getText());
                    //添加新项
                    managerItems.add(managerItem);
                    //更换基本数据
                    MainUnit = managerItem;
                }
                //如果是多单位模式,修正默认基本
                if (isUnit){
                    // Applied again here so that a base item just created from json2 also carries
                    // the unit pair and a rate of "1".
                    MainUnit.getMasterValue().put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);
                    MainUnit.getMasterValue().put(StringUtil.underlineToCamel(rateColumn, "_"), "1");
                }
            }
            //加载详细信息控件数据
            if (StringUtil.isNotEmpty(json3) && !json3.equalsIgnoreCase("null")){
                List<ControlManagerItem> items = JsonUtil.toObject(json3, new TypeToken<List<ControlManagerItem>>() {
                });

                // Details attach only to the base item and only when classes are used. Each entry
                // is matched to a control through detailedIndex by its detailed column, and
                // entries with no matching control are dropped. The new item built from the
                // control takes the entry's value, text and content.
                if (MainUnit != null && hasClass){
                    List<ControlManagerItem> list = new ArrayList<>();
                    for (ControlManagerItem item1: items
                         ) {

                        Object data = StringUtil.getData(detailedIndex,item1.getDetailedColumn());
                        if(data != null){
                            ControlManagerItem controlManagerItem1 = new ControlManagerItem((Control)data);
                            controlManagerItem1.setValue(item1.getValue());
                            controlManagerItem1.setText(item1.getText());
                            controlManagerItem1.setContent(item1.getContent());
                            list.add(controlManagerItem1);
                        }


                    }
                    if (list.size() > 0)
                        MainUnit.addDetaileds(list);

                    //链接项完成
                }
            }
            // Selecting index 0 and calling notifyDataSetChanged relies on masterAdapter, which
            // initView created earlier in onCreate.
            if(managerItems.size() > 0) {
                //显示的选中项
                selectUnit = managerItems.get(0);
                //更新适配器显示
                masterAdapter.notifyDataSetChanged();
                //控件显示数据
                showPriceInControls(selectUnit);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.InitDataFailure), e);
        }
    }

    /**
     * @Description Data与Edit的数据源
     * @Params [itemControl]
     */
    private BillParameter getInfo(Control itemControl) {
        // Builds the lookup context that data-source controls request through infoDataListener.
        // With a null control only the info id and name are set, and a failure still returns the
        // partly filled parameter.
        BillParameter parameter = new BillParameter();
        try {
            parameter.setInfoId(infoId);
            parameter.setInfoName(infoName);
            if(itemControl != null){
                parameter.setControlId(itemControl.getControlId());
                parameter.setControlMark(itemControl.getMark());
                parameter.setControlType(itemControl.getControlType());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+  getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    /**
     * @Description 创建规格和价格控件
     * @Params []
     */
    private void showPriceView() {
        // Rebuilds both control lists from the cached configuration for detailedId. Each control
        // is added to detailedView in config order, registered in detailedIndex under its column
        // (a later duplicate column replaces the earlier entry), given the shared detailedControls
        // list, and checked for a role mark.
        try {
            //拿到配置数据
            List<InfoDetailedControl> configs = CacheUtil.getInfoDetailedControl(detailedId);
            //设置界面排列
            detailedConfig.clear();		//显示的控件配置
            detailedControls.clear();//显示的控件集合
            if (configs != null){
                for (InfoDetailedControl config : configs) {
                    //控件数据源配置
                    BillItem<InfoDetailedControl> billItem = BillItem.createBill(config);
                    // Configs without a control type stay in detailedConfig but get no control,
                    // index entry or not-null check.
                    detailedConfig.add(billItem);
                    //获取配置项需要显示的控件并创建
                    if (StringUtil.isEmpty(billItem.getControlType()))
                        continue;
                    Control control = new Control();
                    //根据控件类型创建不同的控件
                    switch (billItem.getControlType()) {
                        // An unrecognized type keeps the plain Control created above. No view is
                        // created for it, yet it still goes through the mode settings, index and
                        // binding below. The Com, ComEdit, ComPrice and Select types also receive
                        // infoDataListener so they can ask getInfo for their query context.
                        case "ControlGoodText":
                            control = new ControlGoodText(this, billItem, false);
                            control.createItemView(detailedView);//创建添加控件  detailedView来至当前布局;
                            break;
                        case "ControlText":
                            control = new ControlText(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        case "ControlDate":
                            control = new ControlDate(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        case "ControlCom":
                            control = new ControlCom(this, billItem,false);
                            ((ControlCom)control).createItemView(detailedView,infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(this, billItem,false);
                            ((ControlSelect)control).createItemView(detailedView,infoId,infoName,infoDataListener);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        case "ControlPrice":
                            control = new ControlPrice(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(this, billItem,false);
                            //注意这里的关联
                            ((ControlComEdit)control).createItemView(detailedView,infoDataListener);
                            break;
                        case "ControlComPrice":
                            control = new ControlComPrice(this, billItem,false);
                            //注意这里的关联
                            ((ControlComPrice)control).createItemView(detailedView,infoDataListener);
                            break;
                        case "ControlConvert":
                            control = new ControlConvert(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        case "ControlBarcodeEdit":
                            control = new ControlBarcodeEdit(this, billItem,false);
                            ((ControlBarcodeEdit)control).createItemView(detailedView,infoId,infoName);
                            break;
                        case "ControlCheck":
                            control = new ControlCheck(this, billItem, false);
                            control.createItemView(detailedView);
                            break;
                        default:
                            break;
                    }
                    //管理模式判断,设置控件
                    if (ManagerMode == 1)//只读显示模式
                        control.setGlanceMode(true);
                    // Besides glance mode for mode 1 just above, mode 2 locks only the controls
                    // whose isCanChange is true and leaves the rest editable.
                    if(ManagerMode == 2 ){//普通显示模式
                        if (control.isCanChange())//关键字和分类
                            control.setCanEdit(false);//设置为不可编辑
                    }
                    //检查本规格是否要控制不能为空
                    if(control.isNotNull()){
                        // Not-null controls are collected so that hadBlankControl can check every
                        // item on confirm, not just the one on screen.
                        NotNullControls.add(control);
                    }

                    //设置索引方式
                    detailedIndex.put(control.getColumn(),control);
                    //存储控件
                    control.setControls(detailedControls);

                    //绑定规格管理界面必要功能
                    BindManagerMarkControl(control);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.ShowPriceViewFailure), e);
        }
    }

    /**
     * @Description 创建规格列表
     * @Params []
     */
    private void showUnitView() {
        try {
            // The adapter is built once over managerItems. Rows show each item's text, highlight
            // selectUnit, and show remove icons only in edit mode.
            if (masterAdapter == null){
                masterAdapter = new BaseRecyclerAdapter<ControlManagerItem>(this, managerItems, R.layout.price_manage_unitlist_item, new BaseRecyclerAdapter.OnViewHolderClickListener() {
                    @Override
                    public void onClick(int position, View view) {
                        try {
                            // Tapping another row first saves the outgoing row, except in
                            // read-only mode where nothing is written back, and then loads the
                            // tapped row into the controls. In edit mode a tap on the selected row
                            // opens rename when detailedId is set, or starts SelectUnitActivity
                            // when it is -1.
                            ControlManagerItem item =  managerItems.get(position);
                            //只读是单一显示
                            if (!item.equals(selectUnit)){
                                //编辑模式将数据保存,只读模式不能数据保存可能导致数据混乱
                                if (ManagerMode != 1)
                                    savePrice(selectUnit);	//保存原来规格项数据
                                selectUnit = item;
                                masterAdapter.notifyDataSetChanged();
                                //向detailedView中填充数据
                                showPriceInControls(selectUnit);
                            }
                            if (isEdit){//仅仅允许编辑状态弹窗编辑
                                if (selectUnit.equals(item)){
                                    if (detailedId != -1)
                                        showAddDialog(getString(R.string.txt_alter),selectUnit.getText(),true);
                                    else
                                        startUnitSelect();
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(ControlManagerActivity.this,getTAG()+ " UnitView OnClickListener Failure:",e);
                        }

                    }
                }) {
                    @Override
                    public void bindHolder(ViewHolder holder, ControlManagerItem item,int position) {
                        //绑定数据
                        RelativeLayout unitView = holder.getView(R.id.unit_item_view);
                        TextView unitText = holder.getView(R.id.info_unit_name);
                        ImageView remove = holder.getView(R.id.remove_btn);
                        unitText.setText(item.getText());//显示列表项名称
                        //选中项高亮
                        if (item.equals(selectUnit)){
                            // The selected row gets a white background, a visible marker and blue
                            // text, and every other row is reset to the default colors, since row
                            // views are reused.
                            unitView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            holder.getView(R.id.select_tip).setVisibility(View.VISIBLE);
                            unitText.setTextColor(getResources().getColor(R.color.colorBlue));
                        }else{
                            unitView.setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
                            holder.getView(R.id.select_tip).setVisibility(View.GONE);
                            unitText.setTextColor(getResources().getColor(R.color.info_supname));
                        }
                        //删除图标
                        if (isEdit){
                            remove.setVisibility(View.VISIBLE);
                        }
                        else{
                            remove.setVisibility(View.GONE);
                        }
                        // Removing the selected row moves the selection to the new first row.
                        // Removing the last row clears the selection, leaves edit mode and shows
                        // the add button again. The controls are then reloaded, and a null
                        // selection just clears them.
                        remove.setOnClickListener((View v)->{
                            //删除事件
                            managerItems.remove(item);
                            //如果事件元素是当前元素,则清除当前元素
                            if(item.equals(selectUnit)){
                                if(managerItems.size() == 0){
                                    selectUnit = null;
                                    isEdit = false;
                                    addNewMaster.setVisibility(View.VISIBLE);
                                }else
                                    selectUnit = managerItems.get(0);
                            }
                            notifyDataSetChanged();
                            //刷新右边计价控件
                            showPriceInControls(selectUnit);
                        });
                    }

                };
                masterView.setAdapter(masterAdapter);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.ShowUnitViewFailure), e);
        }

    }

    /**
     * 保存页面与数据范围相关的值及其用于显示的值
     */
    private void savePrice(ControlManagerItem old ) {
        // Copies every control with a non-null value into the given item as a fresh detail list,
        // plus a map from camel-cased column to value. Controls left null are dropped, so clearing
        // a control removes its earlier entry. A null item only clears focus and returns.
        try {
            //失去焦点
            View view = this.getCurrentFocus();
            // Focus is taken off a focused EditText before any value is read, so the values are
            // read after the field has lost focus.
            if (view != null && view instanceof EditText) {
                view.clearFocus();
            }
            if (old == null)
                return;	//长按空组跳过
            //从控件集合中取值
            List<ControlManagerItem> detailedItems = new ArrayList<>();
            Map<String, Object> detailedValue = new HashMap<>();//规格管理控件存储向内取值
            ControlManagerItem unitItem;
            for (Control control : detailedControls) {
                Object value = control.getValue();
                String text = control.getText();
                //只保存赋值过的数据
                if (value != null) {
                    //存储
                    unitItem = new ControlManagerItem(control);
                    unitItem.setText(text);
                    unitItem.setValue(value);
                    //分离出全数据
                    Map<String, Object> content = control.getDataMap();
                    // The control's data map is kept as the detail's content so that
                    // showPriceInControls can restore it later with setContent.
                    unitItem.setContent(content);
                    detailedItems.add(unitItem);//数据源

                    detailedValue.put(StringUtil.underlineToCamel(control.getColumn(), "_"), value);//主表用于传递的向内静值
                }
            }
            //加入List内
            old.setDetaileds(detailedItems);
            old.setDetailedsValue(detailedValue);//存向内的值
            // Reference comparison: only the exact base item object gets its rate forced to "1" in
            // unit mode, overriding whatever the rate control held.
            if (old == MainUnit){
                //最小单位强制比率值为1
                if (isUnit){
                    old.getDetailedsValue().put(StringUtil.underlineToCamel(rateColumn, "_"), "1");
                }

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.SavePriceFailure), e);
        }
    }


    /**
     * 为详细信息控件显示数据
     */
    private void showPriceInControls(ControlManagerItem myItem) {
        // Clears every control and refills it from the given item's saved details; with null, only
        // the clearing and visibility steps run. Edits made before a switch survive only if
        // savePrice ran first, as every caller that changes selection does.
        try {


            //失去焦点
            View view = this.getCurrentFocus();
            if (view != null && view instanceof EditText) {
                view.clearFocus();
            }
            //遍历数据并转移数据
            //全部控件清空 (批号默认隐藏,不可为空，但是也不能第一项就开始默认隐藏.)
            for (Control control: detailedControls) {
                
                // Conversion controls are labeled with the selected item's text as the master unit
                // and the first row's text as the detail unit. For example, with rows "piece" then
                // "box" and "box" selected, the labels read "box" and "piece".
                control.clear();
                //换算率默认显示值
                if (control instanceof ControlConvert){
                    //自动填充换算单位
                    if(myItem != null){
                        ((ControlConvert) control).setMasterTxt(myItem.getText());
                        ((ControlConvert) control).setDetailTxt(managerItems.get(0).getText());//最小单位始终是第一个

                    }
                }

                //批号显隐控制
                if (isUnit && hasClass) {
                    // In unit mode with classes, while the base item is shown, controls flagged
                    // isHasHide are hidden and every control skips the re-show step. For any other
                    // item, a hidden control is shown again when isVisible reports true.
                    if(MainUnit != null){
                        if (MainUnit == myItem){
                            if (control.getItem().isHasHide())
                                control.getView().setVisibility(View.GONE);

                            continue;//不显示
                        }
                    }

                }
                if (control.getView().getVisibility() == View.GONE){
                    if (control.isVisible())
                        control.getView().setVisibility(View.VISIBLE);
                }


            }
            // The null check comes after the loop so that a null item still leaves every control
            // cleared.
            if (myItem == null)//长按空组跳过
                return;
            //遍历已赋值数据
            List<ControlManagerItem> detaileds = myItem.getDetaileds();
            if(detaileds == null)
                return;

            // Each saved detail is routed back to its control by column name through
            // detailedIndex, and details whose column has no control are ignored. Text, value and
            // content are restored in that order.
            for (ControlManagerItem item : detaileds) {
                //对应列取出控件
                Object con = StringUtil.getData(detailedIndex,item.getColumnName());
                if(con != null && con instanceof Control){
                    ((Control) con).setText(item.getText());
                    ((Control) con).setValue(item.getValue());
                    ((Control) con).setContent(item.getContent());
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.ShowPriceInControlsFailure), e);
        }

    }

    /**
     * 跳转选择规格单位界面
     */
    private void startUnitSelect() {
        try {
            Intent unit = new Intent(this,SelectUnitActivity.class);
            //传输基础信息
            unit.putExtra("InfoId", infoId);
            unit.putExtra("InfoName", infoName);
            unit.putExtra("WebApi", webApi);
            // Request code 10 is handled in onActivityResult, which builds a new row from the
            // returned selection or, in edit mode, replaces the selected row's content.
            startActivityForResult(unit,10);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.StartUnitSelectFailure), e);
        }
    }


    /**
     * 获取Data返回值（mainUnit,最小基本单位）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed. Request 11 carries scan codes, 10 a selected unit
        // row and 3 a data-source selection for one control.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 11){//扫码结果
                if (data == null)
                    return;
                try {
                    //调回扫描结果
                    ArrayList<String> code = data.getStringArrayListExtra("codedContent");
                    // Only the first scanned code is used, written as both the value and the text
                    // of the control at ControlIndex, and focus then moves to the next control. An
                    // index of -1 leaves the controls untouched.
                    if (code.size() > 0){
                        //条形码输入框内容赋值
                        Integer index =  data.getIntExtra("ControlIndex", -1);
                        if (index > -1 ){
                            //赋值
                            Control itemControl = detailedControls.get(index);
                            itemControl.setValue(code.get(0));
                            itemControl.setText(code.get(0));
                            //焦点移动下一控件
                            ControlUtil.goNextFocus(this,detailedControls,itemControl);
                        }
                    }
                }
                catch (Exception ex) {
                    AppUtil.Toast(this, getTAG()+ getString(R.string.OnActivityResultFailure), ex);
                }
            } else {
                try {
                    // The returned row becomes the item's content. Text is read from textColumn
                    // and value from valueColumn, and masterValue gets the value under columnName
                    // and the text under columnText.
                    if (requestCode == 10){//规格结果

                        //右边点柱获取单个数据
                        String billJson = data.getStringExtra("managerJson");
                        if(billJson != null){
                            //解析出数据
                            LinkedTreeMap Content = JsonUtil.toObject(billJson, new TypeToken<LinkedTreeMap>(){});
                            //组控件控件填数据
                            ControlManagerItem resultItem = new ControlManagerItem( );
                            resultItem.setContent(Content);
                            resultItem.setColumnName(columnName);//填入控件
                            resultItem.setColumnText(columnText);//填入控件
                            resultItem.setTextColumn(textColumn);//分类名称列
                            resultItem.setValueColumn(textColumn);//分类编码列
                            resultItem.setText(StringUtil.getDataStr(Content, textColumn));
                            resultItem.setValue(StringUtil.getData(Content, valueColumn));
                            //取出基本数据(可编辑的，有用的)
                            resultItem.getMasterValue().put(StringUtil.underlineToCamel(columnName, "_"), resultItem.getValue());
                            resultItem.getMasterValue().put(StringUtil.underlineToCamel(columnText, "_"), resultItem.getText());
                            //相当于填入编辑相关的值
                            if (managerItems.size() == 0){

                                // A row added to an empty list becomes the base item, and in unit
                                // mode it also gets the base unit pair and a rate of "1".
                                MainUnit = resultItem;
                                if (isUnit) {
                                    //多单位模板需要换算的值
                                    resultItem.getMasterValue().put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);
                                    resultItem.getMasterValue().put(StringUtil.underlineToCamel(rateColumn, "_"), "1");
                                }
                            }

                            //判断是否存在
                            boolean isBe = false;
                            // Duplicates are found by comparing text and value as strings. A null
                            // on both sides therefore counts as equal, because String.valueOf
                            // gives "null" for each.
                            for (ControlManagerItem old:managerItems) {
                                if(String.valueOf(resultItem.getText()).equals(String.valueOf(old.getText())) && String.valueOf(resultItem.getValue()).equals(String.valueOf(old.getValue()))){
                                    isBe = true;
                                    break;
                                }
                            }
                            // A duplicate shows a notice and returns without changing the list or
                            // the selection.
                            if (isBe){
                                //提示列添加失败
                                TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), "该项已存在");
                                dialog.setShowCancel(false);
                                dialog.show();
                                return;
                            }
                            //无重复组才添加
                            if (isEdit){//编辑模式下,替换
                                // In edit mode only the selected item's content is replaced, and
                                // its text, value and details stay as they were. Otherwise the row
                                // is appended and selected.
                                selectUnit.setContent(resultItem.getContent());
                                masterAdapter.notifyDataSetChanged();
                                //刷新右边控件
                                showPriceInControls(selectUnit);
                            }else{//非编辑添加
                                managerItems.add(resultItem);
                                selectUnit = resultItem ;
                                masterAdapter.notifyDataSetChanged();
                                //刷新右边控件
                                showPriceInControls(selectUnit);
                            }
                        }

                    } else if (requestCode == 3 && detailedControls != null) {//控件结果

                        //填充到对应的控件中
                        String billJson = data.getStringExtra("selectJSON");//获取主页面传递的JSON
                        Integer index =  data.getIntExtra("ControlIndex", -1);

                        //解析出数据
                        LinkedTreeMap Content = JsonUtil.toObject(billJson, new TypeToken<LinkedTreeMap>(){});
                        //填表控件填数据
                        if (index > -1 ){
                            Control itemControl = detailedControls.get(index);
                            itemControl.set(Content, true);
                            //焦点移动下一控件
                            ControlUtil.goNextFocus(this,detailedControls,itemControl);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG()+ getString(R.string.OnActivityResultFailure), ex);
                }
            }
        }
    }


    //控制返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Mode 0 intercepts back with a confirm dialog and consumes the event, and confirming
            // sets RESULT_CANCELED and closes. Other modes call finish and then still pass the
            // event on to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
                if (ManagerMode == 0){
                    TipDialog dialog = new TipDialog(this,ResUtil.getString("txt_tips"),ResUtil.getString("txt_data", "txt_unsaved") + "，"+ ResUtil.getString("txt_confirm","txt_quit") + "？");
                    dialog.SetTipConfirmListener(new TipConfirmListener() {
                        @Override
                        public void Confirm(boolean value) {
                            if(value){
                                //返回关闭页面
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }else{
                    finish();
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Description 规格名称输入对话框
     * @Params [title 对话框标题 , hit 输入框提示 ,edit接下项修改]
     */
    private void showAddDialog(String title,String hit,boolean edit) {
        try {
            InputDialog dialog= new InputDialog(this, title, hit);
            // setDirectMiss(false) keeps the dialog open on confirm so invalid input can be
            // rejected. The dialog is dismissed only after the empty and duplicate checks pass.
            dialog.setDirectMiss(false);
            dialog.setInputConfirmListener(new InputConfirmListener() {
                @Override
                public void confirm(Object value) {
                    if (value instanceof String){
                        if(StringUtil.isEmpty(value.toString())){
                            //提示不能为空
                            TipDialog dialog1 = new TipDialog(ControlManagerActivity.this, ResUtil.getString("txt_tips"), "输入不能为空");
                            dialog1.setShowCancel(false);
                            dialog1.show();
                            return;
                        }
                        //重复判断
                        boolean isRe =false;
                        // Duplicates are an exact text match against every row, including the row
                        // being renamed, so renaming a row to its current text is rejected.
                        for (ControlManagerItem item:managerItems){
                            if (item.getText().equals(value)){
                                isRe = true;
                            }
                        }
                        if(isRe){
                            //提示输入重复
                            TipDialog dialog1 = new TipDialog(ControlManagerActivity.this, ResUtil.getString("txt_tips"), "该项已存在");
                            dialog1.setShowCancel(false);
                            dialog1.show();
                            return;
                        }

                        dialog.dismiss();
                        // Rename passes the input to setNew on the selected row. That row is
                        // non-null here because this dialog opens only from a tap that has just
                        // selected it.
                        if(edit){
                            //编辑此时selectUnit不为空
                            selectUnit.setNew(value);//将原来项内容替换
                            masterAdapter.notifyDataSetChanged();
                            //刷新右边
                            showPriceInControls(selectUnit);
                        }
                        else{
                            // A typed row uses the input as both text and value, and its
                            // masterValue holds the text under columnText. The first row added to
                            // an empty list becomes the base item and, in unit mode, also gets the
                            // base unit pair and a rate of "1".
                            ControlManagerItem managerItem = new ControlManagerItem();
                            //可以方便保存的备用
                            managerItem.setColumnName(columnName);
                            managerItem.setColumnText(columnText);//只有文本中存有数据,否则不允许选择
                            managerItem.setTextColumn(textColumn);
                            managerItem.setValueColumn(valueColumn);
                            //填入默认赋值
                            managerItem.setText(value.toString());//右永远是名称
                            managerItem.setValue(value.toString());
                            //其他初始数据给默认
                            Map<String,Object> masterv = new HashMap<>();
                            masterv.put(StringUtil.underlineToCamel(columnText, "_"), value.toString());
                            managerItem.setMasterValue(masterv);//用于保存
                            //第一项为自己时,赋值为最小单位
                            if (managerItems.size() == 0) {
                                //为最小单位列赋值
                                if (isUnit)
                                {
                                    masterv.put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);//编码模式不存
                                    //强制比率为1
                                    masterv.put(StringUtil.underlineToCamel(rateColumn, "_"), "1");//编码模式不存
                                }

                                MainUnit = managerItem;
                            }

                            //添加新项
                            managerItems.add(managerItem);
                            //更换基本数据
                            selectUnit = managerItem;
                            masterAdapter.notifyDataSetChanged();//刷新规格表
                            //应新基本表项获取数据
                            showPriceInControls(selectUnit);
                        }
                    }



                }
            });
            dialog.show();
        } catch (Exception e) {
			AppUtil.Toast(this,getTAG() + getString(R.string.ShowAddDialogFailure) , e);
        }
    }

    /**
     * @Description 绑定规格管理界面必要功能控件
     * @Params [control]
     */
    private void BindManagerMarkControl(Control itemControl) {

        //规格管理控件需要设置功能的控件
        //换算率控件
        switch (itemControl.getMark()){//控件约定标记
            // Marks are compared with a fixed literal. Only the conversion-rate mark is bound; any
            // other mark leaves the fields unchanged.
            case "换算率":
                infoRata = itemControl;
                break;
            default://其他无功能控件
                break;
        }
    }


    /**
     * Parent record key from the KeyValue extra; SelectData filters the query on it.
     */
    private String keyValue = "";//外键值 (传值会赋值)
    /**
     * Taken from the cached config and passed with foreignKeyColumn to StringUtil.FilterColumn to
     * build the filter column name.
     */
    private String alias="";//外键别名
    /**
     * Content extra, loaded as json1 in modes 0 and 2.
     */
    String managerData = "";

    /**
     * Shared by every data-source control. Each call returns a new BillParameter built by getInfo
     * for the control that asks.
     */
    OnInfoDataListener infoDataListener = (context, itemControl) -> {
        //赋值查询数据
        return getInfo(itemControl);
    };
    /**
     * @Description 查询数据数据源
     */
    private void SelectData() {
        // Queries the configured web API with detailedId as the bill id and a single equality
        // filter setting the foreign key column to keyValue. A result code of 1 with rows goes to
        // managerResultData, and code 1 with no rows shows a no-data toast. Any other code becomes
        // an ApiException, which is shown as a toast.
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(detailedId.toString());
            //设置外键值
            parameter.addItem(StringUtil.FilterColumn(alias, foreignKeyColumn), "=", keyValue);

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null){
                        try {
                            if (subjects.getCode() == 1){
                                List<LinkedTreeMap> infoControls1 = JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<LinkedTreeMap>>() {
                                });

                                if(infoControls1 != null && infoControls1.size() > 0){
                                    managerResultData(infoControls1);

                                } else{
                                    //没有查询到数据跳过加载
                                    AppUtil.Toast(ControlManagerActivity.this,"",ResUtil.getString("txt_no", "txt_find", "txt_related", "txt_data") + "！");
                                }
                            }else{
                                throw  new ApiException(subjects.getMessage());
                            }
                        } catch (ApiException e) {
                            AppUtil.Toast(ControlManagerActivity.this,"ControlManagerActivity-" + "SelectData",e);
                        } catch (Exception e) {
                            AppUtil.Toast(ControlManagerActivity.this,getTAG()+  getString(R.string.SelectDataFailure),e);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(webApi);
            // The request is sent through the shared ApiManager. Rows arrive later in onNext, so
            // the list stays empty until then.
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+  getString(R.string.SelectDataFailure), e);
        }
    }

    /**
     * @Description 管理更换显示数据到界面呈现
     * @Params [maps 更换传值为List接收]
     */
    private void managerResultData(List<LinkedTreeMap> maps) {
        // Turns each query row into one master item plus one detail item per control. Then, inside
        // AppUtil.setUI, it appends them, selects the first row and calls initData with the passed
        // left and right data.
        try {



            //提取出数据
            List<ControlManagerItem> result = new ArrayList<>();
            ControlManagerItem item;
            ControlManagerItem item1;
            //接收所有数据可能存在多级分类同时显示到控件中
            for (LinkedTreeMap map: maps){//取每个json对象

                item = new ControlManagerItem();//每个对象定一个数据类
                //左边控件分类和编码
                if(hasClass != null)
                {
                    // This block runs for every row, since hasClass gets a value both in its field
                    // and in onCreate. Text is read through columnText and value through
                    // columnName, each only when that column name is set.
                    String text = null;
                    //如果分类及分类编码空就填字段值(编码理论上不可为空,分类可以防止漏传)
                    if(StringUtil.isNotEmpty(columnText))
                        text = StringUtil.getDataStr(map,columnText);
                    Object value = null;
                    if(StringUtil.isNotEmpty(columnName))
                        value = StringUtil.getData(map,columnName);
                    if(text != null){
                        item.setText(text);//控件赋值
                    }
                    // When the text read is null, the value's string form is used instead. For
                    // example, a row holding 5 under columnName and nothing under columnText gets
                    // the text "5".
                    if(value != null){
                        item.setValue(value);//名称和编码和字段相关
                        if(text == null){
                            item.setText(value.toString());//如果文本取不到为名称赋值编码名称相同
                        }

                        //为内向缓存添加基本项
                        item.getMasterValue().put(StringUtil.underlineToCamel(columnName, "_"), value);//用于传递的向内静值

                    }

                    item.setColumnName(columnName);//可编辑的，关联控件的对应英文
                    item.setColumnText(columnText);//可编辑的，关联控件的对应中文
                    item.setTextColumn(textColumn);//分类相关列
                    item.setValueColumn(valueColumn);//分类相关列
                    //获取others中的外部分类数据，为了编辑时给数据修改一些值使用其他列目前点击编辑没有用到
                    item.setContent(map);//分类之外的数据集问题（用于改变编辑窗口一些值）


                    // In unit mode, the row whose mainUnit column text equals mainUnitValue is
                    // marked as the base item and given a rate of "1". The UI step below then sets
                    // MainUnit to the first row regardless.
                    if(isUnit){//多计量单位
                        if (mainUnitValue != null){
                            //如果基本单位相等,标记为最小单位项
                            if(mainUnitValue.equals(StringUtil.getDataStr(map,mainUnit))){

                                //添加换算类填充用
                                item.getMasterValue().put(StringUtil.underlineToCamel(mainUnit, "_"), mainUnitValue);
                                //添加强制值比率为1
                                item.getMasterValue().put(StringUtil.underlineToCamel(rateColumn, "_"), "1");
                                MainUnit = item;

                            }
                        }
                    }

                }




                //取详细信息集合数据
                if(detailedControls != null && detailedControls.size() >0){
                        // Every control produces a detail item from the same row, read through the
                        // control's own name and text columns with the same text fallback. An item
                        // is added even when nothing was found, leaving its value null.
                        List<ControlManagerItem> list = new ArrayList<>();//map集合
                        String text ;
                        Object value;
                        //从控件取对应列并取值 ,暂时不存json一条数据已行
                        for (Control com : detailedControls
                                ) {
                            //如果分类及分类编码空就填字段值(编码理论上不可为空,分类可以防止漏传)
                            item1 = new ControlManagerItem();//每个对象定一个数据类
                            text = null;
                            value = null;
                            if(StringUtil.isNotEmpty(com.getColumnText()))
                                text = StringUtil.getDataStr(map,com.getColumnText());
                            if(StringUtil.isNotEmpty(com.getColumnName()))
                                value = StringUtil.getData(map,com.getColumnName());
                            //填取值数据,填入控件
                            if(text != null){
                                item1.setText(text);//控件赋值
                            }
                            if(value != null){
                                item1.setValue(value);//名称和编码和字段相关
                                if(text == null){
                                    item1.setText(value.toString());//如果文本取不到为名称赋值编码名称相同
                                }
                            }
                            item1.setColumnName(com.getColumnName());//填入控件
                            item1.setColumnText(com.getColumnText());//填入控件
                            item1.setTextColumn(com.getTextColumn());//填入控件
                            item1.setValueColumn(com.getValueColumn());//填入控件
                            list.add(item1);
                        }
                        item.addDetaileds(list);

                }
                result.add(item);
            }

            // Rows are added only when the query produced at least one. The list changes, the
            // selection and the initData call all run inside AppUtil.setUI.
            if(result.size() > 0){
                AppUtil.setUI(this, context -> {
                        //将数据加入并处理选中显示
                        managerItems.addAll(result);
                        selectUnit = managerItems.get(0);//返回的主数据目前没有存值
                        MainUnit = managerItems.get(0);//返回的主数据目前没有存值

                        //显示数据
                        initData(null,leftData,rightData);

                }
                );}
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.ManagerControlDataFailure), e);
        }

    }

    //填充关联控件
    private Map<String,Control> detailedIndex = new HashMap<>();
    /**
     * Holds the controls flagged isNotNull by showPriceView. detailedIndex above maps each
     * control's column to its control and is filled in the same loop.
     */
    private List<Control> NotNullControls = new ArrayList<>();

    /**
     * @Description 判断有;无控件不可为空的控件没有填值的
     */
    private boolean hadBlankControl() {

        // Returns true when every item has a non-null entry for every not-null control in its
        // detailedsValue map, looked up by camel-cased column. At the first gap it selects that
        // item and refreshes the controls and the list on the UI thread. It then shows a notice
        // that focuses the empty control when dismissed, and returns false so confirm does not
        // close. A thrown failure is toasted and the method still returns true.
        try {
            if (managerItems != null){
                //挨个取出控件判断是否填值
                for (ControlManagerItem item : managerItems) {
                    // Items are checked in list order and controls in creation order, and the
                    // search stops at the first gap.
                    for (Control control : NotNullControls) {
                        Object data = StringUtil.getData(item.getDetailedsValue(),StringUtil.underlineToCamel(control.getColumn(), "_"));
                        if(data == null ){
                            //为空即提示
                            //无选择弹命令并将此任务取消终止
                            blankControl = control;
                            selectUnit = item;
                            AppUtil.setUI(this, context -> {     showPriceInControls(item);
                                masterAdapter.notifyDataSetChanged();
                            });

                            TipDialog dialog = new TipDialog(ControlManagerActivity.this,getString(R.string.txt_tips),getString(R.string.info_tip));
                            dialog.setShowCancel(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    blankControl.getContentView().requestFocus();
                                }
                            });
                            dialog.show();
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+ getString(R.string.HadBlankControlFailure), e);
        }

        return true;
    }

    /**
     * Resolved from a resource the first time it is needed and reused after that.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG))
            TAG =  getString(R.string.ControlManagerActivity);
        return TAG;
    }

}
