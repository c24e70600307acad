/*
 * Runs the post-login loading screen. A worker thread fetches the signed-in user, the ERP user,
 * the sign settings, the app server address and the server version, then downloads configuration,
 * menu, role and print data into local cache tables. The stored version decides how much is
 * fetched: when it differs from the server's, or the build is a debug APK, the full configuration
 * set is replaced and the new version saved; otherwise only the always-refreshed tables are
 * fetched. Every table download passes through the downAppData overloads into one method that
 * builds the request body, sends it through SendMsg and writes the decoded list with CacheUtil.
 * The version field is written by a response listener and read by the worker thread. When the
 * thread finishes without an exception, success hands control to onSuccess, which closes any
 * existing main screen and starts the one that matches the app style.
 */
package com.zalvodex.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.CountPlug.CountPlugItem;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignSet;
import com.zalvodex.app.LDPILayout.LMainActivity;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.ReportPlug.ReportPlugItem;
import com.zalvodex.app.controls.PrintSettingDialog.PrintDevices;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSetting;
import com.zalvodex.app.controls.PrintSettingDialog.PrintTemplate;
import com.zalvodex.app.core.annotation.TableName;
import com.zalvodex.app.core.form.AdminForbidFun;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.ApiManage;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppColor;
import com.zalvodex.app.core.form.AppControl;
import com.zalvodex.app.core.form.AppControlMark;
import com.zalvodex.app.core.form.AppControlStyle;
import com.zalvodex.app.core.form.AppData;
import com.zalvodex.app.core.form.AppDefault;
import com.zalvodex.app.core.form.AppFont;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppFunType;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.AppMarkRelation;
import com.zalvodex.app.core.form.AppOptionRole;
import com.zalvodex.app.core.form.AppReport;
import com.zalvodex.app.core.form.AppReportDetailed;
import com.zalvodex.app.core.form.AppReportDetailedFilter;
import com.zalvodex.app.core.form.AppReportFilter;
import com.zalvodex.app.core.form.AppUser;
import com.zalvodex.app.core.form.ControlForm;
import com.zalvodex.app.core.form.ControlListDetail;
import com.zalvodex.app.core.form.ControlListSet;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.FunApproval;
import com.zalvodex.app.core.form.FunApprovalChange;
import com.zalvodex.app.core.form.FunApprovalControl;
import com.zalvodex.app.core.form.FunApprovalStatic;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.FunCheckDetailed;
import com.zalvodex.app.core.form.FunCheckDetailedMapping;
import com.zalvodex.app.core.form.FunCheckFilter;
import com.zalvodex.app.core.form.FunCheckMasterMapping;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoControlGroup;
import com.zalvodex.app.core.form.InfoDetailed;
import com.zalvodex.app.core.form.InfoDetailedControl;
import com.zalvodex.app.core.form.InfoEvent;
import com.zalvodex.app.core.form.InfoEventParameter;
import com.zalvodex.app.core.form.InventoryInfo;
import com.zalvodex.app.core.form.LabelControl;
import com.zalvodex.app.core.form.LabelInfo;
import com.zalvodex.app.core.form.ManageSurveyInfo;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.OffLineDataResult;
import com.zalvodex.app.core.form.OffLineGroup;
import com.zalvodex.app.core.form.OfflineParameter;
import com.zalvodex.app.core.form.OfflineTable;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.SQLColumn;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CheckManager;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.print.RemotePrinterOption;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Keeps no downloaded data itself apart from the server version. Everything else goes to CacheUtil
 * and the local tables, and the activity finishes itself once a main screen is started.
 */
public class LoadingActivity extends AppCompatActivity {

    private AVLoadingIndicatorView loading_Indicator;
    private TextView loading_Content;

    /**
     * Version reported in the getVersion reply. It starts empty and stays empty unless a reply
     * with code 1 and a message arrives, and an empty value always counts as a changed version in
     * onCreate.
     */
    private String version = "";

