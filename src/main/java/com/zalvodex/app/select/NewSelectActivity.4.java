package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Goods selection screen: a paged source list plus a cart of chosen items, with lists for items
 * still in progress and items that failed.
 */
public class NewSelectActivity extends AppCompatActivity {
	// 布局控件
	private SupListView supListView;          //列表

	private TextView failureTip;

	private ImageView overSign;

	private ProgressBar loading;

	private RecyclerView ShopingCartRecycle;  //购物车列表

	private Control detailedPrice, detailedQty;

	private String priceColumn;

	private RelativeLayout bootom_View;          //底部按钮

	private View mShopingCartView; //购物车视图


	private SupListViewAdapter supListViewAdapter;
	private String qtyColumn;      // 数量字段
	private String nameColumn = ""; // 商品名称字段
	private String keyColumn = "";  // 商品主键字段
	private Integer CurrentPageNum,searchResult;
	private List<BillItem> detailedConfig; //详情控件配置


	private List<LinkedTreeMap> sourceResultData;//源数据

	private SupListViewItem selectGoodItem;
	private Integer ItemPosition;

	private String statu; //选择商品是否完成的标记

	private List<SupListViewItem> SelectItem; //已选中的商品集合

	private List<SupListViewItem> NotOverItem; //未完成的商品集合

	private List<SupListViewItem> FailureItem; //失败的商品集合

