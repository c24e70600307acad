package com.zalvodex.app.scale;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScaleActivity extends AppCompatActivity {
	private String TAG;
	private Long appGoodId;
	private Control detailedAllocationShop;
	private Control detailedAllocationStore;
	private Control detailedBatch;
	private Control detailedDisc;
	private Control detailedGift;
	Control detailedGood;
	private Control detailedShop;
	private Control detailedStore;
	Control detailedUnit;
	private int priceTypeId;
	private String scaleId;
	private String scaleName;
	Map selectGood;
	private SqliteDBManager sqliteDBManager;
	private String taxColumn;
	private String unitRateColumn;
	private List<AppGoodCondition> searchConditions;

	/**
	 * 获取参数
	 * 
	 * @return 返回参数
	 */
	private BillParameter getParameter() {
		// Scale id and name fill both the bill and the info fields. Each other field is set only
		// when its control exists and holds a value. On failure the partly filled result is still
		// returned.
		BillParameter result = new BillParameter();
		try {
			result.setBillId(scaleId);
			result.setBillName(scaleName);
			result.setInfoId(scaleId);
			result.setInfoName(scaleName);
			if (detailedShop != null && detailedShop.getValue() != null) {
				result.setShopId(detailedShop.getValue().toString());
			}
			if (detailedStore != null && detailedStore.getValue() != null) {
				result.setStoreId(detailedStore.getValue().toString());
			}
			if (detailedAllocationShop != null && detailedAllocationShop.getValue() != null) {
				result.setDShopId(detailedAllocationShop.getValue().toString());
			}
			if (detailedAllocationStore != null && detailedAllocationStore.getValue() != null) {
				result.setDStoreId(detailedAllocationStore.getValue().toString());
			}
			if (detailedGood != null && detailedGood.getValue() != null) {
				result.setGoodId(detailedGood.getValue().toString());
			}
			if (detailedUnit != null && detailedUnit.getValue() != null) {
				result.setUnitId(detailedUnit.getValue().toString());
			}
			if (detailedGift != null && detailedGift.getValue() != null) {
				result.setGiftId(detailedGift.getValue().toString());
			}
			if (detailedBatch != null && detailedBatch.getValue() != null) {
				// Batch takes the control's text, not its value.
				result.setBatch(detailedBatch.getText());
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
		}
		return result;
	}

	/**
	 * 获取条形码查询参数
	 * 
	 * @param barcode 条形码
	 * @return 返回条形码查询参数
	 */
	private BillParameter getBarcodeParameter(String barcode) {
		BillParameter parameter = getParameter();
		try {
			parameter.setBarcode(barcode);
			parameter.setControlId(appGoodId);
			if (sqliteDBManager != null) {
				// The chosen condition id and its detail list are stored in SQLite under keys
				// prefixed with scaleId. Without the condition row no JSON is set.
				SqliteUnit sqConditionType = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue());
				if (sqConditionType != null) {
					String symbol = "";
					String conditionTypeId = sqConditionType.getJsonValue();
					//查找所选条件对应的符号
					if (searchConditions != null && searchConditions.size() > 0) {
						for (AppGoodCondition condition : searchConditions) {
							if (String.valueOf(condition.getId()).equals(conditionTypeId)) {
								symbol = condition.getSymbol();
								break;
							}
						}
					}
					List<AppGoodConditionDetailed> detailedList = new ArrayList<>();
					SqliteUnit sqDetailedList = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue());
					// When no details are stored, an empty list is serialized as an empty JSON
					// array.
					if (sqDetailedList != null) {
						detailedList = JsonUtil.toObject(sqDetailedList.getJsonValue(), new TypeToken<List<AppGoodConditionDetailed>>() {
						});
					}
					for (AppGoodConditionDetailed condition : detailedList) {
						condition.setSymbol(symbol);
					}
					parameter.setJson(JsonUtil.toJson(detailedList));
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBarcodeParameterFailure), e);
		}
		return parameter;
	}

	/**
	 * 获取称重参数
	 * 
	 * @return 返回称重参数
	 */
	public BillParameter getScaleParameter() {
		BillParameter parameter = getParameter();
		try {
			// The store is cleared first so it comes only from the current value of detailedStore.
			parameter.setStoreId(null);
			if (detailedStore != null) {
				parameter.setStoreId(null);
				if (detailedStore.getValue() != null) {
					parameter.setStoreId(detailedStore.getValue().toString());
				}
			}
			if (detailedGood != null) {
				if (detailedGood.getValue() != null) {
					if (detailedGood != null && detailedGood.getValue() != null) {
						parameter.setGoodId(detailedGood.getValue().toString());
					}
				}
			}
			if (detailedUnit != null) {
				if (detailedUnit.getValue() != null) {
					if (detailedUnit != null && detailedUnit.getValue() != null) {
						parameter.setUnitId(detailedUnit.getValue().toString());
						// The unit rate is read from the selected unit's data under unitRateColumn
						// and is left unset when empty.
						String dataStr = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
						if (StringUtil.isNotEmpty(dataStr)) {
							parameter.setUnitRate(dataStr);
						}
					}
				}
			}
			if (detailedGift != null && detailedGift.getValue() != null) {
				if (detailedGift.getValue() != null) {
					if (detailedGift != null && detailedGift.getValue() != null) {
						parameter.setGiftId(detailedGift.getValue().toString());
					}
				}
			}
			if (detailedBatch != null && detailedBatch.getValue() != null) {
				parameter.setBatch(detailedBatch.getText());
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetScaleParameterFailure), e);
		}
		return parameter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// 点击返回键
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				//退出当前窗口
				TipDialog dialog = new TipDialog(ScaleActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
				dialog.SetTipConfirmListener(value -> {
					if (value) {
						ScaleActivity.this.finish();
					}
				});
				dialog.show();
			}
			// Every key is consumed, so the default handling runs only when building the dialog
			// fails. Back closes the screen only after the user confirms.
			return true;
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getTAG() {
		if (StringUtil.isEmpty(TAG)) {
			// Resolved once and cached.
			TAG = getString(R.string.ScaleActivity);
		}
		return TAG;
	}

	/**
	 * Fills a BillParameter either from a data row, keyed by each control's name, or from the
	 * controls' current values when map is null. Setters return this for chaining.
	 */
	private class ParameterBuilder {
		private Map map;
		private BillParameter parameter;

		public ParameterBuilder() {
			this.parameter = getParameter();
		}

		public ParameterBuilder(Map map, Control control) {
			this.map = map;
			this.parameter = getInfo(control);
		}

		public ParameterBuilder setStoreId() {
			// Only the store is cleared first, so in row mode it never keeps a value the row
			// lacks. The other setters keep the existing value when none is found.
			parameter.setStoreId(null);
			if (map != null) {
				if (detailedStore != null) {
					String dataStr = StringUtil.getDataStr(map, detailedStore.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setStoreId(dataStr);
					}
				}
			} else {
				if (detailedStore != null && detailedStore.getValue() != null) {
					parameter.setStoreId(detailedStore.getValue().toString());
				}
			}
			return this;
		}

		public ParameterBuilder setGoodId() {
			if (detailedGood != null) {
				if (map != null) {
					String dataStr = StringUtil.getDataStr(map, detailedGood.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setGoodId(dataStr);
					}
				} else {
					if (detailedGood.getValue() != null) {
						parameter.setGoodId(detailedGood.getValue().toString());
					}
				}
			}
			return this;
		}

		public ParameterBuilder setGiftId() {
			if (detailedGift != null) {
				if (map != null) {
					String dataStr = StringUtil.getDataStr(map, detailedGift.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setGiftId(dataStr);
					}
				} else {
					if (detailedGift.getValue() != null) {
						parameter.setGiftId(detailedGift.getValue().toString());
					}
				}
			}
			return this;
		}

		public ParameterBuilder setBatch() {
			if (detailedBatch != null) {
				if (map != null) {
					String dataStr = StringUtil.getDataStr(map, detailedBatch.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setBatch(dataStr);
					}
				} else {
					if (detailedBatch.getValue() != null) {
						parameter.setBatch(detailedBatch.getText());
					}
				}
			}
			return this;
		}

		public ParameterBuilder setUnitId() {
			if (detailedUnit != null) {
				if (map != null) {
					String dataStr = StringUtil.getDataStr(map, detailedUnit.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setUnitId(dataStr);
					}
					// The rate is read from the row even when the unit id is missing from it.
					String rate = StringUtil.getDataStr(map, unitRateColumn);
					if (StringUtil.isNotEmpty(rate)) {
						parameter.setUnitRate(rate);
					}
				} else {
					if (detailedUnit.getValue() != null) {
						parameter.setUnitId(detailedUnit.getValue().toString());
					}
					String rate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
					if (StringUtil.isNotEmpty(rate)) {
						parameter.setUnitRate(rate);
					}
				}
			}
			return this;
		}

		public ParameterBuilder setAllocationStore() {
			if (detailedAllocationStore != null) {
				Object storeId = null;
				if (map == null) {
					storeId = detailedAllocationStore.getValue();
				} else {
					storeId = StringUtil.getDataStr(map, detailedAllocationStore.getName());
				}
				if (StringUtil.isNotEmpty(storeId)) {
					parameter.setDStoreId(storeId.toString());
				}
			}
			return this;
		}

		public BillParameter getBillParameter() {
			return parameter;
		}
	}

	/**
	 * Reads price fields from a row once setMap has been called, otherwise from control text.
	 * setMap must come before the setters because they read at call time. An empty price,
	 * discount, discount price or origin price becomes "0".
	 */
	private class ChangePriceBulider {

		private Map map;
		private Control discControl;
		private Control discPriceControl;
		private Control originPriceControl;
		private Control priceControl;
		private String price = "";
		private String disc = "";
		private String discPrice = "";
		private String originPrice = "";

		public ChangePriceBulider() {
		}

		public String getPrice() {
			return price;
		}

		public ChangePriceBulider setPrice(Control priceControl) {
			if (map == null) {
				price = priceControl.getText();
			} else {
				price = StringUtil.getDataStr(map, priceControl.getColumn());
			}
			if (StringUtil.isEmpty(price)) {
				price = "0";
			}
			this.priceControl = priceControl;
			return this;
		}

		public String getDisc() {
			return disc;
		}

		public ChangePriceBulider setDisc(Control discControl) {
			try {
				if (map == null) {
					disc = discControl.getText();
				} else {
					disc = StringUtil.getDataStr(map, discControl.getColumn());
					//折扣默认值为1时乘100
					if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
						disc = CalculatorUtil.calc(disc + "*100");
					}
				}
				if (StringUtil.isEmpty(disc)) {
					disc = "0";
				}
				//折扣为0时取默认值
				if (Float.valueOf(disc) == 0) {
					disc = detailedDisc.getDefValue();
					//折扣默认值为1时乘100
					if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
						disc = CalculatorUtil.calc(disc + "*100");
					}
				}
			} catch (Exception e) {
				// A non-numeric discount ends up here. The control is still recorded, and disc
				// keeps the last value assigned before the failure.
				AppUtil.Toast(ScaleActivity.this, getString(R.string.ChangePriceBuilderDiscFailure), e);
			}
			this.discControl = discControl;
			return this;
		}

		public String getDiscPrice() {
			return discPrice;
		}

		public ChangePriceBulider setDiscPrice(Control discPriceControl) {
			if (map == null) {
				discPrice = discPriceControl.getText();
			} else {
				discPrice = StringUtil.getDataStr(map, discPriceControl.getColumn());
			}
			if (StringUtil.isEmpty(discPrice)) {
				discPrice = "0";
			}
			this.discPriceControl = discPriceControl;
			return this;
		}

		public String getOriginPrice() {
			return originPrice;
		}

		public ChangePriceBulider setOriginPrice(Control originPriceControl) {
			if (priceTypeId != 1) {
				if (map == null) {
					originPrice = originPriceControl.getText();
				} else {
					originPrice = StringUtil.getDataStr(map, originPriceControl.getColumn());
				}
			} else {
				if (StringUtil.isNotEmpty(taxColumn)) {
					if (map == null) {
						String taxRate = StringUtil.getDataStr(selectGood, taxColumn);
						// The tax rate comes from selectGood here, not from a row. When the rate
						// is empty the control text is not read, so originPrice keeps its previous
						// value, or "0" if there was none.
						if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty((originPrice = originPriceControl.getText()))) {
							// With priceTypeId 1 the entered price includes tax and is turned into
							// the pre-tax price: price / (1 + rate / 100), kept to 8 places,
							// rounded half up. A price of 113 at rate 13 gives 100.00000000.
							originPrice = new BigDecimal(originPrice).divide(
									new BigDecimal(taxRate).divide(new BigDecimal(100.0)).add(new BigDecimal(1)),
									8,
									BigDecimal.ROUND_HALF_UP
							).toString();
						}
					} else {
						String taxRate = StringUtil.getDataStr(map, taxColumn);
						// In row mode the tax rate and the price both come from the same map row.
						if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty((originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn())))) {
							originPrice = new BigDecimal(originPrice).divide(
									new BigDecimal(taxRate).divide(new BigDecimal(100.0)).add(new BigDecimal(1)),
									8,
									BigDecimal.ROUND_HALF_UP
							).toString();
						}
					}
				} else {
					// Without a tax column name the origin price is not read at all and ends as
					// "0" unless it was set before.
					AppUtil.Toast(ScaleActivity.this, getTAG(), "税率列名为空！！！");
				}
			}
			if (StringUtil.isEmpty(originPrice)) {
				originPrice = "0";
			}
			this.originPriceControl = originPriceControl;
			return this;
		}

		public ChangePriceBulider setMap(Map map) {
			this.map = map;
			return this;
		}
	}
}