    /**
     * Back is swallowed, so the screen cannot be left while the worker thread is still writing
     * cache tables; the activity closes only through success.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_loading);
            initView();
            // Network calls and table writes run off the main thread and are issued in the order
            // written. Any exception that escapes a step skips every later step, including
            // success, and leaves the loading screen in place.
            new Thread(() -> {
                try {
                    // The cache is reset and the network monitor cleared before any request of
                    // this run is sent.
                    CacheUtil.reSet();
                    NetWorkMonitorManager.getInstance().clear();

                    // The identity and server-address requests go out before the version check and
                    // the table downloads, because later steps read what they store; the
                    // print-setting request reads the ERP user id set by getCurrentUser.
                    getLoginUser(this);
                    getCurrentUser(this);
                    getCurrentSignSet(this);

                    getAppServerUrl(this);

                    // getVersion's listener fills the version field that the comparison below
                    // reads.
                    getVersion(this);


                    // Version saved by the last full download; it is written only after that whole
                    // block of downloads has run.
                    String _version = ApiManager.getInstance().readVersion();
                    Boolean isChange = false;

                    // Takes the full-download path when the server version is empty, differs from
                    // the stored one ignoring case, or the build is a debug APK. Example: server
                    // "2.1" and stored "2.1" skip the block on a release build, while server "2.1"
                    // with stored "2.0", or a reply that never set version, enter it.
                    if (!(StringUtil.isNotEmpty(version) && version.equalsIgnoreCase(_version)) || AppUtil.isApkInDebug()) {
                        isChange = true;

                        // Calls in this block pass reCreate false and retain false, so the table
                        // is kept. Whenever the reply holds a non-empty list, the old rows are
                        // cleared and replaced; an empty list or a failed reply leaves the
                        // previous rows untouched.
                        downAppData(this, R.string.getAppDataType, AppData.class, new TypeToken<List<AppData>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppFont, AppFont.class, new TypeToken<List<AppFont>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppColor, AppColor.class, new TypeToken<List<AppColor>>() {}.getType(), false, false);

                        downAppData(this, R.string.getAppFunType, AppFunType.class, new TypeToken<List<AppFunType>>() {}.getType(), false, false);

                        downAppData(this, R.string.getAppControl, AppControl.class, new TypeToken<List<AppControl>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppControlMark, AppControlMark.class, new TypeToken<List<AppControlMark>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppControlStyle, AppControlStyle.class, new TypeToken<List<AppControlStyle>>() {}.getType(), false, false);
                        downAppData(this, R.string.getBaseMarkrelation, AppMarkRelation.class, new TypeToken<List<AppMarkRelation>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppOptionRole, AppOptionRole.class, new TypeToken<List<AppOptionRole>>() {}.getType(), false, false);

                        //默认数据
                        downAppData(this, R.string.getAppDefault, AppDefault.class, new TypeToken<List<AppDefault>>() {}.getType(), false, false);

                        //下载权限数据
                        downAppData(this, R.string.getAppFun, AppFun.class, new TypeToken<List<AppFun>>() {}.getType(), false, false);
                        //下载控件设置
                        downAppData(this, R.string.getMasterControl, MasterControl.class, new TypeToken<List<MasterControl>>() {}.getType(), false, false);
                        downAppData(this, R.string.getDetailedControl, DetailedControl.class, new TypeToken<List<DetailedControl>>() {}.getType(), false, false);
                        downAppData(this, R.string.getControlListDetail, ControlListDetail.class, new TypeToken<List<ControlListDetail>>() {}.getType(), false, false);
                        downAppData(this, R.string.getControlListSet, ControlListSet.class, new TypeToken<List<ControlListSet>>() {}.getType(), false, false);

                        //单据签名接口控件设置
                        downAppData(this, R.string.getSignControl, SignControl.class, new TypeToken<List<SignControl>>() {}.getType(), false, false);


                        downAppData(this, R.string.getLabelInfo, LabelInfo.class, new TypeToken<List<LabelInfo>>() {}.getType(), false, false);
                        downAppData(this, R.string.getLabelControl, LabelControl.class, new TypeToken<List<LabelControl>>() {}.getType(), false, false);


                        downAppData(this, R.string.getApi, AppApi.class, new TypeToken<List<AppApi>>() {}.getType(), false, false);
                        downAppData(this, R.string.getApiControl, ApiControl.class, new TypeToken<List<ApiControl>>() {}.getType(), false, false);
                        downAppData(this, R.string.getApiManage, ApiManage.class, new TypeToken<List<ApiManage>>() {}.getType(), false, false);


                        downAppData(this, R.string.getAppGood, AppGood.class, new TypeToken<List<AppGood>>() {}.getType(), false, false);

                        downAppData(this, R.string.getAppGoodCondition, AppGoodCondition.class, new TypeToken<List<AppGoodCondition>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppGoodConditionDetailed, AppGoodConditionDetailed.class, new TypeToken<List<AppGoodConditionDetailed>>() {}.getType(), false, false);

                        //报表
                        downAppData(this, R.string.getAppReport, AppReport.class, new TypeToken<List<AppReport>>() {}.getType(), false, false);
                        //报表单个字段设置
                        downAppData(this, R.string.getAppReportFilter, AppReportFilter.class, new TypeToken<List<AppReportFilter>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppReportDetailed, AppReportDetailed.class, new TypeToken<List<AppReportDetailed>>() {}.getType(), false, false);
                        downAppData(this, R.string.getAppReportDetailedFilter, AppReportDetailedFilter.class, new TypeToken<List<AppReportDetailedFilter>>() {}.getType(), false, false);

                        //系统管控的单据
                        downAppData(this, R.string.getAdminForbidFun, AdminForbidFun.class, new TypeToken<List<AdminForbidFun>>() {}.getType(), false, false);

                        //审批设置
                        downAppData(this, R.string.getFunApproval, FunApproval.class, new TypeToken<List<FunApproval>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunApprovalChange, FunApprovalChange.class, new TypeToken<List<FunApprovalChange>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunApprovalStatic, FunApprovalStatic.class, new TypeToken<List<FunApprovalStatic>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunApprovalControl, FunApprovalControl.class, new TypeToken<List<FunApprovalControl>>() {}.getType(), false, false);

                        //报表插件数据
                        downAppData(this, R.string.getReportPlug, ReportPlugItem.class, new TypeToken<List<ReportPlugItem>>() {}.getType(), false, false);
                        //统计插件数据
                        downAppData(this, R.string.getCountPlug, CountPlugItem.class, new TypeToken<List<CountPlugItem>>() {}.getType(), false, false);
                        //信息采集表单设置
                        downAppData(this, R.string.getManageSurveyInfo, ManageSurveyInfo.class, new TypeToken<List<ManageSurveyInfo>>() {}.getType(), false, false);
                        //信息采集表单控件设置
                        downAppData(this, R.string.getInfoControl, InfoControl.class, new TypeToken<List<InfoControl>>() {}.getType(), false, false);
                        //信息采集服务端执行Sql设置
                        downAppData(this, R.string.getInfoDetailed, InfoDetailed.class, new TypeToken<List<InfoDetailed>>() {}.getType(), false, false);
                        //信息采集表单控件和执行Sql关联
                        downAppData(this, R.string.getInfoDetailedControl, InfoDetailedControl.class, new TypeToken<List<InfoDetailedControl>>() {}.getType(), false, false);
                        downAppData(this, R.string.getInfoEvent, InfoEvent.class, new TypeToken<List<InfoEvent>>() {}.getType(), false, false);
                        downAppData(this, R.string.getInfoEventParameter, InfoEventParameter.class, new TypeToken<List<InfoEventParameter>>() {}.getType(), false, false);
                        downAppData(this, R.string.getInfoControlGroup, InfoControlGroup.class, new TypeToken<List<InfoControlGroup>>() {}.getType(), false, false);

                        // 单据校验
                        downAppData(this, R.string.getAppFunCheck, FunCheck.class, new TypeToken<List<FunCheck>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunCheckDetailed, FunCheckDetailed.class, new TypeToken<List<FunCheckDetailed>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunCheckDetailedMapping, FunCheckDetailedMapping.class, new TypeToken<List<FunCheckDetailedMapping>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunCheckFilter, FunCheckFilter.class, new TypeToken<List<FunCheckFilter>>() {}.getType(), false, false);
                        downAppData(this, R.string.getFunCheckMasterMapping, FunCheckMasterMapping.class, new TypeToken<List<FunCheckMasterMapping>>() {}.getType(), false, false);


                        // Saved only after every download call above has returned. An exception
                        // escaping any of them jumps to the catch, the version is not saved, and
                        // the next launch repeats the full download.
                        ApiManager.getInstance().writeVersion(version);

                        //清空菜单表
                        CacheUtil.clearTable("MenuItem");
                        // Inside this block isChange is always true, so these two calls run with
                        // reCreate true and the tables are created anew before the reply is
                        // written.
                        downAppData(this, R.string.getOffLineGroup, OffLineGroup.class, new TypeToken<List<OffLineGroup>>() {}.getType(), isChange, false);
                        downAppData(this, R.string.getOfflineTable, OfflineTable.class, new TypeToken<List<OfflineTable>>() {}.getType(), isChange, false);

                        // Only projects with offline data load the local Appfun rows with
                        // funTypeId 1 into CheckManager and start its upload poll.
                        if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine()) {
                            // Queries the local Appfun table, which the getAppFun download earlier
                            // in this block feeds.
                            CheckManager.getInstance().setAppFuns(ApiManager.getInstance().readList("select * from Appfun where funTypeId=1", AppFun.class));
                            CheckManager.getInstance().init(this);
                            CheckManager.getInstance().start();
                        }
                    }
                    //系统默认数据
                    downAppData(this, R.string.getSysDefault, SysDefault.class, new TypeToken<List<SysDefault>>() {}.getType(), isChange, false);

                    //下载菜单
                    downAppData(this, R.string.getBillMenu, "BillMenu", Menu.class, new TypeToken<List<Menu>>() {}.getType(), isChange, false);
                    downAppData(this, R.string.getReportMenu, "ReportMenu", Menu.class, new TypeToken<List<Menu>>() {}.getType(), isChange, false);
                    //下载增值菜单
                    downAppData(this, R.string.getIncrementMenu, "IncrementMenu", Menu.class, new TypeToken<List<Menu>>() {}.getType(), isChange, false);

                    downAppData(this, R.string.getInventoryInfo, "InventoryInfo", InventoryInfo.class, new TypeToken<List<InventoryInfo>>() {}.getType(), isChange, false);

                    downAppData(this, R.string.getCurrentFunRole, FunTypeRole.class, new TypeToken<List<FunTypeRole>>() {}.getType(), isChange, false);
                    downAppData(this, R.string.getCurrentPriceRole, PriceRole.class, new TypeToken<List<PriceRole>>() {}.getType(), isChange, false);
                    downAppData(this, R.string.getCurrentOptionRole, OptionRole.class, new TypeToken<List<OptionRole>>() {}.getType(), isChange, false);


                    // With null in the table-name position, this four-argument call resolves to
                    // the tableName overload. The request then carries an empty ControlForm body
                    // with reCreate and retain both true, so the table is recreated and rows are
                    // written without a prior clear.
                    downAppData(this, R.string.getDBSystem, DBSystem.class, new TypeToken<List<DBSystem>>() {}.getType());

                    //下载打印机设备
                    downAppData(this, R.string.printgetPrinterList, PrintDevices.class, new TypeToken<List<PrintDevices>>() {}.getType(), isChange, false);
                    //下载打印机模板
                    downAppData(this, R.string.printgetReportTemplateLis, new PrintTemplate(), PrintTemplate.class, new TypeToken<List<PrintTemplate>>() {}.getType());
                    //打印机设置
                    PrintSetting printSetting = new PrintSetting();
                    // The printer-option request is scoped to the current book and ERP user. If
                    // getCurrentErpUser returns null here, the call throws and the thread ends in
                    // the catch below without navigating.
                    printSetting.setBookId(AppUtil.BookId);
                    printSetting.setUserId(CacheUtil.getCurrentErpUser().getUserId());
                    downAppData(this, R.string.printoptionList, printSetting, RemotePrinterOption.class, new TypeToken<List<RemotePrinterOption>>() {}.getType());


                    AppUtil.initBluetoothDevices(this);

                    // Reached only when no step above threw.
                    success(this);
                } catch (Exception e) {
                    // Errors on the worker thread are reported through AppUtil.Toast with this
                    // tag. The activity stays on the loading screen because success is skipped.
                    AppUtil.Toast(this, "LoadingActivity-onCreate", e);
                }
            }).start();

        } catch (Exception e) {
            // Catches failures in setContentView, initView or starting the thread; errors inside
            // the thread are handled by its own catch.
            AppUtil.Toast(this, "LoadingActivity-onCreate", e);
        }
    }

    private void initView() {
        this.loading_Indicator = (AVLoadingIndicatorView) this.findViewById(R.id.loading_Indicator);
        this.loading_Content = (TextView) this.findViewById(R.id.loading_Content);
        ImageView logo = ((ImageView) this.findViewById(R.id.loading_logo));
        // Only a current user whose logo value is exactly "logosc" gets the logosc drawable. Every
        // other case, including no user or an empty logo, gets logo when AppUtil.isDZ is set and
        // ologo otherwise.
        if (CacheUtil.getCurrentUser() != null) {
            String cLogo = CacheUtil.getCurrentUser().getLogo();
            if (StringUtil.isNotEmpty(cLogo)) {
                if (cLogo.equals("logosc")) {
                    logo.setImageResource(R.drawable.logosc);
                } else {
                    if (AppUtil.isDZ) {
                        logo.setImageResource(R.drawable.logo);
                    } else {
                        logo.setImageResource(R.drawable.ologo);
                    }
                }
            } else {
                if (AppUtil.isDZ) {
                    logo.setImageResource(R.drawable.logo);
                } else {
                    logo.setImageResource(R.drawable.ologo);
                }
            }
        } else {
            if (AppUtil.isDZ) {
                logo.setImageResource(R.drawable.logo);
            } else {
                logo.setImageResource(R.drawable.ologo);
            }
        }
    }

    /**
     * Navigation is passed to AppUtil.setUI as a callback rather than run directly on the worker
     * thread. onSuccess starts the next activity before finish closes this one.
     */
    private void success(Context context) {
        AppUtil.setUI(context, () -> {
            onSuccess(context);
            finish();
        });
    }

