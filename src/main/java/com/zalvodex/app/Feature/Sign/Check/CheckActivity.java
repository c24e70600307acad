/*
 * Runs the attendance check-in screen: it loads the saved sign setting, locates the device on a
 * Baidu map, fetches today's check records from the server and lets the user post a new check
 * record. onCreate runs init, initView, initMap and initRecord in that order. The location
 * listener sets locateType to allowed or banned by distance from the configured point. The record
 * response fills checkRecordList, and refreshRecord plus updateCheckType derive checkType from the
 * newest record and the clock. A minute-tick receiver keeps checkType current, and
 * refreshSignButton shows checkType only while locateType is SignAllow, otherwise the location
 * state.
 */
package com.zalvodex.app.Feature.Sign.Check;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.zalvodex.app.Feature.Sign.BLocationListener;
import com.zalvodex.app.Feature.Sign.CheckRecord.CheckRecordActivity;
import com.zalvodex.app.Feature.Sign.SignMode;
import com.zalvodex.app.Feature.Sign.SignParameter;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignSet;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.receiver.TimeChangeReceiver;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Several fields hold the shared state: locateType, checkType, checkRecordList and the last fix
 * coordinates. Network callbacks, the location listener and the time receiver all change these
 * fields, then redraw the list or button.
 */
public class CheckActivity extends AppCompatActivity {

    /**
     * Static, so the cached value is shared by every instance; getTAG fills it from a string
     * resource on first use and it prefixes every error toast.
     */
    private static String TAG;
    private TextView title;
    //主要控件 折叠按钮 打卡记录 打卡内容 打卡时间
    private Button foldButton;
    /**
     * Collapsible record list; it is shown only while at least one record exists, by refreshRecord
     * or by the fold button.
     */
    private ScrollView checkScroll;
    /**
     * Row container that refreshRecord clears and rebuilds from checkRecordList.
     */
    private LinearLayout checkRecord;
    /**
     * The tappable check button; its background, shadow colours and label are set by
     * refreshSignButton.
     */
    private RelativeLayout checkBtn;
    private TextView checkText;
    /**
     * Hidden while locating and shown for every other button state.
     */
    private TextClock checkClock;

    //主要数据
    private String checkId;
    /**
     * Shown as the screen title and passed on to the history screen with checkId.
     */
    private String checkName;
    /**
     * Stays null until the first successful fix; signOver treats a null value as still locating.
     */
    private Double longitude;// 经度
    private Double latitude;// 纬度
    /**
     * Address of the last fix with the country name removed; it is sent with the check record.
     */
    private String checkLocation;//位置

    //定位管理器
    private BMapUtil mBMapUtil;

    //设置地点
    private LatLng setLatLng;

    //定位地图
    private MapView mMapView;

    //定位状态
    private SignType locateType = SignType.SignLoad;

    //打卡状态
    private SignType checkType = SignType.SignOn;

    //打卡记录
    private List<SignRecord> checkRecordList;

    //当前点签设置
    private SignSet curSignSet;

    //广播兼具注册状态
    private boolean register;

