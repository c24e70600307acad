/*
 * Builds the settings screen: a header with the user's logo, name, app name and online state, then
 * a column of setting rows. The rows are described as BillItem objects, turned into Control views
 * inside the content layout, and given click handlers by BindSetMarkControl according to each
 * row's mark. The offline toggle and the header both read AppUtil's app state; the toggle writes
 * it and opens or closes the web socket. Tapping the logo runs the camera or album flow, which
 * ends in onActivityResult, where the picture is decoded, shown and saved to a per-user path. A
 * separate location-to-upload path uses tipDialog and curSignSet: a location fix builds a SignSet,
 * updateSignSet posts it, and updateSignSetOnNext reports the outcome.
 */
package com.zalvodex.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvodex.app.Feature.AboutUs.AboutUsActivity;
import com.zalvodex.app.Feature.ChangePassword.ChangePasswordActivity;
import com.zalvodex.app.Feature.Sign.BLocationListener;
import com.zalvodex.app.Feature.Sign.Config.CheckConfigActivity;
import com.zalvodex.app.Feature.Sign.SignSet;
import com.zalvodex.app.Feature.Sign.Visit.VisitActivity;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.OffLine.OffLineManageActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.Version.VersionResult;
import com.zalvodex.app.controls.Bluetooth.BluetoothActivity;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.util.ApkUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.BitmapUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.core.util.VersionUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.zalvodex.app.login.LoginActivity;
import com.zalvodex.app.sys.OptionActivity;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up through getActivity().findViewById rather than through the inflated view, so
 * the lookups only work once this fragment's layout is in the activity's hierarchy; that is why
 * setup runs in onActivityCreated and not in onCreateView.
 */
public class SetFragment extends Fragment {


    /**
     * Progress dialog shared by the location listener and the upload callbacks; each writes to it
     * only after checking that it is not null and is showing.
     */
    private TipDialog tipDialog;
    /**
     * Created by startLocate; the location listener calls clearLocation on it after each fix,
     * whether or not the fix is used.
     */
    private BMapUtil mBMapUtil;

    /**
     * Set only when the host context implements the interface, otherwise it stays null; it is
     * cleared again in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    private TextView userName;
    private TextView userState;
    private RoundedImageView mUserImage;
    private ImageView userTip;


    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult for TAKE_PHOTO,
     * so it must keep its value between the two calls.
     */
    private Uri mImageUri;//图片路径


    /**
     * Last logo bitmap decoded, whether from the saved file, the camera or the album; it is passed
     * to saveUserLogo.
     */
    private Bitmap mLogoBitmap;//照片
    /**
     * Container that initView clears and initControl fills with one view per setting row.
     */
    private LinearLayout content;

    /**
     * The "离线切换" switch row, kept so onHiddenChanged and onNetWorkStateChange can update it later;
     * it stays null when initControl does not add that row.
     */
    private Control appStateControl;
    /**
     * Non-null from the moment a location fix is accepted until the upload answers; while set, the
     * location listener ignores further fixes, so only one upload is in flight at a time.
     */
    private SignSet curSignSet;


    public static SetFragment newInstance() {
        return new SetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are accepted, and mListener simply stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Pairs with the register call in onActivityCreated, so the monitor stops calling
        // onNetWorkStateChange on a detached fragment.
        NetWorkMonitorManager.getInstance().unregister(this);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the switch is resynced with AppUtil's state, which may
        // have changed elsewhere while it was hidden. Any state other than OnLineing counts as
        // offline and sets the switch to true. Only the switch is refreshed here; the header is
        // not.
        if (!hidden && appStateControl != null) {
            if (AppUtil.getAppState() != AppStates.OnLineing) {
                appStateControl.setValue(true);
                appStateControl.setText();
            } else {
                appStateControl.setValue(false);
                appStateControl.setText();
            }
        }


    }