    /**
     * Any main screen still referenced from an earlier session is finished and its static
     * reference cleared first, so the old instance does not remain beneath the new one.
     */
    protected void onSuccess(Context context) {
        if (MainActivity.mActivity != null) {
            MainActivity.mActivity.directFinish();
            MainActivity.mActivity = null;
        }

        // LDPI style opens LMainActivity; any other style opens MainActivity.
        if (AppUtil.APP_STYLE == AppStyleType.LDPI) {
            startActivity(new Intent(context, LMainActivity.class));
        } else {
            Intent testIntent=new Intent(context, MainActivity.class);
            startActivity(testIntent);
        }
    }


    /**
     * 获取当前用户
     */
    private void getLoginUser(Context context) {
        // The login user is fetched through ServerManager's own request path and a NextListener,
        // not through SendMsg.
        ServerManager.getLoginUser(context, new Manager.NextListener() {
            @Override
            public void onComplete(Context context, Object result) {
                try {
                    AppUser appUser;
                    // The result may arrive already parsed as a Map, or as a value whose toString
                    // is JSON; both paths produce an AppUser.
                    if (result instanceof Map) {
                        appUser = JsonUtil.toObject((Map) result, AppUser.class);
                    } else {
                        appUser = JsonUtil.toObject(result.toString(), new TypeToken<AppUser>() {});
                    }
                    if (appUser != null) {
                        // The AppUser table is created before any write. The row is persisted only
                        // when AppUtil.isShow is false, but the user is set as CacheUtil's current
                        // user in both cases.
                        ServerManager.getInstance().createTable(AppUser.class);
                        if (!AppUtil.isShow) {
                            ServerManager.getInstance().insertOrUpdate(appUser);
                        }
                        CacheUtil.setCurrentUser(appUser);
                    } else {
                        // A null parse result throws into the catch below, which only shows a
                        // toast; the current user stays unset and the loading run continues.
                        throw new RuntimeException("获取当前登录用户信息失败！");
                    }
                } catch (Exception e) {
                    AppUtil.Toast(context, "LoadingActivity-getLoginUser", e);
                }
            }

            // Request failures are ignored here, so loading goes on without a current login user.
            @Override
            public void onError(Context context, Throwable e) {

            }
        });
    }