    /**
     * The call order matters. init must run before initMap and initRecord because both skip their
     * work when init has set locateType to SignBan. initView must run before initMap, which may
     * call refreshSignButton and needs checkBtn. Any exception is shown as a toast and the
     * activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_check);
            checkId = getIntent().getStringExtra("CheckId");
            checkName = getIntent().getStringExtra("CheckName");
            //初始化
            init();
            //初始化UI
            initView();
            //初始化地图
            initMap();
            //初始化打卡记录
            initRecord();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }


    /**
     * 初始化
     */
    private void init() {
        // A missing setting, or a setting without both coordinates, bans checking. In that case
        // setLatLng stays null, location is never started and records are never fetched.
        try {
            curSignSet = CacheUtil.getCurrentSignSet();
            if (curSignSet == null) {
                locateType = SignType.SignBan;
                AppUtil.Toast(this, "未设置考勤地点，无法打卡！！！");
            } else if (curSignSet.getLatitude() == null || curSignSet.getLongitude() == null) {
                locateType = SignType.SignBan;
                AppUtil.Toast(this, "未设置考勤地点，无法打卡！！！");

            } else {
                // LatLng takes latitude first, then longitude.
                setLatLng = new LatLng(curSignSet.getLatitude(), curSignSet.getLongitude());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {
        // Binds the views and wires the four click handlers: back, history, fold and check.
        try {
            title = (TextView) findViewById(R.id.title_Content);
            foldButton = (Button) findViewById(R.id.check_btn);
            checkScroll = (ScrollView) findViewById(R.id.check_record);
            checkRecord = (LinearLayout) findViewById(R.id.check_list);
            checkBtn = (RelativeLayout) findViewById(R.id.check_confirm);
            checkText = (TextView) findViewById(R.id.check_text);
            checkClock = (TextClock) findViewById(R.id.check_time);

            // Both start hidden. refreshRecord reveals the list when records arrive, and
            // refreshSignButton reveals the clock for any state except SignLoad.
            checkScroll.setVisibility(View.GONE);
            checkClock.setVisibility(View.GONE);

            title.setText(checkName);
            findViewById(R.id.title_btnBack).setOnClickListener(v -> {
                finish();
            });

            // Opens the record history for the same check id and name that this screen received.
            findViewById(R.id.title_btnHistory).setOnClickListener(v -> {
                Bundle extras = new Bundle();
                Intent intent = new Intent(CheckActivity.this, CheckRecordActivity.class);
                extras.putString("CheckId", checkId);
                extras.putString("CheckName", checkName);
                intent.putExtras(extras);
                startActivity(intent);
            });

            // Collapses an open list. It expands only when records exist, so an empty or
            // not-yet-loaded list never opens.
            foldButton.setOnClickListener(v -> {
                if (checkScroll.getVisibility() == View.VISIBLE) {
                    checkScroll.setVisibility(View.GONE);
                } else {
                    if (checkRecordList != null && checkRecordList.size() > 0) {
                        checkScroll.setVisibility(View.VISIBLE);
                    }
                }
            });

            // signOver(true) blocks the post while banned, without a set point or before a fix,
            // and toasts in the last two cases. The record is built from checkType at tap time,
            // which is the label shown because a fix always sets locateType to SignAllow or
            // SignBan.
            checkBtn.setOnClickListener(v -> {
                if (signOver(true)) {
                    SignInOrOut(createCheckRecord());
                }
            });


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }


    /**
     * 初始化地图
     */

    private void initMap() {
        // Hides the map's built-in controls, creates the location helper and either starts
        // locating or, when already banned, draws the banned button at once because no fix will
        // ever arrive to do it.
        try {
            //地图
            mMapView = (MapView) findViewById(R.id.check_map);
            mMapView.showZoomControls(false);
            mMapView.showScaleControl(false);

            //定位按钮
            View child = mMapView.getChildAt(1);
            // Only a child of one of these two types is hidden; any other view at index 1 is left
            // visible.
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            //定位管理器
            mBMapUtil = new BMapUtil(this, mMapView);
            // The listener is attached before startLocation so that the first fix reaches
            // bLocationListener.
            mBMapUtil.setMBLocationListener(bLocationListener);

            //自动定位
            if ((SignType.SignBan != locateType)) {
                mBMapUtil.startLocation();
            } else {
                refreshSignButton();
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMapFailure), ex);

        }
    }

    /**
     * 初始化打卡记录
     */
    private void initRecord() {
        // When banned, no fetch happens, so checkRecordList stays null and the minute receiver is
        // never registered.
        try {
            checkRecord.removeAllViews();
            //异步获取今日打卡记录
            if ((SignType.SignBan != locateType)) {
                getTodayCheckRecord(getSignParameter());
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitRecordFailure), ex);
        }
    }

    /**
     * 初始化时间广播
     */
    private void initIntentFilter() {
        // ACTION_TIME_TICK arrives once per minute. The register flag records success so that
        // finish unregisters only a receiver that was actually registered.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(receiver, intentFilter);
            register = true;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitIntentFilterFailure), ex);
        }
    }

    /**
     * 刷新记录
     */
    private void refreshRecord() {
        // Rebuilds one row per record in list order and treats index 0 as the newest record, since
        // SignInOrOut inserts new records there. The next action is the opposite of the newest
        // record. For example, a newest SignLate record gives SignOFF, which updateCheckType may
        // then turn into SignEarly. The button is redrawn at the end in every branch.
        try {
            checkRecord.removeAllViews();
            //是否有打卡记录
            if (checkRecordList != null && checkRecordList.size() > 0) {
                for (SignRecord record : checkRecordList) {
                    View view =
                            LayoutInflater.from(CheckActivity.this).inflate(R.layout.sign_list_item, null);
                    checkRecord.addView(view);
                    TextView Title = (TextView) view.findViewById(R.id.sign_list_item_title);
                    TextView Time = (TextView) view.findViewById(R.id.sign_list_item_time);
                    TextView Area = (TextView) view.findViewById(R.id.sign_list_item_Area);
                    // A record whose type is none of on, late, off or early keeps the layout's
                    // default title text and background.
                    SignType type = SignType.getSignTypeByInt(record.getSignType());
                    if (type == SignType.SignOn || type == SignType.SignLate) {
                        Title.setText(type.getDescribe());
                        Title.setBackground(getResources()
                                .getDrawable(R.drawable.sign_list_item_on));
                    } else if (type == SignType.SignOFF || type == SignType.SignEarly) {
                        Title.setText(type.getDescribe());
                        Title.setBackground(getResources()
                                .getDrawable(R.drawable.sign_list_item_out));
                    }
                    Time.setText(record.getTime());
                    Area.setText(record.getLocation());
                }
                // Only the direction (in or out) of the newest record is used here; late or early
                // is decided afterwards by the clock.
                SignType Type = SignType.getSignTypeByInt(checkRecordList.get(0).getSignType());
                if (Type == SignType.SignOn || Type == SignType.SignLate) {
                    checkType = SignType.SignOFF;
                } else if (Type == SignType.SignOFF || Type == SignType.SignEarly) {
                    checkType = SignType.SignOn;
                }
                updateCheckType();
                checkScroll.setVisibility(View.VISIBLE);
            } else {
                // With no records, or a null list from a failed parse, the next action starts as
                // SignOn and may become SignLate by the clock.
                checkScroll.setVisibility(View.GONE);
                checkType = SignType.SignOn;
                updateCheckType();
            }
            refreshSignButton();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshRecordFailure), ex);
        }
    }

    /**
     * 更新打卡状态
     */
    private void updateCheckType() {
        // Reads the schedule's nullable hour and minute fields: morning in, morning out, afternoon
        // in and afternoon out. The repeated test !(hourT < H || (hourT == H && minusT < M)) means
        // the current time is at or after H:M. Any exception, including unboxing a null field,
        // leaves checkType as it was and shows a toast.
        try {
            //当前时间
            Calendar calendar = Calendar.getInstance();
            int hourT = calendar.get(Calendar.HOUR_OF_DAY);
            int minusT = calendar.get(Calendar.MINUTE);
            Integer inTimeHourMorn = curSignSet.getInTimeHourMorn();
            Integer inTimeMinuteMorn = curSignSet.getInTimeMinuteMorn();
            Integer inTimeHourAfter = curSignSet.getInTimeHourAfter();
            Integer inTimeMinuteAfter = curSignSet.getInTimeMinuteAfter();
            Integer outTimeHourMorn = curSignSet.getOutTimeHourMorn();
            Integer outTimeMinuteMorn = curSignSet.getOutTimeMinuteMorn();
            Integer outTimeHourAfter = curSignSet.getOutTimeHourAfter();
            Integer outTimeMinuteAfter = curSignSet.getOutTimeMinuteAfter();
            // With records, the switch keeps the direction chosen by refreshRecord. The on/late
            // case assigns only SignOn or SignLate, and the off/early case assigns only SignOFF or
            // SignEarly, so repeated minute ticks never flip direction. A schedule matching no
            // inner condition leaves checkType unchanged.
            if (checkRecordList != null && checkRecordList.size() > 0) {
                switch (checkType) {
                    case SignOn:
                    case SignLate:
                        //一次上班
                        if (inTimeHourMorn != null || inTimeHourAfter != null) {
                            if (outTimeHourMorn != null && outTimeMinuteMorn != null) {
                                //两次上班
                                if (inTimeHourAfter != null || outTimeHourAfter != null) {
                                    // Applies when morning out and afternoon in are set but
                                    // afternoon out is not. The result is SignLate only once the
                                    // time has reached both morning in and afternoon in. With 9:00
                                    // and 14:00, 10:30 gives SignOn and 14:05 gives SignLate.
                                    if (inTimeHourAfter != null &&
                                            inTimeMinuteMorn != null && outTimeHourAfter == null) {
                                        //三次上班
                                        if (!(hourT < inTimeHourMorn ||
                                                (hourT == inTimeHourMorn &&
                                                        minusT < inTimeMinuteMorn))) {
                                            if (!(hourT < inTimeHourAfter ||
                                                    (hourT == inTimeHourAfter &&
                                                            minusT < inTimeMinuteAfter))) {
                                                checkType = SignType.SignLate;
                                            } else {
                                                checkType = SignType.SignOn;
                                            }
                                        } else {
                                            checkType = SignType.SignOn;
                                        }
                                    } else if (inTimeHourAfter == null &&
                                            outTimeHourAfter != null && outTimeMinuteAfter != null) {
                                        //上午上班 下午下班
                                        if (!(hourT < inTimeHourMorn ||
                                                (hourT == inTimeHourMorn &&
                                                        minusT < inTimeMinuteMorn))) {
                                            // Applies when morning out and afternoon out are set
                                            // but afternoon in is not. The result is SignLate from
                                            // the morning-in minute onward; with morning in at
                                            // 9:00, 9:00 itself already counts as late.
                                            checkType = SignType.SignLate;
                                        } else {
                                            checkType = SignType.SignOn;
                                        }
                                    } else if (inTimeHourAfter != null && inTimeMinuteAfter != null &&
                                            outTimeHourAfter != null && outTimeMinuteAfter != null) {
                                        //四次上班
                                        if (!(hourT < inTimeHourMorn ||
                                                (hourT == inTimeHourMorn &&
                                                        minusT < inTimeMinuteMorn))) {
                                            // Applies when all four times are set. Before morning
                                            // in gives SignOn; from morning in until morning out
                                            // gives SignLate; from morning out until afternoon in
                                            // gives SignOn; from afternoon in onward gives
                                            // SignLate. With 9:00/12:00/14:00, 10:00 is late,
                                            // 13:00 is on and 14:30 is late.
                                            if (!(hourT < outTimeHourMorn ||
                                                    (hourT == outTimeHourMorn &&
                                                            minusT < outTimeMinuteMorn))) {
                                                if (!(hourT < inTimeHourAfter ||
                                                        (hourT == inTimeHourAfter &&
                                                                minusT < inTimeMinuteAfter))) {
                                                    checkType = SignType.SignLate;
                                                } else {
                                                    checkType = SignType.SignOn;
                                                }
                                            } else {
                                                checkType = SignType.SignLate;
                                            }
                                        } else {
                                            checkType = SignType.SignOn;
                                        }
                                    }
                                } else {
                                    //每日2次记录
                                    if (!(hourT < inTimeHourMorn ||
                                            (hourT == inTimeHourMorn && minusT < inTimeMinuteMorn))) {
                                        // Applies when morning in and out are set with no
                                        // afternoon times. The result is SignLate from the
                                        // morning-in minute onward.
                                        checkType = SignType.SignLate;
                                    } else {
                                        checkType = SignType.SignOn;
                                    }
                                }
                            } else if (inTimeHourAfter != null && inTimeMinuteAfter != null &&
                                    outTimeHourAfter == null) {
                                //每日1次记录
                                if (!(hourT < inTimeHourAfter ||
                                        (hourT == inTimeHourAfter && minusT < inTimeMinuteAfter))) {
                                    // Applies when there is no morning-out time and only afternoon
                                    // in is set. The result is SignLate from the afternoon-in
                                    // minute onward.
                                    checkType = SignType.SignLate;
                                } else {
                                    checkType = SignType.SignOn;
                                }
                            }
                        }
                        break;
                    case SignEarly:
                    case SignOFF:
                        //一次上班
                        if (inTimeHourMorn != null || inTimeHourAfter != null) {
                            if (outTimeHourMorn != null && outTimeMinuteMorn != null) {
                                //两次上班
                                if (inTimeHourAfter != null || outTimeHourAfter != null) {
                                    //三次上班
                                    if (inTimeHourAfter != null &&
                                            inTimeMinuteAfter != null && outTimeHourAfter == null &&
                                            outTimeMinuteAfter == null) {
                                        // Applies when morning out and afternoon in are set
                                        // without afternoon out. The test here is strictly after,
                                        // so with morning out at 12:00, 12:00 gives SignEarly and
                                        // 12:01 gives SignOFF.
                                        if (hourT > outTimeHourMorn ||
                                                (hourT == outTimeHourMorn &&
                                                        minusT > outTimeMinuteMorn)) {
                                            checkType = SignType.SignOFF;
                                        } else {
                                            checkType = SignType.SignEarly;
                                        }
                                    }
                                    //上午上班 上午下班 下午下班
                                    else if (inTimeHourAfter == null &&
                                            inTimeMinuteAfter == null && outTimeHourAfter != null
                                            && outTimeMinuteAfter != null) {
                                        // Applies when morning out and afternoon out are set
                                        // without afternoon in. Strictly after afternoon out, or
                                        // strictly after morning out, gives SignOFF; otherwise the
                                        // result is SignEarly.
                                        if (!(hourT > outTimeHourAfter ||
                                                (hourT == outTimeHourAfter &&
                                                        minusT > outTimeMinuteAfter))) {
                                            if (!(hourT > outTimeHourMorn ||
                                                    (hourT == outTimeHourMorn &&
                                                            minusT > outTimeMinuteMorn))) {
                                                checkType = SignType.SignEarly;
                                            } else {
                                                checkType = SignType.SignOFF;
                                            }
                                        } else {
                                            checkType = SignType.SignOFF;
                                        }
                                    }
                                    //四次上班
                                    else if (inTimeHourAfter != null &&
                                            inTimeMinuteAfter != null && outTimeHourAfter != null
                                            && outTimeMinuteAfter != null) {
                                        // Applies when all four times are set, and these tests are
                                        // inclusive. Before morning out gives SignEarly; from
                                        // morning out until afternoon in gives SignOFF; from
                                        // afternoon in until afternoon out gives SignEarly; from
                                        // afternoon out onward gives SignOFF. With
                                        // 12:00/14:00/18:00, 11:00 is early, 13:00 is off, 15:00
                                        // is early and 18:00 is off.
                                        if (!(hourT < outTimeHourMorn ||
                                                (hourT == outTimeHourMorn &&
                                                        minusT < outTimeMinuteMorn))) {
                                            if (!(hourT < inTimeHourAfter ||
                                                    (hourT == inTimeHourAfter &&
                                                            minusT < inTimeMinuteAfter))) {
                                                if (!(hourT < outTimeHourAfter ||
                                                        (hourT == outTimeHourAfter &&
                                                                minusT < outTimeMinuteAfter))) {
                                                    checkType = SignType.SignOFF;
                                                } else {
                                                    checkType = SignType.SignEarly;
                                                }
                                            } else {
                                                checkType = SignType.SignOFF;
                                            }
                                        } else {
                                            checkType = SignType.SignEarly;
                                        }
                                    }
                                } else {
                                    //每日两次记录
                                    if (hourT > outTimeHourMorn ||
                                            (hourT == outTimeHourMorn && minusT > outTimeMinuteMorn)) {
                                        // Applies when morning in and out are set with no
                                        // afternoon times. The result is SignOFF only strictly
                                        // after morning out, so the exact minute still counts as
                                        // early.
                                        checkType = SignType.SignOFF;
                                    } else {
                                        checkType = SignType.SignEarly;
                                    }
                                }
                            } else if (inTimeHourAfter != null && inTimeMinuteAfter != null &&
                                    outTimeHourAfter == null) {
                                //每日1次记录
                                checkType = SignType.SignOFF;
                            } else if (inTimeHourAfter != null && inTimeMinuteAfter != null &&
                                    outTimeHourAfter != null && outTimeMinuteAfter != null) {
                                // Applies when morning out is missing and afternoon in and out are
                                // set. The result is SignOFF from the afternoon-out minute onward,
                                // otherwise SignEarly.
                                if (!(hourT < outTimeHourAfter ||
                                        (hourT == outTimeHourAfter && minusT < outTimeMinuteAfter))) {
                                    checkType = SignType.SignOFF;
                                } else {
                                    checkType = SignType.SignEarly;
                                }
                            } else if (inTimeHourAfter == null && outTimeHourAfter != null
                                    && outTimeMinuteAfter != null) {
                                //每日1次记录
                                if (!(hourT < outTimeHourAfter ||
                                        (hourT == outTimeHourAfter && minusT < outTimeMinuteAfter))) {
                                    // Applies when morning out and afternoon in are missing and
                                    // afternoon out is set. The rule is the same as above: SignOFF
                                    // from the afternoon-out minute onward.
                                    checkType = SignType.SignOFF;
                                } else {
                                    checkType = SignType.SignEarly;
                                }
                            }
                        }
                        break;
                }
            } else {
                // With no records the action is a sign-in, and the result is late strictly after
                // the relevant in time. Hours up to 12 are compared with morning in and later
                // hours with afternoon in. With 9:00 and 14:00, 9:00 gives SignOn, 9:01 and 12:30
                // give SignLate, 13:30 gives SignOn and 14:10 gives SignLate.
                if (inTimeHourMorn != null && inTimeMinuteMorn != null && inTimeHourAfter != null &&
                        inTimeMinuteAfter != null) {
                    if (hourT <= 12 &&
                            (hourT > inTimeHourMorn ||
                                    (hourT == inTimeHourMorn && minusT > inTimeMinuteMorn))) {
                        checkType = SignType.SignLate;
                    } else if (hourT > 12 &&
                            (hourT > inTimeHourAfter ||
                                    (hourT == inTimeHourAfter && minusT > inTimeMinuteAfter))) {
                        checkType = SignType.SignLate;
                    } else {
                        checkType = SignType.SignOn;
                    }
                } else if (inTimeHourMorn != null && inTimeMinuteMorn != null) {
                    // With only a morning-in or only an afternoon-in time, checkType becomes
                    // SignLate strictly after that time and is otherwise left as it was.
                    if (hourT > inTimeHourMorn ||
                            (hourT == inTimeHourMorn && minusT > inTimeMinuteMorn)) {
                        checkType = SignType.SignLate;
                    }
                } else if (inTimeHourAfter != null && inTimeMinuteAfter != null) {
                    if (hourT > inTimeHourAfter ||
                            (hourT == inTimeHourAfter && minusT > inTimeMinuteAfter)) {
                        checkType = SignType.SignLate;
                    }
                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpdateCheckTypeFailure), ex);
        }
    }

    /**
     * 刷新打卡图标
     */
    private void refreshSignButton() {
        // Picks the state to show and restyles the button. In and late states use the blue sign-on
        // look, out and early states use orange, a ban shows a dash and locating shows a locating
        // label with the clock hidden.
        try {
            // The location state wins unless it is SignAllow. While locateType is SignLoad the
            // button reads as locating whatever checkType holds; after an in-range fix the button
            // shows checkType.
            SignType type = SignType.SignAllow == locateType ? checkType : locateType;
            if (type == null) {
                type = SignType.SignBan;
            }
            switch (type) {
                case SignOn:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_on_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat.getColor(CheckActivity.this
                            , R.color.colorBlue));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat.getColor(CheckActivity.this
                            , R.color.colorBlue));
                    checkText.setText(getString(R.string.signin));
                    checkClock.setVisibility(View.VISIBLE);
                    break;
                case SignLate:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_on_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat.getColor(CheckActivity.this
                            , R.color.colorBlue));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat.getColor(CheckActivity.this
                            , R.color.colorBlue));
                    checkText.setText(getString(R.string.signlate));
                    checkClock.setVisibility(View.VISIBLE);
                    break;
                case SignOFF:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_out_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorOrange));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorOrange));
                    checkText.setText(getString(R.string.signout));
                    checkClock.setVisibility(View.VISIBLE);
                    break;
                case SignEarly:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_out_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorOrange));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorOrange));
                    checkText.setText(getString(R.string.signearly));
                    checkClock.setVisibility(View.VISIBLE);
                    break;
                case SignBan:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_ban_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorBan));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorBan));
                    checkText.setText("——");
                    checkClock.setVisibility(View.VISIBLE);
                    break;
                case SignLoad:
                    checkBtn.setBackground(getResources()
                            .getDrawable(R.drawable.sign_on_background));
                    checkBtn.setOutlineAmbientShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorBlue));
                    checkBtn.setOutlineSpotShadowColor(ContextCompat
                            .getColor(CheckActivity.this, R.color.colorBlue));
                    checkText.setText("定位中");
                    checkClock.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSignFailure), ex);
        }
    }

    /**
     * 签到完备？
     */
    private boolean signOver(boolean shoeMas) {
        // The checks run in order: a ban returns false silently because the button already shows
        // it; a missing set point toasts; then a fix must exist. shoeMas only controls the
        // locating toast, and every call in this class passes true. The method returns true when
        // an exception is caught.
        try {
            if (SignType.SignBan == locateType) {
                return false;
            } else if (setLatLng == null) {
                AppUtil.Toast(this, "请先设置签到坐标！！！");
                return false;
            } else if (longitude != null && latitude != null) {
                return true;
            } else {
                if (shoeMas) {
                    AppUtil.Toast(this, "定位中！！！");
                }
                return false;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SignOverFailure), ex);
        }
        return true;
    }


    /**
     * 创建签到参数
     */
    private SignRecord createCheckRecord() {
        // Fills a record from the logged-in user globals, the current checkType, the last fix and
        // the Check mode. The server assigns the time, which the returned record carries. Returns
        // null after an exception.
        try {
            SignRecord checkRecord = new SignRecord();
            checkRecord.setUserName(AppUtil.UserName);
            checkRecord.setUserId(AppUtil.UserId);
            checkRecord.setSignType(checkType.getValue());
            checkRecord.setLongitude(longitude);
            checkRecord.setLatitude(latitude);
            checkRecord.setLocation(checkLocation);
            checkRecord.setType(SignMode.Check.getValue());
            return checkRecord;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignParameterFailure), ex);
            return null;
        }
    }


    /**
     * 创建签到参数
     */
    private List<SignParameter> getSignParameter() {
        // Builds a one-element filter list whose only field set here is the symbol "and"; it is
        // the request body for today's records.
        try {
            SignParameter signParameter = new SignParameter();
            signParameter.setSymbol("and");
            List<SignParameter> signParameterList = new ArrayList<>();
            signParameterList.add(signParameter);
            return signParameterList;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignParameterFailure), ex);
            return null;
        }
    }

    /**
     * 网络获取
     */
    private void getTodayCheckRecord(List<SignParameter> signParameterList) {
        // Posts the filter to the today-records endpoint. Only a response code of 1 is used: its
        // content replaces checkRecordList, then refreshRecord runs and the minute receiver is
        // registered through AppUtil.setUI. The receiver is registered after the refresh so that
        // each tick works on loaded records. Other codes are ignored without a message.
        try {
            WebApi webApi = new WebApi(
                    new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity subjects) {
                            try {
                                if (subjects != null) {
                                    if (subjects.getCode() == 1) {
                                        checkRecordList =
                                                JsonUtil.toObject(subjects.getContent().toString(),
                                                        new TypeToken<List<SignRecord>>() {
                                                        });
                                        AppUtil.setUI(CheckActivity.this,
                                                activity -> {
                                                    refreshRecord();
                                                    initIntentFilter();
                                                });
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(CheckActivity.this, getTAG() +
                                        getString(R.string.GetSignRecordFailure), ex);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            AppUtil.Toast(CheckActivity.this, "无法获取签到记录", e);
                        }
                    },
                    this);
            // The request needs both body and URL set before it is handed to ApiManager.
            webApi.setContent(signParameterList);
            webApi.setUrl("sign/getToDayCheckRecord");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignRecordFailure), ex);
        }
    }

    /**
     * 发送网络请求 打卡
     */
    private void SignInOrOut(SignRecord signRecord) {
        // Posts one check record. On code 1 the returned record is inserted at index 0, so
        // refreshRecord sees it as newest and flips direction. For example, signing in on an empty
        // day stores a SignOn record and the button turns to sign-out. If the returned content
        // parses to null, the list and UI stay unchanged.
        try {
            WebApi webApi = new WebApi(
                    new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity subjects) {
                            if (subjects != null) {
                                try {
                                    if (subjects.getCode() == 1) {
                                        AppUtil.Toast(CheckActivity.this, "打卡成功！");
                                        SignRecord record =
                                                JsonUtil.toObject(subjects.getContent().toString(),
                                                        new TypeToken<SignRecord>() {
                                                        });
                                        if (record != null) {
                                            if (checkRecordList == null) {
                                                checkRecordList = new ArrayList<>();
                                            }
                                            // Inserting at the front, rather than appending, keeps
                                            // the newest-first order that refreshRecord relies on.
                                            checkRecordList.add(0, record);
                                            AppUtil.setUI(CheckActivity.this,
                                                    activity -> refreshRecord());
                                        }
                                    } else {
                                        AppUtil.Toast(CheckActivity.this, "打卡失败，请退出重试！");
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(CheckActivity.this, getTAG() +
                                            getString(R.string.SignInOrOutFailure), ex);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            AppUtil.Toast(CheckActivity.this, "打卡失败，请退出重试！");
                        }
                    },
                    this);
            webApi.setContent(signRecord);
            webApi.setUrl("sign/signInOrOut");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SignInOrOutFailure), ex);
        }
    }

    /**
     * 百度定位监听
     */
    private BLocationListener bLocationListener = new BLocationListener() {
        // Ignores fixes that mBMapUtil.LocateSuccess rejects. On success it marks the map, stores
        // the address and coordinates, and allows checking only within 500 metres of the set
        // point. The button is redrawn only when the allowed/banned state changes.
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                if (mBMapUtil.LocateSuccess(location)) {
                    mBMapUtil.addBDMarker(location);
                    String locationStr = location.getAddrStr();
                    String countryStr = location.getCountry();
                    if (locationStr != null && countryStr != null) {
                        // replaceFirst treats the country name as a regular expression and removes
                        // only its first match. When the address is null, checkLocation keeps its
                        // previous value.
                        checkLocation = locationStr.replaceFirst(countryStr, "");
                    } else if (locationStr != null) {
                        checkLocation = locationStr;
                    }
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // setLatLng is non-null here because location is started only when init has
                    // not banned checking, and a non-ban state means the set point exists.
                    SignType cLocateType = isRange(setLatLng, new LatLng(latitude, longitude)) ?
                            SignType.SignAllow : SignType.SignBan;
                    if (locateType != cLocateType) {
                        locateType = cLocateType;
                        refreshSignButton();
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(CheckActivity.this,
                        getTAG() + "BLocationListener Failure", ex);
            }

        }
    };


    /**
     * 时间广播变化
     */
    public TimeChangeReceiver receiver = new TimeChangeReceiver() {
        // On each minute tick it recomputes checkType from the clock and redraws the button, so
        // the label can change from on-time to late or early without user action.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    updateCheckType();
                    refreshSignButton();
                    break;
            }
        }
    };

    /**
     * Uses a circle of radius 500 around the set point; the Baidu SDK measures this radius in
     * metres.
     */
    private boolean isRange(LatLng latLngSet, LatLng latLngCur) {
        return SpatialRelationUtil.isCircleContainsPoint(latLngSet, 500, latLngCur);
    }


    /**
     * Unregisters only when registration succeeded, because unregistering an unknown receiver
     * throws IllegalArgumentException. Any exception is swallowed so that super.finish always
     * runs.
     */
    @Override
    public void finish() {
        try {
            if (register) {
                unregisterReceiver(receiver);
            }
        } catch (Exception ex) {

        }

        super.finish();
    }

    /**
     * Loads the tag from a string resource once per process; StringUtil.isEmpty decides when it
     * still needs loading.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.CheckActivity);
        }
        return TAG;
    }

}
