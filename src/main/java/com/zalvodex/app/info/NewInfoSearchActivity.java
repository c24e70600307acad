/*
 * Shows a paged, filterable list of records for one configured function, loaded from a web API,
 * with optional batch approval from a side drawer. onCreate reads the function configuration from
 * CacheUtil, then builds the view, the approval menu and the filter conditions, in that order,
 * because the menu code uses the list view that initView creates. Filters are picked in an overlay
 * panel and saved to SQLite per function, and free text comes from the search box or a scan.
 * Reloads go through refreshSelect, which only resets paging and empties the adapter; the scroll
 * listener then sees the empty list and calls selectData with parameters from getSearchParameter.
 */
package com.zalvodex.app.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Approval.ApprovalActivity;
import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.BillSearch.SearchCondition;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.ClearEditTextWithIcon.ClearEditTextWithIcon;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawItemHandler;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewPadOrMargin;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.ApprovalType;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.enums.SupSearchResult;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewInfoSearchActivity extends AppCompatActivity {

	/**
	 * Intent extra used to look up the AppFun and passed on to the detail screen, while infoId
	 * holds the looked-up function's own id.
	 */
	private String funId = ""                               ;
	/**
	 * Function id of the add screen; onCreate nulls it when no AppFun is cached under it, and a
	 * null or zero value hides the add button.
	 */
	private Long addFunId = -1L                             ;
	private String infoId = ""                              ;
	private String infoName = ""                            ;
	private String alias = ""                               ;
	private String webApi = ""                              ;
	private String keyColumn = ""                           ;
	private String infoColumns = ""                         ;
	private String offLineColumns = ""                      ;
	private String masterAlias = ""                         ;
	/**
	 * Endpoint for the record count; the count is requested only when hadCount is set and this is
	 * non-empty, and the returned text lands in countStr for the title.
	 */
	private String countApi = "";
	private String countStr;
	private boolean hadCount;

	// 是否存在审核功能
	private boolean hasCheck = false                        ;
	private String TAG                                 ;
	// 单据接口配置
	private List<BillItem> apiConfig = new ArrayList<> ()   ;
	// 管理字段
	private List<Control> managerControls = new ArrayList<>();


	// 标记记录上拉搜索翻页结果
	SupSearchResult searchResult = SupSearchResult.Next     ;
	// 每页显示条数
	Integer pageCount = 100                                 ;
	// 当前页数
	Integer CurrentPageNum = 1                              ;
	/**
	 * Every row wrapped by addListView, accumulated across all batches, unlike findItemMap, which
	 * is cleared per batch.
	 */
	private List<SupListViewItem> list = new ArrayList<>()  ;
	// 单据Map
	private Map<String, SupListViewItem> findItemMap = new HashMap<>();


	/**
	 * Configuration of the function being listed, looked up by funId; when it is null the derived
	 * fields keep their defaults and webApi falls back to the searchInfo string resource.
	 */
	private AppFun infoFun;
	//审核相关
	private Boolean isApproval;
	/**
	 * Approval mode code, read only when hasCheck is set; otherwise it stays 0 when it is mapped
	 * through ApprovalType.getType.
	 */
	private int hasApproval;
	/**
	 * Drawer group holding the approve entry; created only for users with the approve role, hidden
	 * while isApproval is null, and made visible by getIsApproval once the server answers.
	 */
	private DrawLayoutGroup approvelGroup;
	//审核判断webapi
	private String checkApprovalWebApi;
	//审核webApi
	private String checkWebApi;
	/**
	 * Column whose value gives a row's approval state; selected rows whose value here equals
	 * auditorValue are skipped when approving.
	 */
	private String checkColumn;
	private String auditorValue;//已审核状态的值

	// 控件
	private ImageButton backBtn;
	private TextView titleView;
	private ImageButton setBtn;
	private DrawerLayout drawerLayout;
	private DrawLayoutView drawLayoutView;
	private Button addNewBtn;


	// 窗体布局
	private SupListView supListView;
	private LinearLayout contentView;

	/**
	 * Pull-to-refresh container; the scroll listener enables it only while the list sits at its
	 * top, and selectData turns its spinner off on every reply.
	 */
	SwipeRefreshLayout swipLayout;
	SupListViewAdapter supListViewAdapter;
	// 强制离线/在线
	private Switch offLineSwitch;
	// 查询
	private List<SearchCondition> searchConditions = new ArrayList<> ();
	/**
	 * Filter overlay, inflated once on first use and then attached to or detached from the
	 * window's decor view to show or hide it.
	 */
	private View querySettingView;
	private RecyclerView querySettingMaster, querySettingDetailed;
	private ClearEditTextWithIcon searchEdit;
	private ImageView scanBtn;
	/**
	 * Free text for the like filters; set from the search box or a scan, and cleared by pull-down,
	 * by returns from the detail or approval screens, and when the last page arrives.
	 */
	String searchContent = null;
	// 上拉加载
	TextView footText;
	/**
	 * Footer spinner and label, recreated with each list view; onScroll also checks the label text
	 * as a guard so a page request is not sent twice.
	 */
	View footLoad;
	private SqliteDBManager sqliteDBManager;

	/**
	 * Runs when the network monitor reports a lost connection, per the annotation filter, and acts
	 * only if CacheUtil.canTurnOff allows it; on the UI thread it marks the title offline, hides
	 * the switch and starts a fresh load.
	 */
	@NetWorkMonitor(monitorFilter = NetWorkState.NONE)
	public void onNetWorkStateChange(NetWorkState netWorkState){
		if(CacheUtil.canTurnOff()){
			AppUtil.setUI(this, (Context cnt)->{
				setTitle(true);
				offLineSwitch.setChecked(true);
				offLineSwitch.setVisibility(View.GONE);
				AppUtil.setOffLineSearch(false);
				refreshSelect();
			});
		}
	}


	/**
	 * Non-OK results are ignored. Request 11 is the scanner, and the first entry of its
	 * codedContent list becomes the search text. Returns from the detail and approval screens
	 * clear the text instead. All three paths then reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 判断结果码
			if (resultCode != Activity.RESULT_OK)
				return;
			if (requestCode == 11) {
				if (data == null)
					return;
				//处理扫描结果
				List<String> results = data.getStringArrayListExtra("codedContent");
				searchContent = results.get(0);
				//此处执行刷新
				refreshSelect();
			} else if (requestCode == ActivityFunCode.Info_Detail.getCode()) {
				searchContent = null;
				refreshSelect();
			} else if (requestCode == ActivityFunCode.Approval.getCode()) {
				searchContent = null;
				refreshSelect();
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.OnActivityResultFailure), e);
		}

	}


	/**
	 * Loads the function configuration and derives endpoints and approval settings from it, then
	 * builds the UI. An OnLine2OffLine state is moved to Turn2OffLine first. The activity
	 * registers with the network monitor here and unregisters in finish; any exception ends in an
	 * error toast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_new_info_manager);
			//SQLite
			sqliteDBManager = SqliteDBManager.getInstance(this);
			//网络监听
			NetWorkMonitorManager.getInstance().register(this);
			if(AppUtil.getAppState() == AppStates.OnLine2OffLine)
				AppUtil.setAppState(AppStates.Turn2OffLine);
			// 获取参数
			funId= getIntent().getStringExtra("InfoId");
			infoFun=CacheUtil.getAppFun(funId);
			if(infoFun!=null) {
				masterAlias=infoFun.getMasterAlias();
				infoId=infoFun.getId().toString();
				infoName=infoFun.getName();
				alias=infoFun.getMasterAlias();
				keyColumn=infoFun.getKeyColumn();
				infoColumns=infoFun.getMasterColumns();
				webApi= CacheUtil.getWebApi(infoFun.getSelectApiId());
				hadCount=infoFun.isHadCount();
				countApi=CacheUtil.getWebApi(infoFun.getCountApiId());
				//新增界面ID
				addFunId=infoFun.getAddFunId();
				//审核相关
				hasCheck = (infoFun.getHasCheck() == null ? false: infoFun.getHasCheck());
				checkWebApi = CacheUtil.getWebApi(infoFun.getCheckApiId());
				checkColumn = infoFun.getAuditorStateColumn();
				auditorValue = infoFun.getAuditorValue();
				//审核方式
				if(hasCheck){
					hasApproval = infoFun.getHasApproval() == null?0:infoFun.getHasApproval().intValue();
				}
				//判断审核方式
				switch (ApprovalType.getType(hasApproval)){
					case Default:
						isApproval = false;
						break;
					case Process:
						isApproval = true;
					case Change:
						checkApprovalWebApi = CacheUtil.getWebApi(infoFun.getCheckApprovalApi() == null ? 0L : infoFun.getCheckApprovalApi().longValue());
						getIsApproval();
						break;
				}
				// A null addFunId becomes -1 for the lookup; if no function is cached under that
				// id, addFunId is nulled so that initView hides the add button.
				Long add = (addFunId == null ? -1 : addFunId);
				if (CacheUtil.getAppFun(add.toString()) == null){
					addFunId = null;
				}
			}
			// With no configured select endpoint, the searchInfo string resource serves as the
			// URL.
			if (StringUtil.isEmpty(webApi)) {
				webApi = getString(R.string.searchInfo);
			}
			// 初始化View
			initView();
			initMenu();
			// 初始化查询条件
			initSearchCondition();
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.OnCreateFailure), e);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		try {
			offLineSwitch = findViewById(R.id.offLine_switch);
			drawerLayout = findViewById(R.id.draw_menu);
			drawLayoutView = findViewById(R.id.draw_view);

			backBtn = findViewById(R.id.left_button);
			titleView = findViewById(R.id.title_Content);
			setBtn = findViewById(R.id.right_button);


			searchEdit=findViewById(R.id.search_view);
			scanBtn = (ImageView) findViewById(R.id.scan_btn);

			swipLayout = findViewById(R.id.swip_layout);
			contentView = findViewById(R.id.billmanager_content);
			addNewBtn = findViewById(R.id.btn_new);


			offLineSwitch.setVisibility(View.GONE);
			//setting
			titleView.setGravity(Gravity.CENTER);
			//隐藏
			offLineSwitch.setVisibility(View.GONE);
			// Clears the global offline-search flag and builds a fresh list view with the online
			// columns; the menu and the scroll-driven loading both depend on this view.
			offLineViewSet(false);
			//返回按钮
			backBtn.setOnClickListener((View v) -> {
				finish();
			});
			//判断离线显示
			if (AppUtil.getAppState() ==  AppStates.OnLineing && !AppUtil.isOffLineSearch())
			{
				//强制离线/在线
				this.setTitle(false);
			}
			else
			{
				// Any state other than online with offline search off puts the offline marker in
				// the title.
				setTitle(true);
			}
			// The add screen is opened under request code 1001 with the add function's id as its
			// InfoId.
			if (addFunId == null || addFunId == 0L){
				addNewBtn.setVisibility(View.GONE);
			}else{
				addNewBtn.setVisibility(View.VISIBLE);
				addNewBtn.setOnClickListener(v -> {
					//打开单据界面
					Bundle bundle = new Bundle();
					bundle.putString("InfoId", addFunId.toString());
					Intent intent = new Intent(this, NewInfoActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
				});
			}
			//搜索功能
			searchEdit.setIconClickListener((v) ->{
						// The icon drops focus and the soft keyboard, then toggles the filter
						// panel, but only when filter conditions exist.
						if (searchEdit.isFocused()) {
							// 此处为失去焦点时的处理内容
							searchEdit.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
						}
						if (searchConditions != null && searchConditions.size() > 0) {
							showSearchSettingView();
						}
						return true;
					});
			//搜索
			searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
						// Send, Done, or an Enter key-down submits the text. Empty text is
						// ignored; otherwise the text becomes searchContent, the box is cleared
						// and a reload starts. Returning false leaves the event to default
						// handling.
						if (actionId == EditorInfo.IME_ACTION_SEND ||
								actionId == EditorInfo.IME_ACTION_DONE ||
								(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
							String content = String.valueOf(searchEdit.getText());
							if (StringUtil.isNotEmpty(content)) {
								searchContent = content;
								searchEdit.setText("");
								refreshSelect();
							}
						}
						return false;
					});
			// On every other machine type the scan button opens the Capture screen through
			// openScan.
			if(MachineType.MoByDataN52==AppUtil.getMachineType()){
				//该机型隐藏扫描按钮
				scanBtn.setVisibility(View.GONE);
			}else{
				// 扫描
				scanBtn.setOnClickListener((View v) ->{
					openScan();
				});
			}
			// 刷新
			swipLayout.setColorSchemeResources(R.color.colorBlue);
			// Pull-down drops the search text, so the reload uses only the panel filters.
			swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							searchContent = null;
							refreshSelect();
						}
					});
			// The count is fetched once here, not on each reload.
			if(hadCount && StringUtil.isNotEmpty(countApi)){
				getCount();
			}
			searchEdit.requestFocus();
		} catch (Exception e) {
			AppUtil.Toast(this, "" +  getTAG() + this.getString(R.string.InitViewFailure), e);
		}
	}

	/**
	 * Rebuilds the list with offline or online columns from the switch state and reloads.
	 */
	private void onOffLineSwitchChanged(View v){
		offLineViewSet(offLineSwitch.isChecked());
		refreshSelect();
	}

	/** 初始化菜单  */
	private void initMenu(){
		try {
			// The drawer and multi-select stay enabled only when approval is on and both the state
			// column and the approved value are configured; otherwise the drawer is locked closed
			// and the list becomes single-choice with selection off.
			if(hasCheck && StringUtil.isNotEmpty(checkColumn) && StringUtil.isNotEmpty(auditorValue)){
				setBtn.setOnClickListener((View v) -> {
					drawerLayout.openDrawer(Gravity.RIGHT);
				});
				List<DrawLayoutGroup> drawLayoutGroups = new ArrayList<>();
				// The approve group is added only when CacheUtil.getApproveRole grants it for
				// addFunId; otherwise the drawer shows no groups.
				if(CacheUtil.getApproveRole(addFunId)) {
					//判断是否有审核权限
					approvelGroup = new DrawLayoutGroup();
					if (isApproval == null){
						approvelGroup.setVisiable(false);
					}
					approvelGroup.setTitle("审核");
					FunCheck funCheck = new FunCheck();
					funCheck.setCheckType(0);
					funCheck.setIcoName("versionupdate");
					funCheck.setName("审核");
					funCheck.setVisible(true);
					// The open mark Approve ties this item to the matching case in the click
					// listener below.
					DrawLayoutItem item = new DrawLayoutItem(-1L, funCheck.getName(), funCheck.getIcoName(), "Approve");
					item.setControlType("imageClick");
					item.setDataSource(funCheck);
					item.setItemHeight(35);
					approvelGroup.addItem(item);
					drawLayoutGroups.add(approvelGroup);
				}
				drawLayoutView.setList(drawLayoutGroups);
				drawLayoutView.setDrawLayoutClickListenter((DrawItemHandler handler) -> {
					//初始化控件信息
					drawerLayout.closeDrawers();
					String OpenMark = handler.getItem().getOpenMark();
					switch (OpenMark) {
						case "Approve":
							try {
								// Nothing happens without a selection. Rows whose checkColumn
								// value already equals auditorValue are skipped, and if none are
								// left a toast reports that nothing awaits approval.
								if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
									boolean isCheck = false;
									// Process mode: the pending rows' raw maps go into
									// DeliverData's shared list, cleared first, and
									// ApprovalActivity is opened; its result reloads the list
									// through onActivityResult.
									if(isApproval){
										DeliverData.getSelectApprovalMaps().clear();
										for (SupListViewItem temp : supListView.getSelectedItems()) {
											if (!auditorValue.equals(temp.getData(checkColumn))) {
												isCheck = true;
												DeliverData.getSelectApprovalMaps().add((LinkedTreeMap) temp.getDataSource());
											}
										}
										if(isCheck){
											Intent intent = new Intent(this, ApprovalActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("ID", String.valueOf(addFunId));
											bundle.putString("NAME", infoName);
											intent.putExtras(bundle);
											startActivityForResult(intent, ActivityFunCode.Approval.getCode());
										}else{
											AppUtil.Toast(this, "无待审核单据");
										}
									}else{
										// Direct mode: each pending row's map is copied with keys
										// run through underlineToCamel and null values dropped,
										// wrapped in an ApproveParameter carrying this function's
										// id and name, and the batch is sent through checkSign.
										List<ApproveParameter> approveParameters = new ArrayList<>();
										for (SupListViewItem temp : supListView.getSelectedItems()) {
											if (!auditorValue.equals(temp.getData(checkColumn))) {
												isCheck = true;
												//驼峰处理
												Map newMap = new HashMap();
												for (Object key : temp.getMap().keySet()){
													Object value = temp.getMap().get(key);
													if (value != null){
														newMap.put(StringUtil.underlineToCamel(key.toString(),"_"), value);
													}
												}
												ApproveParameter approveParameter = new ApproveParameter(Integer.parseInt(infoId), infoName);
												approveParameter.setMaster(newMap);
												approveParameters.add(approveParameter);
											}
										}
										if (isCheck) {
											checkSign(approveParameters);
										}else{
											AppUtil.Toast(this, "无待审核单据");
										}
									}
								}
							} catch (Exception e1) {
								AppUtil.Toast(this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.ApproveFailure), e1);
							}
							return;
					}
				});
			}else{
				//如果未配置审核的参数，就让审核功能失效
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				setBtn.setVisibility(View.GONE);
				supListView.setChooseOpen(false);
				supListView.setMultiple(false);
			}
		}catch (Exception e){
			AppUtil.Toast(this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.InitMenuDataFailure), e);
		}
	}

	/**
	 * Rebuilds the filter conditions from this function's cached controls. Only controls flagged
	 * select take part, and the one whose mark name matches the bill_date resource is left out.
	 * Conditions with an empty control type are skipped, dropdown-like types also request their
	 * option lists, and the search hint and saved selection are applied at the end.
	 */
	private void initSearchCondition() {
		try {
			managerControls.clear();
			apiConfig.clear();
			searchConditions.clear();

			// With no saved selection for this function yet, the first usable condition starts
			// ticked so a fresh user still has one filter on.
			boolean selectFirst =sqliteDBManager==null||sqliteDBManager.findDate(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue())==null? true:false;

			List<InfoControl> controls = CacheUtil.getInfoControl(infoId);
			if(controls != null){
				for (InfoControl infoControl : controls) {
					if (infoControl.getSelect() != null && infoControl.getSelect()) {
						BillItem<InfoControl> billItem = BillItem.createBill(infoControl);
						//判断控件
						if(billItem.getMarkName().equalsIgnoreCase(NewInfoSearchActivity.this.getString(R.string.bill_date))){
							continue;
						}
						apiConfig.add(billItem);
					}
				}
				for (BillItem item : apiConfig) {
					if (StringUtil.isEmpty(item.getControlType())){
						continue;
					}
					//创建筛选控件
					SearchCondition searchCondition = new SearchCondition(item);

					if(selectFirst){
						//第一个选中
						searchCondition.setSelect(true);
						selectFirst = false;
					}
					this.searchConditions.add(searchCondition);
					//获取子查询条件
					switch (item.getControlType()) {
						case "ControlSelect":
						case "ControlComEdit":
						case "ControlCom":
							//判断是否存在默认查询条件
							Integer type = 1;
							// A type 1 system default counts only when it has a value and the
							// condition has its own endpoint to load options from.
							SysDefault sysDefault = CacheUtil.getSysDefault(type, item.getMarkId(),null);
							String defaultValue = null;
							if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(item.getWebApi())) {
								defaultValue = sysDefault.getValue();
							}
							// 业务员没有默认值时取当前用户
							if(item.getMarkName().equals("业务员") && StringUtil.isEmpty(defaultValue)){
								defaultValue = CacheUtil.getCurrentErpUser().getEmpId();
							}
							searchCondition.setDefValue(defaultValue);
							if(selectFirst){
								getDetailedCondition(searchCondition, true);
								selectFirst = false;
							}else getDetailedCondition(searchCondition,false);
							break;
					}
				}
			}
			// 存在控件
			if (searchEdit != null && searchConditions != null && searchConditions.size() > 0) {
				// The hint is the prefix plus the first three condition names with spaces removed,
				// joined by the list mark, followed by a suffix that differs when more than three
				// exist; with five conditions only three names appear, then the longer suffix.
				StringBuffer hit = new StringBuffer("输入");
				for (int k = 0; k < searchConditions.size() && k < 3; k++) {
					SearchCondition s = searchConditions.get(k);
					if (!hit.toString().equals("输入")) {
						hit.append('、');
					}
					hit.append(s.getName().replace(" ", ""));
				}
				if(searchConditions.size() > 3){
					hit.append("等查询");
				}else{
					hit.append("查询");
				}
				searchEdit.setHint(hit);
				// Saved selections are applied now, before option lists arrive;
				// getDetailedCondition applies them again to each dropdown once its options load.
				setSearchItemSelect();
			}
			// 不存在控件，不显示
			if(searchConditions == null || searchConditions.size() == 0){
				searchEdit.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.InitControlFailure), e);
		}
	}



	/**
	 *  初始化ListView控件数据
	 * @param offLine true 离线  false 在线
	 */
	private void initListView(boolean offLine) {
		// Replaces any previous list view with a fresh multi-select one, so earlier rows and
		// selection are dropped. The footer from R.layout.footer carries the loading label and
		// spinner that onScroll and selectData update.
		try {
			// 初始化ListView
			contentView.removeAllViews();
			supListView = new SupListView(this);
			supListView.setChooseOpen(true);
			supListView.setMultiple(true);
			supListView.setVerticalScrollBarEnabled(false);
			supListView.setMargin(new ListViewPadOrMargin(0, 10, 0, 10));
			contentView.addView(supListView);
			supListViewAdapter = new SupListViewAdapter(this, supListView);
			LayoutInflater inflater = LayoutInflater.from(this);
			View footerView = inflater.inflate(R.layout.footer, null);
			View footerLoading = footerView.findViewById(R.id.loading_content);
			supListView.addFooterView(footerView);
			supListView.setFooter(footerLoading);
			footText = footerView.findViewById(R.id.text_view);
			footLoad = footerView.findViewById(R.id.loading_view);
			SupListenerBuilder supListenerBuilder = new SupListenerBuilder()
					.setOnSubItemKeyListener(onSubItemKeyListener)
					.setOnIListViewItemClickListener(onIListViewItemClickListener);
			supListViewAdapter.setListener(supListenerBuilder);
			supListViewAdapter.setListener(supListenerBuilder);
			// Offline columns are used only when offline and configured; otherwise the function's
			// master columns apply.
			supListViewAdapter.setColumns(offLine && StringUtil.isNotEmpty(offLineColumns) ? offLineColumns : infoColumns);
			supListViewAdapter.notifyDataSetChanged();
			// The scroll listener also drives page loading, so without it no data is ever
			// requested.
			supListView.setOnScrollListener(onScrollListener);

		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.InitListViewFailure), e);
		}
	}

	/**
	 * 打开扫描界面
	 */
	private void openScan() {
		// Opens the scanner in scan-only mode under request code 11, which onActivityResult turns
		// into search text.
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, Capture.class);
			bundle.putString("BillName", infoName);
			bundle.putBoolean("OnlyScan", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
		} catch (Exception e) {
			AppUtil.Toast(this, "" +   getTAG() + this.getString(R.string.OpenScanFailure), e);
		}
	}

	/**
	 * 弹出查询设置
	 */
	private void showSearchSettingView() {
		// The panel fills the window below the search box, pushed down by the box's bottom edge
		// plus 4dp. The first call inflates and wires it; later calls toggle it, saving the
		// selection when closing and reapplying the saved one when opening.
		try {
			final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.TOP;
			layoutParams.setMargins(0, getMoveHeight(searchEdit) + DensityUtil.dipToPx(this, 4), 0, 0);

			if (querySettingView == null) {
				setSearchItemSelect();
				querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
				querySettingView.setTag("QuerySettingVIew");

				querySettingMaster = querySettingView.findViewById(R.id.list_condition_type);
				querySettingDetailed = querySettingView.findViewById(R.id.list_condition_item);

				querySettingMaster.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
				querySettingDetailed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

				addViewDivider(querySettingMaster, 1, R.color.draw_listview_line);
				addViewDivider(querySettingDetailed, 1, R.color.draw_listview_line);

				Button confirmBtn = querySettingView.findViewById(R.id.btn_confirm);
				Button resetBtn = querySettingView.findViewById(R.id.btn_reset);

				confirmBtn.setOnClickListener(queryConfirmListener);
				resetBtn.setOnClickListener(queryResetListener);

				querySettingMaster.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, searchConditions, R.layout.list_item_search_mulselect_condition, (int typePosition, View itemView) ->{
					try {
						SearchCondition masterData = searchConditions.get(typePosition);
						if(masterData.getDetailed() != null && masterData.getDetailed().size() > 0){
							showQuerySettingDetailedView(masterData);
						}else{
							querySettingDetailed.setAdapter(null);
						}
						// Only one condition is highlighted as clicked; clicking another clears
						// the rest.
						if(!masterData.isClick()){
							for (SearchCondition searchCondition : searchConditions){
								searchCondition.setClick(false);
							}
							masterData.setClick(true);
						}
						querySettingMaster.getAdapter().notifyDataSetChanged();
					}catch (Exception e){
						AppUtil.Toast(this, "" + getTAG() + " QueryMaster OnClick Failure:", e);
					}
				}) {
					@Override
					public void bindHolder(ViewHolder holder, final SearchCondition item, int position) {
						try {
							TextView nameTxt = (TextView) holder.getView(R.id.txt_label);
							CheckBox dagou = (CheckBox) holder.getView(R.id.image_dagou);

							nameTxt.setText(item.getName());
							if(item.isSelect()){
								dagou.setChecked(true);
							}else{
								dagou.setChecked(false);
							}
							// A tick or untick resets DeliverData's control selections, makes this
							// condition the clicked one and clears its option choices; a tick then
							// picks the first option and copies its value. Unticking leaves the
							// old value in place, but getSearchParameter ignores unticked
							// conditions.
							dagou.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//清空DeliverData.ControlSelects
                                    DeliverData.setControlSelects(null);

									item.setSelect(dagou.isChecked());
									boolean masterChange = false;
									// 如果未点击
									if (!item.isClick()) {
										for (SearchCondition mastItem : searchConditions) {
											mastItem.setClick(false);
										}
										item.setClick(true);
										masterChange = true;
									}
									if (item.getDetailed() != null && item.getDetailed().size() > 0) {
										for (SearchCondition searchCondition : item.getDetailed()) {
											searchCondition.setSelect(false);
										}
										//判断是否是选中状态
										if (dagou.isChecked()) {
											//默认选中第一个
											item.getDetailed().get(0).setSelect(true);
											item.setValue(item.getDetailed().get(0).getValue());
										}
										showQuerySettingDetailedView(item);
									} else {
										querySettingDetailed.setAdapter(null);
									}
									if (masterChange) {
										querySettingMaster.getAdapter().notifyDataSetChanged();
									}
								}
							});
							// The clicked condition gets a white background; the others use the
							// background colour.
							if (item.isClick()) {
								holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
							} else {
								holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
							}
						}catch (Exception e){
							AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + " QueryMaster Adapter Failure:", e);
						}
					}
				});
				decorView.addView(querySettingView, layoutParams);
				// Tapping the shadow closes the panel and saves the selection without reloading;
				// only the confirm button also reloads.
				querySettingView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                        saveQuerySetting();
                    }
                });
			} else {
				// An attached panel is closed and saved; a detached one is re-synced from storage
				// before it is shown again.
				if (querySettingView.getParent() != null) {
					((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
					saveQuerySetting();
				} else {
					setSearchItemSelect();
					decorView.addView(querySettingView, layoutParams);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.ShowQuerySettingViewFailure), e);
		}
	}

	/** 二级菜单加载  */
	private void showQuerySettingDetailedView(final SearchCondition searchCondition) {
		try {
			// Option taps count only while the parent condition is ticked. A tap makes the tapped
			// option the single selected one and copies its value to the parent, which
			// getSearchParameter then filters on.
			querySettingDetailed.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, searchCondition.getDetailed(), R.layout.list_item_select_condition, (int typePosition, View itemView) ->{
				try {
					if(searchCondition.isSelect()){
						SearchCondition data = searchCondition.getDetailed().get(typePosition);
						if (!data.isSelect()) {
							for (SearchCondition temp : searchCondition.getDetailed()) {
								temp.setSelect(false);
							}
							data.setSelect(true);
						}
						searchCondition.setValue(data.getValue());
						querySettingDetailed.getAdapter().notifyDataSetChanged();
					}

				}catch (Exception e){
					AppUtil.Toast(this, "" + getTAG() + " QueryDetailed OnClick Failure:", e);
				}
			}) {
				@Override
				public void bindHolder(ViewHolder holder, final SearchCondition item, int position) {
					try {
						TextView nameTxt = (TextView) holder.getView(R.id.txt_label);
						nameTxt.setText(item.getName());
						if (item.isSelect()) {
							holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
						} else {
							holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
						}
					}catch (Exception e){
						AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + " QueryDetailed Adapter Failure:", e);
					}
				}
			});
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.ShowQuerySettingDetailedViewFailure), e);
		}
	}

	/**
	 * 判断查询选框是否选中
	 * */
	private void setSearchItemSelect() {
		// Reads the saved JSON for this function and reapplies it to every condition; with no
		// saved record nothing changes.
		try {
			Map<String,Object> jsonDatas = null;
			if(sqliteDBManager != null){
				SqliteUnit sqliteUnit = sqliteDBManager.findDate(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue());
				if(sqliteUnit != null  && StringUtil.isNotEmpty(sqliteUnit.getJsonValue())){
					jsonDatas = JsonUtil.toObject(sqliteUnit.getJsonValue(), Map.class);
					for(SearchCondition searchCondition : searchConditions){
						setSearchItemSelect(jsonDatas, searchCondition);
					}
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.SetSearchItemSelectFailure), e);
		}
	}

	/**
	 * A saved entry for the condition's id wins over its default value, and with no saved map
	 * nothing is ticked here. A ticked condition with options keeps its tick only if the value
	 * matches an option case-insensitively: saved a1 selects option A1 and copies its value, while
	 * no match or a null value unticks it. Conditions without options stay ticked.
	 */
	private void setSearchItemSelect(Map<String, Object> jsonDatas, SearchCondition searchCondition) {
		try {
			// 初始化选中状态
			String value = null;
			boolean isSelect = false;
			if(jsonDatas != null && jsonDatas.containsKey(searchCondition.getId().toString())){
				value = StringUtil.getDataStr(jsonDatas, searchCondition.getId().toString());
				isSelect = true;
			}else if(jsonDatas != null && searchCondition.getDefValue() != null){
				value =  searchCondition.getDefValue();
				isSelect = true;
			}
			if(isSelect){
				searchCondition.setSelect(true);
				if(searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0){
					if(value != null){
						boolean haveDefault = false;
						for (SearchCondition data : searchCondition.getDetailed()) {
							if (data.getValue().toString().equalsIgnoreCase(value)) {
								data.setSelect(true);
								searchCondition.setValue(data.getValue());
								haveDefault = true;
							}
						}
						if (!haveDefault) {
							searchCondition.setSelect(false);
						}
					}else{
						searchCondition.setSelect(false);
					}
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.SetSearchItemSelectFailure), e);
		}

	}

	/**
	 * 保存选中项数据
	 * */
	private void saveQuerySetting() {
		// Stores one entry per ticked condition, keyed by its id, holding its selected option's
		// value, or null when it has none. Unticked conditions are left out, so after a reset an
		// empty map is written. The record is inserted the first time and updated afterwards.
		try {
			if(sqliteDBManager != null){
				Map<String, Object> jsonDatas = new HashMap<>();
				Object value = null;
				for (SearchCondition data : searchConditions) {
					if (data.isSelect()) {
						value = null;
						if(data.getDetailed() != null && data.getDetailed().size() > 0){
							for (SearchCondition item : data.getDetailed()) {
								if (item.isSelect()) {
									value = item.getValue();
									break;
								}
							}
						}
						jsonDatas.put(data.getId().toString(), value);
					}
				}
				if(sqliteDBManager.findDate(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue()) == null){
					sqliteDBManager.insert(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue(), JsonUtil.toJson(jsonDatas));
				}else{
					sqliteDBManager.update(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue(), JsonUtil.toJson(jsonDatas));
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.SaveQuerySettingFailure), e);
		}
	}

	/*确认按钮事件*/
	private View.OnClickListener queryConfirmListener = new View.OnClickListener() {
		// Closes the panel, saves the selection, redraws the condition list and reloads with the
		// new filters.
		@Override
		public void onClick(View v) {
			try {
				if (querySettingView.getParent() != null) {
					((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
				}
				saveQuerySetting();
				querySettingMaster.getAdapter().notifyDataSetChanged();
				refreshSelect();
			} catch (Exception e) {
				AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + " QueryConfirmListener Failure:", e);
			}
		}
	};

	/*重置按钮事件*/

	private View.OnClickListener queryResetListener = new View.OnClickListener() {
		// Unticks and unhighlights every condition and its options, then saves, which writes an
		// empty map, empties the option list and reloads without filters.
		@Override
		public void onClick(View v) {
			try {
                DeliverData.setControlSelects(null);
				if (querySettingView.getParent() != null) {
					((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
				}
				if (searchConditions != null && searchConditions.size() > 0) {
					for (SearchCondition master : searchConditions) {
						master.setClick(false);
						if(master.isSelect()){
							master.setSelect(false);
							if (master.getDetailed() != null && master.getDetailed().size() > 0) {
								for (SearchCondition item : master.getDetailed()) {
									if(item.isSelect()){
										item.setSelect(false);
									}
								}
							}
						}
					}
				}
				saveQuerySetting();
				querySettingMaster.getAdapter().notifyDataSetChanged();
				querySettingDetailed.setAdapter(null);
				refreshSelect();
			} catch (Exception e) {
				AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + " QueryResetListener Failure:", e);
			}
		}
	};

	//获取控件底部距离屏幕顶部的距离(包含控件 Padding)
	private int getMoveHeight(View view) {
		// Example: a view whose top is at y 200, with height 120 and top and bottom paddings of 10
		// each, gives 340.
		int[] location = new int[2];    //获取控件在屏幕上的位置
		view.getLocationOnScreen(location);
		//加上该控件自己的高度 即是 整体高度 即窗口顶部位置
		return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
	}
	/**
	 * 加RecycleView Divider
	 * */
	private void addViewDivider(RecyclerView view, int height, int color) {
		try {
			// The height is given in dp and converted to pixels; no divider is drawn after the
			// last item.
			RecycleViewDivider recycleViewDivider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,  DensityUtil.dipToPx(this, height),getResources().getColor(color));
			recycleViewDivider.setDrawLastItem(false);
			view.addItemDecoration(recycleViewDivider);
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.AddViewDividerFailure), e);
		}
	}

	//离线/在线 切换视图数据
	private void offLineViewSet(boolean isOffLine) {
		// Sets the global offline-search flag and rebuilds the list view with the matching
		// columns.
		try {
			AppUtil.setOffLineSearch(isOffLine);
			initListView(isOffLine);
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.InitViewFailure), e);
		}
	}
	/**
	 * 重置分页并清空列表，重新查询
	 * */
	private void refreshSelect(){
		// Puts paging back at page 1 in Next state and empties the adapter; no request is sent
		// here. The next onScroll callback then sees a zero count and fetches the first page
		// through selectData.
		try {
			CurrentPageNum = 1;
			searchResult = SupSearchResult.Next;
			supListViewAdapter.clear();
		} catch (Exception e) {
			AppUtil.Toast(this, "" +  getTAG() + this.getString(R.string.RefreshSelectFailure), e);
		}
	}

	// 设置List的方法
	public void addListView(final List<LinkedTreeMap> data) {
		// Wraps each returned row as an item whose id is its keyColumn value, or empty when the
		// column is missing, and appends the batch to the adapter on the UI thread. findItemMap is
		// cleared first, so it indexes only the latest batch, and rows with the same key replace
		// one another there.
		try {
			AppUtil.setUI(this, (Context cnt) -> {
				findItemMap.clear();
				List<SupListViewItem> addItems = new ArrayList<>();
				for (LinkedTreeMap master : data) {
					// 获取数据
					Object idItem = StringUtil.getData(master, keyColumn, "");
					SupListViewItem item = new SupListViewItem();
					item.setId(idItem.toString());
					item.setDataSource(master);
					list.add(item);
					addItems.add(item);
					findItemMap.put(idItem.toString(), item);
				}
				supListViewAdapter.addList(addItems);
				supListViewAdapter.notifyDataSetChanged();
			});
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.AddListViewFailure), e);
		}
	}

	//子查询条件的请求参数
	private BillParameter getInfo(SearchCondition searchCondition) {
		// Request body for loading a filter's option list; the function id and name fill both the
		// bill and the info fields, and the control fields are added only when a condition is
		// given.
		BillParameter info = new BillParameter ();
		try {
			info.setBillId(infoId);
			info.setBillName(infoName);
			info.setInfoId(infoId);
			info.setInfoName(infoName);
			if(searchCondition != null){
				info.setControlId(searchCondition.getId());
				info.setControlMark(searchCondition.getMarkName());
				info.setControlType(searchCondition.getControlTypeId());
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.GetInfoFailure), e);
		}
		return info;
	}

	//获取查询参数
	private SearchBillParameter getSearchParameter(){
		// Ticked dropdown conditions with a value filter by equality, tagged with the value's
		// class simple name; other ticked conditions filter with like on searchContent, only when
		// it is non-empty. Conditions flagged independent go straight onto the request, and the
		// rest are grouped under one or node that is added only if non-empty. Ticked code and name
		// columns with search A01 give code like A01 or name like A01.
		SearchBillParameter searchBillParameter = new SearchBillParameter();
		try {
			searchBillParameter.setBillId(infoId);
			searchBillParameter.setBillName(infoName);
			searchBillParameter.setPageCount(pageCount);
			searchBillParameter.setCurrentPage(CurrentPageNum);

			if (searchConditions != null) {
				SearchParameter queryWhere = new SearchParameter();
				queryWhere.setSymbol("or");
				for (SearchCondition searchCondition : searchConditions) {
					if (searchCondition.isSelect()) {
						SearchParameter searchParameter;
						String controlType = searchCondition.getControlType();
						switch (controlType){
							case "ControlSelect":
							case "ControlComEdit":
							case "ControlCom":
								if (searchCondition.getValue() != null) {
									searchParameter = new SearchParameter(StringUtil.FilterColumn(masterAlias, searchCondition.getColumn()), "=", searchCondition.getValue().toString(), null, searchCondition.getValue().getClass().getSimpleName());
									if(searchCondition.getItem().isIndeSearch()){
										searchBillParameter.addItem(searchParameter);
									}else{
										queryWhere.addItem(searchParameter);
									}
								}
								break;
							default:
								if (StringUtil.isNotEmpty(searchContent)) {
									searchParameter = new SearchParameter(StringUtil.FilterColumn(masterAlias, searchCondition.getColumn()), "like", searchContent);
									//独立字段查询
									if(searchCondition.getItem().isIndeSearch()){
										searchBillParameter.addItem(searchParameter);
									}else{
										queryWhere.addItem(searchParameter);
									}
								}
								break;
						}
					}
				}
				if (queryWhere.getSubItems() != null && queryWhere.getSubItems().size() > 0) {
					searchBillParameter.addItem(queryWhere);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.GetSearchParameterFailure), e);
		}
		return searchBillParameter;
	}

	// 	region 审核
	private void getIsApproval(){
		// Asks the server whether this function needs an approval process, skipped in the
		// OnLine2OffLine state or without an endpoint. A code 1 reply with content sets isApproval
		// through the ApprovalType mapping and reveals the approve group; other replies show a
		// failure toast.
		try{
			if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
				AppUtil.Toast(NewInfoSearchActivity.this, "当前为离线状态，无法获取审核判断");
				return;
			}
			if(StringUtil.isEmpty(checkApprovalWebApi))
				return;
			InfoParameter infoParameter = new InfoParameter();
			infoParameter.setInfoId(infoId);
			infoParameter.setInfoName(infoName);
			WebApi api = new WebApi (new HttpOnNextListener<BaseResultEntity>(){
				@Override
				public void onNext(BaseResultEntity subjects){
					try{
						if (subjects != null && subjects.getCode() == 1 && subjects.getContent() != null)
						{
							switch (ApprovalType.getType(subjects.getContent())){
								case Default://不需要审核
									isApproval = false;
									break;
								case Process://需要审核
									isApproval = true;
									break;
							}
							AppUtil.setUI(NewInfoSearchActivity.this, (Context context) -> {
								if (approvelGroup != null) {
									approvelGroup.setVisiable(true);
									drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
								}
							});
						}else{
							AppUtil.Toast(NewInfoSearchActivity.this, "", ResUtil.getString("txt_review", "txt_failure") + "！");
						}
					}catch (Exception ex){
						AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.GetIsApprovalFailure), ex);
					}
				}
			} ,this );
			api.setContent(infoParameter);
			api.setUrl(checkApprovalWebApi);
			ApiManager.getInstance().sendMsg(api);
		}catch (Exception e){
			AppUtil.Toast(this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.GetIsApprovalFailure), e);
		}
	}

	/**
	 * Sends the batch to the approval endpoint, except in the OnLine2OffLine state or without an
	 * endpoint. The reply content is parsed as a list of ApproveResult and shown in one dialog,
	 * and closing or cancelling it reloads the list.
	 */
	private void checkSign(List<ApproveParameter> approveParameter){
		try{
			if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
				AppUtil.Toast(NewInfoSearchActivity.this, "当前为离线状态，无法审核");
				return;
			}
			if(StringUtil.isEmpty(checkWebApi))
				return;
			WebApi api = new WebApi ( new HttpOnNextListener<BaseResultEntity>() {
				@Override
				public void onNext(BaseResultEntity subjects){
					try {
						if (subjects == null || subjects.getContent() == null) {
							AppUtil.Toast(NewInfoSearchActivity.this, "", ResUtil.getString("txt_review","txt_failure")+ "！");
						} else {
							List<ApproveResult> list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<ApproveResult>>() { });
							StringBuilder msg = new StringBuilder();
							for (ApproveResult approveResult : list){
								msg.append(approveResult.getBillCode() + " : ");
								// Each line holds the bill code, a message for the result code and
								// a separator. Code -1 uses the server's own message, and codes
								// not listed add only the separator; bill B1 with 6000 gives a
								// success line.
								switch (approveResult.getResultCode()){
									case 6000: msg.append("审核成功"); break;
									case 6001: msg.append("审核失败—单据不存在"); break;
									case 6002: msg.append("审核失败—库存不足"); break;
									case 6003: msg.append("审核失败—单据已审核"); break;
									case 6004: msg.append("审核失败—没有审核权限"); break;
									case 6005: msg.append("审核失败—反序列化失败"); break;
									case 6006: msg.append("审核失败—该仓库正在盘点"); break;
									case -1: msg.append(approveResult.getMsg()); break;
								}
								msg.append(", \n");
							}
							msg = msg.append(ResUtil.getString("txt_review", "txt_over") + "。");
							StringBuilder finalMsg = msg;
							AppUtil.setUI(NewInfoSearchActivity.this, (Context cnt) -> {
								new AlertDialog.Builder(NewInfoSearchActivity.this)
										.setTitle(NewInfoSearchActivity.this.getString(R.string.txt_tips))
										.setMessage(finalMsg.toString())
										.setIcon(R.mipmap.ic_launcher_round)
										.setCancelable(true)
										.setPositiveButton(NewInfoSearchActivity.this.getString(R.string.txt_close), (DialogInterface dialog, int which) -> {
											dialog.dismiss();
											refreshSelect();
										})
										.setOnCancelListener((DialogInterface dialog) -> {
											dialog.dismiss();
											refreshSelect();
										})
										.create().show();
							});
						};
					}catch (Exception ex){
						AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.CheckSignFailure), ex);
					}
				}
			} ,this );
			api.setContent(approveParameter);
			api.setUrl(checkWebApi);
			ApiManager.getInstance().sendMsg(api);
		}catch (Exception ex){
			AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.CheckSignFailure), ex);
		}
	}
	// endregion

	/**
	 * 查询子查询内容
	 * @param needDefalut    是否需要默认值
	 * @param searchCondition 筛选控件
	 * */
	private void getDetailedCondition(final SearchCondition searchCondition, boolean needDefalut){
		// Loads the option list for a dropdown condition from its own endpoint, or from the
		// getDataInfo resource when it has none. Each returned row becomes an option whose value
		// comes from the condition's value column and whose name comes from its text column. An
		// empty reply keeps any earlier options. The saved selection is then read again and
		// applied to this condition only.
		try {
			String webApi = searchCondition.getWebApi();
			// 默认查询调用
			String url = StringUtil.isEmpty(webApi) ? getString(R.string.getDataInfo): webApi;
			WebApi api = new WebApi (new HttpOnNextListener<BaseResultEntity>(){
				@Override
				public void onNext(BaseResultEntity subjects){
					try {
						if(subjects != null && subjects.getCode() == 1){
							List<LinkedTreeMap> datas;
							if(subjects.getContent() instanceof String){
								datas = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() { });
							} else {
								datas = (List<LinkedTreeMap>)subjects.getContent();
							}
							if(datas != null && datas.size() > 0){
								List<SearchCondition> details = new ArrayList<>();
								for (LinkedTreeMap data : datas) {
									SearchCondition condition = new SearchCondition();
									condition.setColumn(searchCondition.getValueColumn());
									condition.setValue(StringUtil.getDataStr(data, searchCondition.getValueColumn()));
									condition.setName(StringUtil.getDataStr(data, searchCondition.getTextColumn()));
									condition.setDataSource(data);
									details.add(condition);
								}
								searchCondition.setDetailed(details);
							}
							Map<String, Object> jsonDatas = null;
							if(sqliteDBManager != null){
								SqliteUnit sqliteUnit = sqliteDBManager.findDate(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue());
								if(sqliteUnit != null  && StringUtil.isNotEmpty(sqliteUnit.getJsonValue())){
									jsonDatas = JsonUtil.toObject(sqliteUnit.getJsonValue(), Map.class);
								}
							}
							// With needDefalut set and options present, the saved selection is
							// replaced by one entry that selects the first option.
							if(needDefalut && searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0){
								jsonDatas.clear();
								jsonDatas.put(searchCondition.getId().toString(), searchCondition.getDetailed().get(0).getValue());
							}
							setSearchItemSelect(jsonDatas, searchCondition);
						}
					}catch (Exception e) {
						AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.GetDetailedConditionFailure), e);
					}
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
				}
			} ,this );
			BillParameter info = getInfo(searchCondition);
			api.setUrl(url);
			api.setContent(info);
			ApiManager.getInstance().sendMsg(searchCondition.getItem(), info, api);
		} catch (Exception e) {
			AppUtil.Toast(this, "" + getTAG() + this.getString(R.string.GetDetailedConditionFailure), e);
		}

	}

	/**
	 * Requests the total record count with only the function id and name and no filters, so the
	 * title count ignores the active search. A code 1 reply with content is stored in countStr,
	 * and the title is redrawn with the same offline rule as initView.
	 */
	private void getCount() {
		try{
			SearchBillParameter searchBillParameter = new SearchBillParameter();
			searchBillParameter.setBillId(infoId);
			searchBillParameter.setBillName(infoName);
			// 请求接口的配置
			WebApi api = new WebApi (new HttpOnNextListener<BaseResultEntity>(){
				@Override
				public void onNext(BaseResultEntity subjects){
					try{
						if(subjects != null && subjects.getCode() == 1){
							AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
								if(StringUtil.isNotEmpty(subjects.getContent())) {
									countStr = subjects.getContent().toString();
									if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
										//强制离线/在线
										setTitle(false);
									} else {
										setTitle(true);
									}
								}
							});
						}else{
							AppUtil.Toast(NewInfoSearchActivity.this, NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.SelectDataFailure),subjects.getMessage());
						}
					}catch (Exception e){
						AppUtil.Toast(NewInfoSearchActivity.this, NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.SelectDataFailure),e);
					}
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
				}
			} ,this );
			api.setContent(searchBillParameter);
			api.setUrl(countApi);
			ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(infoId),searchBillParameter, api,null);
		}catch (Exception e){
			AppUtil.Toast(this, NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.txt_get),e);
		}
	}

	/**
	 * Fetches one page. The refresh spinner always stops first. Content may arrive as JSON text or
	 * as a parsed list; anything else counts as no rows.
	 */
	private void selectData(SearchBillParameter searchBillParameter) {
		try{
			// 请求接口的配置
			WebApi api = new WebApi (new HttpOnNextListener<BaseResultEntity>(){
				@Override
				public void onNext(BaseResultEntity subjects){
					try{
						AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
							swipLayout.setRefreshing(false);
						});

						if(subjects != null && subjects.getCode() == 1){
							AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
								List<LinkedTreeMap> datas = null;
								if(subjects.getContent() instanceof String){
									datas = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() { });
								} else if(subjects.getContent() instanceof List){
									datas = (List<LinkedTreeMap>)subjects.getContent();
								}
								if(datas == null){
									datas = new ArrayList<>();
								}

								// With pageCount 100, a full page of 100 rows keeps Next and moves
								// CurrentPageNum from 1 to 2; 37 rows means Finish, and zero rows
								// on page 1 means None. A short page also drops searchContent, so
								// the next reload runs without the text.
								if(datas.size() < pageCount){
									//结束分页
									searchResult = (CurrentPageNum == 1 && datas.size() == 0) ? SupSearchResult.None : SupSearchResult.Finish;
									NewInfoSearchActivity.this.footText.setText(getString(R.string.is_last_page));
									NewInfoSearchActivity.this.footLoad.setVisibility(View.GONE);
									searchContent = null;
								}else{
									searchResult = SupSearchResult.Next;
									CurrentPageNum++;
									NewInfoSearchActivity.this.footText.setText("");
									NewInfoSearchActivity.this.footLoad.setVisibility(View.GONE);
								}
								addListView(datas);
							});
						}else{
							// A non-1 code marks the state Fail so onScroll shows the failure
							// label instead of requesting again.
							searchResult = SupSearchResult.Fail;
							AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
								supListViewAdapter.notifyDataSetChanged();
							});
							AppUtil.Toast(NewInfoSearchActivity.this, "" + NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.SelectDataFailure),subjects.getMessage());
						}
					}catch (Exception e){
						searchResult = SupSearchResult.Fail;
						AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
							supListViewAdapter.notifyDataSetChanged();
						});
						AppUtil.Toast(NewInfoSearchActivity.this, "" + NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.SelectDataFailure),e);
					}
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					AppUtil.setUI(NewInfoSearchActivity.this, (Context context) ->{
						swipLayout.setRefreshing(false);
						searchResult = SupSearchResult.Fail;
					});
				}
			} ,this );
			api.setContent(searchBillParameter);
			api.setUrl(webApi);
			ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(infoId), searchBillParameter, api, 1);
		}catch (Exception e){
			AppUtil.Toast(this, "" + NewInfoSearchActivity.this.getTAG() + NewInfoSearchActivity.this.getString(R.string.SelectDataFailure),e);
		}
	}

	/**
	 * 上拉加载
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// Pull-to-refresh works only while the first row sits at the very top, so a pull in
		// mid-list scrolls instead of reloading.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			View firstView = view.getChildAt(0);
			if (view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 && firstView.getTop() >= view.getPaddingTop()) {
				swipLayout.setEnabled(true);
			} else {
				swipLayout.setEnabled(false);
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Acts only when the last item, footer included, is in view.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				switch (searchResult) {
					case None:
						if (footLoad.getVisibility() != View.GONE)
							footLoad.setVisibility(View.GONE);
						if (!footText.getText().equals(NewInfoSearchActivity.this.getString(R.string.find_no_result))) {
							footText.setText(getString(R.string.find_no_result));
						}
						break;
					// Shows the last-page label when rows exist, or the no-result label when the
					// list is empty.
					case Finish:
						if (!footText.getText().equals(NewInfoSearchActivity.this.getString(R.string.is_last_page)) || footLoad.getVisibility() != View.GONE) {
							footLoad.setVisibility(View.GONE);
							if (supListViewAdapter.getVector().size()>0)
							{
								footText.setText(getString(R.string.is_last_page));
							}
							else
							{
								footText.setText(getString(R.string.find_no_result));
							}
						}
						break;
					// With rows shown, the next page is requested only while the label is empty,
					// which selectData restores after each full page; the loading text set here
					// blocks repeat requests. An empty list fetches the first page unless the
					// first-page loading text already shows.
					case Next:
						if (supListViewAdapter.getCount() > 1) {
							if (footText.getText().equals("")) {
								footLoad.setVisibility(View.VISIBLE);
								footText.setText(getString(R.string.loading_next_page));
								selectData(getSearchParameter());
							}
						} else {
							if (supListViewAdapter.getCount() == 0 && !footText.getText().equals(getString(R.string.loading))) {
								footLoad.setVisibility(View.VISIBLE);
								footText.setText(getString(R.string.loading));
								selectData(getSearchParameter());
							}
						}
						break;
					case Fail:
						if (!footText.getText().equals(NewInfoSearchActivity.this.getString(R.string.loading_failure)) || footLoad.getVisibility() != View.GONE) {
							footLoad.setVisibility(View.GONE);
							footText.setText(getString(R.string.loading_failure));
						}
						break;
					case Hide:
						if (footLoad.getVisibility() != View.GONE)
							footLoad.setVisibility(View.GONE);
						if (!footText.getText().equals("")) {
							footText.setText("");
						}
						break;
				}
			} else {
				// Away from the bottom, a leftover connection-failure label is cleared.
				if (footText.getText().equals(NewInfoSearchActivity.this.getString(R.string.connect_failure)))
					footText.setText("");
			}
		}
	};

	/**
	 * 点击列表具体的条目进入修改页面
	 */
	private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {

		// Opens InfoDetailedActivity for the tapped row, passing its key and the function's
		// settings, and leaves the row map in DeliverData.SelectInfo for that screen; its return
		// reloads the list.
		@Override
		public void ClickItem(SupListViewItem item) {
			try {
				String keyValue = item.getString(keyColumn);
				Bundle bundle = new Bundle();
				bundle.putString("InfoId", funId);
				bundle.putString("InfoName", infoName);
				bundle.putString("KeyValue", keyValue);
				bundle.putString("keyColumn", keyColumn);
				bundle.putString("Alias", alias);
				DeliverData.SelectInfo = (LinkedTreeMap)item.getDataSource();

				Intent intent = new Intent(getBaseContext(), InfoDetailedActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ActivityFunCode.Info_Detail.getCode());
			} catch (Exception e) {
				AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.OnIListViewItemClickListenerFailure), e);
			}
		}
	};

	private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {


		// Keeps supListView's selection in step with the row checkboxes, which the approve action
		// reads. In multiple mode a tick adds the item once and an untick removes it, and a tick
		// also records it as the selected item. In single mode an untick clears the selected item.
		@Override
		public void CheckClick(SupListViewItem item,
							   SupListViewAdapter.ViewHolder holder, boolean isChecked) {
			try {
				//切换选中项
				if (isChecked) {
					if (supListView.isMultiple()) {
						// 选中未选中
						if (!supListView.getSelectedItems().contains(item)) {
							supListView.getSelectedItems().add(item);
						}
					}

					supListView.setSelectItem(item);
				} else {
					if (supListView.isMultiple()) {
						supListView.getSelectedItems().remove(item);
					} else {
						supListView.setSelectItem(null);
					}
				}

			} catch (Exception e) {
				AppUtil.Toast(NewInfoSearchActivity.this, "" + getTAG() + NewInfoSearchActivity.this.getString(R.string.OnSubItemKeyListnerCheckClickFailure), e);
			}
		}

		// These hooks supply nothing for row controls and return null.
		@Override
		public Control getControl(final ListViewControl control) {
			return null;
		}

		@Override
		public BillParameter getParameter(ListViewControl control) {
			return null;
		}

		@Override
		public String getApi(ListViewControl control) {
			return null;
		}
	};

	/**
	 * Builds the title as HTML: the trimmed function name, then countStr in small coloured
	 * parentheses when present, then a small coloured offline marker when isOffLine. Name Stock
	 * with count 25 offline gives Stock(25) followed by the marker.
	 */
	public void setTitle(boolean isOffLine){
		StringBuilder title=new StringBuilder(infoName.trim());
		if(StringUtil.isNotEmpty(countStr)){
			title.append("<small>(</small>");
			title.append("<font color=\"#0080FF\"><small>");
			title.append(countStr);
			title.append("</small></font>");
			title.append("<small>)</small>");
		}
		if(isOffLine){
			title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
		}
		titleView.setText(Html.fromHtml(title.toString()));
	}

	/**
	 * Unregisters from the network monitor and clears the global offline-search flag that this
	 * screen sets.
	 */
	@Override
	public void finish() {
		NetWorkMonitorManager.getInstance().unregister(this);
		AppUtil.setOffLineSearch(false);
		saveDragListSetting();
		super.finish();
	}

	private void saveDragListSetting(){

	}

	/**
	 * Lazily resolves the tag string resource that prefixes every error toast.
	 */
	public String getTAG() {
		if(StringUtil.isEmpty(TAG)){
			TAG = getString(R.string.NewInfoManagerActivity);
		}
		return TAG;
	}
}
