package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

public class GoodSelectActivity extends AppCompatActivity {

    private Control detailedProduce;//生产日期
    private Control detailedEffective;//有效日期
    private Control detailedOutCostPrice;
    private Control detailedBatch;//批次
    // 商品的主键列
    private String keyColumn = "";

    private Map<String, Map> controlSourceData;//商品主键值 -> 控件源数据
    /**
     * The items currently selected. Membership in this list gates every step of the chain.
     */
    private List<SupListViewItem> SelectItem;
    /**
     * A key into an item's data source map that is removed whenever a step fails.
     */
    private String statu;

    /**
     * This is the batch step of a per-item chain: batch, then outgoing cost price, then origin
     * price. Each step either takes its value from unity or requests it, and then calls the next
     * step.
     */
    private void getBatch(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean show, boolean retrySet) {
        try {
            // Each step checks that the item is still in SelectItem. If the item was removed
            // meanwhile, the chain stops silently, with no failure recorded and no later steps
            // run.
            if (detailedBatch != null && SelectItem.contains(selectItem)) {
                // Unity keys are lower-cased column names. When the batch is already given there,
                // no request is made.
                if (unity != null && unity.containsKey(detailedBatch.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unity, detailedBatch, show, retrySet);
                    getOutCostPrice(selectItem, unity, show, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                    Map selectGood = (Map) selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    // The store id is cleared before the builder runs, so any store id in the
                    // batch request comes from setStore and not from getParameter.
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, selectGood, show)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift();
                    // The callback ignores its success argument and always goes on to the outgoing
                    // cost price. It is only invoked on the success paths of the request, so a
                    // failed batch lookup ends the chain here.
                    getBatch(parameter, selectItem, show, retrySet, (control, index, success) -> {
                        getOutCostPrice(selectItem, unity, show, retrySet);
                    });
                }
            } else if (SelectItem.contains(selectItem)) {
                getOutCostPrice(selectItem, unity, show, retrySet);
            }
        } catch (Exception ex) {
            // On any error, the status entry is removed from the item's data and the item is added
            // to the failures, so it is not left marked as in progress.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), ex);
        }
    }

