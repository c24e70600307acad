package com.zalvodex.app.select;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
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
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodSelectActivity extends AppCompatActivity {

    /**
     * Key of the in-progress flag in each row's data source. It is set to 0 in setPrepare and
     * removed on every failure path.
     */
    private String statu;


    private ProgressBar loading;
    private ImageView overSign;

    private Boolean useUnify;

    private Control billStore;

    private Control billDisc;
    private Control billDefDisc;

    /**
     * 当前返回的控件组件集合
     */
    private List<Control> detailedControls;

    /**
     * 将当前选择的数据放入正在处理【往下】 的集合
     */
    private List<SupListViewItem> NotOverItem;

    /**
     * 将当前选择的数据放入集合
     */
    private List<SupListViewItem> SelectItem;

    /**
     * 将处理失败的数据放入集合
     */
    private List<SupListViewItem> FailureItem;

    /**
     * 组件数据源缓存
     */
    private Map<String, Map> controlSourceData;

    /**
     * 组件对应选择项
     */
    private Map<String, Map> controlContentItem;

    private Map<String, Map> controlContentMap;

    /**
     * 所选商品的缓存集合
     */
    private Map<String, LinkedTreeMap> selectItemsCache;

    /**
     * 所选内容的数据缓存
     */
    private Map<String, Map> contentItemCache;

    /**
     * Column whose value keys every per-item map below.
     */
    private String keyColumn = "";

    private String webApi = "";


    public void getComboMap(BaseResultEntity subjects, SupListViewItem selectItem, boolean go, boolean rule, Control control, Control billStore) {
        List list;
        // The content arrives either as a JSON string or as an already parsed list.
        if (subjects.getContent() instanceof String) {
            list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
            });
        } else {
            list = (List) subjects.getContent();
        }

        getComboMap(list, selectItem, go, rule, control, billStore);

    }

    /**
     * Picks one option for the control. For store controls the order is the bill store value, then
     * the row's own column, then the system default store. Every other control, and a store
     * control with no match, gets the first option.
     */
    public void getComboMap(List<LinkedTreeMap> items, SupListViewItem selectItem, boolean go, boolean rule, Control control, Control billStore) {


        try {
            List<SelectItem> combos = AppUtil.ConvertToItem(items, control.getValueColumn(), control.getTextColumn());


            List<SelectItem> GoodComps = new ArrayList<>();

            // The filter may replace the list. An empty or null result leaves the control without
            // a selection.
            if (control.hadControlDataFilterListener()) {
                combos = control.getControlDataFilterListener().onDataFilter(this, control, selectItem.getDataSourceMap(), combos);
            }

            if (combos == null || combos.size() == 0) {
                return;
            }

            Map map = selectItem.getDataSourceMap();


            Object value = selectItem.getData(keyColumn);


            Map controls = null;

            if (value != null) {
                // Options are cached under the row key and control name, which lets setPrepare
                // restore selections without a new request.
                controls = controlSourceData.get(value.toString());
                if (controls != null)
                    controls.put(control.getName(), combos);
            } else {
                AppUtil.Toast(this, "", "该商品查无主键值！");
            }

            Integer unity = 1;

            Long code = 5l;

            String store = null;

            SysDefault _value = CacheUtil.getSysDefault(unity, control.getMarkId(), null);
            //使用默认值
            if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                store = _value.getValue();
            }

            String textColumn = control.getColumnText();
            String valueColumn = control.getColumnName();

            if (textColumn != null)
                textColumn = StringUtil.underlineToCamel(textColumn, "_");


            if (valueColumn != null)
                valueColumn = StringUtil.underlineToCamel(valueColumn, "_");


            boolean find = true;
            SelectItem select = null;


            //判断是否存在仓库数据
            if (control.getMark().equals("仓库") || control.getMark().equals("调拨仓库")) {
                if (control.getMark().equals("仓库")) {

                    // The default store is looked up only when allocation is on and no allocation
                    // store is set. Otherwise no default store applies.
                    if (control.isHasAllocation() && !control.getIHasAllocationStore().hasAllocationStore()) {
                        //从缓存文件查询商店默认仓库
                        if (StringUtil.isEmpty(store)) {
                            _value = CacheUtil.getSysDefault(unity, code, null);
                            //使用默认值
                            if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                                store = _value.getValue();
                            } else {
                                //不使用默认值
                                store = null;
                            }
                        }
                    } else {
                        store = null;
                    }
                } else if (control.getMark().equals("调拨仓库") && StringUtil.isEmpty(store)) {
                    //从缓存文件查询商店默认仓库
                    _value = CacheUtil.getSysDefault(unity, code, null);
                    // << 使用默认值 >>
                    if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                        store = _value.getValue();
                    }

                }

                //已经存在缓存的店铺
                if (billStore != null && billStore.getValue() != null) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(billStore.getValue().toString())) {
                            select = i;
                            find = false;
                            break;
                        }
                    }
                } else if (StringUtil.containColumn(map, control.getName())) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(StringUtil.getData(map, control.getName()))) {
                            select = i;
                            find = false;
                            break;
                        }
                    }

                } else if (StringUtil.isNotEmpty(store)) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(store)) {
                            select = i;
                            find = false;
                            break;
                        }
                    }
                }
            }


            if (find) {
                select = combos.get(0);
            }


            // With go, the control itself is set. Without go, the choice is written into the row
            // and recorded under the row key.
            if (go) {
                setControlValue(control, selectItem, select, rule);
            } else {


                if (textColumn != null)
                    map.put(textColumn, select.getText());

                if (valueColumn != null)
                    map.put(valueColumn, select.getName());

                if (value != null) {
                    controlContentItem.get(value.toString()).put(control.getName(), select);
                    controlContentMap.get(value.toString()).put(control.getName(), select.getContent());
                }

            }

        } catch (Exception xe) {
            // Clears the in-progress flag so the row is not left marked as pending.
            selectItem.getDataSourceMap().remove(statu);

            AppUtil.Toast(this, getString(R.string.txt_get) + control.getMark() + getString(R.string.data_failure), xe);
        }
    }


    private void getCombo(Control control, BillParameter parameter, OnReadListener listener, int index, SupListViewItem selectItem, boolean go, boolean rule, Control billStore) throws Exception {
        if (control != null) {

            String api = control.getWebApi();

            // A control without an API clears the row's pending flag and aborts the whole chain.
            if (StringUtil.isEmpty(api)) {
                selectItem.getDataSourceMap().remove(statu);
                throw new Exception(getString(R.string.txt_control) + "【" + control.getLabel() + "】" + getString(R.string.no_set_api));
            } else {
                WebApi xh = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            // Only code 1 counts as success, and only while the item is still
                            // selected. The listener runs after the options have been applied.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                getComboMap(subjects, selectItem, go, rule, control, billStore);

                                if (listener != null)
                                    listener.onNext(control, index, null);
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);

                                    AppUtil.Toast(GoodSelectActivity.this, "", getString(R.string.txt_control) + control.getLabel() + ResUtil.getString(new String[]{"txt_get", "data_failure"}) + subjects.getMessage());
                                }
                            }
                        }
                    }
                }, this);

                xh.setContent(parameter);
                xh.setUrl(api);

                ApiManager.getInstance().sendMsg(control.getItem(), parameter, xh);
            }
        }
    }


    /**
     * Walks the controls one index at a time. Combo controls are filled by an async request and
     * the walk resumes from the callback. All other controls are filled inline and the walk
     * recurses to index + 1.
     */
    private void setControl(List<Control> controls, int index, SupListViewItem selectItem, boolean go, boolean rule, Map unity0, OnReadListener listener) {
        try {

            if (controls == null) return;
            if (controls.size() == 0) return;
            // Stops when the item has been deselected, so late responses do not fill a row that is
            // no longer picked.
            if (!SelectItem.contains(selectItem)) {
                return;
            }


            Map map = selectItem.getDataSourceMap();

            if ((controls.size() > index) && (index > -1)) {
                Control control = controls.get(index);

                control.clear();


                String type = control.getMark();
                if (StringUtil.isEmpty(type))
                    type = "";

                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();

                if (StringUtil.isNotEmpty(textColumn))
                    textColumn = StringUtil.underlineToCamel(textColumn, "_");

                if (StringUtil.isNotEmpty(valueColumn))
                    valueColumn = StringUtil.underlineToCamel(valueColumn, "_");


                switch (type) {
                    case "商品":

                        Object txt = StringUtil.getData(map, control.getTextColumn());
                        Object va = StringUtil.getData(map, control.getValueColumn());


                        // Values are read with the raw text and value columns but stored under
                        // their camel-case names.
                        if (txt != null && textColumn != null)
                            map.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), txt.toString());
                        if (va != null && valueColumn != null)
                            map.put(valueColumn, va.toString());

                        if (go)
                            control.setContent(selectItem.getDataSource());
                        else {
                            // This needs a non-null key value and the per-key maps created in
                            // setPrepare.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), selectItem.getDataSource());
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), selectItem.getDataSource());
                        }
                        break;
                    case "折扣":

                        setDisc(go, control, map, textColumn, valueColumn);

                        break;
                    case "数量":

                        setQty(go, control, map, textColumn, valueColumn);

                        break;
                    // These marks are not filled in this pass.
                    case "单位":
                    case "仓库":
                    case "调拨仓库":
                    case "批号":
                    case "生产日期":
                    case "有效日期":
                    case "调出成本":
                    case "原价":
                    case "单价":
                    case "库存":
                    case "虚拟库存":
                    case "可用库存":
                        break;
                    default:
                        if (control instanceof ControlCom || control instanceof ControlComEdit) {
                            // A combo control whose lowercase column name is in unity0 uses the
                            // preloaded search list instead of a request.
                            if (unity0 == null || !unity0.containsKey(control.getColumnName().toLowerCase())) {
                                getCombo(control, getInfo(control).setGoodId(selectItem.getData(keyColumn).toString()), new OnReadListener() {
                                    @Override
                                    public void onNext(Control control, int index, Boolean b) {
                                        setControl(control.getControls(), index, selectItem, go, rule, unity0, listener);
                                    }
                                }, index + 1, selectItem, go, rule, billStore);
                            } else {
                                getComboMap(((ControlUnityItem) unity0.get(control.getColumnName().toLowerCase())).getSearchList(), selectItem, go, rule, control, billStore);
                                //相应的控件选择下一项继续
                                setControl(control.getControls(), index + 1, selectItem, go, rule, unity0, listener);
                            }
                            // Returns so the inline recursion below does not run a second time.
                            // The chain carries on from the callback or from the call just above.
                            return;
                        } else {

                            setContent(go, map, control);

                        }
                }
            }



            // The completion listener fires only when the last index has just been handled, i.e.
            // index + 1 == size. An index past the end ends the walk silently.
            if (controls.size() > (index + 1) && (index + 1) > -1) {
                setControl(controls, index + 1, selectItem, go, rule, unity0, listener);
            } else {
                if (controls.size() == (index + 1)) {
                    //监听完成事件
                    if (listener != null) {
                        listener.onNext(null, -1, null);
                    }
                }
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlFailure), e);
        }
    }

    /**
     * Quantity defaults to 1, is overridden by the control default, and then by the row's "BM@Qty"
     * value. A non-numeric default throws, shows a toast and sets nothing.
     */
    private void setQty(boolean go, Control control, Map selectGood, String textColumn, String valueColumn) {
        try {
            Double qty = 1D;

            if (StringUtil.isNotEmpty(control.getDefValue())) {
                qty = Double.valueOf(control.getDefValue());
            }

            //获取默认值
            qty = StringUtil.getData(selectGood, "BM@Qty", qty);

            if (go) {
                control.setText(qty.toString());
                control.setValue(qty);
            } else {
                if (StringUtil.isNotEmpty(textColumn))
                    selectGood.put(textColumn, qty.toString());

                if (StringUtil.isNotEmpty(valueColumn))
                    selectGood.put(valueColumn, qty);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetQtyFailure), e);
        }
    }

    /**
     * The bill discount wins, then the bill default discount, then the control default.
     */
    private void setDisc(boolean go, Control control, Map selectGood, String textColumn, String valueColumn) {
        try {
            if (go) {
                // In this branch a non-null billDisc wins even when its text or value is empty,
                // and the control is then left unchanged. The branch below also checks that the
                // value is not empty before choosing a source.
                if (billDisc != null) {
                    String text = billDisc.getText();
                    Object value = billDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                } else if (billDefDisc != null) {
                    String text = billDefDisc.getText();
                    Object value = billDefDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                } else {
                    if (control.getDefValue() != null) {
                        String dis = control.getDefValue();
                        // The text is always "100". Only the value follows the default: "1" gives
                        // value 1, and any other number, such as "0.9", gives value 100. A
                        // non-numeric default throws and shows a toast.
                        if (Double.parseDouble(dis) == 1) {
                            control.setValue(1);
                            control.setText("100");
                        } else {
                            control.setValue(100);
                            control.setText("100");
                        }
                    }
                }
            } else {
                if (billDisc != null && billDisc.getValue() != null && StringUtil.isNotEmpty(billDisc.getValue().toString())) {
                    String text = billDisc.getText();
                    Object value = billDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        if (StringUtil.isNotEmpty(textColumn))
                            selectGood.put(textColumn, text);

                        if (StringUtil.isNotEmpty(valueColumn))
                            selectGood.put(valueColumn, value);
                    }
                } else if (billDefDisc != null && billDefDisc.getValue() != null && StringUtil.isNotEmpty(billDefDisc.getValue().toString())) {
                    String text = billDefDisc.getText();
                    Object value = billDefDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        if (StringUtil.isNotEmpty(textColumn))
                            selectGood.put(textColumn, text);

                        if (StringUtil.isNotEmpty(valueColumn))
                            selectGood.put(valueColumn, value);

                    }
                } else {
                    if (control.getDefValue() != null) {
                        String dis = control.getDefValue();
                        if (Double.parseDouble(dis) == 1) {
                            if (StringUtil.isNotEmpty(textColumn))
                                selectGood.put(textColumn, "100");
                            if (StringUtil.isNotEmpty(valueColumn))
                                selectGood.put(valueColumn, 1);

                        } else {
                            if (StringUtil.isNotEmpty(textColumn))
                                selectGood.put(textColumn, "100");
                            if (StringUtil.isNotEmpty(valueColumn))
                                selectGood.put(valueColumn, 100);

                        }
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDiscFailure), e);
        }
    }

    /**
     * A null row is ignored. With go, the control reads the row. Otherwise the row is recorded
     * under its key and, by item type, one column may be filled in.
     */
    private void setContent(boolean go, Map selectGood, Control control) {
        if (selectGood == null) return;
        try {
            if (go) {

                control.set(selectGood, go);

            } else {
                String dataStr = StringUtil.getDataStr(selectGood, keyColumn);

                if (StringUtil.isNotEmpty(dataStr)) {
                    controlContentItem.get(dataStr).put(control.getName(), selectGood);
                    controlContentMap.get(dataStr).put(control.getName(), selectGood);
                }

                switch (control.getItem().getTypeId()) {
                    case 0:
                        break;
                    // Type 1 always writes the control default.
                    case 1:
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn(), "_"), control.getDefObject());
                        break;
                    // Type 2 copies from the source column when one is set, otherwise from the
                    // column name. When the value is missing it falls back to the default. Types 0
                    // and 3 write nothing.
                    case 2:
                        String lowerCase = StringUtil.underlineToCamel(control.getColumn(), "_");
                        Object value;

                        if (StringUtil.isNotEmpty(control.getSourceColumn())) {
                            value = StringUtil.getData(selectGood, control.getSourceColumn());

                            if (value == null)
                                value = control.getDefObject();
                        } else {
                            value = StringUtil.getData(selectGood, control.getColumnName());

                            if (value == null) {
                                value = control.getDefObject();
                            }
                        }
                        selectGood.put(lowerCase, value);

                        break;
                    case 3:
                        break;
                }

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetContentFailure), e);
        }
    }

    /**
     * Returns true when the item's key is already in selectItemsCache. In that case a copy of the
     * cached row replaces the item's data source and no request is made. Otherwise it creates the
     * four per-key maps, flags the row with statu = 0 and returns false. A null key value throws
     * here, which shows a toast and returns false.
     */
    private boolean setPrepare(SupListViewItem item) {
        try {
            if (!NotOverItem.contains(item)) {
                NotOverItem.add(item);
            }
            String c = item.getData(keyColumn).toString();

            if (selectItemsCache.containsKey(c)) {

                // The row is copied so that later edits to the item do not write into
                // selectItemsCache.
                LinkedTreeMap map = new LinkedTreeMap();

                map.putAll(selectItemsCache.get(c));
                item.setDataSource(map);

                NotOverItem.remove(item);

                // On this path the per-key maps are expected to exist already, since they are
                // created on the first, uncached pass for the same key.
                controlContentItem.get(c).clear();
                controlContentMap.get(c).clear();

                Map cf = controlSourceData.get(c);
                Map ca = contentItemCache.get(c);

                // For each control whose options were cached, this picks the first option whose
                // content equals the cached content. A control with no equal option gets no entry.
                for (Object ev : cf.entrySet()) {
                    ev = (Map.Entry) ev;
                    String s = ((Map.Entry) ev).getKey().toString();
                    Object o = ca.get(s);
                    for (Object v : (List) ((Map.Entry) ev).getValue()) {
                        if (v instanceof SelectItem) {
                            if (((SelectItem) v).getContent().equals(o)) {
                                controlContentItem.get(c).put(((Map.Entry) ev).getKey(), v);
                                controlContentMap.get(c).put(((Map.Entry) ev).getKey(), ((SelectItem) v).getContent());
                                break;
                            }
                        }
                    }
                }
                return true;
            } else {
                Map map = new HashMap();
                controlSourceData.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                controlContentItem.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                controlContentMap.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                contentItemCache.put(item.getData(keyColumn).toString(), map);

                ((LinkedTreeMap) item.getDataSourceMap()).

                        put(statu, 0);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetPrepareFailure), e);
        }
        return false;
    }

    /**
     * Fills one picked good through the control chain. When it is done, getStore runs. A cached
     * good only shows overSign and stops here.
     */
    private void setSelectGood(SupListViewItem selectItem, boolean go, boolean rule) {
        try {
            if (setPrepare(selectItem)) {
                overSign.setVisibility(View.VISIBLE);
                return;
            }

            // Loading is shown only while nothing has failed, so an earlier failure keeps its
            // state on screen.
            if (FailureItem.size() == 0) {
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }


            if (detailedControls != null && SelectItem.contains(selectItem)) {
                // The unified lookup is used only when it is enabled and the app is online. Its
                // result is handed to getStore, while setControl itself is called with no unity
                // map.
                if (useUnify && AppUtil.getAppState() == AppStates.OnLineing) {
                    getUnity(selectItem, unity -> setControl(detailedControls, 0, selectItem, go, rule, null, (control, index, b) -> {
                        getStore(selectItem, unity, go, rule);
                    }));

                } else {

                    setControl(detailedControls, 0, selectItem, go, rule, null, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int index, Boolean b) {

                            getStore(selectItem, null, go, rule);
                        }
                    });
                }
            }

        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);

            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectGoodFailure), e);
        }
    }


}
