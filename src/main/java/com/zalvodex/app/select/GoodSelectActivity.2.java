package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.MultiClassItem;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选货界面
 */
public class GoodSelectActivity extends AppCompatActivity {

	/**
	 * 单据id
	 */
	private String billId = "";

	private int typeNum;
	private Double qtyNum;

	/**
	 * 存储每一次查询成功的记录
	 */
	private List<Long> ConditionIds;
	/**
	 * 记录查询的结果状态
	 * 正常=0，加载失败=-1；已到最后一页=1;查询无结果=2;没有状态=-2
	 */
	private Integer searchResult;

	/**
	 * 查询的基本条件
	 */
	private List<AppGoodCondition> searchData;

	private String selectOriginPrice;

	/**
	 * 保存选择货品的列表
	 */
	private List<SupListViewItem> SelectItem;
	/**
	 * 尚未获取完数据的货品
	 */
	private List<SupListViewItem> NotOverItem;
	/**
	 * Data key whose presence on a good means its data is still being fetched.
	 */
	private String statu;
	private SupListViewItem selectGoodItem;
	/**
	 * 控件界面
	 */
	private View goodView;

	private MultiClassItem selectClass;
	private List<MultiClassItem> classList;

	/**
	 * Controls whether the class panel is shown.
	 */
	private boolean isHadClass;

	/**
	 * 弹出的选择对话框
	 */
	private AlertDialog normalDialog;
	private SqliteDBManager sqliteDBManager;

	/**
	 * Data key for a good's display name, used in the confirm messages.
	 */
	private String nameColumn = "";
	private String columns;
	//记录控件改变值的集合对象
	private Map<String, Map> controlContentMap;

	private TextView titleView;
	//隐藏选货框按钮
	private ImageButton searchSelectButton;
	private EditText searchEdit;
	private ImageView clearBtn;
	private LinearLayout contentLayout;
	private LinearLayout classLayout;
	private RelativeLayout bootom_View;
	//已选数量，已选订单行数
	private TextView totalNum;
	private TextView red_tip;
	private ImageView shoping_cart;
	private View mShopingCartView;
	private RecyclerView ShopingCartRecycle;
	private ImageView overSign;

	//隐藏菜单按钮
	private LinearLayout optionLayout;
	//供应商开关
	private Switch shipperSwitch;

	private ProgressBar loading;
	private TextView failureTip;

	private Control detailedPrice;
	private LinearLayout goodLayout;