	/**
	 * @Title: showShopingCartView
	 * @Description: 显示客户端购物车
	 */
	private void showShopingCartView() {
		try {

			// The cart view is built once. Later calls only re-attach it if it has been detached.
			if (null == mShopingCartView) {

				mShopingCartView = LayoutInflater.from(this).inflate(R.layout.select_item_layout, null);

				mShopingCartView.setTag("ShopingCartView");

				ShopingCartRecycle = (RecyclerView) mShopingCartView.findViewById(R.id.list_select_item);

				addViewDivider(ShopingCartRecycle, 1, R.color.draw_listview_line);

				ShopingCartRecycle.setLayoutManager(new LinearLayoutManager(this));

				// The adapter is backed by SelectItem itself, so changes to SelectItem show after
				// a notify.
				BaseRecyclerAdapter<SupListViewItem> adapter = new BaseRecyclerAdapter<SupListViewItem>(this, SelectItem, R.layout.shoping_cart_list_item, new BaseRecyclerAdapter.OnViewHolderClickListener() {
					@Override
					public void onClick(int position, View view) {
						try {
							selectGoodItem = SelectItem.get(position);

							LinkedTreeMap dataSourceMap = (LinkedTreeMap) selectGoodItem.getDataSourceMap();

							showGoodView();

							// String.valueOf of a missing status entry gives "null", so
							// never-processed items take the second case. Other status values only
							// open the goods view.
							switch (String.valueOf(dataSourceMap.get(statu)).toLowerCase()) {
								case "-1":
									getSelectItemOriginPrice(selectGoodItem);
									reserveControlDataSource(dataSourceMap);
									reserveControl(dataSourceMap);
									setComplete();
									break;
								case "null":
									setSelectGood(selectGoodItem, true, true);
									break;
							}
						} catch (Exception e) {
							// On failure the status entry is dropped, so the next tap treats the
							// item as unprocessed.
							selectGoodItem.getDataSourceMap().remove(statu);
							AppUtil.Toast(NewSelectActivity.this, "ShopingCartRecycle-onClick", e);
						}
					}
				}) {
					@Override
					public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, final SupListViewItem item, int position) {
						try {
							SupListViewItem supListViewItem = SelectItem.get(position);
							LinearLayout priceShow = (LinearLayout) holder.getView(R.id.price_show);
							final TextView price = (TextView) holder.getView(R.id.price); //价格显示

							// The price row is shown only when a price control exists and is
							// visible.
							if (null != detailedPrice && detailedPrice.getItem().isVisible()) {
								priceShow.setVisibility(View.VISIBLE);
							} else {
								priceShow.setVisibility(View.GONE);
							}

							if (StringUtil.isNotEmpty(priceColumn)) {
								Object p1 = supListViewItem.getData(priceColumn);
								if (null != p1) {
									price.setText(getResources().getString(R.string.price_is, p1.toString()));
								} else {
									price.setText(getResources().getString(R.string.price_is, "0"));
								}
							} else {
								price.setVisibility(View.INVISIBLE);
							}

							//失败标志
							TextView failure = (TextView) holder.getView(R.id.item_failure);
							if (item.isFailure()) {
								failure.setVisibility(View.VISIBLE);
							} else {
								failure.setVisibility(View.GONE);
							}

							((TextView) holder.getView(R.id.item_name)).setText(String.valueOf(item.getData(nameColumn)));

							((TextView) holder.getView(R.id.item_no)).setText(String.valueOf(item.getData(keyColumn)));

							EditText num = (EditText) holder.getView(R.id.num_input);

							num.setInputType(InputType.TYPE_CLASS_NUMBER);

							// A missing quantity is shown as "0".
							final String NumStr = StringUtil.getData(item.getMap(), qtyColumn, "0");

							num.setText(NumStr);

							final TextWatcher textWatcher = setShopingCartTextWatcher(item);

							// The watcher is attached only while the field has focus. Programmatic
							// setText calls made while it is unfocused then leave the data map
							// alone.
							num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										num.addTextChangedListener(textWatcher);
									} else {
										num.removeTextChangedListener(textWatcher);
									}
								}
							});

							//数量减少事件监听

							holder.getView(R.id.num_reduce).setOnClickListener(v -> {
								String value = StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0");
								int n = Integer.parseInt(value);
								// The minus button never takes the quantity below 1.
								if (n > 1) {
									Integer v2 = new BigDecimal(value).subtract(new BigDecimal("1")).intValue();
									// The new quantity is written under the camel-case form of
									// qtyColumn.
									supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), v2);
									num.setText(v2.toString());
									sumData();
								}
							});

							//数量增加事件监听
							holder.getView(R.id.num_add).setOnClickListener(v -> {
								double c = Double.parseDouble(StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0"));
								// The plus button stops at 999. For example, 998 becomes 999, and
								// 999 stays 999.
								if (c < 999) {
									String value = StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0");

									Integer v2 = new BigDecimal(value).add(new BigDecimal("1")).intValue();

									supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), v2);

									num.setText(v2.toString());

									//如果数量字段被关联到控件上，改变数量值，就同时更改该关联项的值。
									if (null != detailedQty) {
										upDataItemData(supListViewItem.getDataSourceMap(), supListViewItem.getDataSourceMap(), detailedQty.getItem());
									}

									sumData();
								}
							});

							//移出购物车监听
							holder.getView(R.id.remove_layout).setOnClickListener(v -> {
								supListViewItem.setCheck(false);


								// The item leaves the cart first, then its source-list row is
								// restored from the original data.
								SelectItem.remove(supListViewItem);

								//恢复这个项目原先的样子
								recoveryItem(supListViewItem);

								NotOverItem.remove(supListViewItem);

								RemoveFailureItem(supListViewItem);

								// An empty cart closes the cart view and hides the done marker.
								if (SelectItem.size() == 0) {
									RemoveSelectView(mShopingCartView);

									overSign.setVisibility(View.GONE);
								}

								if (NotOverItem.size() == 0) {
									loading.setVisibility(View.GONE);
								}

								if (FailureItem.size() == 0) {
									failure.setVisibility(View.GONE);
								}

								sumData();

								supListViewAdapter.notifyDataSetChanged();

								notifyDataSetChanged();
							});
						} catch (Exception e) {
							AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.BindHolderFailure), e);
						}
					}
				};

				ShopingCartRecycle.setAdapter(adapter);

				mShopingCartView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RemoveSelectView(mShopingCartView);

						supListViewAdapter.notifyDataSetChanged();
					}
				});

				//移除已选商品
				mShopingCartView.findViewById(R.id.remove_all).setOnClickListener((v -> {

					// SelectItem is only read in this loop and cleared afterwards, so removing
					// from it does not disturb the iteration.
					for (SupListViewItem supListViewItem : SelectItem) {
						supListViewItem.setCheck(false);
						recoveryItem(supListViewItem);
						NotOverItem.remove(supListViewItem);
						RemoveFailureItem(supListViewItem);
					}

					SelectItem.clear();

					sumData();

					RemoveSelectView(mShopingCartView);

					overSign.setVisibility(View.GONE);

					failureTip.setVisibility(View.GONE);

					loading.setVisibility(View.GONE);

					supListViewAdapter.notifyDataSetChanged();
				}));

				AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);

			} else {

				// A null parent means the view was removed earlier. The list is refreshed before
				// it is re-added.
				if (mShopingCartView.getParent() == null) {

					ShopingCartRecycle.getAdapter().notifyDataSetChanged();

					AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.ShowShopingCartViewFailure), e);
		}
	}

	/**
	 * @return 无
	 * @Title: upDataItemData
	 * @Description: 刷新数据项的内容(依赖方式更改)
	 */
	private void upDataItemData(Map map, Object selectGood, BillItem item) {
		String sourceColumn;
		Integer n;
		if (null != selectGood) {
			if (null != item) {
				if (item.getBind()) {
					if (null != detailedConfig && detailedConfig.size() > 0) {
						for (BillItem billItem : detailedConfig) {
							if (item.getId().equals(billItem.getControlSourceId())) {

								n = billItem.getTypeId();
								// A missing type id becomes -1, which matches no case, instead of
								// failing when unboxed in the switch.
								if (null == n) {
									n = -1;
								}
								switch (n) {
									case 4: //下拉列表
										sourceColumn = item.getSourceColumn();
										// Without a source column, the control's own column name
										// is read.
										if (StringUtil.isEmpty(sourceColumn)) {
											sourceColumn = item.getColumnName();
										}
										Object o = StringUtil.getData((Map) selectGood, sourceColumn);
										StringUtil.modifySourceItem(map, billItem.getColumnName(), o);
										break;
									case 6: //依赖
										StringUtil.modifySourceItem(map, billItem.getColumnName(), StringUtil.getData((Map) selectGood, item.getColumn(), ""));
										if (billItem.getBind()) {
											// Recursion carries the change down chains of bound
											// dependent controls.
											upDataItemData(map, selectGood, billItem);
										}
										break;
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * @return 购物车数量输入框的TextWatcher
	 * @Title: setShopingCartTextWatcher
	 * @Description: 设置购物车TextWatcher
	 */
	private TextWatcher setShopingCartTextWatcher(SupListViewItem supListViewItem) {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				try {
					if (StringUtil.isNotEmpty(edt.toString())) {
						// Non-numeric text throws here and is reported by the catch, so the map
						// keeps its previous quantity. Empty text stores 0.
						supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), Integer.valueOf(edt.toString()));
						sumData();
					} else {
						supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), 0);
						sumData();
					}
				} catch (Exception e) {
					AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetShopingCartTextWatcherFailure), e);
				}
			}
		};
	}

	/**
	 * @return 无
	 * @Title: addSourceView
	 * @Description: 添加源选择视图
	 */
	private void addSourceView(List<LinkedTreeMap> Data) {

		try {

			List<SupListViewItem> vector = new ArrayList<>();

			for (LinkedTreeMap map : Data) {
				// Rows already in the cart reuse the cart item, so their edited state survives a
				// new page or search.
				SupListViewItem supListViewItem = findGoodItem(map);

				if (null == supListViewItem) {
					supListViewItem = new SupListViewItem();
					supListViewItem.setDataSource(map);
				}

				vector.add(supListViewItem);
			}

			supListViewAdapter.addList(vector);

			// The adapter is refreshed through AppUtil.setUI.
			AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());

		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AddSourceViewFailure), e);
		}
	}

	/**
	 * @return 购物车中的同类项，没有则为null
	 * @Title: findGoodItem
	 * @Description: 寻找购物车中的同类项
	 */
	private SupListViewItem findGoodItem(final LinkedTreeMap GoodInfo) {
		try {
			// The method returns null when there is no input, no cart or no key column.
			if (null != GoodInfo && null != SelectItem && null != keyColumn) {
				String key = StringUtil.getDataStr(GoodInfo, keyColumn);
				// A good without a key value is reported and treated as not in the cart.
				if (null == key) {
					AppUtil.Toast(NewSelectActivity.this, "", "该商品无主键值！");
					return null;
				}
				for (SupListViewItem supListViewItem : SelectItem) {
					Object key2 = supListViewItem.getData(keyColumn);
					if (null != key2) {
						// Keys are compared by their string form.
						if (key.equals(key2.toString())) {
							return supListViewItem;
						}
					}
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.FindGoodItemFailure), e);
		}
		return null;
	}

	/**
	 * @return 无
	 * @Title: recoveryItem
	 * @Description: 恢复这个项目原先的样子
	 */
	private void recoveryItem(SupListViewItem supListViewItem) {

		try {
			if (null != supListViewAdapter.getVector()) {
				// The adapter list and sourceResultData are expected to stay aligned by index.
				// Position i in one is the original data of position i in the other.
				int i = supListViewAdapter.getVector().indexOf(supListViewItem);

				if (i != -1) {
					// The row is replaced with a fresh copy, discarding quantity and price edits
					// made while it was selected.
					SupListViewItem item = copy(sourceResultData.get(i));

					supListViewAdapter.getVector().set(i, item);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.RecoveryItemFailure), e);
		}
	}

	/**
	 * @return 无
	 * @Title: searchEvent
	 * @Description: 重置搜索数据
	 */
	private void searchEvent() {
		try {
			// Paging restarts at page 1 with no results counted, and the list and source data are
			// emptied together so their indices stay aligned.
			ItemPosition = 0;

			CurrentPageNum = 1;

			searchResult = 0;

			supListView.clearSelects();

			supListViewAdapter.clear();//清空原项目

			sourceResultData.clear();//清空源数据

			AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());

		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SearchEventFailure), e);
		}
	}
}
