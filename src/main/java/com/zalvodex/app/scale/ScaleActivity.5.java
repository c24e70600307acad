package com.zalvodex.app.scale;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

/**
 * Fills the detail controls of a good in a fixed chain: allocation store, unit, batch, original
 * price, price, then stock quantity. Each step starts the next one from its listener. A step whose
 * control is null goes straight on to the next.
 */
public class ScaleActivity extends AppCompatActivity {

	/**
	 * Names the field of the good whose value, matched against unit names ignoring case, picks the
	 * default unit.
	 */
	String goodUnitName;
	Control detailedUnit;

	private Control detailedAllocationStore;
	private Control detailedProduce;
	private Control detailedEffective;

	private Control detailedOriginalPrice;
	/**
	 * Key under which the chosen original price is written into the good map, as a string.
	 */
	private String OriginPriceColumn;

	private Control detailedBatch;

    private Control detailedPrice;
	//编辑模式;
	private Integer editMode = 1;

    /**
     * Entry point of the chain. Its failure path, like those of the steps after it, calls
     * BillBarcodeUtil.oneComplete and shows a toast instead of continuing.
     */
    private void getAllocationStore(boolean scan, Map good) {
        try {
            if (detailedAllocationStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());

                // Only the store id goes into this first request, because the good's unit and
                // batch are set by later steps.
                BillParameter billParameter = new ParameterBuilder(null, detailedAllocationStore).setStoreId().getBillParameter();

                getStore(detailedAllocationStore, good, billParameter, scan, (control, index, success) -> getUnit(scan, good), -1);
            } else {
                getUnit(scan, good);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetAllocationStoreFailure), e);
        }
    }

    private void getUnit(boolean scan, Map good) {
        try {
	        // Only a ControlCom unit control asks the server for a unit list. Any other unit
	        // control is filled straight from the good's fields, and the batch step then runs
	        // synchronously.
	        if (detailedUnit != null && detailedUnit instanceof ControlCom) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
		        BillParameter parameter = new ParameterBuilder().setStoreId().setGoodId().getBillParameter();

		        getUnit(parameter, good, scan, (control, index, success) -> getBatch(scan, good));
	        } else {
	        	if(detailedUnit != null) {
	        	    //商品中有该控件的字段时取其值;
			        if (good.containsKey(detailedUnit.getColumnName())) {
			        	detailedUnit.setValue(good.get(detailedUnit.getColumnName()));
			        	// With no text column configured, the value field also supplies the text.
			        	// A configured text column below overrides it.
			        	if(StringUtil.isEmpty(detailedUnit.getColumnText()))  {
					        detailedUnit.setText(StringUtil.getData(good, detailedUnit.getColumnName(), ""), !scan);
				        }
			        }
			        //控件获取文本字段;
					if (StringUtil.isNotEmpty(detailedUnit.getColumnText()) && good.containsKey(detailedUnit.getColumnText()))
						detailedUnit.setText(StringUtil.getData(good, detailedUnit.getColumnText(), ""), !scan);
		        }

		        getBatch(scan, good);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    private void getUnit(BillParameter parameter, Map good, boolean scan, OnReadListener listener) {
        try {
            if (detailedUnit != null) {
                String url = detailedUnit.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodUnit);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
						try {
							if (subjects != null) {
								if (subjects.getCode() == 1) {
									// Content may arrive either as a JSON string or as an already
									// parsed list. Both forms yield the same list of maps.
									List<LinkedTreeMap> content = (subjects.getContent() instanceof String) ? JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
									}) : (List<LinkedTreeMap>) subjects.getContent();
									List<SelectItem> units = AppUtil.ConvertToItem(
											content,
											detailedUnit.getValueColumn(),
											detailedUnit.getTextColumn()
									);

									//加载商品单位列表;
									detailedUnit.setDataSource(units);

									//存在商品基本单位列名;
									boolean setUnitFlag = false;
									// A unit named by the goodUnitName field of the good takes
									// precedence over the single-item and valueColumn rules below.
									if(StringUtil.isNotEmpty(goodUnitName) && good.containsKey(goodUnitName)){
										String goodUnit = StringUtil.getData(good,goodUnitName,"");
										for(SelectItem item:units){
											if(item.getName().equalsIgnoreCase(goodUnit)){
												detailedUnit.set(item,!scan);
												setUnitFlag = true;
												break;
											}
										}
									}

									// Fallback order: a single unit is taken as is. With several
									// units, the one named by the good's valueColumn is taken, or
									// the first unit if the good lacks that column. When the
									// column exists but matches nothing, no unit is set and the
									// chain still continues.
									if(!setUnitFlag) {
										if (units.size() > 0) {
											if (units.size() == 1) {
												SelectItem item = units.get(0);
												detailedUnit.set(item, !scan);
											} else {
												//按商品中的单位匹配默认值;
												if (good.containsKey(detailedUnit.getValueColumn())) {
													String unit = good.get(detailedUnit.getValueColumn()).toString();
													for (SelectItem item : units) {
														if (item.getName().equalsIgnoreCase(unit)) {
															detailedUnit.set(item, scan ? false : true);
															break;
														}
													}
												} else {
													SelectItem item = units.get(0);
													detailedUnit.set(item, scan ? false : true);
												}
											}
										}
									}

									// Reached for every response with code 1, even an empty unit
									// list, so the batch step always follows.
									if (listener != null) {
										listener.onNext(detailedUnit, -1, null);
									}
								}
							} else {
								BillBarcodeUtil.oneComplete();
							}
						}catch (Exception e){
							BillBarcodeUtil.oneComplete();
							AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
						}
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, webApi);
            }
        } catch (Exception e) {
        	BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    private void getBatch(boolean scan, Map good) {

        try {
            if (detailedBatch != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                // This runs after the unit step has finished, so the unit id added here belongs to
                // the unit chosen there.
                BillParameter parameter = new ParameterBuilder().setStoreId().setGoodId().setUnitId().setGiftId().getBillParameter();

                getBatch(parameter, good, scan, (control, index, success) -> getOriginPrice(scan, good));
            } else {
                getOriginPrice(scan, good);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    private void getBatch(BillParameter parameter, Map good, boolean scan, OnReadListener listener) {
        try {
            // When isBatch(good) is false, no request is sent and the listener is called directly,
            // so the chain moves on to the original price.
            if (detailedBatch != null && isBatch(good)) {
                String url = detailedBatch.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodBatch);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                    	try {
		                    if (subjects != null) {
		                        if (subjects.getCode() == 1) {
		                            List<LinkedTreeMap> content = (subjects.getContent() instanceof String) ? JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {}) : (List<LinkedTreeMap>)subjects.getContent();
		                            // An empty batch list leaves the batch control untouched, but
		                            // the listener below still runs.
		                            if (content != null && content.size() > 0) {
		                                List<SelectItem> batchs = AppUtil.ConvertToItem(content, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());

		                                if (batchs.size() > 0) {
		                                    SelectItem currentBatch = null;

		                                    if (batchs.size() == 1) {
		                                        currentBatch = batchs.get(0);
		                                    } else {
		                                        //按商品中的批号匹配默认值;
		                                        if (good.containsKey(detailedBatch.getValueColumn())) {
		                                            String batch = good.get(detailedBatch.getValueColumn()).toString();
		                                            for (SelectItem item : batchs) {
		                                                if (item.getName().equalsIgnoreCase(batch)) {
		                                                    currentBatch = item;
		                                                    break;
		                                                }
		                                            }
		                                        } else {
		                                            currentBatch = batchs.get(0);
		                                        }
		                                    }

		                                    // With several batches and no match for the good's
		                                    // valueColumn, currentBatch stays null. The batch,
		                                    // produce and effective controls then keep their
		                                    // values.
		                                    if (currentBatch != null) {
		                                        detailedBatch.set(currentBatch, scan ? false : true);

		                                        if (detailedProduce != null) {
		                                            // The produce value is read from the chosen batch
		                                            // record under sourceColumn, or under the control's
		                                            // own column when no source column is set. A missing
		                                            // key leaves the control as it was.
		                                            String produce = StringUtil.isEmpty(detailedProduce.getSourceColumn()) ? detailedProduce.getColumn() : detailedProduce.getSourceColumn();
		                                            Object objProduce = StringUtil.getData((LinkedTreeMap) currentBatch.getContent(), produce);
		                                            if (objProduce != null) {
		                                                detailedProduce.setValue(objProduce);
		                                            }
		                                        }

		                                        if (detailedEffective != null) {
		                                            // The effective control keeps the whole batch record
		                                            // as its content, not only the date value.
		                                            detailedEffective.setContent(currentBatch.getContent());
		                                            String effective = StringUtil.isEmpty(detailedEffective.getSourceColumn()) ? detailedEffective.getColumn() : detailedEffective.getSourceColumn();
		                                            Object objEffective = StringUtil.getData((LinkedTreeMap) currentBatch.getContent(), effective);
		                                            if (objEffective != null) {
		                                                detailedEffective.setValue(objEffective);
		                                            }
		                                        }

		                                        // The batch list becomes the data source only after
		                                        // a batch has been chosen, so an unmatched list is
		                                        // not loaded into the control.
		                                        detailedBatch.setDataSource(batchs);
		                                    }
		                                }
		                            }

		                            if (listener != null) {
		                                listener.onNext(detailedBatch, -1, null);
		                            }
		                        }
		                    }else {
								BillBarcodeUtil.oneComplete();
		                    }
		                }catch (Exception e){
		                	BillBarcodeUtil.oneComplete();
							AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetBatchFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, webApi);
            } else {
                if (detailedBatch != null) {
                    if (listener != null) {
                        listener.onNext(detailedBatch, -1, null);
                    }
                }
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    private void getOriginPrice(boolean scan, Map good) {
        try {
	        if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOriginalPrice.getLabel());

		        BillParameter parameter = new ParameterBuilder()
				        .setStoreId()
				        .setGoodId()
				        .setUnitId()
				        .setGiftId()
				        .setBatch()
				        .getBillParameter();

		        // The success flag from the original-price step becomes hasOrgPrice for the price
		        // step.
		        getOriginPrice(parameter, scan, good, (control, index, success) -> getPrice(scan, good, success));
	        } else {
		        // Without an editable original-price control, the price step proceeds as if an
		        // original price existed.
		        getPrice(scan, good, true);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价
     */
    private void getOriginPrice(BillParameter parameter, boolean scan, Map good, OnReadListener listener) {

        try {
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                String url = detailedOriginalPrice.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getOrgPrice);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
	                        if (subjects != null) {
		                        if (subjects.getCode() == 1) {
			                        PriceResult priceResult = null;
			                        // Content may be a JSON string or an already built
			                        // PriceResult, and both are accepted.
			                        if(subjects.getContent() instanceof String){
				                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
			                        }else if(subjects.getContent() instanceof PriceResult){
				                        priceResult = (PriceResult)subjects.getContent();
			                        }

			                        List<LinkedTreeMap> price = priceResult.getPriceList();
			                        List<String> priceOrder = priceResult.getOrderList();

			                        List<SelectItem> orgPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(price, "name"),
					                        detailedOriginalPrice.getValueColumn(),
					                        detailedOriginalPrice.getTextColumn()
			                        );
			                        detailedOriginalPrice.setDataSource(orgPrices);

			                        handlerOrgPriceOrder(priceOrder, scan, good, listener);
		                        } else {
			                        BillBarcodeUtil.oneComplete();
		                        }
	                        } else {
		                        BillBarcodeUtil.oneComplete();
	                        }
                        }catch (Exception e){
                        	AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(webApi);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    private void handlerOrgPriceOrder(List<String> priceOrder, boolean scan, Map good, OnReadListener listener) {
        // overle stays true unless an already entered scale item supplies the original price.
        // hasPrice turns false only when the server returns no price order at all.
        boolean overle = true;
        boolean hasPrice = true;
        //编辑模式下优先取已录入商品的原价;
        if(editMode.equals(1)){
            SupListViewItem findItem = findScaleGood(getScaleItem(false, good));
            if (findItem != null) {
                Double orgPrice = findItem.getDouble(detailedOriginalPrice.getName());
                detailedOriginalPrice.setValue(orgPrice);
                detailedOriginalPrice.setText(orgPrice.toString());
                overle = false;
            }
        }

        // Price names are tried in server order, and every list item is checked for each name. The
        // first item whose name matches ignoring case and whose number is neither null nor zero
        // wins. With order ["a","b"] and "a" priced 0, "b" is taken.
        if (overle) {
            if (priceOrder != null && priceOrder.size() > 0) {
                List<SelectItem> priceList = (List<SelectItem>) detailedOriginalPrice.getDataSource();
                for (String price : priceOrder) {
                    for (SelectItem item : priceList) {
                        Object obj = item.getData("name");
                        if (obj != null && StringUtil.isNotEmpty(obj.toString())) {
                            if (obj.toString().equalsIgnoreCase(price)) {
                                if (item.getDouble() != null && item.getDouble() != 0) {
                                    detailedOriginalPrice.setContent(item);
                                    detailedOriginalPrice.setText(item.getText(), (scan ? false : true));
                                    detailedOriginalPrice.setValue(item.getName());

                                    // The chosen value is written back into the good map, and the
                                    // later steps of the chain receive that same map.
                                    good.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());

                                    if (listener != null) {
                                        listener.onNext(detailedOriginalPrice, -1, true);
                                    }
                                    // Returning here skips the listener call at the end, so the
                                    // next step is started exactly once.
                                    return;
                                }
                            }
                        }
                    }
                }
                // No named price was usable, so the original price is forced to "0". hasPrice
                // stays true, so getPrice still treats an original price as present.
                good.put(OriginPriceColumn, "0");
                detailedOriginalPrice.setContent(true);
                detailedOriginalPrice.setValue("0");
                detailedOriginalPrice.setText("0", (scan ? false : true));

            } else {
                // This false reaches getPrice as hasOrgPrice and means the server sent no price
                // order.
                hasPrice = false;
            }
        }

        if (listener != null) {
            listener.onNext(detailedOriginalPrice, -1, hasPrice);
        }
    }

    private void getPrice(boolean scan, Map good, boolean hasOrgPrice) {
        try {
	        if (detailedPrice != null) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());
		        // Only the price request carries the allocation store, and it is built after every
		        // earlier step has set its control.
		        BillParameter parameter = new ParameterBuilder()
				        .setStoreId()
				        .setAllocationStore()
				        .setGoodId()
				        .setUnitId()
				        .setGiftId()
				        .setBatch()
				        .getBillParameter();

		        getPrice(parameter, scan, hasOrgPrice, good, (Control, Index, Success) -> getStockQty(scan, good));
	        } else {
		        getStockQty(scan, good);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 获取价格;
     */
    private void getPrice(BillParameter parameter, Boolean scan, Boolean hasOrgPrice, Map good, OnReadListener listener) {
        try {
            if (detailedPrice != null) {
                String url = detailedPrice.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodPriceList);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {

                    	try {
		                    if (subjects != null) {
		                        if (subjects.getCode() == 1) {
										PriceResult priceResult = null;
									if(subjects.getContent() instanceof String){
										priceResult = JsonUtil.toObject(subjects.getContent().toString(),PriceResult.class);
									}else if(subjects.getContent() instanceof PriceResult){
										priceResult = (PriceResult)subjects.getContent();
									}

			                        List<LinkedTreeMap> price = priceResult.getPriceList();
			                        // 获取价格顺序;
									List<String> priceOrder = priceResult.getOrderList();

			                        List<SelectItem> prices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(price, "name"),
					                        detailedPrice.getValueColumn(),
					                        detailedPrice.getTextColumn()
			                        );
			                        detailedPrice.setDataSource(prices);

		                            handlerPriceOrder(detailedPrice, priceOrder, scan, hasOrgPrice, good, listener);
		                        }
	                        }else {
		                        BillBarcodeUtil.oneComplete();
	                        }
                        } catch (Exception e){
		                    BillBarcodeUtil.oneComplete();
		                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager instance = ApiManager.getInstance();
                // The overload taking the control's item and the parameter is used in every state
                // except AppStates.OnLineing. While that state holds, only the request itself is
                // passed.
                if(AppUtil.getAppState() != AppStates.OnLineing){
                	instance.sendMsg(detailedPrice.getItem(), parameter, webApi);
				}else {
                	instance.sendMsg(webApi);
				}

            }
        } catch (Exception e) {
	        BillBarcodeUtil.oneComplete();
	        AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }
}
