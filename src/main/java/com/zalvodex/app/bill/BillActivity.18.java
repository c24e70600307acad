package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.PrintTemplateDialog.PrintTemplateDialog;
import com.zalvodex.app.core.TabItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.DrawLayoutBtn;
import com.zalvodex.app.enums.PrintSetType;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This screen edits a bill of one type. It loads the master record and its details from the
 * server, then approves, prints or shares according to the drawer settings and the user's rights.
 */
public class BillActivity extends AppCompatActivity {

    private DrawLayoutView drawLayoutView;  // 动态拖拽控件

    private Long funTypeId;  // 单据类型
    /**
     * This is a numeric string. It is parsed as Long for printing and as Integer for approval, so
     * it must stay a plain integer.
     */
    private String billId="0";  // 系统单据编号
    private String billName="";  // 单据名称
    private String keyColumn;  // 主要关键字段
    private String detailedAlias="";  // 明细表别名
    private String foreignKeyColumn;  // 明细关键字段
    /**
     * These fields are replaced whenever a bill is looked up for an action. Print, share and
     * approval all read the latest values.
     */
    private Map saveMasterMap;  // 主表数据
    private List<Map> saveDetailedMap;  // 明细数据
    private AppFun fun;  // 功能集合

    private boolean isNew;  // 是否新增
    private boolean hasCheck;  // 审核权限
    private boolean canPrint;  // 打印权限

    private SqliteDBManager sqliteDBManager;  // 数据库服务

    private List<TabItem> tabItemList;
    private List<View> mViewList;