    /**
     * Called through NetWorkMonitorManager because this fragment registers itself; the
     * annotation's filter is NetWorkState.NONE. When CacheUtil.canTurnOff() holds, the switch is
     * forced to checked and the header is redrawn. AppUtil.setAppState is not called here, so the
     * header still shows the state AppUtil reports.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        if (CacheUtil.canTurnOff()) {
            if (appStateControl != null) {
                appStateControl.setValue(true);
                appStateControl.setText();
            }
            updateUserStatus();
        }
    }


    /**
     * Activities containing this fragment may implement this interface
     * to receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Filled lazily by getTAG from a string resource and used as a prefix in every error toast.
     */
    private String TAG;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens before the views exist, so onNetWorkStateChange checks
        // appStateControl for null, and updateUserStatus catches its own exceptions.
        NetWorkMonitorManager.getInstance().register(this);

        try {
            // initView must run first: it finds and clears the content layout that initControl
            // adds rows to.
            initView();
            initControl();
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), e);
        }
    }


    /**
     * 初始化界面
     */
    private void initView() {
        try {
            // The views come from the activity's hierarchy, so these ids must be unique across the
            // host activity's whole layout.
            this.mUserImage = getActivity().findViewById(R.id.image_user);
            this.userTip = getActivity().findViewById(R.id.user_state);
            this.userName = getActivity().findViewById(R.id.user_name);
            this.userState = getActivity().findViewById(R.id.user_line);
            this.appName = getActivity().findViewById(R.id.book_name);
            this.content = getActivity().findViewById(R.id.content_layout);
            // Tapping the logo opens the camera-or-album chooser.
            mUserImage.setOnClickListener(v -> showChooseDialog());
            // Clears any rows left by an earlier call, so initControl does not append a second
            // copy of the list.
            content.removeAllViews();
            initUser();

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitViewFailure), e);
        }


    }


    /**
     * 初始化用户信息
     */
    private void initUser() {
        try {
            // The logo is only loaded when a saved file exists at the per-user path; otherwise the
            // image set by the layout stays.
            String logoPath = getSaveLogoPath();
            File file = new File(logoPath);

            if (file.exists()) {
                mLogoBitmap = BitmapFactory.decodeFile(logoPath);
                mUserImage.setImageBitmap(mLogoBitmap); //设置图片
            }
            // The header state is drawn before the names, so a failure in trimming a name still
            // leaves the online icon correct, since the catch below only shows a toast.
            updateUserStatus();
            userName.setText(AppUtil.UserName.trim());
            appName.setText(AppUtil.AppName.trim());

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitViewFailure), e);
        }


    }

    private List<Control> setControls = new ArrayList();
    /**
     * Set in initView and filled from AppUtil.AppName in initUser.
     */
    private TextView appName;

    /**
     * 初始化控件数据
     */
    private void initControl() {
        // Rows are listed in display order. Each markName is the key that the loop below and
        // BindSetMarkControl switch on, so a markName must exactly match its case string for the
        // row to get its behaviour.
        List<BillItem> billItems = new ArrayList();

        BillItem userSetBillItem = new BillItem();
        userSetBillItem.setText("用户配置");
        userSetBillItem.setVisible(true);
        userSetBillItem.setIcon("userset");
        userSetBillItem.setLabelColor("#ff0f1826");
        userSetBillItem.setMarkName("用户配置");
        userSetBillItem.setTextSize(18);
        userSetBillItem.setLabelSize(18);
        billItems.add(userSetBillItem);


        BillItem printSetBillItem = new BillItem();
        printSetBillItem.setText("打印配置");
        printSetBillItem.setVisible(true);
        printSetBillItem.setIcon("printset");
        printSetBillItem.setLabelColor("#ff0f1826");
        printSetBillItem.setMarkName("打印配置");
        printSetBillItem.setTextSize(18);
        printSetBillItem.setLabelSize(18);
        billItems.add(printSetBillItem);

        // The offline data download row appears only when offline data is available and the app is
        // not running in OnlyOffLine mode.
        if (CacheUtil.haveOffLine() && AppUtil.getAppState() != AppStates.OnlyOffLine) {
            {
                BillItem downLoadBillItem = new BillItem();
                downLoadBillItem.setText("离线数据下载");
                downLoadBillItem.setVisible(true);
                downLoadBillItem.setIcon("downloadoffline");
                downLoadBillItem.setMarkName("离线数据下载");
                downLoadBillItem.setLabelColor("#ff0f1826");
                downLoadBillItem.setLabelWidth(120);
                downLoadBillItem.setTextSize(18);
                downLoadBillItem.setLabelSize(18);
                billItems.add(downLoadBillItem);
            }
        }

        // The online/offline switch row appears only when CacheUtil allows switching and the app
        // is not in OnlyOffLine mode; without it, appStateControl stays null.
        if (CacheUtil.canTurnOff() && AppUtil.getAppState() != AppStates.OnlyOffLine) {
            {
                BillItem downLoadBillItem = new BillItem();
                downLoadBillItem.setText("离线切换");
                downLoadBillItem.setVisible(true);
                downLoadBillItem.setIcon("lixianqiehuan");
                downLoadBillItem.setMarkName("离线切换");
                downLoadBillItem.setLabelColor("#ff0f1826");
                downLoadBillItem.setLabelWidth(120);
                downLoadBillItem.setTextSize(18);
                downLoadBillItem.setLabelSize(18);
                billItems.add(downLoadBillItem);
            }
        }

        {
            BillItem changePassword = new BillItem();
            changePassword.setText("更改用户");
            changePassword.setVisible(true);
            changePassword.setIcon("genggaiyonghu");
            changePassword.setLabelColor("#ff0f1826");
            changePassword.setMarkName("更改用户");
            changePassword.setTextSize(18);
            changePassword.setLabelSize(18);
            billItems.add(changePassword);
        }

        // The attendance configuration row requires a current project with checking enabled and an
        // admin user; the project is null-checked before isHasCheck is read.
        if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasCheck()
                && CacheUtil.getCurrentErpUser().isAdmin()) {
            BillItem changePassword = new BillItem();
            changePassword.setText("考勤配置");
            changePassword.setVisible(true);
            changePassword.setIcon("uploadlog");
            changePassword.setLabelColor("#ff0f1826");
            changePassword.setMarkName("考勤配置");
            changePassword.setTextSize(18);
            changePassword.setLabelSize(18);
            billItems.add(changePassword);
        }

        {
            BillItem versionUp = new BillItem();
            versionUp.setText("检测更新");
            versionUp.setVisible(true);
            versionUp.setIcon("versionupdate");
            versionUp.setLabelColor("#ff0f1826");
            versionUp.setMarkName("检测更新");
            versionUp.setTextSize(18);
            versionUp.setLabelSize(18);
            billItems.add(versionUp);
        }


        {
            BillItem aboutUs = new BillItem();
            aboutUs.setText("关于我们");
            aboutUs.setVisible(true);
            aboutUs.setIcon("aboutus");
            aboutUs.setLabelColor("#ff0f1826");
            aboutUs.setMarkName("关于我们");
            aboutUs.setTextSize(18);
            aboutUs.setLabelSize(18);
            billItems.add(aboutUs);
        }

        {
            BillItem logout = new BillItem();
            logout.setText("注销");
            logout.setVisible(true);
            logout.setIcon("logout");
            logout.setLabelColor("#ff0f1826");
            logout.setMarkName("注销");
            logout.setTextSize(18);
            logout.setLabelSize(18);
            billItems.add(logout);
        }


        // "离线切换" becomes a ControlCheck switch; every other row becomes a ControlCom whose edit
        // area is hidden, so it acts as a tappable label. Hints are turned off for all rows before
        // the click behaviour is bound.
        for (BillItem item : billItems) {
            Control control;
            switch (item.getMarkName()) {
                case "离线切换"://开关
                    control = new ControlCheck(getContext(), item, true);
                    control.createItemView(content);
                    break;
                default:
                    control = new ControlCom(getContext(), item, true);
                    ((ControlCom) control).createItemView(content, null);
                    control.getEditLayout().setVisibility(View.GONE);
            }
            control.setShowHint(false);
            BindSetMarkControl(control);

        }

    }

    /**
     * 绑定控件的点击事件
     *
     * @param control
     */
    private void BindSetMarkControl(Control control) {
        // Switches on control.getMark(); the cases use the same strings as the markName values set
        // in initControl. Each matched case adds the press effect through setConrolFore, and most
        // also attach a click listener to the row's view; a mark with no case gets neither.
        switch (control.getMark()) {


            case "版本更新":
                setConrolFore(control);
                break;
            //查询版本
            case "检测更新":
                // The row's select view is hidden, so this row shows only its label.
                setConrolFore(control);
                control.getSelectView().setVisibility(View.GONE);
                //执行版本更新检查
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //检查版本

                        VersionUtil.versionCheck(getContext(), o -> {
                            if (o != null) {
                                VersionResult versionResult = JsonUtil.toObject(o.toString(), new TypeToken<VersionResult>() {
                                });
                                if (versionResult == null || StringUtil.isEmpty(versionResult.getAppVersion())) {
                                    AppUtil.Toast(getContext(), "当前已为最新版本");
                                } else {
                                    AppUtil.setUI(getContext(), context -> {
                                        TipDialog dialog = new TipDialog(getContext(), "更新", "\t发现新版本，是否更新？\t" + versionResult.getDescribe());
                                        dialog.setTextGravity(Gravity.LEFT);
                                        // The confirm callback gets true for accept; only then is
                                        // the download started with the reported appVersion. The
                                        // dialog is dismissed in both cases.
                                        dialog.setFirstConfrim(aBoolean -> {
                                            if (aBoolean) {
                                                //安装最新版本

                                                ApkUtil.download(getContext(), versionResult.getAppVersion());
                                            }
                                            dialog.dismiss();
                                        });
                                        dialog.show();

                                    });


                                }
                            } else {
                                AppUtil.Toast(getContext(), "当前已为最新版本");
                            }
                        });
                    }
                });
                break;

            //用户反馈
            case "用户反馈":
                setConrolFore(control);

                break;
            case "打印配置":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the printer (Bluetooth) settings requires the DYSZ option role;
                        // without it a no-permission toast is shown.
                        if (CacheUtil.getOptionRoleValue(OptionRoleEnum.DYSZ.getCode())) {
                            startActivity(new Intent(getContext(), BluetoothActivity.class));
                        } else {
                            AppUtil.Toast(getContext(), "", getString(R.string.无权限进行该操作));
                        }
                    }
                });
                break;
            case "用户配置":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), OptionActivity.class));
                    }
                });
                break;
            case "考勤打卡":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), VisitActivity.class));
                    }
                });
                break;
            case "考勤配置":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), CheckConfigActivity.class));
                    }
                });
                break;
            case "修改密码":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                    }
                });
                break;
            case "注销":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    // Logging out finishes the host activity; this assumes getContext() is that
                    // activity.
                    @Override
                    public void onClick(View view) {
                        ((Activity) getContext()).finish();
                    }
                });
                break;
            case "更改用户":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "Login" extra set to 1 is passed to LoginActivity when switching
                        // user.
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.putExtra("Login", 1);

                        startActivity(intent);
                    }
                });
                break;
            case "关于我们":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), AboutUsActivity.class);

                        startActivity(intent);
                    }
                });
                break;
            case "上传日志":
                setConrolFore(control);
                break;
            case "离线数据下载":
                setConrolFore(control);
                control.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Managing offline data is only allowed while the state is exactly
                        // OnLineing; every other state shows the online-only toast.
                        if (AppUtil.getAppState() != AppStates.OnLineing) {
                            AppUtil.Toast(getContext(), "仅在线可用！");
                        } else {
                            startActivity(new Intent(getContext(), OffLineManageActivity.class));
                        }
                    }
                });
                break;
            case "离线切换":
                // The initial switch value follows the same rule as onHiddenChanged: true for any
                // state other than OnLineing. The click listener reads the control's current
                // value. True moves the app to Turn2OffLine and closes the web socket; false moves
                // it to OnLineing and reconnects. The header is then redrawn from the new state.
                this.appStateControl = control;
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    control.setValue(true);
                    control.setText();
                } else {
                    control.setValue(false);
                    control.setText();
                }
                ((ControlCheck) control).setOtherClickListener(() -> {
                    if ((Boolean) control.getValue()) {
                        AppUtil.setAppState(AppStates.Turn2OffLine);
                        BMWebSocketClient.closeWebSocket();
                    } else {
                        AppUtil.setAppState(AppStates.OnLineing);
                        BMWebSocketClient.connectWebSocket();
                    }
                    updateUserStatus();
                });
                break;
        }
    }


    /**
     * 更新用户状态显示
     */
    private void updateUserStatus() {
        try {

            // Only OnLineing shows the online icon and text; every other state, OnlyOffLine
            // included, shows the lixian icon with Turn2OffLine's text.
            if (AppUtil.getAppState() == AppStates.OnLineing) {
                userTip.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.online));
                userState.setText(AppStates.OnLineing.getStr());
            } else {
                userTip.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.lixian));
                userState.setText(AppStates.Turn2OffLine.getStr());
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.UpdateUserStatusFailure), e);
        }

    }


    /**
     * @param control
     * @description 设置控件的点击效果
     */
    private void setConrolFore(Control control) {
        try {
            // The borderless ripple attribute is first resolved to a resource id, then that style
            // is read for the same attribute to get the drawable that becomes the row's
            // foreground, giving a press effect without changing the row's background.
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
            final int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
            Drawable drawable = ta.getDrawable(0);

            control.getView().setForeground(drawable);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.SetConrolForeFailure), e);
        }
    }

    /**
     * Starts one location request with bLocationListener as its receiver, so fixes go to
     * onReceiveLocation below. Any failure shows a toast and leaves mBMapUtil as created.
     */
    private void startLocate() {
        try {
            mBMapUtil = new BMapUtil(getContext());
            mBMapUtil.setMBLocationListener(bLocationListener);
            mBMapUtil.startLocation();

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitMapFailure), e);
        }

    }


    /**
     * A fix is used only when no upload is pending and the progress dialog is showing. For
     * example, a successful fix at latitude 30.5 and longitude 114.3 becomes a SignSet with those
     * two values and is passed to updateSignSet. Every other fix just clears the location. An
     * exception resets curSignSet so the next fix can try again, and asks the user to retry.
     */
    private BLocationListener bLocationListener = new BLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                if (curSignSet == null && tipDialog != null && tipDialog.isShowing()) {
                    if (mBMapUtil.LocateSuccess(bdLocation)) {
                        mBMapUtil.clearLocation();
                        double x = bdLocation.getLatitude();
                        double y = bdLocation.getLongitude();
                        curSignSet = new SignSet();
                        curSignSet.setLatitude(x);
                        curSignSet.setLongitude(y);
                        tipDialog.setTipText("获取定位成功，上传设置中...");
                        updateSignSet(curSignSet);
                    }
                } else {
                    mBMapUtil.clearLocation();
                }

            } catch (Exception e) {
                curSignSet = null;
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.getLoading().setVisibility(View.GONE);
                    tipDialog.setTipText("获取定位失败，请重试");
                }
                mBMapUtil.clearLocation();
                AppUtil.Toast(getContext(), getTAG() + "BLocationListener Failure", e);

            }
        }
    };

    /**
     * 显示照片选择对话框
     */
    private void showChooseDialog() {
        // No item is preselected (-1). Choosing an item runs its action and dismisses the dialog,
        // and because the dialog is not cancelable, only an item or the cancel button closes it.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle("照片选择").setSingleChoiceItems(new String[]{"拍照上传", "从相册中选择"}, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // 拍照上传
                                    takePhoto();
                                    break;
                                case 1: // 打开相册
                                    choosePhotoFromAlbum();
                                    break;
                                default:
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.ShowChooseDialogFailure), e);
        }

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        try {
            // 创建存放图片的文件
            File outputImage = new File(getContext().getExternalCacheDir(), "output_image.jpg");
            try {
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                outputImage.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {// 7.0以下可直接使用文件Uri
                mImageUri = Uri.fromFile(outputImage);
            } else {
                // 7.0及以上需通过FileProvider获取内容Uri
                mImageUri = FileProvider.getUriForFile(getContext(), "com.bmdl.fileprovide", outputImage);

            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // The full-size picture is written to mImageUri through EXTRA_OUTPUT, so
            // onActivityResult reads it from there rather than from the result intent.
            startActivityForResult(intent, ActivityFunCode.TAKE_PHOTO.getCode());

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + " TakePhoto Failure:", e);
        }
    }

    /**
     * 从相册选择，需先获得存储权限
     */
    private void choosePhotoFromAlbum() {
        try {
            // 先判断有没有权限，并请求权限
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                openAlbum();
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.ChoosePhotoFromAlbumFailure), e);
        }

    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, ActivityFunCode.CHOOSE_PHOTO.getCode());
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.OpenAlbumFailure), e);
        }

    }

    /**
     * 处理运行时权限申请结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage request from choosePhotoFromAlbum. An empty grantResults array, as
        // after an interrupted request, counts as a refusal and shows the toast.
        switch (requestCode) {
            case 1:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAlbum();
                    } else {
                        AppUtil.Toast(getContext(), "", "你拒绝了权限申请，可能无法打开相册哟");
                    }
                } catch (Exception e) {
                    AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.OnRequestPermissionsResultFailaure), e);
                }
                break;
            default:
        }
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (ActivityFunCode.getByValue(requestCode)) {
                case TAKE_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // 将拍摄的图片流解码为bitmap
                            mLogoBitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(mImageUri));
                            // 将拍摄的照片显示出来
                            mUserImage.setImageBitmap(mLogoBitmap);
                            //保存用户标志
                            saveUserLogo(mLogoBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CHOOSE_PHOTO:
                    // Results other than RESULT_OK, such as a cancelled picker, leave the current
                    // logo unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        // 判断手机的系统版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 4.4及以上系统使用这个方法处理图片
                            handleImageOnKitKat(data);
                        } else {
                            // 4.4以下系统使用这个方法处理图片
                            handleImageBeforeKitKat(data);
                        }
                    }
                    break;
                default:
            }

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * 4.4及以上系统解析相册返回的图片Uri
     */
    private void handleImageOnKitKat(Intent data) {
        try {
            String imagePath = null;
            Uri uri = data.getData();
            Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
            // Document Uris from the media provider carry ids like "image:42"; splitting on ":"
            // gives "42", and the query becomes "_id=42" against external images. A downloads
            // document id is parsed as a number and appended to the public downloads Uri. Other
            // content Uris are queried as they are, and file Uris give their path directly. Any
            // other case leaves imagePath null.
            if (DocumentsContract.isDocumentUri(getContext(), uri)) {
                // 如果是document类型的Uri，则通过document id处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    //解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 如果是content类型的Uri，则使用普通方式处理
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是file类型的Uri，直接获取图片路径即可
                imagePath = uri.getPath();
            }
            // 根据图片路径显示图片
            displayImage(imagePath);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.HandleImageOnKitKatFailure), e);
        }


    }

    /**
     * 低版本情况的
     */
    private void handleImageBeforeKitKat(Intent data) {
        try {
            Uri uri = data.getData();
            // Before KitKat, the picker returns a Uri that can be queried directly for its DATA
            // column.
            String imagePath = getImagePath(uri, null);
            displayImage(imagePath);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.HandleImageBeforeKitKatFailure), e);
        }

    }

    /**
     * 通过Uri和selection来获取真实的图片路径
     */
    private String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first row. It returns null when the cursor is null, when
        // there are no rows, or when the query throws, and callers treat null as failure.
        String path = null;
        try {
            // 通过Uri和selection来获取真实的图片路径
            Cursor cursor = getContext().getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.GetImagePathFailure), e);
        }

        return path;
    }

    /**
     * 根据图片路径展示图片
     *
     * @param imagePath
     */
    private void displayImage(String imagePath) {
        try {
            // The bitmap is decoded from the resolved file path, shown, and saved as the user's
            // logo, so the next initUser loads it.
            if (imagePath != null) {
                mLogoBitmap = BitmapFactory.decodeFile(imagePath);
                mUserImage.setImageBitmap(mLogoBitmap);
                //保存用户标志
                saveUserLogo(mLogoBitmap);
            } else {
                AppUtil.Toast(getContext(), "", "获取图片失败");
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.DisplayImageFailure), e);
        }
    }

    /**
     * 获取用户标志保存位置，优先使用外部存储，不可用时使用应用内部存储
     */
    private String getSaveLogoPath() {
        // Builds root/zalvodex/logo/ResId/ProjectId/BookId/UserId, so each user in each book and
        // project keeps a separate logo. External storage is tried first. The app files dir is
        // used when that folder could not be made, and an empty string is returned when neither
        // exists.
        String logoPath = null;
        if (FileUtil.hasSdcard()) {
            logoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zalvodex" + File.separator + "logo" + File.separator + AppUtil.ResId + File.separator + AppUtil.ProjectId + File.separator + AppUtil.BookId + File.separator + AppUtil.UserId;
            FileUtil.makeDirs(logoPath);
        }
        if (!FileUtil.isFolderExist(logoPath)) {
            logoPath = AppUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + "zalvodex" + File.separator + "logo" + File.separator + AppUtil.ResId + File.separator + AppUtil.ProjectId + File.separator + AppUtil.BookId + File.separator + AppUtil.UserId;
            FileUtil.makeDirs(logoPath);
        }
        if (FileUtil.isFolderExist(logoPath)) {
            // For example, ResId 3, ProjectId 7, BookId 1 and UserId 15 give
            // .../zalvodex/logo/3/7/1/15/logo.jpg.
            return logoPath + File.separator + "logo.jpg";
        } else {
            return "";
        }
    }

    /**
     * 保存用户标志
     */
    private void saveUserLogo(Bitmap bitmap) {
        // The path is rebuilt on every call from the current AppUtil ids, so the logo is written
        // where initUser for the same user will look for it.
        BitmapUtil.saveBitmap(bitmap, getSaveLogoPath());
    }


    /**
     * curSignSet is cleared first in every outcome, so a later location fix can start a new
     * upload. A code of 1 means success: the returned content is parsed into a SignSet and cached,
     * then either the dialog text changes or, if no dialog is showing, a toast appears. Any other
     * code shows "保存失败" only if the dialog is showing.
     */
    private HttpOnNextListener<BaseResultEntity> updateSignSetOnNext = new HttpOnNextListener<BaseResultEntity>() {
        @Override
        public void onNext(BaseResultEntity subjects) {
            try {
                curSignSet = null;
                if (subjects != null && subjects.getCode() == 1) {
                    CacheUtil.setCurrentSignSet(JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<SignSet>() {
                    }));
                    AppUtil.setUI(getContext(), context -> {
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.getLoading().setVisibility(View.GONE);
                            tipDialog.setTipText("设置成功");
                        } else {
                            AppUtil.Toast(getContext(), "设置成功");
                        }
                    });

                } else {
                    AppUtil.setUI(getContext(), context -> {
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.getLoading().setVisibility(View.GONE);
                            tipDialog.setTipText("保存失败");
                        }
                    });

                }

            } catch (Exception e) {
                AppUtil.setUI(getContext(), context -> {
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.getLoading().setVisibility(View.GONE);
                        tipDialog.setTipText("保存失败");
                    }
                });
                AppUtil.Toast(getContext(), getTAG() + getString(R.string.UpdateSignSetFailure), e);

            }
        }

        @Override
        public void onError(Throwable e) {
            // Network errors reset the pending flag and update the dialog as a failed save does,
            // then pass the error to the base listener and show a toast.
            curSignSet = null;
            AppUtil.setUI(getContext(), context -> {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.getLoading().setVisibility(View.GONE);
                    tipDialog.setTipText("保存失败");
                }
            });
            super.onError(e);
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.UpdateSignSetFailure), e);

        }
    };

    /**
     * 根据输入保存考勤设置
     */
    private void updateSignSet(SignSet signSet) {
        try {


            // The request carries the SignSet as its content and targets the relative path
            // sign/updateSignSet; its result returns through updateSignSetOnNext.
            WebApi login = new WebApi(updateSignSetOnNext, getContext());

            login.setContent(signSet);

            login.setUrl("sign/updateSignSet");

            ApiManager.getInstance().sendMsg(login);


        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.UpdateSignSetFailure), e);

        }
    }

    /**
     * The tag is read from resources once and then cached; getString needs the fragment to be
     * attached, so the first call must come while it is.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.SetFragment);
        }
        return TAG;
    }


}
