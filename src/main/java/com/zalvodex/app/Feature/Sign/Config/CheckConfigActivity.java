/*
 * Lets the user save a check-in location and up to four check-in and check-out times, morning and
 * afternoon, and sends each change to the server. At start the cached sign set is copied into
 * timeSet, which the four time pickers edit and send whole to sign/updateSignDate. On success the
 * server's reply replaces the cached set and the labels are redrawn from timeSet. The location
 * button opens a TipDialog that starts a BMapUtil fix; the listener builds a new SignSet from the
 * first usable fix and posts it to sign/updateSignSet. All four pickers first require a cached set
 * with a latitude, so a location must be saved before any time.
 */
package com.zalvodex.app.Feature.Sign.Config;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.zalvodex.app.Feature.Sign.BLocationListener;
import com.zalvodex.app.Feature.Sign.SignSet;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

public class CheckConfigActivity extends AppCompatActivity {
    private String TAG;

    /**
     * Working copy of the times. Pickers change it in place before each upload, and updateDate
     * reads only this object, never the cache.
     */
    SignSet timeSet = new SignSet();
    private RelativeLayout checkInBtn,checkInBtnAfter;
    private TextView checkInView,checkInAfterView;
    private RelativeLayout checkOutBtn,checkOutBtnAfter;
    private TextView checkOutView,checkOutAfterView;
    private TextView locateBtn;
    private TextView address;
    private BMapUtil mBMapUtil;
    private TipDialog tipDialog;
    /**
     * Also works as a busy flag: the location listener ignores fixes while this is non-null, and
     * both outcomes of updateSignSet reset it to null.
     */
    private SignSet curSignSet; //点击设置考勤位置时新生成的signset


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_config);
        init();
        initView();
    }

    /**
     * Seeds timeSet by passing the cached set, if any, through SignSet.SignSetDate. With no cache
     * a new SignSet is used, and each picker falls back to 0 for any null hour or minute.
     */
    private void init() {
        try {
            SignSet curSignSet=CacheUtil.getCurrentSignSet();
            if (curSignSet!=null){
                this.timeSet=SignSet.SignSetDate(curSignSet);
            }else  this.timeSet=new  SignSet();
        } catch (Exception e) {
            // If the copy throws, timeSet stays the SignSet created by the field initializer.
            AppUtil.Toast(this,getTAG()+getString(R.string.InitFailure),e);
        }
    }

    private void initView() {
        try {
            ImageView backBtn = (ImageView) findViewById(R.id.optiontitle_btnBack);
            LinearLayout updatebtn = (LinearLayout) findViewById(R.id.update);
            locateBtn = (TextView) findViewById(R.id.location);
            address = (TextView) findViewById(R.id.address);

            checkInBtn =  findViewById(R.id.check_in_layout);
            checkOutBtn =  findViewById(R.id.check_out_layout);

            checkInBtnAfter =  findViewById(R.id.check_in_layout_sec);
            checkOutBtnAfter =  findViewById(R.id.check_out_layout_sec);

            checkInView = (TextView) findViewById(R.id.check_in_time);
            checkOutView = (TextView) findViewById(R.id.check_out_time);

            checkInAfterView = (TextView) findViewById(R.id.check_in_time_sec);
            checkOutAfterView = (TextView) findViewById(R.id.check_out_time_sec);

            // Reads the cache again rather than timeSet, so the label shows the stored address; an
            // empty label means no location is cached yet.
            address.setText(CacheUtil.getCurrentSignSet()==null?"":CacheUtil.getCurrentSignSet().getAddress());
            if (CacheUtil.getCurrentSignSet()!=null){
                locateBtn.setText("更新考勤地点");
            }
            updateDate();


            //返回按钮监听
            backBtn.setOnClickListener(v -> finish());


            //设置考勤位置按钮监听
            updatebtn.setOnClickListener(v -> {

                // A new dialog is built on each click and kept in the field so the location
                // listener and upload callbacks can write progress into it.
                tipDialog = new TipDialog(this,"考勤配置","设置当前位置为考勤地点？");
                tipDialog.setCanceledOnTouchOutside(false);
                tipDialog.setFirstConfrim(confrim -> {
                    if (confrim){
                        // The tip text doubles as state: only the original prompt starts locating.
                        // After any later text (success, failure, retry) confirm just dismisses
                        // the dialog.
                        if(tipDialog.getTipText().equals("设置当前位置为考勤地点？")){
                            tipDialog.getLoading().setVisibility(View.VISIBLE);
                            tipDialog.getTip().setText("获取定位中...");

                            startLocate();
                        }else{
                            tipDialog.dismiss();
                        }

                    }else{
                        tipDialog.dismiss();
                    }

                });
                tipDialog.show();
            });


            //上午签到时间设置按钮监听
            checkInBtn.setOnClickListener(v -> {
                // Same guard on all four pickers: a cached set with a latitude means a location
                // has been saved.
                if (CacheUtil.getCurrentSignSet()==null||CacheUtil.getCurrentSignSet().getLatitude()==null){
                    AppUtil.Toast(this, "请先设置考勤地点！");
                    return;
                }
                TimePickerDialog dialog;
                // The picker opens at the stored time, or 0 for a null hour or minute, in 24-hour
                // mode.
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Accepts 00:00 through 12:00 inclusive; 12:01 fails because the hour is
                        // 12 and the minute is above zero.
                        if(hourOfDay>12||(hourOfDay==12&&minute>0)){
                            AppUtil.Toast(CheckConfigActivity.this, "仅能选择上午时间！");
                        }else{
                            // Check-in must be strictly before an existing morning check-out: with
                            // check-out 11:30, picking 11:30 is rejected (30 >= 30) and 11:29 is
                            // accepted.
                            if (timeSet.getOutTimeHourMorn()!=null && (hourOfDay>timeSet.getOutTimeHourMorn()||(hourOfDay==timeSet.getOutTimeHourMorn()&&minute>=timeSet.getOutTimeMinuteMorn()))) {
                                AppUtil.Toast(CheckConfigActivity.this, "签到时间不能大于签退时间！！！");
                            }else{
                                timeSet.setInTimeHourMorn(hourOfDay).setInTimeMinuteMorn(minute);
                                updateSignDate(timeSet);
                            }
                        }
                    }
                }, timeSet.getInTimeHourMorn() == null ? 0 : timeSet.getInTimeHourMorn(), timeSet.getInTimeMinuteMorn() == null ? 0 : timeSet.getInTimeMinuteMorn(), true);
                dialog.show();
            });


            //上午签退时间设置按钮监听
            checkOutBtn.setOnClickListener(v -> {
                // Besides the location guard, a morning check-in must exist before its check-out
                // can be picked.
                if (CacheUtil.getCurrentSignSet()==null||CacheUtil.getCurrentSignSet().getLatitude()==null){
                    AppUtil.Toast(this, "请先设置考勤地点！");
                    return;
                }else if(timeSet.getInTimeHourMorn()==null){
                    AppUtil.Toast(this, "请先设置签到时间！");
                    return;
                }
               TimePickerDialog dialog;

                    dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if(hourOfDay>12||(hourOfDay==12&&minute>0)){
                                AppUtil.Toast(CheckConfigActivity.this, "仅能选择上午时间！");
                            }else {
                                    // Check-out must be strictly after check-in: with check-in
                                    // 08:00, picking 08:00 fails and 08:01 passes.
                                    if (timeSet.getInTimeHourMorn()!=null && (hourOfDay < timeSet.getInTimeHourMorn() || (hourOfDay == timeSet.getInTimeHourMorn() && minute <= timeSet.getInTimeMinuteMorn()))) {
                                        AppUtil.Toast(CheckConfigActivity.this, "签退时间不能小于签到时间！！！");
                                    }else{
                                        // timeSet is updated before the upload, and nothing here
                                        // restores it if the save fails.
                                        timeSet.setOutTimeHourMorn(hourOfDay).setOutTimeMinuteMorn(minute);
                                        updateSignDate(timeSet);
                                    }
                            }
                        }
                    }, timeSet.getOutTimeHourMorn() == null ? 0 : timeSet.getOutTimeHourMorn(), timeSet.getOutTimeMinuteMorn() == null ? 0 : timeSet.getOutTimeMinuteMorn(), true);
                dialog.show();
            });


            //下午签到时间设置按钮监听
            checkInBtnAfter.setOnClickListener(v -> {
                if (CacheUtil.getCurrentSignSet()==null||CacheUtil.getCurrentSignSet().getLatitude()==null){
                    AppUtil.Toast(this, "请先设置考勤地点！");
                    return;
                }
                TimePickerDialog dialog;
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hours 12 to 23 pass. 12:00 is allowed unless the morning check-out
                        // is exactly 12:00, so the two periods cannot share that minute.
                        if(hourOfDay<12){
                            AppUtil.Toast(CheckConfigActivity.this, "仅能选择下午时间！");
                            return;
                        }else if(hourOfDay==12&&minute==0&&timeSet.getOutTimeHourMorn()!=null&&timeSet.getOutTimeHourMorn()==12&&timeSet.getOutTimeMinuteMorn()!=null&&timeSet.getOutTimeMinuteMorn()==0){
                            AppUtil.Toast(CheckConfigActivity.this, "下午签到时间需大于上午签退时间！");
                            return;
                        }
                           // Compared against the morning check-in. Hours below 12 are already
                           // rejected, and a morning check-in picked here is at most 12:00, so
                           // this only trips when both are 12:00: the hours are equal and 0 <= 0.
                           if (timeSet.getInTimeHourMorn()!=null && (hourOfDay < timeSet.getInTimeHourMorn() || (hourOfDay == timeSet.getInTimeHourMorn() && minute <= timeSet.getInTimeMinuteMorn()))) {
                                AppUtil.Toast(CheckConfigActivity.this, "签到时间不能大于签退时间！！！");
                           }else {
                               timeSet.setInTimeHourAfter(hourOfDay).setInTimeMinuteAfter(minute);
                               updateSignDate(timeSet);
                           }
                    }
                }, timeSet.getInTimeHourAfter() == null ? 0 : timeSet.getInTimeHourAfter(), timeSet.getInTimeMinuteAfter() == null ? 0 : timeSet.getInTimeMinuteAfter(), true);
                dialog.show();
            });


            //下午签退时间设置按钮监听
            checkOutBtnAfter.setOnClickListener(v -> {
                // Afternoon check-out needs at least one check-in, morning or afternoon, to exist.
                if (CacheUtil.getCurrentSignSet()==null||CacheUtil.getCurrentSignSet().getLatitude()==null){
                    AppUtil.Toast(this, "请先设置考勤地点！");
                    return;
                }else if(timeSet.getInTimeHourMorn()==null&&timeSet.getInTimeHourAfter()==null){
                    AppUtil.Toast(this, "请先设置签到时间！");
                    return;
                }
                TimePickerDialog dialog;
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hours below 12 are rejected. When an afternoon check-in exists,
                        // check-out must be strictly later: check-in 13:30 rejects 13:30 and
                        // accepts 13:31. With no afternoon check-in, only the hour test applies.
                        if(hourOfDay<12){
                            AppUtil.Toast(CheckConfigActivity.this, "仅能选择下午时间！");
                        }else if(timeSet.getInTimeHourAfter()!=null&&(hourOfDay < timeSet.getInTimeHourAfter()|| (hourOfDay == timeSet.getInTimeHourAfter() && minute <=timeSet.getInTimeMinuteAfter()))){
                                AppUtil.Toast(CheckConfigActivity.this, "签退时间不能小于签到时间！！！");
                            }else {
                            timeSet.setOutTimeHourAfter(hourOfDay).setOutTimeMinuteAfter(minute);
                                    updateSignDate(timeSet);
                        }
                    }
                }, timeSet.getOutTimeHourAfter() == null ? 0 : timeSet.getOutTimeHourAfter(), timeSet.getOutTimeMinuteAfter() == null ? 0 : timeSet.getOutTimeMinuteAfter(), true);
                dialog.show();
            });

        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),e);
        }

    }


    /**
     * Each label is rewritten only when both its hour and minute are non-null, zero-padded to
     * HH:MM, so 8 and 5 give 08:05. Labels for missing pairs keep whatever text they already had.
     */
    private void updateDate() {
        try {
            if (timeSet.getInTimeHourMorn() != null && timeSet.getInTimeMinuteMorn() != null) {
                checkInView.setText(String.format("%02d:%02d", timeSet.getInTimeHourMorn(), timeSet.getInTimeMinuteMorn()));
            }
            if (timeSet.getOutTimeHourMorn() != null && timeSet.getOutTimeMinuteMorn() != null) {
                checkOutView.setText(String.format("%02d:%02d", timeSet.getOutTimeHourMorn(), timeSet.getOutTimeMinuteMorn()));
            }
            if (timeSet.getInTimeHourAfter() != null && timeSet.getInTimeMinuteAfter() != null) {
                checkInAfterView.setText(String.format("%02d:%02d",  timeSet.getInTimeHourAfter(), timeSet.getInTimeMinuteAfter()));
            }
            if (timeSet.getOutTimeHourAfter() != null && timeSet.getOutTimeMinuteAfter() != null) {
                checkOutAfterView.setText(String.format("%02d:%02d", timeSet.getOutTimeHourAfter(), timeSet.getOutTimeMinuteAfter()));
            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdateDateFailure),e);
        }
    }


    /**
     * 开始获取定位信息
     */
    private void startLocate(){
        try {
            // Each confirm builds a new BMapUtil and registers the shared listener before
            // starting. The listener calls clearLocation once it takes a usable fix, or when it is
            // not waiting for one.
            mBMapUtil = new BMapUtil(CheckConfigActivity.this);
            mBMapUtil.setMBLocationListener(bLocationListener);
            mBMapUtil.startLocation();
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.InitMapFailure),e);
        }
    }

    private BLocationListener bLocationListener=new BLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            try {
                // Acts only while no upload is pending and the dialog is still open; otherwise the
                // fix is dropped and location cleared, as after the user closes the dialog. A fix
                // that fails LocateSuccess or has no address falls through with nothing done.
                if (curSignSet == null && tipDialog!=null&&tipDialog.isShowing()) {
                    if (mBMapUtil.LocateSuccess(location) && location.getAddrStr()!=null) {
                        mBMapUtil.clearLocation();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        String addr = location.getAddrStr();
                        String country=location.getCountry();
                        if(addr!=null&&country!=null){
                            // replaceFirst treats the country name as a regular expression and
                            // removes its first match, so an address that begins with the country
                            // name keeps only the part after it.
                            addr=addr.replaceFirst(country,"");
                        }else if (country!=null) addr="";
                        // Only coordinates and the trimmed address are sent; the server's reply,
                        // not this object, becomes the cached set.
                        curSignSet=new SignSet();
                        curSignSet.setLatitude(latitude);
                        curSignSet.setLongitude(longitude);
                        curSignSet.setAddress(addr);

                        tipDialog.setTipText("获取定位成功，上传设置中...");
                        updateSignSet(curSignSet);
                    }
                }else mBMapUtil.clearLocation();


            } catch (Exception e) {
                // Resetting curSignSet lets the next fix be accepted. The changed tip text means
                // the dialog's confirm will now dismiss rather than locate again.
                curSignSet = null;
                if (tipDialog!=null&&tipDialog.isShowing()) {
                    tipDialog.getLoading().setVisibility(View.GONE);
                    tipDialog.setTipText("获取定位失败，请重试");
                }
                mBMapUtil.clearLocation();
                AppUtil.Toast(CheckConfigActivity.this, getTAG() + "BLocationListener Failure", e);
            }
        }
    };


    /**
     * Posts a new location set to sign/updateSignSet. Each callback clears curSignSet first so
     * another locate can be accepted, and UI changes go through AppUtil.setUI. A reply code of 1
     * counts as success. Any other code, a null reply or a parse error shows the save-failure text
     * in the dialog if it is still open.
     */
    private void updateSignSet(SignSet signSet) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        curSignSet = null;
                        if (subjects!=null&&subjects.getCode()==1){
                            // The content is turned into a string and parsed as JSON, so its
                            // toString must yield a SignSet in JSON form.
                            SignSet signSet=JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<SignSet>() {
                            });
                            CacheUtil.setCurrentSignSet(signSet);
                            AppUtil.setUI(CheckConfigActivity.this, context -> {
                                // With the dialog closed, success is reported by a toast instead
                                // of the tip text.
                                locateBtn.setText("更新考勤地点");
                                address.setText(signSet.getAddress());
                                if (tipDialog!=null&&tipDialog.isShowing()) {
                                    tipDialog.getLoading().setVisibility(View.GONE);
                                    tipDialog.setTipText("设置成功");
                                }else AppUtil.Toast(CheckConfigActivity.this, "设置成功");

                            });
                        }else    AppUtil.setUI(CheckConfigActivity.this, context -> {
                            if (tipDialog!=null&&tipDialog.isShowing()) {
                                tipDialog.getLoading().setVisibility(View.GONE);
                                tipDialog.setTipText("保存失败");
                            }
                        });
                    } catch (Exception e) {
                        AppUtil.setUI(CheckConfigActivity.this, context -> {
                            if (tipDialog!=null&&tipDialog.isShowing()) {
                                tipDialog.getLoading().setVisibility(View.GONE);
                                tipDialog.setTipText("保存失败");
                            }
                        });
                        AppUtil.Toast(CheckConfigActivity.this, getTAG() + getString(R.string.UpdateSignSetFailure), e);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    // Cleared before the UI update so a later confirm can start a fresh locate
                    // even if the UI call fails.
                    curSignSet = null;
                    AppUtil.setUI(CheckConfigActivity.this, context -> {
                        if (tipDialog!=null&&tipDialog.isShowing()) {
                            tipDialog.getLoading().setVisibility(View.GONE);
                            tipDialog.setTipText("保存失败");
                        }
                    });
                    super.onError(e);
                    AppUtil.Toast(CheckConfigActivity.this, getTAG() + getString(R.string.UpdateSignSetFailure), e);
                }
            },this);

            webApi.setContent(signSet);
            webApi.setUrl("sign/updateSignSet");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdateSignSetFailure),e);
        }

    }



    /**
     * Posts the whole timeSet to sign/updateSignDate. On code 1 the parsed reply replaces the
     * cached set, and the labels are then redrawn from timeSet, not from the reply. Any other
     * code, a parse error or a transport error leaves the labels as they were and shows a toast.
     */
    final void updateSignDate(SignSet signDate){
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects!=null&&subjects.getCode()==1){
                            SignSet signSet=JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<SignSet>() {
                            });
                            // Later picker guards read this cache, so the reply must keep the
                            // latitude for further edits to be allowed.
                            CacheUtil.setCurrentSignSet(signSet);
                            AppUtil.setUI(CheckConfigActivity.this, context -> {
                                updateDate();
                                AppUtil.Toast(CheckConfigActivity.this, "设置成功");
                            });
                        }else AppUtil.Toast(CheckConfigActivity.this, "保存失败");
                    } catch (Exception e) {
                        AppUtil.Toast(CheckConfigActivity.this, "保存失败");
                        AppUtil.Toast(CheckConfigActivity.this, getTAG() + getString(R.string.UpdateSignSetFailure), e);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AppUtil.Toast(CheckConfigActivity.this, getTAG() + getString(R.string.UpdateSignSetFailure), e);
                }
            },this);

            webApi.setContent(signDate);
            webApi.setUrl("sign/updateSignDate");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdateSignSetFailure),e);
        }
    }

    /**
     * Loads the tag from the string resource on first use and reuses it after that; it prefixes
     * every failure toast in this class.
     */
    public String getTAG(){
        if(StringUtil.isEmpty(TAG))
            TAG=getString(R.string.CheckConfigActivity);
        return TAG;
    }

}
