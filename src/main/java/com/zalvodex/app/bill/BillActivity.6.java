package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.BarcodeControl.BarcodeControl;
import com.zalvodex.app.controls.BillEditText.BillEditText;
import com.zalvodex.app.controls.BillTextView.BillTextView;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SerializableControls;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.network.api.Msg;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Callback;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SerializableHashMapUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.core.util.VersionUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import retrofit2.Response;

/**
 * Bill entry screen: master controls, a goods dialog filled by barcode lookups, and saved
 * goods-condition filters kept per bill name in SQLite.
 */
public class BillActivity extends AppCompatActivity {

    // 商品录入窗口
    private AlertDialog normalDialog;
    private View goodView;

    /**
     * One entry per distinct label of detailedList; each entry carries only the label and its
     * selected flag.
     */
    private List<AppGoodConditionDetailed> itemShowList;        // 显示的列表内容
    /**
     * Raw condition entries for the current condition. Several entries may share a label, so one
     * ticked label can stand for many of them.
     */
    private List <AppGoodConditionDetailed> detailedList;  // 条件缓存内容

    private List<AppGoodCondition> searchList; // 搜索列表缓存内容

    private List<AppGoodCondition> masterList; // 主条件列表缓存内容

    private String OriginPriceColumn;
    private View selectConditionView;
    // 扫描的商品的值
    Map selectGood;

    private List<BillItem> detailedConfig;

    EditText et_Barcode;
    AVLoadingIndicatorView searchingBar;
    private Long appGoodId;

    private SqliteDBManager sqliteDBManager;

    // 单据的Id和名称
    private String billId = "0", billName = "";

    private List<Control> masterControls;

    // 商品控件
    Control detailedGood; private boolean canSelectGood;

    // 附加控件
    private Control detailedBatch, detailedProduce, detailedEffective;

    Control detailedBarcode;

    // 仓库控件;
    private Control detailedStore;