    /**
     * Stores the ERP user record returned by the getLoginUser endpoint. The User table is created
     * before the request is sent.
     */
    private void getCurrentUser(Context context) {
        CacheUtil.createTable(User.class);

        SendMsg(context, new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null && result.getCode() == 1) {
                    try {
                        // An empty JSON array is treated the same as no content, so the previous
                        // ERP user stays in place.
                        if (result.getContent() != null && !result.getContent().toString().equals("[]")) {
                            CacheUtil.setCurrentErpUser(JsonUtil.toObject(result.getContent().toString(), new TypeToken<User>() {
                            }.getType()), true);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(LoadingActivity.this, "LoadingActivity-getCurrentUser", e);
                    }
                }
            }
        }, this.getString(R.string.getLoginUser));
    }

    /**
     * Fetches the signature settings and stores them as CacheUtil's current sign set. An
     * empty-array or failed reply leaves the previous value.
     */
    private void getCurrentSignSet(Context context) {
        CacheUtil.createTable(User.class);

        SendMsg(context, new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null && result.getCode() == 1) {
                    try {
                        if (result.getContent() != null && !result.getContent().toString().equals("[]")) {
                            CacheUtil.setCurrentSignSet(JsonUtil.toObject(result.getContent().toString(), new TypeToken<SignSet>() {
                            }.getType()));
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(LoadingActivity.this, "LoadingActivity-getSignSet", e);
                    }
                }
            }
        }, this.getString(R.string.getSignSet));
    }

    private void getAppServerUrl(Context context) {

        SendMsg(context, new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null && result.getCode() == 1) {
                    try {
                        if (result.getContent() != null && !result.getContent().toString().equals("[]")) {
                            String url = "http://" + ApiManager.getInstance().getIp() + ":" + result.getContent().toString();

                            CacheUtil.setAppServerUrl(ApiUtil.getBasUrl(url) + "/" + ServerManager.getInstance().getBasePath());
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(LoadingActivity.this, "LoadingActivity-getAppServerUrl", e);
                    }
                }
            }
        }, this.getString(R.string.getAppServerUrl));

    }


    /**
     * Passing null resolves to the String tableName overload rather than the Object content one,
     * because String is the more specific type. The call ends with an empty ControlForm body and
     * reCreate and retain both true.
     */
    private <T> void downAppData(Context context, int uriId, Class<T> cls, Type type) {
        downAppData(context, uriId, null, cls, type);
    }

    /**
     * Sends the given body with a null table name; reCreate and retain both default to true.
     */
    private <T> void downAppData(Context context, int uriId, Object content, Class<T> cls, Type type) {
        downAppData(context, uriId, content, null, cls, type);
    }


    /**
     * The default body is an empty ControlForm, which is the only body type the update-stamp
     * lookup in the final overload accepts.
     */
    private <T> void downAppData(Context context, int uriId, String tableName, Class<T> cls, Type type) {
        downAppData(context, uriId, new ControlForm(), tableName, cls, type, true, true);
    }

    private <T> void downAppData(Context context, int uriId, Object content, String tableName, Class<T> cls, Type type) {
        downAppData(context, uriId, content, tableName, cls, type, true, true);
    }

    /**
     * null again resolves to the int-based tableName overload below, giving a ControlForm body and
     * no table name.
     */
    private <T> void downAppData(Context context, int uriId, Class<T> cls, Type type, Boolean isChange, Boolean retain) {
        downAppData(context, uriId, null, cls, type, isChange, retain);
    }

    private <T> void downAppData(Context context, int uriId, String tableName, Class<T> cls, Type type, Boolean isChange, Boolean retain) {
        downAppData(context, uriId, new ControlForm(), tableName, cls, type, isChange, retain);
    }

    /**
     * 下载应用设置数据
     *
     * @param context
     * @param uriId   获取数据的url地址id
     * @param cls     数据对应的实体类型
     * @param type    相应数据用指定类型反序列化时需要
     * @param <T>     数据对应的实体类型
     */
    private <T> void downAppData(Context context, int uriId, Object content, String tableName, Class<T> cls, Type type, Boolean reCreate, Boolean retain) {
        // The resource id becomes the request URL here; every int-based overload ends in this
        // call.
        downAppData(context, this.getString(uriId), content, tableName, cls, type, reCreate, retain);
    }


    /**
     * 下载应用设置数据
     *
     * @param context
     * @param url     获取数据的url地址
     * @param cls     数据对应的实体类型
     * @param type    相应数据用指定类型反序列化时需要
     * @param <T>     数据对应的实体类型
     */
    private <T> void downAppData(Context context, String url, String tableName, Class<T> cls, Type type, Boolean reCreate, Boolean retain) {
        downAppData(context, url, new ControlForm(), tableName, cls, type, reCreate, retain);
    }

    /**
     * 下载应用设置数据
     *
     * @param context
     * @param url     获取数据的url地址
     * @param cls     数据对应的实体类型
     * @param type    相应数据用指定类型反序列化时需要
     * @param <T>     数据对应的实体类型
     */
    private <T> void downAppData(Context context, String url, Object content, String tableName, Class<T> cls, Type type, Boolean reCreate, Boolean retain) {

        // An update stamp is added only when the table is kept (reCreate false) and its rows are
        // retained, which is an incremental download. For full replacement or recreation, the body
        // is sent as given.
        if (!reCreate && retain) {
            if (content == null) {
                content = new ControlForm();
            }
            try {
                // getDeclaredField never returns null. When cls does not itself declare
                // updatestamp (inherited fields are not found), it throws NoSuchFieldException and
                // the empty catch sends the body without a stamp; a body that is not a ControlForm
                // also gets no stamp.
                if (retain && content instanceof ControlForm && cls.getDeclaredField("updatestamp") != null) {
                    // table name used only to look up the latest stamp
                    String stampTableName = tableName;
                    // The stamp lookup name falls back from the given tableName to the @TableName
                    // value, then to the simple class name. Example: a null tableName for a class
                    // without the annotation, say AppFun, looks up the stamp of table "AppFun".
                    if (StringUtil.isEmpty(tableName)) {
                        TableName tableNameAnnotation = cls.getAnnotation(TableName.class);
                        if (tableNameAnnotation != null) {
                            stampTableName = tableNameAnnotation.value();
                        }
                        if (StringUtil.isEmpty(stampTableName)) {
                            stampTableName = cls.getSimpleName();
                        }
                    }
                    ((ControlForm) content).setUpdatestamp(CacheUtil.getMaxUpdatestamp(stampTableName));
                }
            } catch (Exception e) {

            }
        }

        // These are copied into effectively final locals because the anonymous listener captures
        // them, and content may have been reassigned above.
        Object finalContent = content;

        String finalTableName = tableName;

        SendMsg(context, new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                // Any reply without code 1, including null, is ignored, so a failed endpoint
                // leaves its table and rows as they were.
                if (result != null && result.getCode() == 1) {
                    try {
                        if (cls != null) {
                            // The table is created on every successful reply, even one with no
                            // data, using the reCreate and retain flags chosen by the caller.
                            CacheUtil.createTable(finalTableName, cls, reCreate, retain);
                        }
                        if (result.getContent() != null && !result.getContent().toString().equals("[]")) {
                            List<T> datas = JsonUtil.toObject(result.getContent().toString(), type);
                            // A decoded empty list writes nothing and does not clear the table.
                            if (datas != null && datas.size() > 0) {
                                // Without retain, the old rows are removed just before the new
                                // list is written, which makes the download a full replacement.
                                // With retain, the new rows are written alongside the existing
                                // ones.
                                if (!retain) {
                                    CacheUtil.clearTable(finalTableName);
                                }
                                CacheUtil.writeData(finalTableName, datas);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or database error is reported by toast and swallowed, so the
                        // worker thread carries on with the next download.
                        AppUtil.Toast(LoadingActivity.this, "LoadingActivity-downAppData", e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, url, finalContent);
    }

    /**
     * 获取离线单据
     *
     * @param isChange 是否重新创建表
     */
    private void getOffLineBill(final Boolean isChange) {
        // Creates local tables for offline bills. For each bill function with funTypeId 1, the
        // server returns table definitions, and one table is created per definition; no rows are
        // written here.
        List<AppFun> funs = CacheUtil.getBillFun();

        if (funs != null && funs.size() > 0) {

            for (final AppFun fun : funs) {
                if (fun.getFunTypeId() == 1) {
                    OfflineParameter offlineParameter = new OfflineParameter();
                    offlineParameter.setOfflineId(fun.getId());

                    WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity result) {
                            if (result != null && result.getCode() == 1) {
                                try {
                                    if (result.getContent() != null && !result.getContent().toString().equals("[]")) {

                                        List<OffLineDataResult> dataResults = JsonUtil.toObject(result.getContent().toString(), new TypeToken<List<OffLineDataResult>>() {
                                        });
                                        for (OffLineDataResult dataResult : dataResults) {
                                            // Example: a result table "Bill" for a function whose
                                            // offline mark is "A" creates "Bill_A". isChange
                                            // decides reCreate, and retain is true.
                                            ApiManager.getInstance().createTable(dataResult.getTableName() + "_" + fun.getOfflineMark(), dataResult.getColumns(), isChange, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(LoadingActivity.this, "LoadingActivity-getOffLineBill", e);
                                }
                            }

                        }
                    }, this);
                    webApi.setUrl(this.getString(R.string.getOffLineBill));
                    webApi.setContent(offlineParameter);

                    ApiManager.getInstance().sendMsg(webApi);

                }
            }
        }
    }

    /**
     * 下载基础表数据
     *
     * @param offlineTable 离线数据项
     */
    private void DownOffLineData(final OfflineTable offlineTable, final Boolean isChange) {
        // Downloads one offline base table. The request names the table and carries its locally
        // stored stamp value, and the reply's columns and rows are created and upserted into the
        // table the reply names. A null offlineTable sends nothing.
        if (offlineTable != null) {
            OfflineParameter offlineParameter = new OfflineParameter();
            offlineParameter.setOfflineId(offlineTable.getId());
            offlineParameter.setStampValue(CacheUtil.getOfflineStampValue(offlineTable));
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity result) {
                    if (result != null && result.getCode() == 1) {
                        try {
                            if (result.getContent() != null && !result.getContent().toString().equals("[]")) {
                                OffLineDataResult resultData = JsonUtil.toObject(result.getContent().toString(), OffLineDataResult.class);

                                // Tables marked 库存 (stock) get an extra non-key varchar column,
                                // Off@Line@Qty, appended to the reply's column list before the
                                // table is created.
                                if ("库存".equals(offlineTable.getMark())) {
                                    List<SQLColumn> columns = resultData.getColumns();
                                    SQLColumn column = new SQLColumn();
                                    column.setColumn("Off@Line@Qty");
                                    column.setType("varchar");
                                    column.setKey(false);
                                    column.setAutoKey(false);
                                    columns.add(column);
                                }
                                // When the offline table has neither key columns nor a stamp
                                // column set, the local table is cleared first, so the reply
                                // replaces its rows rather than being merged into them.
                                if (StringUtil.isEmpty(offlineTable.getKeyColumns()) && StringUtil.isEmpty(offlineTable.getStampColumn())) {
                                    ApiManager.getInstance().clearTable(resultData.getTableName());
                                }
                                ApiManager.getInstance().createTable(resultData.getTableName(), resultData.getColumns(), isChange, true);
                                // Rows from the reply are written with insertOrUpdate using the
                                // reply's column list.
                                ApiManager.getInstance().insertOrUpdate(resultData.getTableName(), resultData.getColumns(), resultData.getContent());
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(LoadingActivity.this, "LoadingActivity-DownOffLineData", e);
                        }
                    }

                }
            }, this);

            webApi.setUrl(this.getString(R.string.getOffLineData));
            webApi.setContent(offlineParameter);

            ApiManager.getInstance().sendMsg(webApi);
        }

    }


    private void SendMsg(Context context, HttpOnNextListener listener, String url) {
        SendMsg(context, listener, url, null);
    }

    private void SendMsg(Context context, HttpOnNextListener listener, String url, Object content) {
        // An empty URL throws a RuntimeException. Called from the worker thread, it ends the
        // loading run in onCreate's catch.
        if (StringUtil.isEmpty(url)) {
            throw new RuntimeException("访问路径不能为空！");
        }
        WebApi weApi = new WebApi(listener, context);
        weApi.setUrl(url);
        // A null content leaves the WebApi body unset rather than setting it explicitly.
        if (content != null) {
            weApi.setContent(content);
        }
        ApiManager.getInstance().sendMsg(weApi);

    }

    /**
     * The version string comes from the reply's message, not its content.
     */
    private void getVersion(Context context) {

        SendMsg(context, new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null && result.getCode() == 1) {
                    try {
                        // A code 1 reply without a message leaves version as it was, which is
                        // empty on a fresh activity and so forces the full download.
                        if (result.getMessage() != null) {
                            LoadingActivity.this.version = result.getMessage();
                            if (LoadingActivity.this.version == null) {
                                LoadingActivity.this.version = "";
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(LoadingActivity.this, "LoadingActivity-getAppDataType", e);
                    }
                }
            }
        }, this.getString(R.string.getVersion));

    }


}
