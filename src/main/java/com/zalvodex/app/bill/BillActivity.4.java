package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalvodex.app.Check_Quote.CheckQuoteActivity;
import com.zalvodex.app.Feature.BillFunCheck.FunCheckBill;
import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.DrawLayoutBtn;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.info.NewInfoActivity;
import com.google.gson.internal.LinkedTreeMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity for one bill. Its side drawer is built from per-user settings stored in SQLite plus
 * role and option checks held in CacheUtil.
 */
public class BillActivity extends AppCompatActivity {
	private SqliteDBManager sqliteDBManager;
	private AppFun fun;
	private boolean hasCheck;
	private boolean canPrint;
	private boolean isApproval;
	private boolean isNew;
	private DrawLayoutItem goodSearchItem;
	private DrawLayoutGroup goodSearchGroup;
	private Control detailedDisc;
	private Control billDefDisc;//整单折扣
	private Long stockTypeId;
	private Long selectApiId;
	private DrawerLayout drawerLayout;
	private DrawLayoutView drawLayoutView;
	EditText et_Barcode;
	SupListViewAdapter supListViewAdapter;
	private List<Map> saveDetailedMap;
	private Map saveMasterMap;
	/**
	 * 上个单据,用于打印前单
	 */
	private String lastBill;

	/**
	 * 单据主表的关联字段
	 */
	private String keyColumn;
	/**
	 * 单据主表的别名
	 */
	private String masterAlias = "";
	/**
	 * 展示的单据数据
	 */
	private Map billMap;
	private SupListView supListView;
	/**
	 * 离线切换项
	 */
	private DrawLayoutItem offLineItem;
	/**
	 * Part of the SQLite settings key and of every role lookup, so the drawer settings are stored
	 * per user and per bill.
	 */
	private String billId = "0";
	private String billName = "";