    /**
     * Fills recyclerItem with the distinct labels of the condition at position and, unless
     * isAbandon, re-ticks the labels saved last time. isAbandon skips the restore, so every label
     * starts unticked.
     */
    private void initItemList (List<AppGoodCondition> ConditionData, final int position, RecyclerView recyclerItem, boolean isAbandon) {
        try {
            detailedList = new ArrayList<>();
            detailedList = CacheUtil.getAppGoodConditionDetailed(String.valueOf(ConditionData.get(position).getId()));

            if (detailedList != null && detailedList.size() > 0) {
                // Labels are de-duplicated in first-seen order, so the list order follows the
                // cached entries.
                List<String> stringsCon = new ArrayList<>();
                for (AppGoodConditionDetailed appGoodConditionDetailed : detailedList) {
                    if (!stringsCon.contains(appGoodConditionDetailed.getLabel())) {
                        stringsCon.add(appGoodConditionDetailed.getLabel());
                    }
                }

                itemShowList = new ArrayList<>();
                for (String s : stringsCon) {
                    itemShowList.add(new AppGoodConditionDetailed(s));
                }

                if (!isAbandon) {
                    // 找到上一次保存的条件
                    SqliteUnit sqliteUnit1 = null;
                    String jsonValue1 = "";
                    if (sqliteDBManager != null) {
                        // Saved selections are stored under billName +
                        // "appGoodConditionDetailedList", the same key saveDetailedListData writes
                        // and getBarcodeParameter reads.
                        sqliteUnit1 = sqliteDBManager.findDate(billName + "appGoodConditionDetailedList");
                        if (sqliteUnit1 != null) {
                            jsonValue1 = sqliteUnit1.getJsonValue();
                        }
                    }

                    if (StringUtil.isNotEmpty(jsonValue1)) {
                        List<AppGoodConditionDetailed> appGoodConditionDetailedList = JsonUtil.toObject(jsonValue1, new TypeToken<List<AppGoodConditionDetailed>>(){});
                        if (appGoodConditionDetailedList != null && appGoodConditionDetailedList.size() > 0) {
                            // A label ends up ticked only if some saved entry has the same label,
                            // ignoring case. The break keeps a later mismatch from clearing a
                            // match already found. When the saved list is empty or missing, the
                            // flags are left as built.
                            for (AppGoodConditionDetailed a : itemShowList) {
                                for (AppGoodConditionDetailed b : appGoodConditionDetailedList) {
                                    if (!a.getLabel().equalsIgnoreCase(b.getLabel())) {
                                        a.setHasSelected(false);
                                    } else {
                                        a.setHasSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The adapter is only replaced when there is something to show.
            if (itemShowList != null && itemShowList.size() > 0) {
                // A click flips the flag and the tick image directly, without rebinding the row.
                // saveDetailedListData later reads these flags.
                recyclerItem.setAdapter(new BaseRecyclerAdapter<AppGoodConditionDetailed>(this, itemShowList, R.layout.list_item_select_condition, (position1, itemView) -> {
                    boolean edit = itemShowList.get(position1).isHasSelected();
                    itemShowList.get(position1).setHasSelected(!edit);
                    ((ImageView)itemView.findViewById(R.id.image_dagou)).setVisibility(!edit ? View.VISIBLE : View.INVISIBLE);
                }) {
                    @Override
                    public void bindHolder(ViewHolder viewHolder, AppGoodConditionDetailed item, int position) {
                        TextView selectItem = (TextView) viewHolder.getView(R.id.txt_label);
                        selectItem.setText(item.getLabel());

                        View dagou = viewHolder.getView(R.id.image_dagou);
                        dagou.setVisibility(item.isHasSelected() ? View.VISIBLE : View.INVISIBLE);
                    }
                });

            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitItemListFailure), ex);
        }
    }

    /**
     * Builds the goods dialog once and reuses it for every scanned good.
     */
    private void createGoodView() {
        try {
            if (normalDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so back or a touch outside cannot close it. Only code that
                // dismisses it ends an entry.
                builder.setCancelable(false);
                builder.setOnDismissListener(dialog -> {
                    // Each dismiss sets the OriginPriceColumn field of the current good back to
                    // "0". This needs selectGood to be set before the dialog can be dismissed.
                    selectGood.put(OriginPriceColumn, "0");
                    // 隐藏软键盘
                    View v = this.getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
                // The dialog is created inside the setUI callback. showGoodView also reads
                // normalDialog inside a setUI callback, after calling this method.
                AppUtil.setUI(this,  context -> {
                    // 对话框录入方法
                    normalDialog = builder.setView(goodView).create();
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
        }
    }

    /**
     * Shows the goods dialog for selectGood. Batch, production date and expiry rows appear only
     * when isBatch, isProduce and isEffective allow it for that good.
     */
    private void showGoodView() {
        try {
            createGoodView();

            // 控制批号，生产日期，有效期的显示
            AppUtil.setUI(this,  con -> {

                if (detailedGood != null) {
                    // The good control is always hidden in the dialog; the good is shown as the
                    // title instead.
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    if (!isBatch(selectGood)) {
                        detailedBatch.getView().setVisibility(View.GONE);
                    } else {
                        detailedBatch.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedProduce != null) {
                    if (!isProduce(selectGood)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedEffective != null) {
                    if (!isEffective(selectGood)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }

                // 商品控件
                String goodStrValue = "";
                if (detailedGood != null) {
                    // The title falls back from the text column to columnText, or to the control
                    // name when columnText is null. It can end up empty.
                    goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getTextColumn());
                    if (StringUtil.isEmpty(goodStrValue)) {
                        if (detailedGood.getColumnText() != null) {
                            goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getColumnText());
                        } else {
                            goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getName());
                        }
                    }
                }

                ((TextView)goodView.findViewById(R.id.title_billgood)).setText(goodStrValue);        // 标题
                normalDialog.show();
            });
        } catch (Exception ex) {
            // The success paths call oneComplete after showing this dialog. Calling it here as
            // well means a failure here still ends that step.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowGoodViewFailure), ex);
        }
    }

    /**
     * 获取条形码的参数信息
     */
    private BillParameter getBarcodeParameter(String barcode) {
        // The result always starts from getParameter() with the barcode and appGoodId set.
        // Conditions are added as JSON only when a condition id was saved for this bill name.
        BillParameter fd = getParameter();
        try {
            fd.setBarcode(barcode);
            fd.setControlId(appGoodId);
            // 获取详细条件信息
            if (sqliteDBManager != null) {
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(billName + "appGoodConditionId");
                if (sqliteUnit != null) {
                    String symbol = "", jsonValue = sqliteUnit.getJsonValue();
                    if (searchList !=null && searchList.size() > 0) {
                        for (AppGoodCondition appGoodConditionQuery : searchList) {
                            // The saved value is the condition id as a string. The symbol stays
                            // empty when searchList has no matching id.
                            if (String.valueOf(appGoodConditionQuery.getId()).equals(jsonValue)) {
                                symbol = appGoodConditionQuery.getSymbol();
                                break;
                            }
                        }
                    }

                    // This local list shadows the field of the same name. When nothing is saved it
                    // stays empty, and only global conditions are sent.
                    List<AppGoodConditionDetailed> detailedList = new ArrayList<>();
                    SqliteUnit unit = sqliteDBManager.findDate(billName + "appGoodConditionDetailedList");
                    if (unit != null) {
                        detailedList = JsonUtil.toObject(unit.getJsonValue(), new TypeToken<List<AppGoodConditionDetailed>>() {});
                    }

                    // Every saved entry takes the symbol of the saved condition.
                    for (AppGoodConditionDetailed appGoodCondition1 : detailedList) {
                        appGoodCondition1.setSymbol(symbol);
                    }

                    // 设置全局的参数
                    if (masterList != null && masterList.size() > 0) {
                        for (AppGoodCondition a : masterList) {
                            // Only type 1 master conditions add global parameters. Their entries
                            // are appended after the saved entries and carry that master
                            // condition's own symbol.
                            if (a.getType() == 1) {
                                symbol = a.getSymbol();
                                List<AppGoodConditionDetailed>results = CacheUtil.getAppGoodConditionDetailed(a.getId().toString());
                                for (AppGoodConditionDetailed e : results) {
                                    Long ty = e.getType();
                                    String rule = e.getRules();
                                    String funId = e.getFunId();
                                    switch (ty.toString()) {
                                        // Type 1 entry: the value is taken from the master control
                                        // whose column equals the rule. Only the first matching
                                        // control is used.
                                        case "1":
                                            for (Control c:masterControls) {
                                                if (c.getColumn().equals(rule)) {
                                                    if (c.getValue() == null) {
                                                        AppUtil.Toast(this, "请先填写" + c.getLabel() + "控件的值！！！");
                                                        return null;
                                                    }
                                                    e.setValue(c.getValue().toString());
                                                    e.setSymbol(symbol);
                                                    detailedList.add(e);
                                                    break;
                                                }
                                            }
                                            break;
                                        // Type 2 entry: applied only when the current billId
                                        // appears in the comma-separated funId list. For example,
                                        // funId "3,7" applies to bills "3" and "7" only.
                                        case "2":
                                            String[] functions = funId.split(",");
                                            for (String s : functions) {
                                                if (s.equals(billId)) {
                                                    for (Control c : masterControls) {
                                                        if (c.getColumn().equals(rule)) {
                                                            e.setValue(c.getValue().toString());
                                                            e.setSymbol(symbol);
                                                            detailedList.add(e);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Any exception before this line returns fd without the JSON, after a toast.
                    fd.setJson(JsonUtil.toJson(detailedList));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBarcodeParameterFailure), ex);
        }
        return fd;
    }

    // 扫描条形码根据条形码获取商品信息
    private void scanBarcode(BillParameter fd, boolean isReturn) {
        try {
            String webApi = "";
            if (detailedBarcode != null) {
                webApi = detailedBarcode.getWebApi();
            }

            // With no web API on the barcode control, the built-in lookup is used. That lookup
            // goes through getGoodListByBarcode; any other API is sent through sendMsg with the
            // barcode control's item.
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodbyBarocde);
            }

            AppUtil.setUI(this, context -> {
                // The field is cleared and shows a searching hint while the request runs.
                et_Barcode.setText("");
                et_Barcode.setHint(getResources().getString(R.string.searching));
                searchingBar.setVisibility(View.VISIBLE);
            });

            WebApi getGoodbyBarocode = new WebApi(new Callback<Msg>() {
                @Override
                public void onResponse(Response<Msg> response, int id) {
                    try{
                        Msg msg = response.body();

                        if (msg.getSuccess()) {
                            // Only responses tagged with this request id are handled. Any other id
                            // skips to the cleanup at the end.
                            if (id == R.id.webapi_getgood_bybarcode) {
                                List<Map> goods = JsonUtil.toObjectList(msg.getList(), Map.class);
                                if (goods != null && goods.size() > 0) {

                                    // Marks the good control as filled by a scan, not by typing.
                                    if (detailedGood.getView() != null && detailedGood.getView() instanceof BarcodeControl) {
                                        ((BarcodeControl)detailedGood.getView()).setScanBarcode(true);
                                    }

                                    // Without a next-control id, the first good is taken even when
                                    // the barcode matches several goods. With one set, several
                                    // matches open a picker.
                                    if (detailedGood.getNewId() == null) {

                                        // The good map is used both as the target and as the
                                        // selected value, so its own fields fill the linked
                                        // columns.
                                        selectGood = goods.get(0);

                                        upDataItemData(selectGood, selectGood, detailedGood);

                                        // upDataItemData and upDataMasterControls run before the
                                        // dialog is shown, so the dialog reads updated values.
                                        upDataMasterControls(detailedGood.getColumn());
                                        AppUtil.setUI(BillActivity.this, context -> {

                                            showGoodView();

                                            // 停止条形码数据
                                            BillBarcodeUtil.closeBalance(BillActivity.this);
                                            // Select and scan buttons stay disabled while the
                                            // goods dialog is open.
                                            buttonControl(false);
                                        });

                                        if (isReturn) {
                                            BillBarcodeUtil.oneComplete();
                                        } else {
                                            BillBarcodeUtil.reset();
                                        }
                                    } else {
                                        if (goods.size() > 1) {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                // Focus moves to the control with the next-control
                                                // id only if something in the scroll view already
                                                // has focus.
                                                View focusView = ((ScrollView)findViewById(R.id.bill_scroll_view)).findFocus();
                                                if (focusView != null) {
                                                    View nextView = findViewById(detailedGood.getNewId());
                                                    if (nextView != null) {
                                                        Control control = SerializableHashMapUtil.getDataByControl(nextView.getTag());
                                                        if (control != null) {
                                                            if (control.getView() instanceof BillTextView) {
                                                                BillTextView nextTextView = (BillTextView) control.getView();
                                                                nextTextView.getEdittext().requestFocus();
                                                            } else if (control.getView() instanceof BillEditText) {
                                                                BillEditText nextEdittex = (BillEditText) control.getView();
                                                                nextEdittex.getEdittext().requestFocus();
                                                            }
                                                        }
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
                                                builder.setTitle("条形码对应" + goods.size() + "个商品");
                                                // The picker lists the itemName of each good in
                                                // response order. which indexes the same list.
                                                builder.setItems(JsonUtil.toStringArray(goods, "itemName"), (dialog, which) -> {
                                                    selectGood = goods.get(which);
                                                    upDataItemData(selectGood, selectGood, detailedGood);
                                                    upDataMasterControls(detailedGood.getColumn());

                                                    showGoodView();
                                                    // 停止条形码数据
                                                    BillBarcodeUtil.closeBalance(BillActivity.this);
                                                    buttonControl(false);

                                                    if (isReturn) {
                                                        BillBarcodeUtil.oneComplete();
                                                    } else {
                                                        BillBarcodeUtil.reset();
                                                    }
                                                });
                                                builder.show();
                                            });

                                        } else {
                                            selectGood = goods.get(0);
                                            upDataItemData(selectGood, selectGood, detailedGood);
                                            upDataMasterControls(detailedGood.getColumn());

                                            AppUtil.setUI(BillActivity.this, context -> {
                                                showGoodView();

                                                // 停止条形码数据
                                                BillBarcodeUtil.closeBalance(BillActivity.this);
                                                buttonControl(false);
                                            });

                                            if (isReturn) {
                                                BillBarcodeUtil.oneComplete();
                                            } else{
                                                BillBarcodeUtil.reset();
                                            }
                                        }
                                    }
                                } else {
                                    AppUtil.setUI(BillActivity.this, con -> {
                                        // 设置扫码失败
                                        detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                                        // With isReturn, an empty result still opens the dialog
                                        // with the error, then clears the error. Without it, the
                                        // good value and error are cleared.
                                        if (isReturn) {
                                            showGoodView();
                                            BillBarcodeUtil.closeBalance(BillActivity.this);
                                            // 设置隐藏扫码失败信息
                                            AppUtil.setUI(BillActivity.this,  context -> detailedGood.setError(null));
                                            BillBarcodeUtil.oneComplete();
                                        } else {
                                            BillBarcodeUtil.reset();
                                            AppUtil.setUI(BillActivity.this, con1 -> {
                                                detailedGood.setValue(null);
                                                // 设置隐藏扫码失败信息
                                                detailedGood.setError(null);
                                            });
                                        }
                                    });
                                }
                            }
                        } else {

                            if (isReturn) {
                                AppUtil.setUI(BillActivity.this, con -> {
                                    AppUtil.setUI(BillActivity.this,  context -> detailedGood.setError(null));

                                    // An update-required error code starts the app update and
                                    // returns. That branch calls neither oneComplete nor reset.
                                    if (msg.getErrorCode().equalsIgnoreCase(getResources().getString(R.string.updateappinfo))) {
                                        msg.showErrorMessage(BillActivity.this);
                                        // 更新程序
                                        VersionUtil versionUtil = new VersionUtil(BillActivity.this);
                                        versionUtil.updateApp();
                                        return;
                                    }

                                    msg.showErrorMessage(BillActivity.this);
                                    BillBarcodeUtil.oneComplete();
                                    // 停止条形码数据
                                    detailedGood.setError(msg.getErrorMessage());
                                    showGoodView();
                                    BillBarcodeUtil.closeBalance(BillActivity.this);
                                });
                            } else {
                                AppUtil.setUI(BillActivity.this, con -> {
                                    detailedGood.setError(null);

                                    if (msg.getErrorCode().equalsIgnoreCase(getResources().getString(R.string.updateappinfo))) {
                                        msg.showErrorMessage(BillActivity.this);
                                        // 更新程序
                                        VersionUtil versionUtil = new VersionUtil(BillActivity.this);
                                        versionUtil.updateApp();
                                        return;
                                    }

                                    msg.showErrorMessage(BillActivity.this);

                                    // A failed lookup without isReturn clears the good value and
                                    // leaves the server message as the control's error.
                                    detailedGood.setValue(null);
                                    detailedGood.setError(msg.getErrorMessage());

                                    BillBarcodeUtil.reset();
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while handling the response is treated like a scan error: the
                        // step ends, the dialog opens, and the error shows briefly.
                        AppUtil.setUI(BillActivity.this, con -> {
                            BillBarcodeUtil.oneComplete();
                            // 停止条形码数据
                            showGoodView();
                            detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));
                            BillBarcodeUtil.closeBalance(BillActivity.this);
                            AppUtil.setUI(BillActivity.this, context ->detailedGood.setError(null));
                        });

                        AppUtil.Toast(BillActivity.this, "请排查程序" + getResources().getString(R.string.scanbarcodeerror), ex);
                    }

                    AppUtil.setUI(BillActivity.this, context -> {
                        et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                        searchingBar.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network failure follows the same split as an empty result: isReturn shows
                    // the dialog, otherwise the value is cleared and the error stays.
                    if (isReturn) {
                        BillBarcodeUtil.closeBalance(BillActivity.this);

                        detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                        BillBarcodeUtil.oneComplete();
                        showGoodView(); AppUtil.setUI(BillActivity.this, context -> detailedGood.setError(null));
                    } else  {
                        AppUtil.setUI(BillActivity.this, con -> {

                            detailedGood.setError(null);
                            detailedGood.setValue(null);

                            detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                            BillBarcodeUtil.reset();
                        });

                    }

                    AppUtil.setUI(BillActivity.this, context -> {
                        et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                        searchingBar.setVisibility(View.GONE);
                    });
                }
            }, this);

            getGoodbyBarocode.setContent(fd);
            getGoodbyBarocode.setUrl(webApi);
            ApiManager apiManager = ApiManager.getInstance();
            if (webApi.equals(getString(R.string.getGoodbyBarocde))) {
                apiManager.getGoodListByBarcode(fd, getGoodbyBarocode);
            } else {
                apiManager.sendMsg(detailedBarcode.getItem(), fd, getGoodbyBarocode);
            }
        } catch (Exception ex) {
            // When the request cannot be started, the barcode step is ended and the searching
            // state is undone here, since no callback will run.
            BillBarcodeUtil.oneComplete();
            AppUtil.setUI(BillActivity.this, con -> {
                et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                searchingBar.setVisibility(View.GONE);
            });
            AppUtil.Toast(this, getTAG() + getString(R.string.ScanBarcodeFailure), ex);
        }
    }

    /**
     * 触屏位置在自定义视图之外时，关闭该视图
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch and does not consume the event, so the touch that closes a
        // view still reaches what it hit.
        hideCustomView(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the shown custom view when the touch falls outside its bounds. Mode 1 is the
     * condition picker and mode 2 is the keyboard; any other mode does nothing.
     */
    public void hideCustomView(MotionEvent e) {
        try {
            switch (isShowCustomView()) {
                // 选择条件视图
                case 1:
                    if (selectConditionView != null) {
                        // 获取选择视图的位置大小
                        final int location[] = new int[2];
                        selectConditionView.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        // 获取点击的坐标位置，看是否在坐标范围外
                        if (e.getX() < x || e.getX() > (x + selectConditionView.getWidth()) || e.getY() < y || e.getY() > (y + selectConditionView.getHeight())) {
                            // 将视图删除
                            ((FrameLayout)getWindow().getDecorView()).removeView(selectConditionView);
                            setShowCustomView(0);   // 表示隐藏了自定义视图
                        }
                    }
                    break;
                case 2:
                    // 获取自定义的键盘的位置大小
                    if (getWindow().getDecorView().getTag(R.id.tag_keyboard_view) != null) {
                        final int location[] = new int[2];
                        LinearLayout view = (LinearLayout)getWindow().getDecorView().getTag(R.id.tag_keyboard_view);
                        view.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        if (e.getX() < x || e.getX() > (x + view.getWidth()) || e.getY() < y || e.getY() > (y + view.getHeight())) {
                            // Focus goes back to the barcode field instead of removing the
                            // keyboard view.
                            et_Barcode.requestFocus();
                            setShowCustomView(0);   // 表示隐藏了键盘
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.HideCustomViewFailure), ex);
        }
    }

    /**
     * 打开扫描界面
     */
    final void openScan(boolean isReturn) {
        try {
            Bundle bundle = new Bundle();

            Intent intent = new Intent(this, Capture.class);

            bundle.putString("BillName", billName);
            bundle.putBoolean("isReturn", isReturn);

            SerializableControls serializableControls = new SerializableControls();
            if (detailedStore != null) {
                serializableControls.addControl("NewStore", detailedStore);
            }

            serializableControls.addControl("NewGood", detailedGood);

            bundle.putSerializable("DetailedControls", serializableControls);

            intent.putExtras(bundle);

            startActivityForResult(intent, 0);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OpenScanFailure), ex);
        }
    }

    /**
     * Saves every raw entry whose label is ticked, ignoring case. One label can therefore save
     * several entries. If nothing is ticked, an empty list is saved, which clears the earlier
     * choice.
     */
    private void saveDetailedListData() {
        try {
            if (detailedList != null) {
                List<AppGoodConditionDetailed> saveList = new ArrayList<>();
                if (itemShowList != null) {
                    for (AppGoodConditionDetailed b: itemShowList) {
                        String label = b.getLabel();
                        if (b.isHasSelected()) {
                            for (AppGoodConditionDetailed a : detailedList) {
                                if (a.getLabel().equalsIgnoreCase(label)){
                                    a.setHasSelected(true);
                                    saveList.add(a);
                                }
                            }
                        }
                    }
                } else {
                    // With no label list built, every raw entry is saved.
                    saveList.addAll(detailedList);
                }

                String jsonValue = JsonUtil.toJson(saveList);

                if (sqliteDBManager != null) {
                    // Inserts on first save for this bill name and updates afterwards, so there is
                    // one row per key.
                    if (sqliteDBManager.findDate(billName + "appGoodConditionDetailedList") == null) {
                        sqliteDBManager.insert(billName + "appGoodConditionDetailedList", jsonValue);
                    } else {
                        sqliteDBManager.update(billName + "appGoodConditionDetailedList", jsonValue);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDetailedListDataFailure), ex);
        }
    }

    /**
     * 选择商品和扫描按钮的点击控制
     */
    private void buttonControl(boolean control) {
        try {
            if (canSelectGood) {
                findViewById(R.id.billbody_select_button).setClickable(control);
            }

            findViewById(R.id.billbody_scan_button).setClickable(control);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ButtonControlFailure), ex);
        }
    }

    /**
     * 更新选中的数据的值
     * @param map -- 被修改的数据
     * @param selectItem -- 选中的值
     * @param control  -- 发生改变的控件
     * 根据选中值的类型（SelectItem、Map、字符串）修改数据本身的值，再修改与该控件关联的其他字段的值；
     * 选中值为空时，清空关联字段的值
     */
    final void upDataItemData(Map map, Object selectItem, Control control) {
        try {
            if (selectItem != null) {
                // Dispatch is by simple class name, so subclasses and other map types fall to
                // default and change nothing.
                switch (selectItem.getClass().getSimpleName()) {
                    case "SelectItem":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlSelect (map, ((SelectItem)selectItem).getDataMap(), control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                // Only bill items whose source is the changed control are updated.
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    // The type id is replaced with -1 when null, because a switch
                                    // on a null Integer throws. -1 matches no case.
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        case 4:
                                            // Type 4 copies one field of the selected item into
                                            // the bill item's column. The field is the item's
                                            // source column, or its column name when that is
                                            // empty.
                                            String columnName = billItem.getSourceColumn();
                                            if (StringUtil.isEmpty(columnName)) {
                                                columnName = billItem.getColumnName();
                                            }
                                            Object data = ((SelectItem)selectItem).getData(columnName);
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), data);
                                            break;
                                        case 6:
                                            // Type 6 stores the selected text. If the item has a
                                            // bound control, the change then carries on through
                                            // that control with the same selected value.
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), ((SelectItem)selectItem).getString());
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case "Map":
                    case "LinkTreeMap":
                    case "HashMap":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlSelect (map, (Map) selectItem, control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        case 4:
                                            // In the map case the field name comes from the
                                            // changed control, not from the bill item, unlike the
                                            // SelectItem case.
                                            String columnName = control.getSourceColumn();
                                            if (StringUtil.isEmpty(columnName)) {
                                                columnName = control.getColumnName();
                                            }
                                            // 获取选择对象的值
                                            Object data = StringUtil.getData((Map) selectItem, columnName);
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), data);
                                            break;
                                        case 6:
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), StringUtil.getData((Map) selectItem, control.getColumn(), ""));
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case "String":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlStr (map, (String)selectItem, control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())){
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        // A plain string has no fields to copy, so type 4 columns
                                        // that have a source are cleared instead.
                                        case 4:
                                            // 有来源字段时清空该字段
                                            if (StringUtil.isNotEmpty(billItem.getSourceColumn())){
                                                StringUtil.modifySourceItem (map, billItem.getColumnName(), null);
                                            }
                                            break;
                                        case 6:
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), selectItem);
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    default:break;
                }
            } else {
                // 1、修改本身的值；
                StringUtil.modifySourceByControlStr (map, null, control);
                // 2、修改value其他值
                if (detailedConfig != null && detailedConfig.size() > 0) {
                    // 设置明细的其他字段的值
                    for (BillItem billItem : detailedConfig) {
                        if (control.getControlId().equals(billItem.getControlSourceId())){
                            String columnName = billItem.getSourceColumn();
                            if (StringUtil.isNotEmpty(columnName)){
                                StringUtil.modifySourceItem (map, billItem.getColumnName(), null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpDataItemDataFailure), ex);
        }
    }

}