    /**
     * This sends the batch query for one good and fills the batch, production date and effective
     * date controls from the reply.
     */
    private void getBatch(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        Map selectGood = selectItem.getDataSourceMap();
        if (detailedBatch != null && isBatch(selectGood)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            // Code 1 is treated as success. A reply for an item that has since
                            // left SelectItem is dropped without calling the listener.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                List<LinkedTreeMap> dataMaps;
                                // The content may arrive as a JSON string or as an already-parsed
                                // list, so both forms are accepted.
                                if (subjects.getContent() instanceof String) {
                                    dataMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    dataMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                if (dataMaps != null && dataMaps.size() > 0) {
                                    List<SelectItem> items = AppUtil.ConvertToItem(dataMaps, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                    if (items.size() > 0) {
                                        // The batch list is cached per good under the good's
                                        // key-column value and the batch control's name. This only
                                        // happens when a source-data entry already exists for that
                                        // key. A missing key only shows a message, and batch
                                        // selection still goes ahead.
                                        Object key = StringUtil.getData(selectGood, keyColumn);
                                        if (key == null) {
                                            AppUtil.Toast(GoodSelectActivity.this, "", "该商品查无主键值！");
                                        } else {
                                            Map controlDataSour = controlSourceData.get(key.toString());
                                            if (controlDataSour != null) {
                                                controlDataSour.put(detailedBatch.getName(), items);
                                            }
                                        }
                                        // With exactly one batch, it is applied without looking at
                                        // the good's current batch value.
                                        if (items.size() == 1) {
                                            // When show is true, the control's displayed value is
                                            // set, honouring retrySet. Otherwise only the selected
                                            // value is stored for the item.
                                            if (show) {
                                                setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                if (detailedProduce != null) {
                                                    // The production and effective dates come from the
                                                    // chosen batch row. Each uses the control's value
                                                    // and text column, falling back to the control's
                                                    // name when a column is empty.
                                                    setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                            StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                }
                                                if (detailedEffective != null) {
                                                    setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                            StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                }
                                            } else {
                                                setSelectValue(detailedBatch, selectItem, items.get(0));
                                                if (detailedProduce != null) {
                                                    setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                            StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                }
                                                if (detailedEffective != null) {
                                                    setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                            StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                }
                                            }
                                        } else {
                                            // With several batches, the good's existing batch
                                            // value is matched against each item's getName(). If
                                            // nothing matches, no batch, production date or
                                            // effective date is set, but the listener still runs.
                                            if (selectGood.containsKey(detailedBatch.getValueColumn())) {
                                                String batchValue = selectGood.get(detailedBatch.getValueColumn()).toString();
                                                for (SelectItem select : items) {
                                                    if (select.getName().equals(batchValue)) {
                                                        if (show) {
                                                            setControlValue(detailedBatch, selectItem, select, retrySet);
                                                            if (detailedProduce != null) {
                                                                setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                            }
                                                            if (detailedEffective != null) {
                                                                setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                            }
                                                        } else {
                                                            setSelectValue(detailedBatch, selectItem, select);
                                                            if (detailedProduce != null) {
                                                                setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                            }
                                                            if (detailedEffective != null) {
                                                                setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // The good has no batch value yet, so the first
                                                // returned batch is used.
                                                if (show) {
                                                    setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                    if (detailedProduce != null) {
                                                        setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                    }
                                                    if (detailedEffective != null) {
                                                        setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                    }

                                                } else {
                                                    setSelectValue(detailedBatch, selectItem, items.get(0));
                                                    if (detailedProduce != null) {
                                                        setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                    }
                                                    if (detailedEffective != null) {
                                                        setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // This runs after any successful reply, including an empty list or
                                // no matching batch. It passes index -1 and a null success value.
                                if (listener != null) listener.onNext(detailedBatch, -1, null);
                            } else if (SelectItem.contains(selectItem)) {
                                // A non-success code clears the status entry, records the item as
                                // failed and shows the server message. The listener is not called.
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetBatchFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetBatchFailure), ex);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getGoodBatch));
            // The request is sent through ApiManager using the batch control's item together with
            // the parameter.
            ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, api);
        } else if (detailedBatch != null && SelectItem.contains(selectItem)) {
            // Batch is not tracked for this good, so the request is skipped and the chain
            // continues at once with the same -1 and null arguments. When detailedBatch is null
            // the listener is never called.
            if (listener != null) listener.onNext(detailedBatch, -1, null);
        }
    }

    /**
     * This is the outgoing cost price step. Its boolean result is passed to getOriginPrice as the
     * last argument.
     */
    private void getOutCostPrice(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean show, boolean retrySet) {
        try {
            if (SelectItem.contains(selectItem) && detailedOutCostPrice != null) {
                if (unity != null && unity.containsKey(detailedOutCostPrice.getColumnName().toLowerCase())) {
                    ControlUnityItem unityItem = unity.get(detailedOutCostPrice.getColumnName().toLowerCase());
                    // A unity entry without a select value does not set the control, and the
                    // origin price step receives false.
                    if (unityItem.getSelect() != null) {
                        setUnityValue(selectItem, unity, detailedOutCostPrice, show, retrySet);
                        AppUtil.ConvertToItem(unityItem.getSelect(), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());
                        getOriginPrice(selectItem, unity, show, retrySet, true);
                        return;
                    } else {
                        getOriginPrice(selectItem, unity, show, retrySet, false);
                        return;
                    }
                } else if (detailedOutCostPrice instanceof ControlComEdit || detailedOutCostPrice instanceof ControlComPrice) {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOutCostPrice.getLabel());
                    Map selectGood = (Map) selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    // Unlike the batch query, the store id from getParameter is kept here, and
                    // shop and batch are added to the request.
                    new ParameterBuilder(parameter, selectGood, show)
                            .setShop()
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    getOutCostPrice(parameter, selectItem, show, retrySet, (control, index, success) -> {
                        // The listener's success flag decides what the origin price step receives.
                        getOriginPrice(selectItem, unity, show, retrySet, success.booleanValue());
                    });
                } else {
                    getOriginPrice(selectItem, unity, show, retrySet, true);
                }
            } else if (SelectItem.contains(selectItem)) {
                getOriginPrice(selectItem, unity, show, retrySet, true);
            }
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOrgPriceOrderFailure), ex);
        }
    }

}
