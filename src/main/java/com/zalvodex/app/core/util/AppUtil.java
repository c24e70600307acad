/*
 * Holds the app-wide state that screens share through static fields, such as the Application
 * context, storage paths, login and server identifiers and a UDP proxy, and offers device,
 * package, UI and conversion helpers around it. init must run first with the Application, because
 * most helpers read the stored context, and the lazily cached managers are built from it. The
 * proxy path goes through getUdpProxy to build the proxy once, initUdpProxy to register the list
 * listener and activate the proxy on a background thread, setServerCode to ask for a fresh server
 * list, and closeUdpProxy to stop the thread and drop both references. Messages go through the
 * Toast overloads, which log and then reach the UI thread through setUI. The ConvertTo methods
 * turn maps or plain objects into SelectItem lists by key lookup or reflection.
 */
package com.zalvodex.app.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.mivano.udpproxy.UdpProxy;
import cn.mivano.utils.CBSServer;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.IItem;
import com.zalvodex.app.controls.RefreshListener;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.BillControl;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.GoodBatch;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.DPI;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.print.SunmiPrintHelper;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class AppUtil {
    private final static String TAG = "AppUtil";
    /**
     * Set only by init. Helpers that call getContext or read this field throw a
     * NullPointerException if init has not run yet.
     */
    private static Application context;
    public static AppStyleType APP_STYLE= AppStyleType.New;
    public static boolean OLD_BM_VETSION= false;
    public static TelephonyManager TELEPHONY_MANAGER=null;
    public static PackageManager PACKAGE_MANAGER=null;
    public static String PACK_NAME="";
    /**
     * Shared list of paired Bluetooth devices. initBluetoothDevices clears and refills this same
     * list in place, so callers holding a reference see the new contents.
     */
    public static List<BluetoothDevice> bluetoothDevices=new ArrayList<>();
    private static AppStates AppState;
    private static boolean OffLineSearch;
    public static final String QUTOE_CONTENT="qutoeJSON";//页面数据文件缓存
    public static final String SELECT_CONTENT="selectJSON";//已确认的查询数据
    public static final String CHECK_CONTENT="qutoeJSON";//报单页面
    public static final String REPORT_SELECT_CONTENT="reportJson";//报表查询的数据
    public static final String CONTROL_SELECT_CONTENT="controlContent";//search界面的下拉框数据
    public static final  String NEW_SELECT_CONTENT="searchJson";
    public static final  String MANAGER_SELECT_CONTENT="managerJson";
    public static final  String SEARCH_SELECT_GOOD_KEY="selectGoodKeyValue";
    public static final String SEARCH_SELECT_GOOD_KEY_TYPE="selectGoodKeyValueType";
    public static String internalStorage="";//内部存储器应用程序目录
    public static String externalStorage="";//外部存储目录
    public static String cacheStorage="";//缓存目录
    public static String Token="";/*由身份验证提供程序发送的令牌*/
    public static String AppCode="YOUR_APP_CODE";//云端授权应用
    public static String AppName="";//应用名称
    public static String ResId="";//应用模块id
    public static String ServerCode="";//服务器编号
    public static String ProjectId="";//搜索项目代码
    public static String BookId="";//搜索项目下帐套代码
    public static String UserId="";//操作员号
    public static String UserName="";//当前操作员名称
    public static boolean isDZ=false;//定制版
    public static boolean isShow=false;//快速体验登录
    public static int ScanEndCode=66;//扫描器条码扫描代码
    /**
     * Cached device identifier. createMachineCode builds it on first demand, and an empty value
     * triggers a rebuild.
     */
    private static String machineCode="";//设备码
    private static String machineBuild="";
    private static boolean IsDebug = false;
    private static UdpProxy udpProxy=null;
    private static Thread proxyThread;
    /**
     * Created on the first playWaringVoice call and reused after that.
     */
    private static android.media.ToneGenerator toneGenerator;
    /**
     * Holds the pool from the most recent playSoundById call. The next call releases it, so only
     * one pool is alive at a time.
     */
    private static android.media.SoundPool lastSoundPool;
    /**
     * The single listener instance that initUdpProxy registers. It picks the relay's server by
     * comparing ids with getServerId.
     */
    private static MyOnBSServerListUpdateListener onListUpdate = new MyOnBSServerListUpdateListener();
    /**
     * 获取UDP代理
     */
    public static UdpProxy getUdpProxy(){
        // The optional system property overrides the relay endpoint in host:port form. It is split
        // at the last colon, so "h:9000" gives host "h" and port 9000. A value with no colon makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String relay = System.getProperty("zalvodex.udpproxy");
        // The proxy is built only while the field is null. The property is read on every call, but
        // it matters only for the first call after startup or after closeUdpProxy has cleared the
        // field. Both branches pass the same last argument.
        if(udpProxy==null) udpProxy = relay==null ? new UdpProxy("udpproxy.example",12222,8880)
                : new UdpProxy(relay.substring(0,relay.lastIndexOf(':')),Integer.parseInt(relay.substring(relay.lastIndexOf(':')+1)),8880);
        return udpProxy;
    }
    /**
     * BS服务器列表更新监听
     */
    public static class MyOnBSServerListUpdateListener implements UdpProxy.OnBSServerListUpdateListener {
        @Override
        public void OnBSServerListUpdate(UdpProxy.OnBSServerListUpdateEvent e) {
            Logger.d(".OnBSServerListUpdate--返回BS服务器列表...");
            Vector<CBSServer> vtList = e.vtList;
            // A null list in the event is ignored.
            if (null != vtList) {
                Logger.d(".OnBSServerListUpdate--数量 : " + vtList.size());
                for (int i = 0; i < vtList.size(); i++) {
                    CBSServer cBSServer = vtList.get(i);
                    Logger.d(".OnBSServerListUpdate--"+i+", : " +cBSServer.getServerId()+","+cBSServer.getExtInfo());
                    // The first server whose id equals getServerId, ignoring case, is chosen, and
                    // the loop stops there. If no id matches, nothing is selected by this method.
                    if(cBSServer.getServerId().equalsIgnoreCase(AppUtil.getServerId())) {
                        // The boolean result of setBSServerId is only logged; nothing else depends
                        // on it.
                        var isVaild= AppUtil.udpProxy.setBSServerId(cBSServer.getServerId());
                        Logger.d(".OnBSServerListUpdate--选用BS服务器["+cBSServer.getServerId() +"],该选项是否有效: " + isVaild);
                        break;
                    }
                }
            }
        }
    };

    public static Application getContext() {
        return  context;
    }

    /**
     * 获取apk运行模式
     * @return true:debug模式
     *         false:Release模式
     */
    public static boolean isApkInDebug() {
        // Returns the flag computed by setDebug, so it stays false until init has run.
        try {
            return IsDebug;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * debug模式
     */
    public static void setDebug(){
       // Reads the debuggable bit from the installed ApplicationInfo, so it reflects how the
       // package was built, not a runtime switch. It needs the context to be set first.
       IsDebug=  (AppUtil.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static AppStates getAppState(){
        return AppState;
    }

    public static void setAppState(AppStates stats){
        AppState = stats;
    }

    public static boolean isOffLineSearch(){return OffLineSearch;}
    public static void setOffLineSearch(boolean offLineSearch){OffLineSearch = offLineSearch;}

    public static String getInternalStorage() {
        return internalStorage;
    }
    public static void setInternalStorage(String internalStorage) {
        AppUtil.internalStorage = internalStorage;
    }

    public static String getExternalStorage() {
        return externalStorage;
    }
    public static void setExternalStorage(String externalStorage) {
        AppUtil.externalStorage = externalStorage;
    }

    public static String getCacheStorage() {
        return cacheStorage;
    }
    public static void setCacheStorage(String cacheStorage) {
        AppUtil.cacheStorage = cacheStorage;
    }

    public static String getMachineCode() {
        // Built lazily on the first call, and again on any later call while it is still empty, for
        // example when every source value was empty.
        if(machineCode==null || machineCode.length()==0) createMachineCode();
        return machineCode;
    }

    public static String getMachineName(){
        // Joins the brand from getMachineBuild and Build.MODEL with a dash, so brand B and model M
        // give "B-M". getMachineType maps this string to a machine type.
        return getMachineBuild()+"-"+getSystemModel();
    }

    public static String getMachineBuild(){
        // Format turns a null or Build.UNKNOWN brand into "". For such devices the field stays
        // empty, so this lookup repeats on every call.
        if(machineBuild==null || machineBuild.length()==0) machineBuild = Format(Build.BRAND);
        return machineBuild;
    }

    public static void init(Application appContext) {
    	// The context must be stored first, because setDebug and the later steps read it through
    	// getContext.
    	context=appContext;
        setDebug();
        setInternalStorage(appContext.getFilesDir().getAbsolutePath());
        setCacheStorage(appContext.getCacheDir().getAbsolutePath());
        // This is the shared external storage root, not an app-specific directory.
        setExternalStorage(Environment.getExternalStorageDirectory().getAbsolutePath());
        initLogger();
        getMachineBuild();
        // Printer service setup runs only on devices whose brand string matches this value,
        // compared without regard to case.
        if("SUNMI".equalsIgnoreCase(getMachineBuild())) SunmiPrintHelper.getInstance().initSunmiPrinterService(appContext);
    }

    /**
     * 初始化Udp代理
     */
    public static void initUdpProxy(){
        // The thread is created and started only once. A second call without closeUdpProxy in
        // between does nothing.
        if(proxyThread ==null) {
            // The listener is added before Active is called, so it is in place for any list update
            // that activation produces. If an exception ends the thread, proxyThread stays
            // non-null, so a later initUdpProxy does not retry until closeUdpProxy clears it.
            proxyThread = new Thread(()-> {
                try {
                    getUdpProxy().addOnBSServerListUpdateListener(onListUpdate);
                    getUdpProxy().Active();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
            proxyThread.start();
        }
    }

    public static void setServerCode(String serverCode){
        ServerCode=serverCode;
        // Asks an existing proxy for a fresh server list, so the listener can match the new code.
        // When no proxy exists yet, the code is only stored and is used at the next list update.
        if(udpProxy!=null) udpProxy.updateBSServerList();
    }

    public static String getServerId(){
      // Strips the dashes and keeps everything from the 17th character on, so a dashed code of 32
      // hex digits yields its last 16 digits. ServerCode must not be null. A code shorter than 16
      // characters after stripping throws StringIndexOutOfBoundsException.
      var i= ServerCode.replace("-","");
      return i.substring(16);
    }

    /**
     * 关闭代理
     */
    public static void closeUdpProxy(){
        if(getUdpProxy()!=null){
            if(proxyThread!=null && proxyThread.isAlive()){
                try {
                    // interrupt() followed by join() blocks the caller until the proxy thread has
                    // ended.
                    proxyThread.interrupt();
                    proxyThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing both fields lets the next initUdpProxy and getUdpProxy calls build a new
            // thread and a new proxy from scratch.
            proxyThread=null;
            udpProxy=null;
        }
    }

    public static Date now(){return new Date(System.currentTimeMillis());}

    private static void initLogger()
    {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)    // (Optional) Whether to show thread info or not.
                .methodCount(2)           // (Optional) How many method line to show.
                .methodOffset(7)          // (Optional) Hides internal method calls up to offset.
                .tag("AppLogger")         // (Optional) Global tag for every log.
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy){
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    static PackageManager getPackageManager() {
        // Cached on first use from the Application context, and the same instance is returned
        // afterwards. The package name and TelephonyManager getters below follow the same pattern.
        if(PACKAGE_MANAGER==null) PACKAGE_MANAGER=AppUtil.getContext().getPackageManager();
        return PACKAGE_MANAGER;
    }

    static String getPackageName() {
        // An empty cached name counts as unset and is loaded again.
        if(PACK_NAME==null || PACK_NAME.length()==0) PACK_NAME=AppUtil.getContext().getPackageName();
        return PACK_NAME;
    }

    static TelephonyManager getTelephonyManager() {
        if(TELEPHONY_MANAGER==null) TELEPHONY_MANAGER = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return TELEPHONY_MANAGER;
    }

    /**
     * 获取当前版本号
     */
    public static String getVersion() {
        try {
            // Returns versionName with a "V " prefix, so versionName 2.3 gives "V 2.3". If the
            // package lookup fails, the fixed fallback "V 1.0" is returned.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return "V "+packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "V 1.0";
        }
    }
    /**
     * 获取最后安装更新时间
     */
    public static String getBuild() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Formats the package's lastUpdateTime, given in epoch milliseconds, as yyyy-MM-dd
            // HH:mm:ss. The fallback is a single space, not an empty string.
            return DateUtil.dateFormat(new Date(packInfo.lastUpdateTime),"yyyy-MM-dd HH:mm:ss");
        } catch (PackageManager.NameNotFoundException e) {
            return " ";
        }
    }

    static void createMachineCode(){
        // Appends user, board, serial, manufacturer, product, build time, CPU ABI and IMEI in this
        // fixed order. Format drops null, Build.UNKNOWN and zero values, so a missing source adds
        // nothing. Changing the order or the set of sources changes the resulting code for every
        // device.
        machineCode = "";
        String machineCodePart;
        machineCodePart = Format(Build.USER);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0) machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart =Format(Build.BOARD);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)  machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart = Format(Build.SERIAL);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)  machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart =Format(Build.MANUFACTURER);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)   machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart =Format(Build.PRODUCT);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)    machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart =Format(Build.TIME);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)   machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        machineCodePart =Format(Build.CPU_ABI);
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)  machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
        // IMEI reads the telephony device id through the cached TelephonyManager. A null id
        // becomes an empty part through Format.
        machineCodePart =Format(IMEI());
        if (machineCodePart.length() > 0) {
            if (machineCode.length() > 0)  machineCode += "_";
            machineCode += "_" + machineCodePart;
        }
    }

    private static String Format(String strValue)
    {
        // Null and the platform's Build.UNKNOWN placeholder both become an empty string, which
        // callers treat as absent.
        if (strValue==null || strValue.equals(Build.UNKNOWN))
        {
            strValue = "";
        }
        return strValue;
    }

    private static String Format(long strValue)
    {
        // Zero is treated as absent. Any other number becomes its decimal text, so 1500 gives
        // "1500".
        if (strValue==0)
        {
            return  "";
        }

        return Format(String.valueOf(strValue));
    }

    // 获取应用权限
    public static String[] AppPremission() {
        try {
            // Returns the manifest's requested permissions in manifest order, minus the four names
            // listed in the switch. If the lookup fails, a toast is shown and null is returned, so
            // callers must handle null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            ArrayList<String> tmpList = new ArrayList<>();
            for (String p : packageInfo.requestedPermissions) {
                switch (p) {
                    case "android.permission.SYSTEM_ALERT_WINDOW":
                    case "com.mediatek.permission.CTA_ENABLE_BT":
                    case "com.mediatek.permission.CTA_ENABLE_WIFI":
                    case "android.permission.FOREGROUND_SERVICE":
                        break;
                    default:
                        tmpList.add(p);
                }
            }
            String[] strings = new String[tmpList.size()];
            tmpList.toArray(strings);
            return strings;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:AppPremission",e);
        }
        return null;
    }


    //app签名
    public static String AppSignature() {

        try {
            PackageInfo packageInfo= getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is read, returned as a hex character string.
            return packageInfo.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:AppSignature",e);
        }
        return "unknown";
    }

    //app图标
    public static Drawable AppIcon() {
        try {
            return getPackageManager().getApplicationInfo(AppUtil.getContext().getPackageName(), 0).loadIcon(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:AppIcon",e);
            return  null;
        }
    }

    //app名称
    public static String AppName() {
        try {
            // The label is loaded once and cached in the public AppName field. If that field is
            // assigned beforehand, the assigned value is returned instead of the label.
            if(StringUtil.isEmpty(AppName)) {
                AppName= getPackageManager().getApplicationInfo(getPackageName(), 0).loadLabel(getPackageManager()).toString();
            }
                return AppName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:AppName",e);
            return "unknown";
        }
    }

    /**
     * 获取当前版本
     */
    public static int VersionCode() {
        try {
            return AppUtil.getContext().getPackageManager().getPackageInfo(AppUtil.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:VersionCode",e);
            return 0;
        }
    }
    /**
     * 获取当前版本名称
     */
    public static String VersionName() {
        try {
            return AppUtil.getContext().getPackageManager().getPackageInfo(AppUtil.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:VersionName",e);
            return "unknown";
        }
    }

    /**
     * 获取包名称
     */
    public static String PackgeName() {
        try {
            return AppUtil.getContext().getPackageManager().getPackageInfo(AppUtil.getContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:PackgeName",e);
            return "unknown";
        }
    }

    //手机imei
    public static String IMEI() {
        // This method and IMSI, Num and SIM below all go through the cached TelephonyManager, and
        // their platform calls can return null, for example when no SIM is present.
        return getTelephonyManager().getDeviceId();
    }

    //手机imsi
    public static String IMSI() {
        return getTelephonyManager().getSubscriberId();
    }

    //手机号
    public static String Num() {
        return getTelephonyManager().getLine1Number();
    }

    //手机SN
    public static String SN() {
        String serial = "unknown";
        try {
            // Reads the ro.serialno system property by reflection on the SystemProperties class.
            // Any failure shows a toast, and the result stays "unknown".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            AppUtil.Toast(AppUtil.context,"AppUtil:SN",e);
        }
        return serial;
    }

    //手机SIM卡
    public static String SIM() {
        return getTelephonyManager().getSimSerialNumber();
    }

    //手机ID
    public static String ID() {
        // ANDROID_ID, read from secure settings through the stored Application context.
        return Settings.Secure.getString(AppUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //mac地址
    public static String MAC() {
        return ((WifiManager) AppUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    //国家
    public static String Country() {
        return AppUtil.getContext().getResources().getConfiguration().locale.getCountry();
    }

    //语言
    public static String Language() {
        String language = AppUtil.getContext().getResources().getConfiguration().locale.getLanguage();
        String country = AppUtil.getContext().getResources().getConfiguration().locale.getCountry();
        // Only Chinese is replaced by a display name. Language zh with country CN gives the
        // simplified label, zh with any other country gives the traditional label, and every other
        // language returns its code, such as "en".
        if (language.equals("zh")) {
            if (country.equals("CN")) language = "简体中文";
            else language = "繁体中文";

        }
        return language;
    }

    //机型
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //屏幕高度
    public static int Height() {
        return AppUtil.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    //drawable取图片
    // 按资源名获取drawable中的图片
    public static Bitmap getDrawableBitmap(String fileName){
        // Looks the name up as a drawable in this package. getIdentifier returns 0 when no such
        // resource exists, and that 0 is passed on to the int overload.
        return getDrawableBitmap(AppUtil.getContext().getResources().getIdentifier(fileName,"drawable",PackgeName()));
    }

    //drawable取图片
    // 获取drawable中的图片
    public static Bitmap getDrawableBitmap(int ID){
        return BitmapFactory.decodeResource(AppUtil.getContext().getResources(), ID);
    }

    //屏幕宽度
    public static int Width() {
        return AppUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isOnMainThread() {
        // True only on the thread that owns the main Looper. setUI uses this to decide whether to
        // run the work now or post it.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void Toast(Context context, String Info, Throwable ex) {
        // When the cause has a message, the top-level message is shown and the cause's message is
        // logged as the error. Otherwise only the top-level message is shown. A null throwable
        // does nothing.
        if(ex!=null){
            if (ex!=null && ex.getCause()!=null && StringUtil.isNotEmpty( ex.getCause().getMessage())) Toast(context, Info, ex.getMessage(), ex.getCause().getMessage());
            else Toast(context, Info, ex.getMessage());
        }
    }

    /**
     * Java picks this overload over the Throwable one whenever the argument's static type is
     * Exception. It logs and shows the exception's full toString, not only its message.
     */
    public static void Toast(Context context, String Info, Exception ex) {
        // The prefix is Info plus a colon, or the context's simple class name plus a colon when
        // Info is empty, so a MainActivity context gives "MainActivity:".
        if(StringUtil.isNotEmpty(Info)) Info =Info+":";
        else if(context!=null) Info =context.getClass().getSimpleName()+":";
        Logger.e(Info+ex);
        // Duration 0 equals Toast.LENGTH_SHORT.
        if(context!=null) Toast(context, Info+ex, 0);
    }

    public static void Toast(Context context, String LogInfo) {
        // With a null Info the prefix comes from the context's class name, and the text is logged
        // only at debug level.
        Toast(context, null, LogInfo, null);
    }

    public static void Toast(Context context, String Info, String ShowInfo) {
        Toast(context, Info, ShowInfo, null);
    }

    public static void Toast(Context context, String Info, String ShowInfo, String ErrInfo) {
        // Builds the log prefix. With no Info and no context, the prefix is empty.
        if(StringUtil.isNotEmpty(Info)) Info =Info+":";
        else if(context!=null) Info =context.getClass().getSimpleName()+":";
        else Info ="";
        // ErrInfo goes to the error log. ShowInfo goes to the debug log only when it differs from
        // ErrInfo, so one text is not logged twice. Only ShowInfo is displayed.
        if(StringUtil.isNotEmpty(ErrInfo)) Logger.e(Info+ErrInfo);
        if(StringUtil.isNotEmpty(ShowInfo)&& !ShowInfo.equals(ErrInfo)) Logger.d(Info+ShowInfo);
        if(context!=null) Toast(context, ShowInfo, 0);
    }

    public static void Toast(Context context, String strng, Integer Duration) {
        // A finishing Activity is skipped, so no toast is shown while its window closes. Other
        // contexts are used as given.
        if(context instanceof  Activity && ((Activity) context).isFinishing()) return;
        // setUI runs the toast at once on the main thread, or posts it to an Activity. From a
        // background thread with a non-Activity context, the toast is silently dropped.
        setUI(context,(cont)->{ Toast toast = Toast.makeText(cont,strng,Duration); toast.show();});
     }

    public static void Toast(Context context, String info, Integer Duration, Integer Gravity) {
        // Unlike the three-argument form, this one does not check for a finishing Activity. The
        // Gravity constant places the toast with zero offsets.
        setUI(context,(cont)-> {Toast toast = Toast.makeText(cont, info, Duration); toast.setGravity(Gravity, 0, 0); toast.show(); });
     }

    public static void DebugLog(Exception ex) {
        // Only the message is logged, not the stack trace. A null message is passed on as is.
        if (ex != null) AppUtil.DebugLog(ex.getMessage());
    }

    public static void DebugLog(String strng) {
        // Logs only when the package is debuggable, and puts a timestamp line before the text.
        if (isApkInDebug()) {
            StringBuffer sb = new StringBuffer();
            sb.append("时间" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS").format(new Date()))
                    .append("\r\n")
                    .append(strng)
                    .append("\r\n");
            Logger.d(sb.toString());
        }
    }

    public  static  void  Log(final Object msg) {
        if (isApkInDebug()) Logger.d(msg);
    }

    public static void Log(String Msg,final Object... args) {
        // args are passed to Logger as format arguments for Msg. A null Msg logs nothing.
        if (isApkInDebug() && Msg != null) {
            if (args != null) Logger.d(Msg,args);
            else Logger.d(Msg);
        }
    }

    public static void setUI(Context context, RefreshListener listener) {
        if(listener!=null) {
            // Runs the listener synchronously on the main thread. Off the main thread it needs an
            // Activity to post to; with any other context, the listener never runs.
            if (isOnMainThread()) listener.onRefrshListener(context);
            else if (context != null && context instanceof Activity)
                ((Activity) context).runOnUiThread(() -> {
                    listener.onRefrshListener(context);
                });
        }
    }

    public static void setUI(Context context, Runnable runnable) {
        if(runnable!=null) {
            // Follows the same thread rule as the RefreshListener form, for a plain Runnable.
            if (isOnMainThread()) runnable.run();
            else if (context != null && context instanceof Activity)
                ((Activity) context).runOnUiThread(() -> {
                    runnable.run();
                });
        }
    }

    public static <T> List<SelectItem> ConvertToItem(List<T> datas, String Column1, String Column2) {
        List<SelectItem> items=new ArrayList<>();
        // Null or empty input returns an empty list, never null.
        if(datas!=null && datas.size()>0){
            for (T data:datas) {
                if(data instanceof Map){
                    var mapData=(Map<String,Object>)data;
                    // StringUtil.getMapKey finds the key actually stored in the map for each
                    // column name. The item keeps these resolved keys, so later reads use them.
                    String K1=StringUtil.getMapKey(mapData, Column1);
                    String K2=StringUtil.getMapKey(mapData, Column2);
                    String C1=null;
                    if(StringUtil.isNotEmpty(K1)) C1= StringUtil.getData(mapData,K1,"");
                    // A missing key and an empty value both leave an empty string, so every map
                    // row yields exactly one item.
                    if(StringUtil.isEmpty(C1)) C1="";
                    String C2=null;
                    if(StringUtil.isNotEmpty(K2)) C2=StringUtil.getData(mapData,K2,"");
                    if(StringUtil.isEmpty(C2)) C2="";
                    items.add(new SelectItem(C1,C2,mapData,K1,K2));
                } else {
                    try {
                        // Each column is looked up first by its exact name, then by its
                        // underscore-to-camel form, among the fields declared on the row's own
                        // class. Fields declared on superclasses are not found.
                        Field field1=findField(data.getClass(),Column1);
                        // getDeclaredField throws NoSuchFieldException instead of returning null.
                        // An unknown column therefore skips this row with a printed stack trace,
                        // while the other rows continue.
                        if(field1==null) field1=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column1,"_"));
                        Field field2=findField(data.getClass(),Column2);
                        if(field2==null) field2=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column2,"_"));
                        if(field1==null||field2==null) throw new RuntimeException("列名无效！");
                        field1.setAccessible(true);
                        Object C1=field1.get(data);
                        // Null field values become empty strings, matching the map branch.
                        if(C1==null) C1="";
                        field2.setAccessible(true);
                        Object C2=field2.get(data);
                        if(C2==null) C2="";
                        items.add(new SelectItem(C1,C2,data,field1.getName(),field2.getName()));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    private static Field findField(Class<?> cls, String name) {
        // Returns null instead of throwing, so the caller can try a second spelling of the name.
        try {
            return cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static <T> List<SelectItem> ConvertToTreeItem(List<T> datas, String Column1, String Column2, String Column3, int deep){
        try {
            List<SelectItem> items=new ArrayList<>();
            if(datas!=null && datas.size()>0){
                for (T data:datas) {
                    if(data instanceof Map){
                        var mapData=(Map<String,Object>)data;
                        String K1=StringUtil.getMapKey(mapData, Column1);
                        String K2=StringUtil.getMapKey(mapData, Column2);
                        String C1=null;
                        // A null value under K1 or K2 becomes an empty string.
                        if(StringUtil.isNotEmpty(K1)) C1= Objects.toString(mapData.get(K1), "");
                        String C2=null;
                        if(StringUtil.isNotEmpty(K2)) C2= Objects.toString(mapData.get(K2), "");
                        // The third column acts as a flag: only the text "1" marks the item as
                        // having children. "1" gives true, while "0", "" or a missing key give
                        // false.
                        var data3= StringUtil.getData(mapData,Column3,"");
                        boolean hadList= data3.equals("1")?true:false;
                        items.add(new SelectItem(C1,C2,mapData,K1,K2,hadList,deep));
                    } else {
                        try {
                            Field field1=findField(data.getClass(),Column1);
                            if(field1==null) field1=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column1,"_"));
                            Field field2=findField(data.getClass(),Column2);
                            if(field2==null) field2=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column2,"_"));
                            Field field3=findField(data.getClass(),Column3);
                            if(field3==null) field3=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column3,"_"));
                            if(field1==null||field2==null ||field3==null) throw new RuntimeException("列名无效！");
                            field1.setAccessible(true);
                            Object C1=field1.get(data);
                            if(C1==null) C1="";
                            field2.setAccessible(true);
                            Object C2=field2.get(data);
                            if(C2==null) C2="";
                            field3.setAccessible(true);
                            Object C3=field3.get(data);
                            if(C3==null) C3="";
                            // Uses Object.equals against the string "1", so the field must hold a
                            // String. An Integer 1 gives false.
                            boolean hadList= C3.equals("1")?true:false;
                            // deep is stored unchanged on every item of this level.
                            items.add(new SelectItem(C1,C2,data,field1.getName(),field2.getName(),hadList,deep));
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return items;
        } catch (Exception e) {
            // Any other exception ends the whole conversion: a toast is shown and null is
            // returned. Callers must handle null, besides rows skipped by the inner catch.
            AppUtil.Toast(context,AppUtil.class.getSimpleName()+context.getString(R.string.ConvertToTreeItemFailure),e);
            return  null;
        }
    }
    public static <T> SelectItem ConvertToItem(T data, String Column1, String Column2) {
        SelectItem item=null;
        if(data!=null){
            if(data instanceof Map){
                // 未指定第二列时以第一列作为第二列
                if(StringUtil.isEmpty(Column2)) Column2=Column1;
                // Map input must be a Gson LinkedTreeMap. This cast throws ClassCastException for
                // any other Map type.
                var mapData=(LinkedTreeMap<String,Object>)data;
                // Three spellings are tried in turn, and each needs both columns present: exact
                // names, lower-cased names, then underscore-to-camel names. If none has both keys,
                // the method returns null.
                if(mapData.containsKey(Column1) && mapData.containsKey(Column2)){
                    item=new SelectItem<>(mapData.get(Column1),mapData.get(Column2),mapData,Column1,Column2);
                }else if(mapData.containsKey(Column1.toLowerCase()) && mapData.containsKey(Column2.toLowerCase())){
                    item=new SelectItem<>(mapData.get(Column1.toLowerCase()),mapData.get(Column2.toLowerCase()),mapData,Column1.toLowerCase(),Column2.toLowerCase());
                }else if( mapData.containsKey(StringUtil.underlineToCamel(Column1,"_"))&& mapData.containsKey(StringUtil.underlineToCamel(Column2,"_"))){
                    item=new SelectItem<>(mapData.get(StringUtil.underlineToCamel(Column1,"_")),mapData.get(StringUtil.underlineToCamel(Column2,"_")),mapData,StringUtil.underlineToCamel(Column1,"_"),StringUtil.underlineToCamel(Column2,"_"));
                }
            } else {
                try {
                    Field field1=findField(data.getClass(),Column1);
                    if(field1==null) field1=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column1,"_"));
                    Field field2=findField(data.getClass(),Column2);
                    if(field2==null) field2=data.getClass().getDeclaredField(StringUtil.underlineToCamel(Column2,"_"));
                    if(field1==null||field2==null) throw new RuntimeException("列名无效！");
                    field1.setAccessible(true);
                    // Unlike the list form, null field values are kept as null here.
                    Object C1=field1.get(data);
                    field2.setAccessible(true);
                    Object C2=field2.get(data);
                    item=new SelectItem(C1,C2,data,field1.getName(),field2.getName());
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    public static List<IItem> ConvertToBatch(List<GoodBatch> batchs) {
        List<IItem> items=new ArrayList<>();
        if(batchs!=null && batchs.size()>0){
            for (GoodBatch batch:batchs){
                // The batch number serves as both display text and value, and the batch itself is
                // the data object.
                items.add(new SelectItem(batch.getBatchNo(),batch.getBatchNo(),batch));
            }
        }
        return items;
    }

    /**
     * 获取底部虚拟按键高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Two manufacturers are handled by name before the generic check. For the first, a
        // non-zero force_fsg_nav_bar global setting, or hardware Menu and Back keys, mean no bar;
        // the second always returns 0.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
                return 0;
            }
            else {
                boolean menu = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU);
                boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                // & evaluates both checks, and for booleans it gives the same result as &&. Both
                // keys must exist for 0 to be returned.
                if(menu&back) return 0;
            }
            return computeNavBarHeight();
        } else if("smartisan".equalsIgnoreCase(Build.MANUFACTURER)) {
            return 0;
        } else if(hasNavBar(context)) {
            return computeNavBarHeight();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean hasSoftKeys(WindowManager windowManager){
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Compares the real display size with the size available to apps. Any positive gap, such
        // as real height 1920 against usable 1794, means system bars take space, and the result is
        // true.
        return  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    private static int computeNavBarHeight() {
        Resources res = context.getResources();
        // Uses the stored Application context and the platform dimen. A missing resource, with id
        // 0, gives 0.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // config_showNavigationBar gives the platform default, and the qemu.hw.mainkeys property
        // can override it: "1" means hardware keys and no bar, and "0" forces the bar. Without the
        // resource, the absence of a permanent menu key is taken to mean there is a bar.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Returns null below KitKat or when the reflective read fails, which leaves the platform
        // default in place in hasNavBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    public static void transformDateFormat(BillControl control,long timeStr) {
        // The long is epoch milliseconds. The text is formatted as yyyy-MM-dd in the device's
        // default time zone, while the value keeps the full Date, including the time of day.
        Date mDate= new Date(timeStr);
        SimpleDateFormat mSdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String mStrDate= mSdf.format(mDate);
        // In this overload the value is set before the text; the Control overload below sets the
        // text first.
        control.setValue(mDate);
        control.setText(mStrDate,true);
    }

    public static void transformDateFormat(Control control,long timeStr) {
        Date mDate= new Date(timeStr);
        SimpleDateFormat mSdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String mStrDate= mSdf.format(mDate);
        control.setText(mStrDate,true);
        control.setValue(mDate);
    }

    public static void transformDateFormat(Map map,long time,String ColText,String ColValue) {
        Date date= new Date(time);
        SimpleDateFormat mSdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String mStrDate= mSdf.format(date);
        // A null column name skips that entry, so a caller can store only the text or only the
        // Date.
        if(ColText!=null) map.put(ColText,mStrDate);
        if(ColValue!=null) map.put(ColValue,date);
    }

    public  static void  initBluetoothDevices(Context context ){
        // The shared list is cleared first, so when reading fails it ends up empty rather than
        // holding stale devices.
        AppUtil.initBluetoothDevices();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are read only while the adapter is enabled. With no adapter, or with
        // Bluetooth off, a toast is shown instead.
        if (null!=bluetoothAdapter&&bluetoothAdapter.isEnabled()) {//本地蓝牙已开启时读取已配对设备
            Set<BluetoothDevice> boundedDevices = bluetoothAdapter.getBondedDevices();
            if (boundedDevices != null) {
                for (BluetoothDevice device : boundedDevices) {
                    bluetoothDevices.add(device);
                }
            }
        }else if (null==bluetoothAdapter||!bluetoothAdapter.isEnabled()){
            AppUtil.Toast(context,"",context.getString(R.string.bluetoothisclose));
        }
    }
    public  static  void  initBluetoothDevices(){
        // Recreates the list if it was set to null; otherwise it is cleared in place, so existing
        // references stay valid.
        if(AppUtil.bluetoothDevices==null){
            AppUtil.bluetoothDevices=new ArrayList<>();
        }else{
            AppUtil.bluetoothDevices.clear();
        }

    }
    //判断是否使用默认键盘
    public static boolean isDefalutInputMethod(Context context) {
        String currentInputMethodId = getDefaultInputMethodName(context);
        // Compares the full component id of the current default input method. An unset setting
        // yields "", which never matches, so the result is false.
        if (currentInputMethodId.equals("com.android.inputmethod.latin/.LatinIME"))//系统默认键盘的包名
            return true;
        else
            return false;
    }

    public static String getDefaultInputMethodName(Context context) {
        // 获取当前输入法的包名/类的包路径
        String currentInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (StringUtil.isNotEmpty(currentInputMethodId)) {
            return  currentInputMethodId ;
        }else {
            return "" ;
        }
    }
    //读取已安装输入法列表
    public void getInputMethodList(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imis = imm.getInputMethodList();
        for (int i = 0; i < imis.size(); ++i)
        {
            InputMethodInfo imi = imis.get(i);
            String name = imi.loadLabel(context.getPackageManager()).toString();
            String serviceName = imi.getId();
        }
    }

    //关闭键盘事件
    public static void closeInput(EditText et) {
        // Uses the stored Application context for the system service. The window token comes from
        // the EditText, so the EditText must be attached to a window.
        InputMethodManager imm = (InputMethodManager) AppUtil.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task. On newer platform levels it is limited
        // to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // getShortClassName drops the package prefix for classes in the component's own
            // package, giving a name such as ".MainActivity", so className must be passed in that
            // form.
            if (className.equals(cpn.getShortClassName()))
                return true;
        }
        return false;
    }

    public static int getStatusBarHeight() {
        Resources resources =Resources.getSystem();
        // Read from system resources, so this is the platform's nominal status bar height in
        // pixels, not a measurement of the current window.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void setStatusBarLightMode(Activity activity, boolean dark) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            // Starts from the current flags, so only the light-status-bar bit changes. dark=true
            // sets that bit, which makes the status bar icons dark. Below API 23 nothing happens.
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(ui);
        }
    }

    public static String getHexString(Integer num)
    {
        if(num==null) return "";
        // The four masks together cover all 32 bits, so b equals num. Integer.toHexString drops
        // leading zeros, so 0xFF336699 gives "#ff336699" and 0x00336699 gives "#336699".
        int b = num&0xff000000|num&0xff0000|num&0xff00|num&0xff;
        return "#"+Integer.toHexString(b);
    }

    public static String getOSName(){
        return "Android";
    }

    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 版本检查上传的应用版本（版本名称）
     */
    public static String getVersionNo(){
        return VersionName();
    }

    /**
     * 设备型号（品牌-型号）对应的机型
     */
    public static MachineType getMachineType(){
        return MachineType.getMachineType(getMachineName());
    }

    /**
     * 低密度屏幕（低于 MDPI）
     */
    public static boolean isLDPI(){
        // Compares the screen's densityDpi with the MDPI value from the DPI enum. Only a strictly
        // lower value counts as low density.
        return getContext().getResources().getDisplayMetrics().densityDpi < DPI.MDPI.getValue();
    }

    /**
     * 默认值中的系统变量：ToDayTime 为当前时间，当前用户/机构的 Id、编码、名称取登录的 ERP 用户，
     * 其余按名称取系统参数（DBSystem，按其数据类型转换）；没有时返回 null
     */
    public static Object getSystemVal(String name){
        // An empty name returns null before any lookup.
        if(StringUtil.isEmpty(name)) return null;
        // The fixed names are matched first. The user and shop values come from
        // CacheUtil.getCurrentErpUser, which must not return null for these cases.
        switch (name){
            case "ToDayTime":return new Date();
            case "当前用户Id":return CacheUtil.getCurrentErpUser().getUserId();
            case "当前用户编码":return CacheUtil.getCurrentErpUser().getUserCode();
            case "当前用户名称":return CacheUtil.getCurrentErpUser().getUserName();
            case "当前机构Id":return CacheUtil.getCurrentErpUser().getShopId();
            case "当前机构编码":return CacheUtil.getCurrentErpUser().getShopCode();
            case "当前机构名称":return CacheUtil.getCurrentErpUser().getShopName();
        }
        DBSystem dbSystem = CacheUtil.getDBCache(name);
        // A missing parameter or an empty value returns null, so callers never get an empty string
        // from this path.
        if(dbSystem==null||StringUtil.isEmpty(dbSystem.getValue())) return null;
        String value = dbSystem.getValue();
        // An empty data type is read as String. The numeric types parse the stored text and throw
        // NumberFormatException on bad input. For Boolean, "1", "t" or "true" in any case give
        // true, "0", "f" or "false" give false, and anything else, such as "yes", gives null.
        switch (StringUtil.isEmpty(dbSystem.getDataType())?"String":dbSystem.getDataType()){
            case "Long":return Long.valueOf(value);
            case "Double":return Double.parseDouble(value);
            case "Int":return Integer.valueOf(value);
            case "Boolean":
                if("1".equals(value)||"t".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value)) return true;
                if("0".equals(value)||"f".equalsIgnoreCase(value)||"false".equalsIgnoreCase(value)) return false;
                return null;
            case "DateTime":return DateUtil.getDate(value);
            default:return value;
        }
    }

    /**
     * 错误提示框
     */
    public static void ErrorBox(Context context, Exception ex){
        Logger.e(ex,"ErrorBox");
        // Logs first, then shows the dialog through setUI so that it opens on the UI thread. The
        // message falls back to toString when getMessage is null, so a bare NullPointerException
        // shows its class name.
        setUI(context, c -> new android.app.AlertDialog.Builder(context).setTitle("错误")
                .setMessage(ex.getMessage()==null?ex.toString():ex.getMessage())
                .setPositiveButton("确定",null).show());
    }

    /**
     * 警告提示音
     */
    public static void playWaringVoice(Context context){
        try {
            // The generator is created once at volume 100 and then reused, and startTone plays a
            // 300 ms beep. Construction failures are RuntimeExceptions, which are caught and
            // logged.
            if (toneGenerator == null) toneGenerator = new android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 100);
            toneGenerator.startTone(android.media.ToneGenerator.TONE_PROP_BEEP2, 300);
        } catch (RuntimeException e) {
            Logger.e(e,"playWaringVoice");
        }
    }

    /**
     * 播放声音资源（priority 为播放优先级）
     */
    public static void playSoundById(Context context, int priority, int resId){
        try {
            // Releasing the previous pool stops its sound and frees it, so at most one pool is
            // held.
            if (lastSoundPool != null) lastSoundPool.release();
            android.media.SoundPool soundPool = new android.media.SoundPool.Builder().setMaxStreams(1).build();
            lastSoundPool = soundPool;
            // Playback waits until the load finishes, and status 0 means the load succeeded. The
            // sound plays once (loop 0) at normal rate, and priority is used for both the load and
            // the play.
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                if (status == 0) pool.play(sampleId, 1, 1, priority, 0, 1);
            });
            soundPool.load(context, resId, priority);
        } catch (RuntimeException e) {
            Logger.e(e,"playSoundById");
        }
    }

    /**
     * 列表分隔线：高度为 dp，颜色为颜色资源，最后一项后不画
     */
    public static void addViewDivider(Context context, RecyclerView view, int height, int color){
        // height is in dp and is converted to pixels here; color is a color resource id resolved
        // here. Each call adds a new decoration without removing earlier ones, so repeated calls
        // stack dividers.
        RecycleViewDivider divider = new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(context, height), context.getResources().getColor(color));
        divider.setDrawLastItem(false);
        view.addItemDecoration(divider);
    }
}