	private void init() {
		try {
			initSearchData();
			initMasterData();
			try {
				this.sqliteDBManager = SqliteDBManager.getInstance(this);
				// The working list is reset and seeded with the first base condition's id. An
				// empty searchData leaves it empty.
				ConditionIds.clear();
				if (searchData.size() > 0){
					ConditionIds.add(searchData.get(0).getId());
				}
				if (sqliteDBManager != null) {
					SqliteUnit unit = sqliteDBManager.findDate("Search");
					if (unit != null) {
						String json = unit.getJsonValue();
						List<Long> temp = new ArrayList<Long>();
						if (StringUtil.isNotEmpty(json)) {
							temp = JsonUtil.toObject(json, new TypeToken<List<Long>>() {
							});
						}
						// A stored list replaces the seeded one only when it has at least one id.
						// An empty or unparsable-to-empty record keeps the seed.
						if (temp != null && temp.size() > 0){
							ConditionIds = temp;
						}
					} else {
						// With no "Search" row yet, the seeded list is stored so later launches
						// find a record.
						sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
					}
				}
			} catch (Exception ex) {
				AppUtil.Toast(this, getTAG() + getString(R.string.SqliteDBManagerFailure), ex);
			}

			titleView = findViewById(R.id.optiontitle_Title);
			ImageView back = (ImageView) findViewById(R.id.optiontitle_btnBack);
			optionLayout = (LinearLayout) findViewById(R.id.option_layout);
			searchSelectButton = (ImageButton) findViewById(R.id.new_select_button);
			searchEdit = (EditText) findViewById(R.id.txt_content);
			clearBtn = (ImageView) findViewById(R.id.clear_btn);
			contentLayout = (LinearLayout) findViewById(R.id.search_result_content);
			classLayout = (LinearLayout) findViewById(R.id.class_content);
			bootom_View = (RelativeLayout) findViewById(R.id.bottom_view);
			TextView  confirm= (TextView) findViewById(R.id.confirm_btn);
			totalNum = (TextView) findViewById(R.id.all_qty);
			red_tip = (TextView) findViewById(R.id.red_tip);
			shoping_cart = (ImageView) findViewById(R.id.shoping_cart);
			loading = findViewById(R.id.select_progress);
			overSign = findViewById(R.id.select_over);
			failureTip = findViewById(R.id.select_failure);

			//SYV10项目且单据id在572~578之间时，增加供应商开关
			if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())
					&& Integer.parseInt(billId) >= 572 && Integer.parseInt(billId) <= 578){
				// The option menu is replaced entirely by the supplier switch, so anything placed
				// there earlier is dropped.
				optionLayout.removeAllViews();
				shipperSwitch = new Switch(this);
				shipperSwitch.setThumbResource(R.drawable.min_thumb_change2);
				shipperSwitch.setTrackResource(R.drawable.min_track_change2);
				shipperSwitch.setText("供应商 ");
				shipperSwitch.setTextColor(getResources().getColor(R.color.white));
				optionLayout.addView(shipperSwitch);
				// Toggling the supplier switch reruns the search so results follow the new switch
				// state.
				shipperSwitch.setOnClickListener(v -> searchEvent());
			}
			// 判断是否离线操作
			if (CacheUtil.canTurnOff() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
				setTitle(true);

			} else {
				setTitle(false);

			}
			