    /**
     * 转化为Map的数据
     */
    private void getMapData(String columnName, String dataType, String dataFormat, Map datamap, Map resultMap) {
        try {
            if (StringUtil.isNotEmpty(columnName) && datamap != null && resultMap != null) {
                Object obj = null;
                if (StringUtil.isNotEmpty(columnName)) {
                    String tempColumnName = columnName;
                    // The column may arrive in underscore form or already camel-cased. The exact
                    // name is tried first, then the camel form. If neither exists, obj stays null
                    // and resultMap is left untouched.
                    if (!datamap.containsKey(columnName)) {
                        tempColumnName = StringUtil.underlineToCamel(columnName, "_");
                        if (!datamap.containsKey(tempColumnName)) {
                            tempColumnName = null;
                        }
                    }
                    if (StringUtil.isNotEmpty(tempColumnName)) {
                        obj = datamap.get(tempColumnName);
                        // The value is stored under whichever key actually matched, so resultMap
                        // may hold the camel-cased name rather than the one passed in.
                        columnName = tempColumnName;
                    }
                }
                String format = dataFormat;
                // Null values and values whose text is empty are skipped entirely, not stored as
                // empty.
                if (obj != null && StringUtil.isNotEmpty(obj.toString())) {
                    if (dataType != null && dataType.equalsIgnoreCase("DateTime")) {
                        if (StringUtil.isEmpty(format)) {
                            format = "yyyy-MM-dd HH:mm:ss";
                        }
                        String tempFormat = format;
                        // A format outside this list leaves obj as the raw value, stored without
                        // conversion.
                        switch (format) {
                            case "yyyy-MM-dd":
                            case "yyyy-MM-dd HH:mm:ss":
                            case "yyyy-MM-dd HH:mm:ss.fff":
                            case "yyyy-MM-dd HH:mm:ss.SSS":
                            case "HH:mm:ss":
                            case "HH:mm:ss.fff":
                            case "HH:mm:ss.SSS":
                                // SimpleDateFormat has no 'f' pattern letter and would reject
                                // ".fff" with an IllegalArgumentException. Rewriting it to ".SSS"
                                // makes both spellings parse milliseconds the same way.
                                if (tempFormat.contains(".fff")) {
                                    tempFormat = tempFormat.replace(".fff", ".SSS");
                                }
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tempFormat);
                                // The ParsePosition overload returns null instead of throwing when
                                // the text does not match. An unparseable date is therefore stored
                                // as null under the key.
                                obj = simpleDateFormat.parse(obj.toString(), new ParsePosition(0));
                                break;
                        }
                    }
                    resultMap.put(columnName, obj);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMapDataFailure), ex);
        }
    }

    /**
     * 审核
     */
    private void checkSign(List<ApproveParameter> approveParameterList, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.billApprove);
            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    try {
                        if (httpResult != null && httpResult.getContent() != null) {
                            List<ApproveResult> approveResults = (List<ApproveResult>) JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<ApproveResult>>() {
                            });
                            StringBuilder msg = new StringBuilder();
                            msg.append("单号：");
                            for (ApproveResult approveResult :
                                    approveResults) {
                                msg.append(approveResult.getBillCode());
                                msg.append(" : ");
                                switch (approveResult.getResultCode()) {
                                    case 6000:
                                        msg.append("审核成功");
                                        // 清空数据审核
                                        AppUtil.setUI(BillActivity.this, context -> clearBill());
                                        break;
                                    case 6001:
                                        msg.append("审核失败—单据不存在");
                                        break;
                                    case 6002:
                                        msg.append("审核失败—库存不足");
                                        break;
                                    case 6003:
                                        msg.append("审核失败—单据已审核");
                                        break;
                                    case 6004:
                                        msg.append("审核失败—没有审核权限");
                                        break;
                                    case 6005:
                                        msg.append("审核失败—反序列化失败");
                                        break;
                                    case 6006:
                                        msg.append("审核失败—该仓库正在盘点");
                                        break;
                                    case 6007:
                                        msg.append("审核失败—成本/数量存在负数");
                                        break;
                                    // For -1 the server's own message is shown. Unknown codes add
                                    // only the bill code.
                                    case -1:
                                        msg.append(approveResult.getMsg());
                                        break;
                                    default:
                                        break;
                                }
                                msg.append("。 ");
                            }
                            AppUtil.Toast(BillActivity.this, msg.toString());

                            // Only the save flow continues to printing after approval. A plain
                            // approve button stops here.
                            if (btnId == DrawLayoutBtn.Nothing) {
                                // 审核保存执行
                                AppUtil.setUI(BillActivity.this, context -> startPrint(btnId));
                            }

                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.CheckSignFailure), ex);
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(approveParameterList);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CheckSignFailure), ex);
        }
    }

    /**
     * 获取单据集合
     *
     * @param param 查询条件
     */
    private void getMasterMap(SearchBillParameter param, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.searchBill);

            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    if (httpResult != null) {
                        try {
                            // Any code other than 1 is turned into an ApiException so it reaches
                            // the toast in the catch below.
                            if (httpResult.getCode() != 1) {
                                throw new ApiException(httpResult.getMessage());
                            }
                            List<LinkedTreeMap> maps;
                            if (httpResult.getContent() instanceof String) {
                                maps = (List<LinkedTreeMap>) JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                            } else {
                                maps = (List<LinkedTreeMap>) httpResult.getContent();
                            }

                            // A null btnId means the bill is being opened for editing rather than
                            // acted on. The detail tab is added once, and only the first matching
                            // bill is shown.
                            if (btnId == null) {
                                if (!mViewList.contains(tabItemList.get(1).getView())) {
                                    // 添加明细列表控件
                                    AppUtil.setUI(BillActivity.this, context -> addTab(1));
                                }

                                if (maps.size() > 0) {
                                    // 编辑单据，显示第一笔
                                    initEdiMaster(maps.get(0));
                                } else {
                                    AppUtil.Toast(BillActivity.this, "查无符合的单据");
                                    // 单据类型为7时，设为新增并生成单号
                                    if (7L == funTypeId) {
                                        isNew = true;
                                        newBillCode();
                                    }
                                }
                                return;
                            }
                            // Any button action works on the first returned bill only. Its key
                            // value becomes the foreign-key filter for the detail query.
                            saveMasterMap = maps.get(0);

                            SearchBillParameter searchBillParameter = new SearchBillParameter();
                            searchBillParameter.setBillId(billId);
                            searchBillParameter.setBillName(billName);
                            String keyValue = StringUtil.getDataStr(saveMasterMap, keyColumn);
                            searchBillParameter.setKeyValue(keyValue);
                            // 查询条件
                            searchBillParameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", keyValue);
                            // The audit state is passed along only when both the state column and
                            // the audited value are configured and the bill actually holds a
                            // state.
                            if (StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())) {
                                // 获取审核标志
                                Object stateValue = StringUtil.getData(saveMasterMap, fun.getAuditorStateColumn());
                                if (StringUtil.isNotEmpty(stateValue)) {
                                    Map stateMap = new HashMap<>();
                                    stateMap.put(fun.getAuditorStateColumn(), stateValue);
                                    searchBillParameter.setMap(stateMap);
                                }
                            }

                            // 查询明细
                            getDetailedMap(searchBillParameter, btnId);
                        } catch (ApiException ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetMasterMapFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(param);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(fun, param, webApi, 1);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMasterMapFailure), ex);
        }
    }

    /**
     * 获取单据明细
     *
     * @param param 查询条件
     */
    private void getDetailedMap(SearchBillParameter param, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.searchBillDetail);

            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    if (httpResult != null) {
                        try {
                            if (httpResult.getCode() == 1) {
                                List<LinkedTreeMap> maps;
                                if (httpResult.getContent() instanceof String) {
                                    maps = (List<LinkedTreeMap>) JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    maps = (List<LinkedTreeMap>) httpResult.getContent();
                                }

                                List<Map> detaileds = new ArrayList<>();
                                // A null or empty response yields an empty list, never null. Each
                                // Gson row is copied into a HashMap with string keys.
                                if (maps != null && maps.size() > 0) {
                                    for (LinkedTreeMap map :
                                            maps) {
                                        Map m = new HashMap();
                                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                            m.put(entry.getKey().toString(), entry.getValue());
                                        }
                                        detaileds.add(m);
                                    }
                                }
                                saveDetailedMap = detaileds;

                                // btnId cannot be null here, because getMasterMap returns before
                                // querying details when btnId is null. Nothing is the save flow:
                                // approve first, then print.
                                switch (btnId) {
                                    case Nothing:
                                        // 保存时审核、打印
                                        startCheckSign(btnId);
                                        break;
                                    case BtnPrint:
                                        // 打印
                                        startPrint(btnId);
                                        break;
                                    case BtnCheckSign:
                                        // 审核
                                        startCheckSign(btnId);
                                        break;
                                    case SharePicture:
                                        // 模板图片打印分享
                                        startShare();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, httpResult.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetDetailedMapFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(param);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(fun, param, webApi, 2);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetailedMapFailure), ex);
        }
    }

    /**
     * 开始打印
     */
    private void startPrint(DrawLayoutBtn btnId) {
        // Without the cached print role or canPrint, this returns silently, so saving still
        // completes with no printout.
        if (!(CacheUtil.getPrintRole(billId) || canPrint)) {
            return;
        }
        // 保存时打印
        List<DrawLayoutItem> drawLayoutItems = ((DrawLayoutGroup) drawLayoutView.getDrawLayoutViewAdapter().getItem(0)).getItems();
        if (btnId == DrawLayoutBtn.Nothing) {
            if (drawLayoutItems.get(0).getText().equalsIgnoreCase("保存时打印") && drawLayoutItems.get(0).isChecked()
                    && getPrintMode() != null) {

                // 读取模板直接打印
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, true);
                });
                // Direct printing ends the flow, so the ask option is considered only when direct
                // printing is off or no print mode is chosen.
                return;
            } else if (drawLayoutItems.get(0).getText().equalsIgnoreCase("保存时打印") && drawLayoutItems.get(0).isChecked()
                    && getPrintMode() == null) {

                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
            if (drawLayoutItems.get(1).getText().equalsIgnoreCase("保存时询问") && drawLayoutItems.get(1).isChecked()
                    && getPrintMode() != null) {

                // 弹出打印设置对话框
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, false, false).show();
                });
            } else if (drawLayoutItems.get(1).getText().equalsIgnoreCase("保存时询问") && drawLayoutItems.get(1).isChecked()
                    && getPrintMode() == null) {

                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
        } else {
            // Explicit print actions always open the settings dialog. The save-time options apply
            // only to the Nothing flow.
            if (getPrintMode() != null) {
                // 弹出打印设置对话框
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, false).show();
                });
            } else {
                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
        }
    }

    /**
     * 开始审核
     */
    private void startCheckSign(DrawLayoutBtn btnId) {
        try {
            // Without approval rights, the approval step is skipped and the flow falls through to
            // printing.
            if (!(CacheUtil.getApproveRole(billId) || hasCheck)) {
                // 没有审核权限
                startPrint(btnId);
                return;
            }
            // 保存时审核
            DrawLayoutGroup drawLayoutItemGroup = drawLayoutView.getDrawLayoutViewAdapter().getTitleItem("审核");
            List<DrawLayoutItem> drawLayoutItems = new ArrayList<>();
            if (drawLayoutItemGroup != null) {
                drawLayoutItems = drawLayoutItemGroup.getItems();
                List<ApproveParameter> approveParameterList = new ArrayList<>();
                // With no master data, the list stays empty and is still sent when approval
                // proceeds.
                if (saveMasterMap != null && saveMasterMap.size() > 0) {
                    Map m = new HashMap();
                    String value;
                    // billId must hold an integer string. The default "0" parses, and a
                    // non-numeric id ends up in the catch below.
                    ApproveParameter approveParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                    // Master values are sent as strings under camel-cased keys, and null values
                    // are dropped. Detail rows below keep their original values, including nulls.
                    for (Object key : saveMasterMap.keySet()) {
                        if (saveMasterMap.get(key) != null) {
                            value = String.valueOf(saveMasterMap.get(key));
                            m.put(StringUtil.underlineToCamel(key.toString(), "_"), value);
                        }
                    }
                    approveParameter.setMaster(m);
                    if (saveDetailedMap != null) {
                        List<Map> detailed = new ArrayList<>();
                        for (Map data :
                                saveDetailedMap) {
                            Map dm = new HashMap();
                            for (Object key : data.keySet()) {
                                dm.put(StringUtil.underlineToCamel(key.toString(), "_"), data.get(key));
                            }
                            detailed.add(dm);
                        }
                        approveParameter.setDetailed(detailed);
                    }
                    approveParameterList.add(approveParameter);
                }
                // The approve button skips the save-time options and the confirmation dialog.
                if (btnId == DrawLayoutBtn.BtnCheckSign) {
                    // 直接审核
                    checkSign(approveParameterList, btnId);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The first checked item decides. If none is checked, or the group is missing, the
                // code below continues straight to printing in the save flow.
                for (int i = 0; i < drawLayoutItems.size(); i++) {
                    DrawLayoutItem item = drawLayoutItems.get(i);
                    if (!item.isChecked()) {
                        continue;
                    }
                    switch (item.getText()) {
                        case "保存时审核":
                            // 直接审核
                            checkSign(approveParameterList, btnId);
                            return;
                        case "保存时询问":
                            builder.setTitle("")
                                    .setMessage("请问是否马上审核该单据?")
                                    .setIcon(R.mipmap.ic_launcher_round)
                                    .setCancelable(true)
                                    .setPositiveButton("取消", (dialog, which) -> {
                                        // 取消
                                        dialog.dismiss();
                                        if (btnId == DrawLayoutBtn.Nothing) {
                                            // 审核保存执行
                                            startPrint(btnId);
                                        }
                                    })
                                    .setNegativeButton("是的", (dialog, which) -> {
                                        // 直接审核
                                        dialog.dismiss();
                                        checkSign(approveParameterList, btnId);
                                    })
                                    .setOnCancelListener(dialog -> {
                                        // 点击返回键取消
                                        dialog.dismiss();
                                        if (btnId == DrawLayoutBtn.Nothing) {
                                            // 审核保存执行
                                            startPrint(btnId);
                                        }
                                    });

                            // 控件线程执行
                            AppUtil.setUI(this, context -> builder.create().show());
                            return;
                    }
                }
            }
            if (btnId == DrawLayoutBtn.Nothing) {
                // 审核保存执行
                startPrint(btnId);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.StartCheckSignFailure), ex);
        }

    }

    /**
     * 开始分享
     */
    private void startShare() {
        // The print data is built before posting to the UI, so a failure while building it is
        // reported here.
        try {
            PrintData bluetoothData = getPrintParameter(saveMasterMap, saveDetailedMap);

            AppUtil.setUI(this, context -> {
                // 选择分享模板对话框
                new PrintTemplateDialog(BillActivity.this, bluetoothData, Long.valueOf(billId), billName).show();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.startShareFailure), ex);
        }
    }

    /**
     * 保存拖拽设置
     */
    private void saveDragListSetting() {
        try {
            Integer printFalg = getDrawListSetting("打印", "保存时打印", "保存时询问");
            Integer printMode = getPrintMode().getValue();
            Integer checkFalg = getDrawListSetting("审核", "保存时审核", "保存时询问");
            Integer def = getDrawSetting("输入", "允许输入负数");
            // The settings are persisted only when all four values are present and the database
            // service exists.
            if (printFalg != null && checkFalg != null && printMode != null && def != null
                    && sqliteDBManager != null) {
                LinkedTreeMap<String, Integer> treeMap = new LinkedTreeMap<>();
                treeMap.put("print", printFalg);
                treeMap.put("printMode", printMode);
                treeMap.put("check", checkFalg);
                treeMap.put("input", def);
                // The key is per user and per bill type. For example, user 12 with billId "35"
                // gives "12_35_DrawSet". An existing row is updated, otherwise one is inserted.
                if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet") != null) {
                    sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet",
                            JsonUtil.toJson(treeMap));
                } else {
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet",
                            JsonUtil.toJson(treeMap));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDragListSettingFailure), ex);
        }
    }
}