	/**
	 * 初始化侧滑菜单数据
	 */
	private void initMenuData() {
		// Any exception while the drawer is built is caught at the end and shown as a toast, which
		// can leave the drawer partly built.
		try {
			boolean isPrint = false;
			boolean isPrint3 = false;
			boolean isBluetoothPrint = false;
			boolean isRemotePrint = false;
			boolean isApprove2 = false;
			boolean isApproveAsk = false;
			boolean isInPut = false;
			Integer printAfter = 0;
			Integer printBefore = 0;
			Integer approve2 = 0;
			Integer inPut = 0;

			LinkedTreeMap vlist = new LinkedTreeMap();

			if (sqliteDBManager != null) {
				// The key has the form "<userId>_<billId>_DrawSet", for example "7_1203_DrawSet".
				SqliteUnit sqliteUnit = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet");
				if (sqliteUnit != null) {
					String vstr = sqliteUnit.getJsonValue();
					if (StringUtil.isNotEmpty(vstr)) {
						try {
							vlist = JsonUtil.toObject(vstr, LinkedTreeMap.class);
							if (vlist.get("print") != null) {
								printAfter = Integer.valueOf(vlist.get("print").toString());
							}
							if (vlist.get("printMode") != null) {
								printBefore = Integer.valueOf(vlist.get("printMode").toString());
							}
							if (vlist.get("check") != null) {
								approve2 = Integer.valueOf(vlist.get("check").toString());
							}
							if (vlist.get("input") != null) {
								inPut = Integer.valueOf(vlist.get("input").toString());
							}
						} catch (Exception ex) {
							// Only an exception whose text names LinkedTreeMap clears the stored
							// value. Any other failure leaves the record as it is. Either way,
							// settings not yet read keep their default of 0.
							if (ex.toString().contains("LinkedTreeMap")) {
								sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet", null);
							}
						}
					}
				} else {
					// On first use a record with all four settings at 0 is stored, so the next
					// read finds a value instead of inserting again.
					vlist.put("print", 0);
					vlist.put("printMode", 0);
					vlist.put("check", 0);
					vlist.put("input", 0);
					sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet", JsonUtil.toJson(vlist));
				}
			}

			// -1：保存时询问，1：保存时打印
			if (printAfter == -1) {
				isPrint3 = true;
			} else if (printAfter == 1) {
				isPrint = true;
			}

			// 1：蓝牙打印，2：远程打印，3：两者
			if (printBefore == 1) {
				isBluetoothPrint = true;
			} else if (printBefore == 2) {
				isRemotePrint = true;
			} else if (printBefore == 3) {
				isBluetoothPrint = true;
				isRemotePrint = true;
			}

			// -1：保存时询问，1：保存时审核
			if (approve2 == -1) {
				isApproveAsk = true;
			} else if (approve2 == 1) {
				isApprove2 = true;
			}

			// Only 1 enables negative input. Any other value leaves it off.
			if (inPut == 1) {
				isInPut = true;
			}
			List<DrawLayoutGroup> items = new ArrayList<>();
			DrawLayoutGroup print = new DrawLayoutGroup();
			// The print group needs both the print role for this bill and canPrint.
			if (CacheUtil.getPrintRole(billId) && canPrint) {
				print.setTitle("打印");
				DrawLayoutItem isPrint2 = new DrawLayoutItem("保存时打印", isPrint);
				isPrint2.setControlType("checkBox");

				print.addItem(isPrint2);
				DrawLayoutItem isPrint4 = new DrawLayoutItem("保存时询问", isPrint3);
				isPrint4.setControlType("checkBox");
				print.addItem(isPrint4);
				DrawLayoutItem printMode = new DrawLayoutItem("打印配置", "蓝牙打印", "远程打印", isBluetoothPrint, isRemotePrint);
				printMode.setControlType("selectButton");
				print.addItem(printMode);

				// These button captions are the keys matched in the button listener below ("打印",
				// "打印配置", "打印前单"). Renaming one means changing the matching case there.
				print.setHasButton(true);
				print.setBtnStr("打印");
				print.setSetStr("打印配置");
				print.setOthStr("打印前单");
				print.setHasSetting(true);
				print.setMultiple(true);
				print.setHasOther(true);
				items.add(print);
			}


			if (hasCheck && CacheUtil.getApproveRole(billId)) {
				DrawLayoutGroup approve = new DrawLayoutGroup();
				approve.setTitle("审核");
				// For a bill under approval, the "approve on save" checkbox is left out and only
				// the "ask on save" item remains.
				if(!isApproval){
					DrawLayoutItem isApprove = new DrawLayoutItem("保存时审核", isApprove2);
					isApprove.setControlType("checkBox");
					approve.addItem(isApprove);
				}

				DrawLayoutItem isApprove2YES = new DrawLayoutItem("保存时询问", isApproveAsk);
				isApprove2YES.setControlType("checkBox");
				approve.addItem(isApprove2YES);

				approve.setHasButton(true);
				// The caption "直接审核" is matched by text in the button listener.
				approve.setBtnStr("直接审核");
				approve.setMultiple(true);
				items.add(approve);
			}
			// The input and whole-bill discount groups are not offered for the SD3000DZ project.
			if (!AppProjectEnum.SD3000DZ.equals(AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId()))) {
				DrawLayoutGroup input = new DrawLayoutGroup();
				input.setTitle("输入");
				DrawLayoutItem isInPut2 = new DrawLayoutItem("允许输入负数", isInPut);
				isInPut2.setControlType("checkBox");
				input.addItem(isInPut2);
				input.setMultiple(true);
				items.add(input);

				DrawLayoutGroup disc = new DrawLayoutGroup();
				disc.setTitle("整单折扣");
				DrawLayoutItem isDisc = new DrawLayoutItem("当前折扣：", isInPut);
				// The shown value gets a percent sign, for example "95" is displayed as "95%".
				isDisc.setFormat("%s%%");
				isDisc.setTipStr("---");
				isDisc.setDialogTitle("整单折扣");
				isDisc.setDialogTip("请输入折扣值，采用%值");
				// The discount can be edited only when the "yxdz" option is granted.
				if (!CacheUtil.getOptionRoleValue("yxdz")) {
					isDisc.setReadOnly(true);
				}
				isDisc.setControlType("inputDialog");
				disc.addItem(isDisc);
				items.add(disc);
				// This replaces the value passed to the constructor. Without a bill discount
				// control it shows 100.
				isDisc.setValue(billDefDisc != null ? billDefDisc.getText() : "100");
			}
			goodSearchGroup = new DrawLayoutGroup();
			goodSearchGroup.setTitle("商品搜索");
			goodSearchItem = new DrawLayoutItem();
			goodSearchItem.setText("请输入品名查询");
			goodSearchItem.setControlType("inputEdit");
			goodSearchGroup.addItem(goodSearchItem);
			items.add(goodSearchGroup);
			// Type 1 goes to the group titled 引用 (mark "Quote"), 2 to 核对 ("Check"), 3 to 汇总
			// ("Collect"), 7 to 资料 ("Info"). Other types and invisible entries are skipped.
			List<FunCheck> checks = CacheUtil.getFunCheck(billId);
			if (checks != null && checks.size() > 0) {
				DrawLayoutGroup check = new DrawLayoutGroup();
				DrawLayoutGroup quote = new DrawLayoutGroup();
				DrawLayoutGroup checkSelect = new DrawLayoutGroup();
				DrawLayoutGroup data = new DrawLayoutGroup();

				check.setTitle("引用");
				quote.setTitle("核对");
				checkSelect.setTitle("汇总");
				data.setTitle("资料");
				for (FunCheck l : checks) {
					if (l.getVisible()) {
						switch (l.getCheckType()) {
							case 1:
								DrawLayoutItem q = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Quote");
								q.setControlType("imageClick");
								q.setDataSource(l);
								q.setItemHeight(35);
								check.addItem(q);
								break;
							case 2:
								DrawLayoutItem q1 = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Check");
								q1.setControlType("imageClick");
								q1.setDataSource(l);
								q1.setItemHeight(35);
								quote.addItem(q1);
								break;
							case 3:
								DrawLayoutItem q2 = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Collect");
								q2.setControlType("imageClick");
								q2.setDataSource(l);
								q2.setItemHeight(35);
								checkSelect.addItem(q2);
								break;
							case 7:
								DrawLayoutItem q4 = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Info");
								q4.setControlType("imageClick");
								q4.setDataSource(l);
								q4.setItemHeight(35);
								data.addItem(q4);
								break;
						}
					}
				}
				// Groups that end up empty are not added to the drawer.
				if (check.getItems().size() > 0) {
					items.add(check);
				}
				if (quote.getItems().size() > 0) {
					items.add(quote);
				}
				if (checkSelect.getItems().size() > 0) {
					items.add(checkSelect);
				}
				if (data.getItems().size() > 0) {
					items.add(data);
				}
			}

			DrawLayoutGroup select = new DrawLayoutGroup();
			select.setTitle("分享");
			FunCheck l2 = new FunCheck();
			l2.setCheckType(0);
			l2.setIcoName("share");
			l2.setName("分享小票");
			l2.setVisible(true);
			// The share entry is always added. It is not tied to a FunCheck from the cache and
			// uses -1 as its id.
			DrawLayoutItem dd = new DrawLayoutItem(-1L, l2.getName(), l2.getIcoName(), "Share");
			dd.setControlType("imageClick");
			dd.setDataSource(l2);
			dd.setItemHeight(35);
			select.addItem(dd);
			items.add(select);

			// The offline switch is offered only if turning off is allowed, this function has an
			// offline group id, and the app is not limited to offline-only.
			if (CacheUtil.canTurnOff() && fun.getOffLineGroupId() != null && (AppUtil.getAppState() != AppStates.OnlyOffLine)) {
				DrawLayoutGroup off = new DrawLayoutGroup();
				off.setTitle("离线");
				FunCheck l3 = new FunCheck();
				l3.setCheckType(0);
				l3.setName("切换离线");
				l3.setVisible(true);
				offLineItem = new DrawLayoutItem(-1L, l3.getName(), l3.getIcoName(), "OffLine");
				offLineItem.setControlType("switchButton");
				offLineItem.setDataSource(l3);
				offLineItem.setItemHeight(35);
				// The switch shows online only in the OnLineing state. Every other state shows it
				// as offline.
				if (AppUtil.getAppState() == AppStates.OnLineing) {
					offLineItem.setValue(false);
				} else {
					offLineItem.setValue(true);
				}
				off.addItem(offLineItem);
				items.add(off);
			}
			drawLayoutView.setList(items);


			// Drawer items are dispatched by their open mark, which must match the marks given
			// when the items were created above.
			drawLayoutView.setDrawLayoutClickListenter((drawItemHandler) -> {
				drawerLayout.closeDrawers();
				Intent intent;
				Bundle bundle = new Bundle();
				switch (drawItemHandler.getItem().getOpenMark()) {
					case "Check": {//核对
						ControlUtil.openMessage(this, billId, billName + ResUtil.getString("txt_query"), -1L, "", 2L, 6, -1, billName, selectApiId, "", "", "", "", "", CheckQuoteActivity.class);
						break;
					}
					case "Quote": {//引用
						if (canAdd()) {
							FunCheck funCheck1 = (FunCheck) drawItemHandler.getItem().getDataSource();
							intent = new Intent(BillActivity.this, FunCheckBill.class);
							getFunCheckBundle(funCheck1, bundle);
							intent.putExtras(bundle);
							// Request code 2 marks a quote result and 12 below marks a collect
							// result for the activity result handler.
							startActivityForResult(intent, 2);
						}
						break;
					}
					case "Collect": {//汇总
						if (canAdd()) {
							FunCheck funCheck1 = (FunCheck) drawItemHandler.getItem().getDataSource();
							intent = new Intent(BillActivity.this, FunCheckBill.class);
							getFunCheckBundle(funCheck1, bundle);
							intent.putExtras(bundle);
							startActivityForResult(intent, 12);
						}
						break;
					}
					case "Info": {//资料
						intent = new Intent(this, NewInfoActivity.class);
						bundle.putString("InfoId", drawItemHandler.getItem().getFunId().toString());
						bundle.putString("InfoName", drawItemHandler.getItem().getText());
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
					case "OffLine": {//离线
						DrawLayoutItem view = drawItemHandler.getItem();
						if (view.getValue() != null) {
							// Going offline sets the state and closes the socket. Going online
							// sets OnLineing and reconnects. A null value changes nothing.
							if ((Boolean) view.getValue()) {
								AppUtil.setAppState(AppStates.Turn2OffLine);
								setTitle(true);
								AppWebSocketClient.closeWebSocket();
							} else {
								AppUtil.setAppState(AppStates.OnLineing);
								setTitle(false);
								AppWebSocketClient.connectWebSocket();
							}
						}
						break;
					}
					case "Share": {//分享
						// Sharing needs a saved bill, because the query looks the bill up by its
						// key column value in billMap.
						if (isNew) {
							TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips),
									ResUtil.getString(new String[]{"txt_bills", "txt_unsaved"}) + "!!!");
							tipDialog.setShowCancel(false);
							tipDialog.show();
						} else {
							SearchBillParameter param = new SearchBillParameter();
							param.setBillId(billId);
							param.setBillName(billName);
							param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
							getMasterMap(param, DrawLayoutBtn.SharePicture);
						}
						break;
					}
				}
			});

