/*
 * Lets the user switch Bluetooth on or off, shows bonded and discovered devices, pairs or unpairs
 * them, and sends raster images to a chosen printer over an RFCOMM socket. A broadcast receiver
 * registered in initIntentFilter keeps the lists, the visibility of the views and the switch in
 * step with the adapter state and with discovery results, while MateThread polls the bond state
 * after a pairing request. Printing always follows one path: a bitmap is scaled to 385 pixels
 * wide, reduced to three tones, packed into ESC/POS 24-dot bands and stored in mapByte, then
 * ConnectThread connects and writes every entry through printBitMap. The server path chains
 * getPrintTemplate, requestTestPrintPicture and unZip to fetch zipped images before those same
 * steps. The socket and output stream are static fields shared by the thread, the handler and
 * printBitMap.
 */
package com.zalvodex.app.controls.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PreViewImageDialog.PreViewImageDialog;
import com.zalvodex.app.controls.PrintSettingDialog.PrintTemplate;
import com.zalvodex.app.controls.PrintSettingDialog.SmallTicketParameter;
import com.zalvodex.app.controls.PrintSettingDialog.Template;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：蓝牙界面
 */
public class BluetoothActivity extends AppCompatActivity {
    /**
     * Parameters
     */

    /**
     * BluetoothUUID: 蓝牙通信uuid，其中 -0000-1000-8000-00805F9B34FB为固定不变的参数
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
    /*用于初始化、连接、数据传输的BluetoothSocket*/
    private static BluetoothSocket mBluetoothSocket = null;
    /*数据传输的输出流*/
    private static OutputStream outputStream = null;
    /*打印预览宽*/
    private static Integer newWidth = null;
    /*打印预览高*/
    private static Integer newHeight = null;
    /*是否在打印状态*/
    private static boolean havePrint = false;

    /**
     *Control
     */
    /*顶部返回按钮*/
    private ImageView btnBack;
    /*顶部标题*/
    private TextView titleView;
    /*顶部重新搜索按钮背景*/
    private LinearLayout reStatyBlueLayout;
    /*顶部重新搜索按钮*/
    private ImageView reStartBlue;
    /*蓝牙开关*/
    private Switch openBlue;
    /*蓝牙提示*/
    private TextView blueTips;
    /*已配对设备标题背景*/
    private LinearLayout hasLineGroup;
    /*已配对设备列表*/
    private ListView hasLine;
    /*可用设备提示*/
    private RelativeLayout noLineText;
    /*可用设备搜索图标*/
    private android.widget.ProgressBar searchImager;
    /*可用设备列表*/
    private ListView noLine;
    /*打印结果提示文本*/
    private TextView printBlue;
    // 原始图片
    private Bitmap orgBitmap;
    // 用于预览的图片
    private Bitmap preBitmap;
    // 需要展示的图片
    private PreViewImageDialog preDialog;
    // 蓝牙提示
    private final int exceptionCod = 100;
    /**
     * Message codes that ConnectThread posts to handler: exceptionCod (100) when sending fails
     * after the socket has connected, deviceCod (404) when the connect step itself fails.
     */
    private final int deviceCod = 404;
    // 打印任务是否启动
    private Boolean startPrint = false;
    //authId序号
    private Long funId;
    // 打印
    private Map preMap = new HashMap<>();
    // 打印的内容
    private Map<String, List<byte[]>> mapByte = new LinkedHashMap<>();
    // 打印参数
    private String printerParameterData = null;