			// Back goes through onKeyDown so the title button and the hardware key share one exit
			// path.
			back.setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));


			//点击选货框
			searchSelectButton.setOnClickListener(v -> {
				if (v instanceof ImageButton) {
				showSelectView();
				}
			});
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						final String str = s.toString();
						if (StringUtil.isNotEmpty(str)) {
							clearBtn.setVisibility(View.VISIBLE);
						} else {
							clearBtn.setVisibility(View.GONE);
						}
						// 输入停止一段时间且内容未变时才查询
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (str.equals(searchEdit.getText().toString())) {
									searchEvent();
								}
							}
						}, 555);
					} catch (Exception ex) {
						AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SearchEditTextWatcherFailure), ex);
					}
				}
			});
			clearBtn.setOnClickListener(v -> searchEdit.setText(""));

			confirm.setOnClickListener(v -> {
				try {
					if (SelectItem != null && SelectItem.size() > 0) {
						// Confirm is blocked while any chosen good is still fetching or has
						// failed. The user gets a message and the screen stays open.
						if (NotOverItem.size() != 0) {
							StringBuilder str1 = new StringBuilder();
							StringBuilder str2 = new StringBuilder();
							boolean isSuccess = false;
							boolean isFailure = false;

							for (SupListViewItem item : NotOverItem) {
								String columnName = item.getData(nameColumn).toString();
								// A non-null value under the statu key marks a good as still
								// loading; null marks a failed fetch.
								if (item.getData(statu) != null) {
									//获取中
									str1.append(columnName).append("、");
									isSuccess = true;
								} else {
									//失败
									str2.append(columnName).append("、");
									isFailure = true;
								}
							}

							if (isSuccess) {
								// Drops the trailing "、" separator. This only runs when at least
								// one name was appended, so the builder is never empty here.
								str1.deleteCharAt(str1.length() - 1);
								AppUtil.Toast(this, "",ResUtil.getString(new String[]{"txt_get","txt_goods"})+"："+str1.toString() +"的数据中,请稍等");
							}
							if (isFailure) {
								str2.deleteCharAt(str2.length() - 1);
								AppUtil.Toast(this, ResUtil.getString(new String[]{"txt_get","txt_goods"})+"："  ,str2.toString() +"的数据失败,请尝试重选获取");
							}
							return;
						}
						// APP 走到这表示已经选完货，将已经选择的商品数据传递进去进行下留操作
						DeliverData.clear();
						DeliverData.setSelectItems(SelectItem);
						DeliverData.setControlSelects(controlContentMap);
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						// Confirming with nothing selected behaves like pressing back.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.ConfirmOnClickListenerFailure), ex);
				}
			});


			shoping_cart.setOnClickListener(v -> {
				try {
					if (SelectItem.size() > 0) {
						// The cart button toggles. If the cart view is attached it is removed and
						// the list refreshed; otherwise the cart opens. It does nothing while no
						// goods are selected.
						if (mShopingCartView != null && mShopingCartView.getParent() != null) {
							RemoveSelectView(mShopingCartView);
							supListViewAdapter.notifyDataSetChanged();
						} else
							showShopingCartView();
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.ShopingCartOnClickListenerFailure), ex);
				}
			});
			totalNum.setText(getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0")));
			initClassView();
			initSupListView();
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
		}
	}

	/**
	 * 显示商品分类界面
	 */
	private void initClassView() {
		try {
			if (isHadClass)
				classLayout.setVisibility(View.VISIBLE);
			else
				classLayout.setVisibility(View.GONE);
			classLayout.removeAllViews();
			//写死的分类数据
			MultiClassItem allItem = new MultiClassItem();
			allItem.setId(0);
			allItem.setName("全部");
			// Entries are appended to classList, and index 0 ("全部") becomes the initial selection.
			classList.add(allItem);

			MultiClassItem testItem = new MultiClassItem();
			testItem.setId(1);
			testItem.setName("电子产品");
			List<MultiClassItem> childList = new ArrayList<>();
			MultiClassItem childItem = new MultiClassItem();
			childItem.setName("计算机");
			// The origin link lets selection propagate from a child up to its parent.
			childItem.setOriginItem(testItem);
			childList.add(childItem);
			MultiClassItem childItem2 = new MultiClassItem();
			childItem2.setName("手表");
			childItem2.setOriginItem(testItem);
			childList.add(childItem2);
			classList.add(testItem);
			testItem.setClassItemList(childList);

			MultiClassItem otherItem = new MultiClassItem();
			otherItem.setId(2);
			otherItem.setName("其它");
			classList.add(otherItem);
			selectClass = classList.get(0);
			selectClass.setSelect(true);

			for (MultiClassItem item : classList) {
				createClassItemView(item, classLayout);
			}
			freshClassItemView(classList);
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "InitClassView Failure", ex);
		}
	}

	/**
	 * 根据分类递归在父view下创建子分类的view
	 *
	 * @param item            分类信息对象
	 * @param componnetLayout 上层分类view
	 */
	private void createClassItemView(MultiClassItem item, ViewGroup componnetLayout) {
		try {
			View itemView = LayoutInflater.from(this).inflate(R.layout.class_select_view, null);
			item.setView(itemView);
			LinearLayout classItemLayout = itemView.findViewById(R.id.list_content);
			TextView name = itemView.findViewById(R.id.class_name);
			name.setText(item.getName());
			componnetLayout.addView(itemView);
			if (item.getClassItemList() != null) {
				for (MultiClassItem classItem : item.getClassItemList()) {
					createClassItemView(classItem, classItemLayout);
				}
			}
			itemView.setOnClickListener(v -> {
				// Clicking the already selected class does nothing.
				if (item != selectClass) {
					//如果更换选择目录
					setClassItem(selectClass, false);
					setClassItem(item, true);
					selectClass = item;
					freshClassItemView(classList);
				}
			});

		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "CreateClassItemView Failure", ex);
		}
	}

	/**
	 * 设置分类信息的选择状态，并联动上级状态
	 *
	 * @param item   分类元数据对象
	 * @param select 需要设置的选择状态
	 */
	private void setClassItem(MultiClassItem item, boolean select) {
		try {
			item.setSelect(select);
			MultiClassItem originItem = item.getOriginItem();
			if (originItem != null) {
				// Walks up the origin chain until an item has no origin, so every ancestor takes
				// the same state.
				setClassItem(originItem, select);
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "SetClassItem Failure", ex);
		}
	}

	/**
	 * 根据数据选中状态刷新分类元数据的样式
	 *
	 * @param classList 需要刷新的分类列表
	 */
	private void freshClassItemView(List<MultiClassItem> classList) {
		try {
			// Only a selected item's children are refreshed. An unselected item hides its whole
			// child list, so stale child state is never shown.
			for (MultiClassItem classItem : classList) {
				View classView = classItem.getView();
				if (classItem.isSelect()) {
					List<MultiClassItem> childList = classItem.getClassItemList();
					classView.findViewById(R.id.select_tip).setVisibility(View.VISIBLE);
					classView.findViewById(R.id.default_content).setBackgroundColor(this.getResources().getColor(R.color.white));
					if (childList != null) {
						classView.findViewById(R.id.list_content).setVisibility(View.VISIBLE);
						freshClassItemView(childList);
					}
				} else {
					classView.findViewById(R.id.select_tip).setVisibility(View.GONE);
					classView.findViewById(R.id.list_content).setVisibility(View.GONE);
					classView.findViewById(R.id.default_content).setBackgroundColor(this.getResources().getColor(R.color.main_bg));
				}
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "FreshClassItem Failure", ex);
		}
	}

	/**
	 * 商品表
	 */
	private SupListView supListView;

	/**
	 * 商品表适配器
	 */
	private SupListViewAdapter supListViewAdapter;
	private OnIListViewItemClickListener onIListViewItemClickListener;
	private OnSubItemKeyListener onSubItemKeyListener;
	private OnSubItemValueChangeListener onSubItemValueChangeListener;
	/**
	 * 初始化商品表
	 */
	private void initSupListView() {
		try {
			contentLayout.removeAllViews();
			// The list, footer, adapter and scroll listener are created only on the first call.
			if (supListView == null) {
				supListView = new SupListView(this);
				contentLayout.addView(supListView);
				supListView.setChooseOpen(true);
				supListView.setMultiple(true);
				supListView.setEdit(true);
				View view = LayoutInflater.from(this).inflate(R.layout.footer, null);
				View footer = view.findViewById(R.id.loading_content);
				supListView.addFooterView(view);
				supListView.setFooter(footer);
				supListViewAdapter = new SupListViewAdapter(this, supListView);
				SupListenerBuilder listenerBuilder = new SupListenerBuilder()
						.setOnIListViewItemClickListener(onIListViewItemClickListener)
						.setOnSubItemKeyListener(onSubItemKeyListener)
						.setOnSubItemValueChangeListener(onSubItemValueChangeListener);
				supListViewAdapter.setListener(listenerBuilder);
				supListViewAdapter.setColumns(columns);
				supListViewAdapter.notifyDataSetChanged();
				supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						TextView footerTip = (TextView) supListView.getFooterView().findViewById(R.id.text_view);
						View footerView = (View) supListView.getFooterView().findViewById(R.id.loading_view);
						// True when the last row, footer included, is visible. onScroll fires
						// repeatedly while it stays true.
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {//滑动到最下面
							// searchResult is unboxed here, so it must be set before the list can
							// scroll.
							switch (searchResult) {
								case 0://初始
									if (supListViewAdapter.getCount() > 1) {
										// The footer text acts as the in-flight flag. It is empty
										// only when no page request is pending, so repeated scroll
										// callbacks at the bottom start one load.
										if (footerTip.getText().equals("")) {
											footerView.setVisibility(View.VISIBLE);
											footerTip.setText(getString(R.string.loading_next_page));
											selectData(getSearchParameter());
										}
									} else if (supListViewAdapter.getCount() == 0) {
										// Same guard for the first load: skip while the loading
										// text is already shown.
										if (!footerTip.getText().equals(getString(R.string.loading))) {
											footerView.setVisibility(View.VISIBLE);
											footerTip.setText(getString(R.string.loading));
											selectData(getSearchParameter());
										}
									}
									break;
								case -2://没有状态
									// Each state sets the footer only when it differs, avoiding
									// redundant view updates on every scroll callback.
									if (footerView.getVisibility() != View.GONE) {
										footerView.setVisibility(View.GONE);
									}
									if (!footerTip.getText().equals("")) {
										footerTip.setText("");
									}
									break;
								case -1://选货失败
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.loading_failure)))) {
										footerTip.setText(getString(R.string.loading_failure));
									}
									break;
								case 1://已到最后一页
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.is_last_page)))) {
										footerTip.setText(getString(R.string.is_last_page));
									}
									break;
								case 2://查询无结果
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.find_nothing)))) {
										footerTip.setText(getString(R.string.find_nothing));
									}
									break;
							}
						} else if (footerTip.getText().equals(getString(R.string.connect_failure))) {//连接失败提示在离开底部时清除
							footerTip.setText("");
						}
					}
				});
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitSupListViewFailure), ex);
		}
	}

	/**
	 * 初始化货品信息的layout
	 */
	private void initDetailedView() {
		try {
			// 初始化显示商品信息的View
			goodView = LayoutInflater.from(this).inflate(R.layout.billgood_layout, null, false);
			goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
			goodLayout.removeAllViews();
			TextView cancel = (TextView) goodView.findViewById(R.id.cancel_btn);
			TextView confirm = (TextView) goodView.findViewById(R.id.confirm_btn);
			confirm.setOnClickListener(v -> {
				try {
					// The focused edit control is unfocused before saving, so its focus-change
					// handling runs ahead of saveModifyData.
					View focusView = normalDialog.getCurrentFocus();
					if (focusView != null && (focusView.getTag() instanceof ControlText
							|| focusView.getTag() instanceof ControlEdit
							|| focusView.getTag() instanceof ControlComEdit)) {
						focusView.clearFocus();
					}
					// When the typed price text differs from the stored value, the text becomes
					// the value that gets saved.
					if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText() != null && !String.valueOf(detailedPrice.getValue()).equals(detailedPrice.getText())) {
						detailedPrice.setValue(detailedPrice.getText());
					}
					//保存当前数值到选择数据中
					saveModifyData();
					ShopingCartRecycle.getAdapter().notifyDataSetChanged();
					sumData();

					// After saving, the detail form and the current good are reset so the next
					// pick starts empty.
					clearBillGood();
					selectGoodItem = null;
					selectOriginPrice = "";
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.GoodViewPositonBtnOnClickListenerFailure), ex);
				} finally {
					// The dialog is dismissed even when saving throws.
					normalDialog.dismiss();
				}
			});
			//取消，直接关闭
			cancel.setOnClickListener(v -> {
				try {
					View focusView = normalDialog.getCurrentFocus();
					if (focusView != null && (focusView.getTag() instanceof ControlText
							|| focusView.getTag() instanceof ControlEdit
							|| focusView.getTag() instanceof ControlComEdit)) {
						focusView.clearFocus();
					}
					clearBillGood();
					selectGoodItem = null;
				} catch (Exception ex) {
					AppUtil.Toast(this, "NewSelectActivity-builder.setNegativeButton", ex.getMessage());
				} finally {
					normalDialog.dismiss();
				}
			});
			//将商品组件生成
			createGoodView();
			initControl();
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitDetailedViewFailure), ex);
		}
	}

	private void createGoodView() {
		try {
			// The dialog is built once and reused, keeping the goodView it was first given.
			if (normalDialog == null) {
				AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
				// Not cancelable: back and outside touches do not close it, only the cancel and
				// confirm buttons do.
				normalDialogBuilder.setCancelable(false);
				AppUtil.setUI(this, activiy -> normalDialog =
						normalDialogBuilder.setView(goodView)
								.create());
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
		}
	}
}