			drawLayoutView.setDrawLayoutButtonListener((button, postion) -> {
				try {
					SearchBillParameter param;
					switch (button.getText().toString()) {
						case "打印前单":
							// Prints the previously saved bill. Without one, only a toast is
							// shown.
							if (StringUtil.isNotEmpty(lastBill)) {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(lastBill);
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", lastBill));
								getMasterMap(param, DrawLayoutBtn.BtnPrint);
							} else {
								AppUtil.Toast(this, "未能执行打印，查无前单");
							}
							break;
						case "打印配置":
							PrintSetMode printMode = getPrintMode();
							// With no print mode configured, this button does nothing.
							if (printMode != PrintSetMode.Null) {
								List<PrintData> list = new ArrayList<>();
								list.add(getPrintParameter(saveMasterMap, saveDetailedMap));
								PrintSettingDialog printSettingDialog = new PrintSettingDialog(this, list, Long.valueOf(billId), billName, printMode, PrintSetType.Set, false);
								printSettingDialog.show();
							}
							break;
						case "打印":
							if (isNew) {
								TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips),
										ResUtil.getString(new String[]{"txt_bills", "txt_unsaved"}) + "!!!");
								tipDialog.setShowCancel(false);
								tipDialog.show();
							} else {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(String.valueOf(billMap.get(keyColumn)));
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
								getMasterMap(param, DrawLayoutBtn.BtnPrint);
							}
							break;
						case "直接审核":
							if (isNew) {
								// For an unsaved bill, the user is asked to save and approve in
								// one step.
								AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("单据未保存，请问需要保存并审核吗？").setCancelable(true).setIcon(R.mipmap.ic_launcher_round).setPositiveButton(getString(R.string.txt_confirm), (dialoginterface, i) -> {
									try {
										// Unless the "fkcbc" option is granted, stock type 3 is
										// saved only when IfHaveStock() returns false. When it
										// returns true, nothing is saved. All other cases save
										// directly.
										if (!CacheUtil.getOptionRoleValue("fkcbc")) {
											if (stockTypeId != null && stockTypeId == 3) {
												if (!IfHaveStock()) {
													SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
												}
											} else {
												SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
											}
										} else {
											SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
										}
									} catch (Exception ex) {
										AppUtil.Toast(this, getTAG() + "CheckStock", ex);
									}
								}).setNegativeButton(getString(R.string.txt_cancel), (dialoginterface, i) -> {
									try {
										dialoginterface.dismiss();
									} catch (Exception ex) {
										AppUtil.Toast(this, getTAG() + "dialog.dismiss", ex);
									}
								});
								AppUtil.setUI(this, (context) -> {
									dialog.show();
								});
							} else {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(String.valueOf(billMap.get(keyColumn)));
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
								getMasterMap(param, DrawLayoutBtn.BtnCheckSign);
							}
							break;
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + "drawLayoutView.DrawLayoutClick", ex);
				}
			});
			drawLayoutView.setDrawLayoutValueListener(drawItemHandler -> {
				DrawLayoutItem view = drawItemHandler.getItem();
				if (view != null) {
					// Reacts only when a detail discount control exists and the entered value is
					// not empty.
					if (detailedDisc != null && view.getValue() != null && StringUtil.isNotEmpty(view.getValue().toString())) {
						String sale = view.getValue().toString();
						// When the detail discount default is 1, the value is stored as a
						// fraction, for example 95 becomes 0.95. Otherwise it is stored as
						// entered.
						if (StringUtil.isNotEmpty(detailedDisc.getDefValue()) && Double.parseDouble(detailedDisc.getDefValue()) == 1) {
							sale = String.valueOf(Double.parseDouble(sale) / 100);
						}
						if (billDefDisc != null) {
							billDefDisc.setValue(sale);
							// The text keeps the entered percent, while the value may hold the
							// fraction. The recalculation below also gets the entered percent.
							billDefDisc.setText(view.getValue().toString());
						}
						RecalculateAmtByDisc(view.getValue().toString());
					}
				}

				drawerLayout.closeDrawers();
			});
			drawLayoutView.setDrawLayoutInputListener((drawItemHandler, input) -> {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(et_Barcode.getWindowToken(), 2);
				}
				// Searches only for the goods search item. It selects the first row whose filter
				// text contains the input. Null filters count as empty, and an empty input matches
				// the first row.
				if (drawItemHandler.getItem() == goodSearchItem && supListViewAdapter.getVector() != null) {
					for (SupListViewItem item : supListViewAdapter.getVector()) {
						String val = item.getGoodSearchFilter() == null ? "" : item.getGoodSearchFilter();
						if (val.contains(input)) {
							final int position = supListViewAdapter.getVector().indexOf(item);
							// Selection is posted so it runs after the list has laid out. The
							// smooth scroll starts at once.
							supListView.post(() -> supListView.setSelection(position));
							supListView.smoothScrollToPosition(position);
							break;
						}
					}
				}
				drawerLayout.closeDrawers();
			});
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitMenuDataFailure), ex);
		}
	}
}