    // 任务队列
    private final Handler handler = new Handler() {
        // The Handler is built with no looper argument, so it runs on the thread that constructs
        // the activity, which lets ConnectThread report failures from its background thread. For a
        // send failure the shared static output stream is closed before the toast. For a connect
        // failure only a toast is shown.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == exceptionCod) {
                    if (outputStream != null)
                        outputStream.close();
                    AppUtil.Toast(BluetoothActivity.this, "", "打印发送失败，请尝试刷新或稍后再试");
                } else if (msg.what == deviceCod)
                    AppUtil.Toast(BluetoothActivity.this, "", "连接设备失败，请检查是否有该设备");
            } catch (IOException e) {
                Logger.d(e);
            }
        }
    };

    /**
     * Width: 打印预览图片宽，最小为240
     *
     * @return Integer
     */
    public static Integer getNewWidth() {
        // An unset or too small width is raised to the floor of 240: a stored 200 or 240 both
        // return 240, while 300 returns 300.
        if (newWidth == null || newWidth <= 240) {
            return 240;
        }
        return newWidth;
    }

    /**
     * Width: 设置打印预览图片宽
     */
    public void setNewWidth(int nw) {
        // Writes the static field, so the width is shared by every instance and read by the static
        // getNewWidth.
        newWidth = nw;
    }

    /**
     * BitmapCompress:压缩图片
     *
     * @param bitmapOrg 需要压缩的图片
     * @return Bitmap 压缩后的bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmapOrg) {
        int widthOrg = bitmapOrg.getWidth();
        int heightOrg = bitmapOrg.getHeight();

        float newWH = getNewWidth();
        // One scale factor comes from the target width and is applied to both axes, so the aspect
        // ratio is kept: a 480-pixel-wide source with the 240 floor gives 240/480 = 0.5, and a
        // 480x600 image becomes 240x300.
        float scaleWidth = newWH / widthOrg;
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, widthOrg, heightOrg, matrix, true);
        return bitmap;
    }


    /**
     * GrayTransfer: 图片二值化（黑白）
     *
     * @param x   坐标X
     * @param y   坐标Y
     * @param bit 需要转二值的图片
     * @return byte 灰度小于128返回1，否则返回0
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        int pixel = bit.getPixel(x, y);
        // Only the RGB channels are read and alpha is masked away, so a fully transparent black
        // pixel still counts as dark and prints.
        int red = (pixel & 0x00ff0000) >> 16; // 取高两位
        int green = (pixel & 0x0000ff00) >> 8; // 取中两位
        int blue = pixel & 0x000000ff; // 取低两位
        // Weighted luminance in the range 0..255. For example, pure red (255,0,0) gives about 76,
        // which is below 128, so it returns 1 and prints as a dot. Pure green gives about 149 and
        // returns 0, so it stays blank.
        int gray = (int) (0.29900 * red + 0.58700 * green +
                0.11400 * blue);  //灰度转化公式
        if (gray < 128)
            return 1;
        else
            return 0;
    }

    /**
     * CompressOfPicture: 图片压缩
     *
     * @param bitmapOrg 需要压缩的图片
     * @return Bitmap 压缩后的bitmap
     */
    public static Bitmap compressPic(Bitmap bitmapOrg) {
        int widthOrg = bitmapOrg.getWidth();
        int heightOrg = bitmapOrg.getHeight();
        //需要大小
        int newWidth = 385;
        // Fixed target width of 385 pixels, with the same factor on both axes: a 770x400 image
        // gets factor 0.5 and becomes 385x200, and a narrower source is enlarged.
        float scaleWidth = ((float) newWidth) / widthOrg;
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, widthOrg, heightOrg, matrix, true);
        return bitmap;
    }

    /**
     * UnBondDevices: 未配对设备
     */
    // 未配对设备
    private List<BluetoothDevice> unbondDevices = new ArrayList<>();
    // 配对设备
    private List<BluetoothDevice> bondDevices = new ArrayList<>();
    // 所有设备
    private List<BluetoothDevice> allbondDevices = new ArrayList<>();
    // 蓝牙适配器
    private BluetoothAdapter adapter;
    // 已配对设备
    private BluetoothDevice isbond;
    // 默认设备
    private BluetoothDevice defaultDevice = null;
    // 本机蓝牙
    private String localBluertoothName = null;
    // 本机蓝牙地址
    private String localBluertoothAddr = null;
    // 改变切换开关问题
    private boolean changeSwitch = false;
    // 是否具有蓝牙
    private boolean haveBlueTooth = false;
    //刀纸高度
    private int cutHeigh;
    //可用模板集
    private List<PrintTemplate> printTemplates = new ArrayList<>();
    private BluetoothServerSocket mBluetoothServerSocket;
    private String TAG;
    // 可用设备列表适配器
    private BluetoothListAdapter noLineAdapter;
    // 匹配成功列表适配器
    private BluetoothListAdapter hasLineAdapter;

    public List<BluetoothDevice> getUnbondDevices() {
        return unbondDevices;
    }

    public void setUnbondDevices(List<BluetoothDevice> unbondDevices) {
        this.unbondDevices = unbondDevices;
    }

    public List<BluetoothDevice> getBondDevices() {
        return bondDevices;
    }

    public void setBondDevices(List<BluetoothDevice> bondDevices) {
        this.bondDevices = bondDevices;
    }

    public BluetoothDevice getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(BluetoothDevice defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    public Bitmap getOrgBitmap() {
        return orgBitmap;
    }

    public void setOrgBitmap(Bitmap orgBitmap) {
        this.orgBitmap = orgBitmap;
    }

    /**
     * PreBitmap: 获取用于预览的图片
     *
     * @return Bitmap
     */
    public Bitmap getPreBitmap() {
        // When no preview bitmap was set, a scaled copy of orgBitmap is built on every call and is
        // not stored. The method returns null when neither bitmap is set.
        if (preBitmap == null && getOrgBitmap() != null) {
            return compressBitmap(getOrgBitmap());
        }
        return preBitmap;
    }


    public void setPreBitmap(Bitmap preBitmap) {
        this.preBitmap = preBitmap;
    }

    public String getPrinterParameterData() {
        return printerParameterData;
    }

    public void setNewHeight(int newHeight) {
        // newHeight is static, so this instance setter changes the value seen by all instances.
        this.newHeight = newHeight;
    }

    public int getCutHeigh() {
        // Enforces a minimum of 720 and writes it back, so a field still at 0 reads as 720 and
        // keeps that value afterwards.
        if (cutHeigh < 720) {
            cutHeigh = 720;
            return 720;
        }
        return cutHeigh;
    }

    public void setCutHeigh(int cutHeigh) {
        // Rounds down to a multiple of 24, the height of one printed band in BitmapToByte: 730
        // becomes 720 and 50 becomes 48. Values under 24 become 0, which getCutHeigh then raises
        // to 720.
        this.cutHeigh = (cutHeigh / 24) * 24;
    }

    public boolean isHavePrint() {
        return havePrint;
    }

    public void setHavePrint(boolean havePrint) {
        this.havePrint = havePrint;
    }

    /**
     * Function: 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bluetooth);
            // The function id is taken from the cached menu tree, as the item at index 2 of the
            // menu at index 1. A shorter menu or item list throws, and the outer catch turns that
            // into a creation-failure toast that skips the rest of setup. With no cached menus,
            // funId stays null.
            List<Menu> menus = (List<Menu>) CacheUtil.getCache("Menu");
            if (menus != null && menus.size() > 0) {
                funId = ((MenuItem) menus.get(1).getItems().get(2)).getId();
            }
            // The order is needed: initView reads haveBlueTooth and adapter set here, and initList
            // binds adapters to the ListViews that initView looks up.
            initBluetooth(); //初始化蓝牙
            initView(); //初始化视图
            initList(); //初始化列表
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * InitBluetooth: 初始化蓝牙（判断、获取适配器）
     */
    private void initBluetooth() {
        try {
            if (isBluetoothAvaliable() == false) {
                haveBlueTooth = false;
                AppUtil.Toast(this, "", "本设备不具有蓝牙");
            } else {
                haveBlueTooth = true;
                // The receiver is registered only on this branch, which is why onKeyDown
                // unregisters it only when haveBlueTooth is true.
                adapter = BluetoothAdapter.getDefaultAdapter();
                initIntentFilter();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitBluetoothFailure), e);
        }
    }

    /**
     * InitView: 初始化map_title组件
     */
    private void initView() {
        try {
            btnBack = (ImageView) findViewById(R.id.title_btnBack);
            titleView = (TextView) findViewById(R.id.title_Content);
            reStartBlue = (ImageView) findViewById(R.id.title_btnSet);
            reStatyBlueLayout = (LinearLayout) findViewById(R.id.title_btnSet_layout);
            openBlue = (Switch) findViewById(R.id.bluetooth_open);
            blueTips = (TextView) findViewById(R.id.bluetooth_tips);
            hasLineGroup = (LinearLayout) findViewById(R.id.bluetooth_third);
            hasLine = (ListView) findViewById(R.id.bluetooth_haslinelist);
            noLineText = (RelativeLayout) findViewById(R.id.bluetooth_noline);
            searchImager = (ProgressBar) findViewById(R.id.bluetooth_searchimage);
            printBlue = (TextView) findViewById(R.id.bluetooth_btnprint);
            noLine = (ListView) findViewById(R.id.bluetooth_nolinelist);
            ScrollView viewFrame = (ScrollView) findViewById(R.id.bluetooth);

            // Without Bluetooth, the device area, print button and rescan icon are hidden, and
            // none of the listeners below are attached.
            if (haveBlueTooth == false) {
                viewFrame.setVisibility(View.GONE);
                printBlue.setVisibility(View.GONE);
                reStartBlue.setVisibility(View.GONE);
            }

            //蓝牙设置
            titleView.setText(ResUtil.getString("txt_bluetoothtxt_print"));

            //返回
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title back icon reuses the hardware back-key path, so the receiver is
                    // unregistered before the activity finishes.
                    BluetoothActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_BACK));
                }
            });

            if (haveBlueTooth) {
                //判断蓝牙是否打开
                if (adapter.isEnabled()) {
                    blueTips.setVisibility(View.VISIBLE);
                    hasLineGroup.setVisibility(View.VISIBLE);
                    hasLine.setVisibility(View.VISIBLE);
                    noLineText.setVisibility(View.VISIBLE);
                    noLine.setVisibility(View.VISIBLE);
                    printBlue.setVisibility(View.VISIBLE);
                    openBlue.setChecked(true);
                } else {
                    blueTips.setVisibility(View.GONE);
                    hasLineGroup.setVisibility(View.GONE);
                    hasLine.setVisibility(View.GONE);
                    noLineText.setVisibility(View.GONE);
                    noLine.setVisibility(View.GONE);
                    printBlue.setVisibility(View.GONE);
                    openBlue.setChecked(false);
                }

                //重新搜索
                reStatyBlueLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A rescan runs only while the adapter is fully on. searchDevices clears
                        // the unbonded list before discovery starts.
                        if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                            searchDevices();
                        }
                    }
                });

                // 开关处理
                openBlue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A tap does not move the switch by itself: the switch is put back to its
                        // previous position and changeSwitch is raised, and the receiver moves it
                        // once the adapter reports STATE_ON or STATE_OFF. Turning on goes through
                        // the system enable request. Turning off clears both device lists and
                        // disables the adapter directly.
                        if (isChecked == true) {
                            if (changeSwitch == false) {
                                openBlue.setChecked(!isChecked);
                                changeSwitch = true;
                                openBluetooth();
                            }
                        } else {
                            if (changeSwitch == false) {
                                openBlue.setChecked(!isChecked);
                                changeSwitch = true;
                                bondDevices.clear();
                                unbondDevices.clear();
                                adapter.disable();
                            }
                        }
                    }
                });
                // 打印测试
                printBlue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The device is chosen in this order: the current default device, then
                            // the first bonded device, otherwise a toast asks the user to pair
                            // first.
                            if (defaultDevice != null) {
                                printTestPic(defaultDevice);
                            } else if (bondDevices != null && bondDevices.size() > 0) {
                                printTestPic(bondDevices.get(0));
                            } else if (defaultDevice == null && (bondDevices == null || bondDevices.size() <= 0)) {
                                AppUtil.Toast(BluetoothActivity.this, "", "请先配对设备");
                            }
                        } catch (Exception e) {
                            Log.e(getTAG(), "printBlue - onClick: Failed  ", e);
                        }

                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * InitList: 初始化列表信息
     */
    private void initList() {
        try {
            if (haveBlueTooth) {
                // 已配对设备列表适配绑定
                hasLineAdapter = new BluetoothListAdapter(BluetoothActivity.this, hasLine, bondDevices, true);
                hasLine.setAdapter(hasLineAdapter);
                hasLineAdapter.setBlueToothListClickItem(new BlueToothListClickItem() {
                    @Override
                    public void sendClickDevice(final BluetoothDevice d) {
                        // Unpairing asks for confirmation first. On confirm, removeBond is
                        // requested and the device leaves the bonded list at once, without waiting
                        // for the bond state to change.
                        final TipDialog tipDialog = new TipDialog(BluetoothActivity.this, getString(R.string.txt_friendlytips), getString(R.string.bluetooth_tips_content) + "?");
                        tipDialog.SetTipConfirmListener(new TipConfirmListener() {
                            public void Confirm(boolean isConfirmed) {
                                if (isConfirmed) {
                                    tipDialog.dismiss();
                                    unbondDevices(d);
                                    bondDevices.remove(d);
                                    hasLineAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        tipDialog.show();
                    }
                });

                // 可配对设备列表适配绑定
                noLineAdapter = new BluetoothListAdapter(BluetoothActivity.this, noLine, unbondDevices);
                noLine.setAdapter(noLineAdapter);
                noLineAdapter.setBlueToothListClickItem(new BlueToothListClickItem() {
                    @Override
                    public void sendClickDevice(BluetoothDevice d) {
                        // Pairing is requested in the MateThread constructor on this click thread.
                        // run then waits for the bond outcome on the new thread.
                        new MateThread(d).start();
                    }
                });

                //获取已配对设备列表
                getBoundedDevices();

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListFailure), e);
        }
    }

    /**
     * Function：判断本设备是否具有蓝牙功能
     *
     * @return boolean
     */
    private boolean isBluetoothAvaliable() {
        // getDefaultAdapter returns null on hardware without Bluetooth.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Function: 开启蓝牙(通过Intent请求用户授权)
     */
    public void openBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Asks the system to enable Bluetooth. The switch then follows the STATE_ON broadcast that
        // the receiver gets once the adapter turns on.
        startActivityForResult(enableBtIntent, 1);
    }

    /**
     * InitIntentFilter: 广播动作初始化
     */
    private void initIntentFilter() {
        try {
            // Registered from initBluetooth only when an adapter exists. Unregistration happens in
            // onKeyDown.
            IntentFilter filter = new IntentFilter();
            //发现设备
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            //搜索开始
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            //搜索结束
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            //蓝牙状态改变
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            //关闭状态改变
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            //开启状态改变
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_TURNING_ON");
            filter.addAction("android.bluetooth.BluetoothAdapter. STATE_TURNING_OFF");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitIntentFilterFailure), e);
        }
    }

    /**
     * Function: 蓝牙状态改变动作动态刷新
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // EXTRA_STATE is present only on state-change broadcasts. For discovery and
            // found-device broadcasts the default 0 matches neither STATE_OFF nor STATE_ON, so
            // only the action checks further down apply to them.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (BluetoothAdapter.STATE_OFF == state) {
                blueTips.setVisibility(View.GONE);
                hasLineGroup.setVisibility(View.GONE);
                hasLine.setVisibility(View.GONE);
                noLineText.setVisibility(View.GONE);
                noLine.setVisibility(View.GONE);
                printBlue.setVisibility(View.GONE);
                AppUtil.Toast(BluetoothActivity.this, "", ResUtil.getString(new String[]{"txt_bluetooth", "txt_hadclosed"}));
                // If changeSwitch is set, the change came through the switch listener, which
                // already put the switch back, so moving it now to match the adapter and clearing
                // the flag completes that toggle. Otherwise the flag is raised before the switch
                // is moved, so the listener does not treat the move as a tap.
                if (changeSwitch == true) {
                    openBlue.setChecked(false);
                    changeSwitch = false;
                } else {
                    changeSwitch = true;
                    openBlue.setChecked(false);
                }
            } else if (BluetoothAdapter.STATE_ON == state) {
                blueTips.setVisibility(View.VISIBLE);
                hasLineGroup.setVisibility(View.VISIBLE);
                hasLine.setVisibility(View.VISIBLE);
                noLineText.setVisibility(View.VISIBLE);
                noLine.setVisibility(View.VISIBLE);
                printBlue.setVisibility(View.VISIBLE);
                AppUtil.Toast(BluetoothActivity.this, "", ResUtil.getString(new String[]{"txt_bluetooth", "txt_hadopened"}));
                if (changeSwitch == true) {
                    openBlue.setChecked(true);
                    changeSwitch = false;
                    // Bonded devices are reloaded each time the adapter comes on, because the
                    // switch-off path clears both lists.
                    getBoundedDevices();
                } else {
                    changeSwitch = true;
                    openBlue.setChecked(true);
                    getBoundedDevices();
                }
            }

            if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
                // A found device that is already bonded joins the bonded list, and the first
                // bonded entry becomes the default that the list highlights. Any other device goes
                // to the unbonded list.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    addBandDevices(device);
                    defaultDevice = bondDevices.get(0);
                    hasLineAdapter.setDefaultDevice(defaultDevice);
                    hasLineAdapter.notifyDataSetChanged();
                } else {
                    addUnbondDevices(device);
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                searchImager.setVisibility(View.VISIBLE);//进度显示
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                searchImager.setVisibility(View.GONE);//进度终止
                // startPrint is raised by ConnectThread when it cancels discovery to connect. A
                // discovery end caused by printing therefore shows a stop message instead of the
                // normal one, and the flag is cleared here.
                if (!startPrint) {
                    AppUtil.Toast(BluetoothActivity.this, "", ResUtil.getString(new String[]{"txt_search", "txt_over"}));
                } else {
                    AppUtil.Toast(BluetoothActivity.this, "", ResUtil.getString(new String[]{"txt_stop", "txt_device", "txt_search"}));
                    startPrint = false;
                }
            }
        }
    };

    /**
     * addUnbondDevices:为未配对设备列表添加设备
     *
     * @param device 蓝牙设备
     */
    public void addUnbondDevices(BluetoothDevice device) {
        try {
            // The contains check relies on BluetoothDevice equality, so repeated ACTION_FOUND
            // broadcasts for one device add it only once.
            if (!unbondDevices.contains(device)) {
                unbondDevices.add(device);
                noLineAdapter.notifyDataSetChanged();
                System.out.println(ResUtil.getString(new String[]{"unlinedevice", "txt_name"}) + ":" + device.getName());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddUnbondDevicesFailure), e);
        }
    }

    /**
     * addBandDevices: 为配对设备列表添加设备
     *
     * @param device
     */
    public void addBandDevices(BluetoothDevice device) {
        try {
            // Both the discovery receiver and getBoundedDevices call this method, and the contains
            // check keeps a single entry per device.
            if (!bondDevices.contains(device)) {
                bondDevices.add(device);
                hasLineAdapter.notifyDataSetChanged();
                System.out.println("已配对设备名称：" + device.getName());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddBandDevicesFailure), e);
        }
    }

    /**
     * searchDevices: 搜索蓝牙设备（搜索只限于未配对设备）
     */
    public void searchDevices() {
        try {
            // Clearing first means the unbonded list shows only devices found in this discovery
            // run. Results arrive later through ACTION_FOUND in the receiver, and the bonded list
            // is left as it is.
            unbondDevices.clear();
            adapter.startDiscovery();// 搜索设备
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchDevicesFailure), e);
        }
    }

    /**
     * bondDevices: 配对蓝牙设备
     *
     * @param device 需要配对的蓝牙设备
     */
    public void bondDevices(BluetoothDevice device) {
        try {
            // createBond is looked up by name and invoked reflectively. Any lookup or invocation
            // failure is caught and shown as a toast. Success only means the request was sent; the
            // outcome is seen later through getBondState in MateThread.
            Method createBondMethod = BluetoothDevice.class
                    .getMethod("createBond");
            createBondMethod.invoke(device);
            Log.d(getPackageName(), "开始配对");
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BondDevicesFailure), e);
        }
    }

    /**
     * unbondDevices: 取消配对蓝牙设备
     *
     * @param device 需要取消配对的蓝牙设备
     */
    public void unbondDevices(BluetoothDevice device) {
        try {
            // removeBond is reached the same reflective way. A failure is toasted, and the confirm
            // handler still drops the device from the bonded list.
            Method removeBondMethod = BluetoothDevice.class
                    .getMethod("removeBond");
            removeBondMethod.invoke(device);
            Log.d(getPackageName(), "取消配对");
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UnbondDevicesFailure), e);
        }

    }

    /**
     * setLocalBluetooth:获取本机蓝牙参数
     */
    public void setLocalBluetooth() {
        // Leaves the local name and address null when there is no adapter.
        if (adapter != null) {
            localBluertoothName = adapter.getName();
            localBluertoothAddr = adapter.getAddress();
        }
    }

    /**
     * getBoundedDevices:获取已绑定的蓝牙设备
     */
    public void getBoundedDevices() {
        try {
            // Reads the default adapter again before the check. When Bluetooth is off, nothing is
            // added and the default device is left unchanged.
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                for (BluetoothDevice bd : devices) {
                    System.out.println(bd.getName() + " : " + bd.getAddress());
                    addBandDevices(bd);
                }
                if (devices != null && devices.size() > 0) {
                    // The first element the bonded set yields becomes both the activity's default
                    // printer and the device highlighted by the list adapter.
                    setDefaultDevice(devices.iterator().next());
                    hasLineAdapter.setDefaultDevice(devices.iterator().next());
                    hasLineAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBoundedDevicesFailure), e);
        }
    }

    /**
     * onKeyDown: 退出按钮
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is handled here: the receiver is unregistered if it was
        // registered, then the activity finishes. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (receiver != null && haveBlueTooth) {
                unregisterReceiver(receiver);
            }
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * BitmapToByte: 图片转为ESC/POS位图打印指令
     *
     * @param bmp 待变成byte数组
     * @return List<byte[]>
     */
    public List<byte[]> BitmapToByte(Bitmap bmp) {
        List<byte[]> bytesList = new ArrayList<>();
        try {
            // The buffer holds one bit per pixel plus width*24 extra bytes, and the whole array is
            // added to the list, including any zero bytes past offset. Example: a 385x50 image
            // allocates 2406 + 9240 = 11646 bytes, while its three bands fill 3*(5+1155+1) = 3483.
            byte[] temp = new byte[bmp.getWidth() * bmp.getHeight() / 8 + (bmp.getWidth() * 24)];
            int offset = 0;
            // One pass per 24-row band, rounding up. For height 50, 50/24f is about 2.08, so k
            // runs 0, 1, 2, and rows 50 to 71 of the last band are padded with no-dot bits.
            for (int k = 0; k < bmp.getHeight() / 24f; k++) {

                // 打印设置
                temp[offset++] = 0x1B;
                // Each band starts with the ESC * bit-image command (0x1B 0x2A), then mode 33,
                // then the column count split into a low and a high byte. Width 385 gives nL = 129
                // and nH = 1.
                temp[offset++] = 0x2A;
                temp[offset++] = 0x21; // m=33对应24点密度打印
                // nL(宽度)
                temp[offset++] = (byte) (bmp.getWidth() % 256);
                // nH
                temp[offset++] = (byte) (bmp.getWidth() / 256);
                // Every column yields three bytes stacked top to bottom, each covering eight rows
                // of the band, which matches the 24-dot column layout of mode 33.
                for (int i = 0; i < bmp.getWidth(); i++) {// 宽度
                    for (int j = 0; j < 3; j++) {// 对每列分三次进行处理
                        for (int l = 0; l < 8; l++) {// 每次处理八个像素点
                            // Rows past the bottom of the bitmap count as 0, so the last partial
                            // band never reads outside the image.
                            int coorY = l + 8 * j + k * 24;
                            byte b = coorY < bmp.getHeight() ? px2Byte(i,
                                    l + 8 * j + (k * 24), bmp) : 0;
                            // Adding the old value to itself plus the new bit shifts the byte left
                            // by one and appends the bit. Pixels 1, 0, 1 give 1, then 2, then 5
                            // (binary 101), so after eight steps the top pixel of the group sits
                            // in the high bit.
                            temp[offset] += (byte) (temp[offset] + b);
                        }
                        offset++;
                    }
                }
                // A line feed after each band prints that band and advances the paper.
                temp[offset++] = 0x0A;
            }
            bytesList.add(temp);// 十六进制数组
        } catch (Exception e) {
            // Any failure is logged, and the returned list is left empty because the add happens
            // only at the end of the try, so nothing is sent for that image.
            Log.e(getTAG(), "BitmapToByte - bitmap - byte[] Failed  ", e);
            try {
                if (mBluetoothServerSocket != null) {
                    mBluetoothSocket.close();
                }
            } catch (IOException e1) {
                Log.e(getTAG(), "Close mBluetoothSocket Failed  ", e);
            }
        }
        return bytesList;
    }

    /**
     * Function:图片按灰度分为白、灰、黑三级
     *
     * @param switchBitmap
     * @return Bitmap
     */
    public Bitmap switchColor(Bitmap switchBitmap) {
        int width = switchBitmap.getWidth();
        int height = switchBitmap.getHeight();
        // The source is first drawn onto a new ARGB_8888 bitmap of the same size, and then every
        // pixel is rewritten, so the result keeps the source size and per-pixel alpha.
        Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayBitmap);
        Paint paint = new Paint();
        Matrix mx = new Matrix();
        c.drawBitmap(switchBitmap, mx, paint);
        int colorRed;
        int colorBlue;
        int colorGreen;
        int colorAlpha;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = switchBitmap.getPixel(i, j);
                colorRed = Color.red(color);
                colorBlue = Color.blue(color);
                colorGreen = Color.green(color);
                colorAlpha = Color.alpha(color);
                // The plain average of the three channels picks the tone: 210 and above becomes
                // white, 80 to 209 becomes gray 108, and below 80 becomes black, so (200,200,200)
                // turns gray. Gray 108 lies below the px2Byte threshold of 128, so gray pixels
                // still print as dots and only the white tone stays blank on paper.
                int rgbPixels = (colorRed + colorBlue + colorGreen) / 3;

                if (rgbPixels >= 210) {
                    grayBitmap.setPixel(i, j, Color.argb(colorAlpha, 255, 255, 255));
                } else if (rgbPixels < 210 && rgbPixels >= 80) {
                    grayBitmap.setPixel(i, j, Color.argb(colorAlpha, 108, 108, 108));
                } else {
                    grayBitmap.setPixel(i, j, Color.argb(colorAlpha, 0, 0, 0));
                }
            }
        }
        return grayBitmap;
    }

    /**
     * PrintBitMap: 打印图片
     *
     * @param bytes 待打印的图片byte集合
     */
    private void printBitMap(List<byte[]> bytes) {
        try {
            // Each block is wrapped in the PrintFormatUtils alignment and line-spacing bytes, then
            // flushed. This method runs on ConnectThread and writes through the static
            // outputStream, which run must open first.
            for (byte[] b : bytes) {
                outputStream.write(PrintFormatUtils.ALIGN_CENTER, 0, PrintFormatUtils.ALIGN_CENTER.length);
                outputStream.write(PrintFormatUtils.LINE_SPACING, 0, PrintFormatUtils.LINE_SPACING.length);
                outputStream.write(b, 0, b.length);
                outputStream.write(PrintFormatUtils.LINE_SPACING_DEFAULT, 0, PrintFormatUtils.LINE_SPACING_DEFAULT.length);
                outputStream.flush();
            }
            Log.d("OutputStream", "run: outputStreamOver");
        } catch (IOException e) {
            // A write failure abandons the rest of this list and shows a toast. The caller's loop
            // then goes on to the next mapByte entry.
            AppUtil.Toast(this, getTAG() + getString(R.string.PrintBitMapFailure), e);
        }
    }

    public String getTAG() {
        // TAG is filled from a string resource on first use and reused after that.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BluetoothActivity);
        }

        return TAG;
    }

    /**
     * ConnectThread: 连接设备线程（创建连接和发送打印数据）
     */
    private class ConnectThread extends Thread {

        public ConnectThread(BluetoothDevice device) {
            try {
                // A socket is created only for a device that is bonding or bonded. Otherwise the
                // static mBluetoothSocket keeps its earlier value, and run connects whatever it
                // holds; when that is null, run fails into the deviceCod path.
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        // From API 10 the insecure RFCOMM socket is used, which does not require
                        // an authenticated link. Older releases get the secure variant.
                        mBluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                    } else {
                        mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    }
                }
            } catch (IOException e) {
                Log.e(getTAG(), "ConnectThread: Failed  ", e);
            }
        }

        @Override
        public void run() {
            // Cancel discovery because it otherwise slows down the connection.
            boolean falg = true;
            // Discovery is cancelled before connecting, and startPrint is raised so that the
            // resulting discovery-finished broadcast shows the stop message.
            adapter.cancelDiscovery();
            startPrint = true;
            try {
                Log.d("Socket", "run: StatConnnect");
                AppUtil.Toast(BluetoothActivity.this, "", "开始连接蓝牙设备");
                mBluetoothSocket.connect();
                falg = false;
                Log.d("Socket", "run: ConnnectSuccessed");

                outputStream = mBluetoothSocket.getOutputStream();
                // The RESET bytes are written and flushed before any image block.
                outputStream.write(PrintFormatUtils.RESET, 0, PrintFormatUtils.RESET.length);
                outputStream.flush();

                if (mapByte != null && mapByte.size() > 0) {
                    // Entries are sent in the insertion order of mapByte, since it is a
                    // LinkedHashMap. With an empty map, the stream is closed and a no-data toast
                    // is shown instead.
                    for (Map.Entry<String, List<byte[]>> map : mapByte.entrySet()) {
                        printBitMap(map.getValue());
                    }

                    outputStream.close();
                    // The preview dialog is dismissed on success, on empty data and on failure.
                    // This depends on preDialog having been created by the AppUtil.setUI call made
                    // before this thread started.
                    AppUtil.setUI(BluetoothActivity.this, context -> preDialog.dismiss());
                } else {
                    outputStream.close();
                    AppUtil.Toast(BluetoothActivity.this, "", "无打印数据");
                    AppUtil.setUI(BluetoothActivity.this, context -> preDialog.dismiss());
                }

            } catch (Exception connectException) {
                // Unable to connect or send; close the socket
                AppUtil.setUI(BluetoothActivity.this, context -> preDialog.dismiss());
                Log.e(getTAG(), "ConnectThread - run: Failed");
                connectException.printStackTrace();
                // Failures are passed to the handler as messages instead of being shown directly
                // from this background thread.
                if (falg) {
                    Message m2 = new Message();
                    m2.what = deviceCod;
                    handler.sendMessage(m2);
                } else {
                    Message m2 = new Message();
                    m2.what = exceptionCod;
                    handler.sendMessage(m2);
                }
                try {
                    // The socket is closed after any failure, so the next ConnectThread for a
                    // bonded device creates a fresh one.
                    mBluetoothSocket.close();
                    Log.d("Socket", "run: ConnnectFailed");
                } catch (Exception closeException) {
                    Log.e(getTAG(), "Socket: CloseFailed  ", closeException);
                }
            }

        }
    }

    /**
     * MateThread: 配对
     */
    private class MateThread extends Thread {
        public MateThread(BluetoothDevice device) {
            try {
                // isbond is an activity field shared with run. Bonding is requested in the
                // constructor, so it runs on the thread that creates the MateThread.
                isbond = device;
                bondDevices(isbond);
            } catch (Exception e) {
                Log.e(getTAG(), "ConnectThread: Failed  ", e);
            }
        }

        public void run() {
            try {
                Log.d(getTAG(), "run: 配对线程开始");
                // Busy-waits without sleeping while the bond is in progress. It leaves only when
                // the state becomes BOND_BONDED, or drops to BOND_NONE on refusal or failure, in
                // which case the device stays in the unbonded list.
                while (isbond.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (isbond.getBondState() == BluetoothDevice.BOND_NONE) {
                        Log.d(getTAG(), "run: 配对线程终止:配对失败");
                        return;
                    }
                }
                if (isbond.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // unbondDevices is changed directly on this thread, while the bonded-list
                    // insert and the refresh of the unbonded adapter are handed to AppUtil.setUI.
                    unbondDevices.remove(isbond);
                    AppUtil.setUI(BluetoothActivity.this, context -> addBandDevices(isbond));
                    AppUtil.setUI(BluetoothActivity.this, context -> noLineAdapter.notifyDataSetChanged());
                    Log.d(getTAG(), "run: 配对线程终止：配对成功");
                }
            } catch (Exception e) {
                Logger.d(getTAG(), e);
            }
        }
    }

    /**
     * TestPic: 打印测试
     *
     * @param device 待打印的设备
     */
    private void printTestPic(BluetoothDevice device) {
        AppUtil.Toast(BluetoothActivity.this, "PrintTestPic:", "开始打印测试，获取测试用图片中。。。");
        // Uses a bundled drawable. The printed copy is scaled to 385 pixels and reduced to three
        // tones, while the preview shows the unscaled original. It is stored under the key Test,
        // so a repeated test replaces the earlier entry.
        Bitmap BT = BitmapFactory.decodeResource(getResources(), R.drawable.zalvodex);
        Bitmap newbp = switchColor(compressPic(BT));
        mapByte.put("Test", BitmapToByte(newbp));
        preBitmap = BT;
        // The preview dialog is created through AppUtil.setUI before the connection thread starts,
        // and ConnectThread dismisses it when it ends.
        AppUtil.setUI(this, context -> preDialog = new PreViewImageDialog(BluetoothActivity.this, preBitmap));
        new ConnectThread(device).start();
    }

    /**
     * SmallTicketParameter: 打印测试参数
     *
     * @return String
     */
    private String getPrintJson() {
        String printPicData = null;
        try {
            SmallTicketParameter smallTicketParameter = new SmallTicketParameter();
            // Master and detail are sent empty, so only the function id, the current user, the
            // output type PNG and the template id select what the server renders.
            Map firstMap = new HashMap();
            ArrayList<Map> secondMap = new ArrayList<>();
            smallTicketParameter.setMaster(firstMap);
            smallTicketParameter.setDetailed(secondMap);
            smallTicketParameter.setFunId(funId);
            smallTicketParameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
            smallTicketParameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
            smallTicketParameter.setType("PNG");
            //默认使用第一个模板
            Object temp = printTemplates.get(0).getId();
            smallTicketParameter.setTemplateId(new Long[]{(Long) temp});

            printPicData = JsonUtil.toJson(smallTicketParameter);
        } catch (Exception e) {
            AppUtil.Toast(this, getString(R.string.GetPrintJsonFailure), e);
        }
        return printPicData;
    }

    /**
     * Unzip: 解压并发送打印
     *
     * @param bytes
     * @throws IOException
     */
    public void unZip(byte[] bytes, BluetoothDevice blueDevice) throws IOException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            ZipInputStream zin = new ZipInputStream(in);
            Map<String, byte[]> map = new HashMap<>();
            ZipEntry entry = null;
            // Reads entries until the archive ends or until the first directory entry is met. Each
            // file is copied whole in 1024-byte chunks and kept under its entry name.
            while ((entry = zin.getNextEntry()) != null && !entry.isDirectory()) {
                String zipName = entry.getName();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int len = -1;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this inner loop copies exactly one file.
                while ((len = zin.read(data, 0, data.length)) > -1) {
                    bos.write(data, 0, len);
                }
                map.put(zipName, bos.toByteArray());
                bos.close();
            }
            zin.close();

            // Each file is decoded, scaled, reduced to three tones and packed into printer bands
            // under its zip name. HashMap iteration order decides which image ends up as preBitmap
            // for the preview and in what order entries enter mapByte.
            for (Map.Entry<String, byte[]> entry1 : map.entrySet()) {
                Bitmap pic = BitmapFactory.decodeByteArray(entry1.getValue(), 0, entry1.getValue().length);
                Bitmap newBitmap = switchColor(compressPic(pic));
                mapByte.put(entry1.getKey(), BitmapToByte(newBitmap));
                preBitmap = pic;
            }
            AppUtil.setUI(this, context -> preDialog = new PreViewImageDialog(BluetoothActivity.this, preBitmap));
            new ConnectThread(blueDevice).start();
        } catch (Exception e) {
            // Any failure, including an entry that does not decode to a bitmap, ends with a toast,
            // and no print job is started because the thread start comes after the loop.
            AppUtil.setUI(this, context -> AppUtil.Toast(context, getString(R.string.打印测试失败解压数据出错), 0));
        }
    }

    /**
     * ReportTemplateLis: 获取模板
     *
     * @return String
     */
    private String getTemplateData() {
        String TemplateData = null;
        Template template = new Template();
        template.setFunId(funId);
        // The template query sends only the function id taken from the cached menu in onCreate.
        TemplateData = JsonUtil.toJson(template);
        return TemplateData;
    }

    /**
     * requestTestPrintPicture: http请求
     */
    private void requestTestPrintPicture(BluetoothDevice blueDevice) {
        ApiManager apihttp = ApiManager.getInstance();
        OkHttpClient okHttpClient = new OkHttpClient();

        // The body comes from getPrintJson, which needs printTemplates filled first.
        // getPrintTemplate calls this method only after a non-empty template list has arrived.
        String requestBody = getPrintJson();
        //创建一个请求对象
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("Agent", "Android")
                .addHeader("app-code", AppUtil.AppCode)
                .addHeader("app-server-code", AppUtil.getMachineCode())
                .addHeader("app-name", AppUtil.getMachineName())
                .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                .addHeader("BookId", AppUtil.BookId)
                .addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId)
                .addHeader("Token", AppUtil.Token)
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + apihttp.getIp() + ":" + apihttp.getPort()),
                        apihttp.getBasePath(), "/print/smallTicket"))
                .post(RequestBody.create(MediaType.parse("application/json"), requestBody))
                .build();
        //发送异步请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures only show two toasts. No print thread is started and the
                // preview is never created.
                AppUtil.Toast(BluetoothActivity.this, "", "打印测试失败");
                AppUtil.Toast(BluetoothActivity.this, "", "接收打印图片数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole response body is buffered in memory and passed to unZip together with
                // the device chosen earlier, so the archive is parsed before any printing starts.
                InputStream is = response.body().byteStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] responseBytes = bos.toByteArray();
                unZip(responseBytes, blueDevice);
            }
        });
    }

    /**
     * getPrintTemplate:获取当前设备可用模板
     */
    private void getPrintTemplate(BluetoothDevice blueDevice) {
        ApiManager apihttp = ApiManager.getInstance();
        OkHttpClient okHttpClient = new OkHttpClient();

        String requestBody = getTemplateData();
        //创建一个请求对象
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("Agent", "Android")
                .addHeader("app-code", AppUtil.AppCode)
                .addHeader("app-server-code", AppUtil.getMachineCode())
                .addHeader("app-name", AppUtil.getMachineName())
                .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                .addHeader("BookId", AppUtil.BookId)
                .addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId)
                .addHeader("Token", AppUtil.Token)
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + apihttp.getIp() + ":" + apihttp.getPort()),
                        apihttp.getBasePath(), "/print/getReportTemplateLis"))
                .post(RequestBody.create(MediaType.parse("application/json"), requestBody))
                .build();
        //发送异步请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure toast, including the exception message, is handed to AppUtil.setUI.
                AppUtil.setUI(BluetoothActivity.this, context -> AppUtil.Toast(context, "BluetoothActivity-onFailure", "打印测试失败\n未能获取打印模板:\n", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String data = response.body().string();
                    int code = response.code();
                    // Only status 200 is parsed into templates. An empty list shows the raw
                    // response together with funId; otherwise the image request is made from the
                    // AppUtil.setUI callback. Other status codes show a toast with the code, and
                    // parse errors are only logged.
                    if (code == 200) {
                        // The anonymous TypeToken subclass keeps the List<PrintTemplate> element
                        // type available at runtime for deserialization.
                        printTemplates = JsonUtil.toObject(data, new TypeToken<List<PrintTemplate>>() {
                        });
                        AppUtil.setUI(BluetoothActivity.this, context -> {
                            if (printTemplates.size() <= 0)
                                AppUtil.Toast(context, "打印测试失败\n获取功能id：" + String.valueOf(funId) + "的打印模板为空:\n" + data, 0);
                            else
                                requestTestPrintPicture(blueDevice);
                        });
                    } else
                        AppUtil.setUI(BluetoothActivity.this, context -> AppUtil.Toast(context, "未能获取功能id：" + String.valueOf(funId) + "的打印模板:\n" + code, 0));
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        });
    }
}
