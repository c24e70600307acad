/*
 * Fetches bill data for printing, turns it into receipt data, and turns server-rendered receipt
 * images into printer raster bytes. selectPrintData reads a SearchBillResult from the local cache,
 * or asks the server through selectData and WebApi, and hands it to callbacks. getPrintParameter
 * and its helpers copy the configured master and detail columns into plain maps held by a
 * PrintData. startBlueToothPrint serialises that data as JSON per selected printer. Print posts
 * such JSON strings through okhttp, and the zip that comes back goes through unZip, compressPic,
 * switchColor and BitmapToByte. All members are static and hold no state beyond TAG.
 */
package com.zalvodex.app.core.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintMethods;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSelectItem;
import com.zalvodex.app.controls.PrintSettingDialog.SmallTicketParameter;
import com.zalvodex.app.core.Callback;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchBillResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.enums.PrintMethod;
import com.zalvodex.app.print.SunmiPrintHelper;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrintUtil {
    /**
     * Prefix for the tags and messages built by getString(Context, int), so every toast from this
     * class starts with "PrintUtil".
     */
    private static final String TAG = "PrintUtil";
    /**
     * 蓝牙打印
     * @param context
     * @param funId 功能ID
     * @param billId 单据ID
     * @param ask
     * @return
     */
    public static Boolean BluetoothPrint(Context context, String funId, String billId, boolean ask) {
        return false;
    }

    /**
     * 获取小票模板
     * @param context
     * @param BillTypeName
     * @param Bill
     * @return
     */
    private static List<PrintData> getPrintData(Context context, String BillTypeName, String Bill) {
        return new ArrayList<>();
    }

    /**
     * 获取打印单据数据
     * @param context
     * @param applicationFunId
     * @param billId
     * @param success
     * @param error
     */
    private static void selectPrintData(Context context, String applicationFunId, String billId, Boolean offline, Callback success, Callback error) {
        // Offline mode is synchronous and calls success before this method returns. Online mode
        // returns at once, and a callback fires later when the WebApi response arrives.
        if (offline) {
            try {
                SearchBillResult result = CacheUtil.getBillLocal(applicationFunId, billId);
                if (success != null) {
                    success.Callback(context, result);
                }
            } catch (Exception e) {
                if (error != null) {
                    error.Callback(context, e);
                } else {
                    // With no error callback, a failure only shows a toast, and success is never
                    // called.
                    AppUtil.Toast(context, "PrintUtil_selectPrintData", e);
                }
            }
        }
        else {
            selectData(context, applicationFunId, billId, success, error);
        }
    }

    private static void selectData(Context context, String applicationFunId, String billId, Callback success, Callback error){
        // A null context or an empty resource value falls back to the fixed path
        // "bill/searchBillData".
        String getSearchBillDataUrl = context != null ? context.getString(R.string.searchBillData) : "";
        if (StringUtil.isEmpty(getSearchBillDataUrl)) getSearchBillDataUrl = "bill/searchBillData";
        selectData(context, applicationFunId, billId, getSearchBillDataUrl, success, error);
    }

    private static void selectData(Context context, String applicationFunId, String billId, String methodUrl, Callback success, Callback error) {
        try {
            SearchBillParameter searchBillParameter = new SearchBillParameter();
            // The function id goes into setBillId and the bill id into setKeyValue; the server
            // request is built from these two fields.
            searchBillParameter.setBillId(applicationFunId);
            searchBillParameter.setKeyValue(billId);

            HttpOnNextListener<BaseResultEntity> httpOnNext = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // A null response calls neither callback, so the caller is never told.
                        if (subjects != null) {
                            // Only code 1 counts as success. The content object is converted back
                            // to a string and parsed into a SearchBillResult. Any other code
                            // reports the server's message through error, or through a toast when
                            // error is null.
                            if (subjects.getCode() == 1) {
                                SearchBillResult result = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<SearchBillResult>() {
                                });
                                if (success != null)
                                    success.Callback(context, result);
                            } else {
                                if (error != null)
                                    error.Callback(context, new Exception(subjects.getMessage()));
                                else AppUtil.Toast(context, "PrintUtil_selectData_onNext_success", new Exception(subjects.getMessage()));
                            }
                        }
                    } catch (Exception e) {
                        if (error != null) error.Callback(context, e);
                        else AppUtil.Toast(context, "PrintUtil_selectData_onNext_error", e);
                    }
                }
            };
            // The listener is attached to the WebApi, so onNext runs only after ApiManager sends
            // the request below.
            WebApi webApi = new WebApi(httpOnNext, context);
            webApi.setContent(searchBillParameter);
            webApi.setUrl(methodUrl);
            sendMsg(ApiManager.getInstance(), webApi);
        } catch (Exception e1) {
            if (error != null) {
                error.Callback(context, e1);
            } else {
                AppUtil.Toast(context, "PrintUtil_selectData", e1);
            }
        }
    }

    private static void sendMsg(Manager manager, WebApi webApi){
        manager.sendMsg(webApi);
    }

    /**
     * 获取资源字符串
     * @param context
     * @param id 字符串ID
     * @return
     */
    private static String getString(Context context, int id) {
        // Gives "PrintUtil" when context is null or the resource text is empty, and otherwise
        // "PrintUtil_" plus that text, used as the message for the toasts below.
        String result = TAG;
        if (context != null) {
            String tag = context.getString(id);
            if (StringUtil.isNotEmpty(tag)) result += "_" + tag;
        }
        return result;
    }

    /**
     * 获取打印机小票数据
     * @param context
     * @param funId 功能ID
     * @param master 主表数据
     * @param details 明细表数据
     * @return
     */
    private static PrintData getPrintParameter(Context context, String funId, Map master, List<Map> details) {
        PrintData printData = new PrintData();
        // Null input gives an empty PrintData. An empty details list also leaves the master unset,
        // because the master is only filled when there is at least one detail row.
        if (master == null || details == null)
            return printData;
        try {
            if (details.size() > 0) {
                //取出主表控件配置
                Map m = new HashMap();
                // The control lists are looked up by funId in the cache and decide which source
                // keys are copied into the result maps.
                List<MasterControl> masterControls = CacheUtil.getMasterControl(funId);
                List<DetailedControl> detailedControls = CacheUtil.getDetailedControl(funId);
                //设置主表小票数据
                setPrintMasterParameter(context, masterControls, master, m);
                printData.setMaster(m);

                //设置明细小票数据
                List mList = new ArrayList();
                // Each detail row gets its own map, so the output list keeps the same length and
                // order as details.
                for (Map d : details) {
                    Map map = new HashMap();
                    setPrintDetailedParameter(context, detailedControls, d, map);
                    mList.add(map);
                }
                printData.setDetailed(mList);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.GetPrintParameterFailure), e);
        }
        return printData;
    }

    /**
     * 设置主表小票数据
     * @param context
     * @param masterControls 主表配置
     * @param source 数据源
     * @param map 结果
     */
    private static void setPrintMasterParameter(Context context,List<MasterControl> masterControls, Map source, Map map) {
        try {
            // Any null or empty argument leaves map unchanged. Exceptions are shown as a toast and
            // not rethrown, so the caller gets a partly filled map.
            if (masterControls != null && masterControls.size() > 0
                    && source != null && map != null) {
                //取出数据
                for (final MasterControl mc : masterControls) {
                    // Controls with an empty label are skipped. For each labelled control, both
                    // its column-name key and its column-text key are copied.
                    if (StringUtil.isNotEmpty(mc.getLabel())) {
                        //取出小票数据
                        getMapData(context, mc.getColumnName(), mc.getDataType(), mc.getTextFormat(), source, map);
                        getMapData(context, mc.getColumnText(), mc.getDataType(), mc.getTextFormat(), source, map);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.SetPrintParameterFailure), e);
        }
    }

    /**
     * 设置明细小票数据
     * @param context
     * @param detailedControls 明细表控件
     * @param source 数据源
     * @param map 结果
     */
    private static void setPrintDetailedParameter(Context context, List<DetailedControl> detailedControls, Map source, Map map) {
        try {
            // Same rules as setPrintMasterParameter, applied to one detail row with the detail
            // controls.
            if (detailedControls != null && detailedControls.size() > 0
                    && source != null && map != null) {
                //取出数据
                for (final DetailedControl dc : detailedControls) {
                    // Only labelled controls are copied; getColumnName and getColumnText are
                    // looked up as two separate keys.
                    if (StringUtil.isNotEmpty(dc.getLabel())) {
                        //取出小票数据
                        getMapData(context, dc.getColumnName(), dc.getDataType(), dc.getTextFormat(), source, map);
                        getMapData(context, dc.getColumnText(), dc.getDataType(), dc.getTextFormat(), source, map);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.SetPrintParameterFailure), e);
        }
    }

    /**
     * Copies one value from m into map. It first tries the key as given, then its
     * StringUtil.underlineToCamel form, and writes under whichever key was found. This way the
     * output keeps the source's spelling.
     */
    private static void getMapData(Context context, String key, String dataType, String textFormat, Map m, Map map) {
        try {
            if (StringUtil.isNotEmpty(key)
                    && m != null && map != null) {
                //取值
                Object value = null;
                if (StringUtil.isNotEmpty(key)) {
                    if (!m.containsKey(key)) {
                        key = StringUtil.underlineToCamel(key, "_");
                        // When neither form is present the key is cleared, so nothing is read or
                        // written for it.
                        if (!m.containsKey(key)) key = null;
                    }
                    if (StringUtil.isNotEmpty(key)) {
                        value = m.get(key);
                    }
                }
                // Null values and values whose text is empty are skipped and never written into
                // map.
                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                    //数据类型
                    if (dataType != null) {
                        // Only DateTime columns with one of the listed formats are parsed into a
                        // Date. Every other value, or any other format, is stored as it came.
                        if (dataType.equalsIgnoreCase("DateTime")) {
                            //日期类型处理
                            if (StringUtil.isEmpty(textFormat)) textFormat = "yyyy-MM-dd HH:mm:ss";
                            switch (textFormat) {
                                case "yyyy-MM-dd":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                    // The ".fff" spelling of milliseconds is turned into
                                    // SimpleDateFormat's ".SSS". For example, "HH:mm:ss.fff"
                                    // becomes "HH:mm:ss.SSS".
                                    if (textFormat.contains(".fff")) textFormat = textFormat.replace(".fff", ".SSS");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(textFormat);
                                    // Parsing with a ParsePosition returns null instead of
                                    // throwing when the text does not match, and that null is what
                                    // gets stored.
                                    value = simpleDateFormat.parse(value.toString(), new ParsePosition(0));
                                    break;
                            }
                        }
                    }
                    //设置
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.GetMapDataFailure), e);
        }
    }

    /**
     * 启动蓝牙
     * @param context
     * @param funId
     */
    private static void startBlueToothPrint(Context context, Long funId, List<PrintData> printData, List<PrintSelectItem> bluetoothPrintQueue) {
        // Only queue items marked selected get a job. Each one gets one JSON string per PrintData
        // entry, all sharing that item's template id.
        try {
            for (PrintSelectItem temp : bluetoothPrintQueue) {
                if (temp.getIsSelect()) {
                    List printDataList = new ArrayList();
                    for (PrintData data : printData) {
                        SmallTicketParameter smallTicketParameter = new SmallTicketParameter();
                        smallTicketParameter.setMaster(data.getMaster());
                        smallTicketParameter.setDetailed(data.getDetailed());
                        smallTicketParameter.setFunId(funId);
                        // The current ERP user is read from CacheUtil for every entry, and its id
                        // string must parse as a Long.
                        smallTicketParameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                        smallTicketParameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
                        smallTicketParameter.setType(context.getString(R.string.txt_PNG));
                        // A single-element array holds the template id, which stays null when the
                        // item has no print template.
                        Long[] id = {null};
                        if (temp.getPrintTemplate()!=null){
                            id[0] = temp.getPrintTemplate().getId();
                        }
                        smallTicketParameter.setTemplateId(id);
                        String mjson = JsonUtil.toJson(smallTicketParameter);
                        printDataList.add(mjson);
                    }
                    // The PrintMethods object is built on the UI thread through AppUtil.setUI with
                    // the JSON list, device, copy count and page size.
                    AppUtil.setUI(context, uiContext ->{
                        PrintMethod printMethod = PrintMethod.Default;
                        // SunMi is chosen only when the machine build and the selected device name
                        // both match fixed literals and SunmiPrintHelper reports a printer.
                        // Otherwise Default is used.
                        if ("商米".equals(AppUtil.getMachineBuild()) && SunmiPrintHelper.getInstance().hasPrinter() && "自带打印机".equals(temp.getSmallDeviceName())){
                            printMethod = PrintMethod.SunMi;
                        }
                        PrintMethods printMethods = new PrintMethods(context, printDataList, temp.getSmallDeviec(), temp.getNum(), temp.getPageSize(), printMethod);
                    });
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.StartBlueToothPrintFailure), e);
        }
    }

    /**
     * 打印
     * @param context // 上下文。
     * @param printerParameterData // 打印机参数数据。
     * @param bluetoothDevice // 蓝牙设备。
     * @param Num // 打印份数。
     * @param pageSize // 打印纸宽度。
     */
    private static void Print(Context context, List printerParameterData, BluetoothDevice bluetoothDevice, Integer Num, Integer pageSize) {
        final ReentrantLock lock = new ReentrantLock();
        // The paper width is turned into a pixel width by multiplying by 6.62 and rounding. For
        // example, pageSize 58 gives 383.96, which rounds to 384.
        int BitmapWidth = Math.round(pageSize * 6.62f);
        // Each item's toString is posted as its own request body, so one asynchronous request is
        // sent per item.
        for (Object item : printerParameterData) {
            okhttp(context, item.toString(), BitmapWidth);
        }
    }

    /**
     * 解压缩
     * @param context // 上下文。
     * @param zipBytes // 需要解压缩的压缩包数据。
     * @param width // 图片宽度。
     * @return 返回解压缩后的二进制数据。
     */
    private static Map<String, List<byte[]>> unZip(Context context, byte[] zipBytes, Integer width) {
        try {
            // Builds a map from zip entry name to raster byte bands. Any failure is rethrown as a
            // RuntimeException with a resource-based message.
            Map<String, List<byte[]>> retMap = new LinkedTreeMap<>();
            ByteArrayInputStream stream = new ByteArrayInputStream(zipBytes);
            ZipInputStream inputStream = new ZipInputStream(stream);
            ZipEntry zipEntry;
            String szName;
            Map<String, byte[]> dicItem = new HashMap<>();
            // 读到第一个目录项时停止
            while ((zipEntry = inputStream.getNextEntry()) != null && !zipEntry.isDirectory()) {
                szName = zipEntry.getName();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] arrByte = new byte[1024];
                int len = 0;
                // Reads the current entry until its end, in 1024-byte chunks.
                while ((len = inputStream.read(arrByte, 0, 1024)) > -1) {
                    outputStream.write(arrByte, 0, len);
                }
                // Entries with the same name overwrite each other, so only the last one is kept.
                dicItem.put(szName, outputStream.toByteArray());
                outputStream.close();
            }
            inputStream.close();

            // The order comes from the HashMap iteration, not from the order of entries in the
            // zip.
            for (Map.Entry<String, byte[]> dic : dicItem.entrySet()) {
                // Data that is not an image decodes to null. The scaling step then throws, and the
                // catch below wraps that error.
                Bitmap bm = BitmapFactory.decodeByteArray(dic.getValue(), 0, dic.getValue().length);
                // Scale to the paper width first, then reduce colours, so the threshold works on
                // the final pixels.
                bm = switchColor(compressPic(bm, width));
                retMap.put(dic.getKey(), BitmapToByte(context, bm));
            }
            return retMap;
        } catch (IOException e) {
            throw new RuntimeException(getString(context, R.string.UnZipFailure), e);
        } catch (Exception e1) {
            throw new RuntimeException(getString(context, R.string.UnZipFailure), e1);
        }
    }

    /**
     * 转换颜色
     * @param bitmap 需要转换的图片。
     * @return 转换好颜色的图片。
     */
    private static Bitmap switchColor(Bitmap bitmap) {
        // Builds a new ARGB bitmap of the same size and maps each pixel's plain RGB average to
        // white, a fixed gray of 108, or black, keeping the pixel's alpha.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int r = 0, g = 0, b = 0, a = 0, color = 0, gray = 0;

        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        Matrix mMatrix = new Matrix();
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                color = bitmap.getPixel(x, y);
                r = Color.red(color);
                g = Color.green(color);
                b = Color.blue(color);
                a = Color.alpha(color);
                // For example, (200, 220, 230) averages to 216 and becomes white, while (100, 90,
                // 80) averages to 90 and becomes gray 108.
                gray = (r + g + b) / 3;
                if (gray >= 210) {
                    mBitmap.setPixel(x, y, Color.argb(a, 255, 255, 255));
                } else if (gray < 210 && gray >= 80) {
                    mBitmap.setPixel(x, y, Color.argb(a, 108, 108, 108));
                } else {
                    mBitmap.setPixel(x, y, Color.argb(a, 0, 0, 0));
                }
            }
        }
        return mBitmap;
    }

    /**
     * 压缩图片。
     * @param bitmapOrg 原图片二进制bitmap。
     * @param width 目标宽度。
     * @return 返回压缩后的图片。
     */
    private static Bitmap compressPic(Bitmap bitmapOrg, int width) {
        Bitmap bitmap = null;

        int widthOrg = bitmapOrg.getWidth();
        int heightOrg = bitmapOrg.getHeight();

        int targetWidth = widthOrg;
        int targetHeight = heightOrg;

        Matrix matrix = new Matrix();
        // The same scale is used on both axes, so the aspect ratio is kept. For example, a
        // 768×1000 image with width 384 gives scale 0.5 and comes out 384×500.
        float scale = width / (float) targetWidth;
        matrix.postScale(scale, scale);

        // The last argument true asks for filtering while scaling.
        bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, widthOrg,
                heightOrg, matrix, true);
        return bitmap;
    }

    /**
     * 打印图像转译成二进制数组
     * @param context
     * @param bm
     * @return
     */
    public static List<byte[]> BitmapToByte(Context context, Bitmap bm) {
        List<byte[]> row = new ArrayList<>();
        try {
            // Uses one flat buffer of width×height/8 plus width×24 bytes. The whole image is
            // returned as a single element of the list.
            byte[] a = new byte[(bm.getWidth() * bm.getHeight() / 8)
                    + (bm.getWidth() * 3 * 8)];
            byte b3;
            int i = 0;
            // Each pass handles a band of 24 pixel rows. The float division makes the loop also
            // cover a last band that is only partly filled.
            for (int m = 0; m < (bm.getHeight() / 24f); m++) {
                // Each band starts with five header bytes, the last two being the width split into
                // low and high bytes. For example, width 384 gives 128 and 1.
                a[i++] = 0x1B;
                a[i++] = 0x2A;
                a[i++] = 33;
                a[i++] = (byte) (bm.getWidth() % 256); // nL
                a[i++] = (byte) (bm.getWidth() / 256); // nH
                // For every pixel column the band writes three bytes, each packing 8 vertical
                // pixels, so one band holds 3×width data bytes.
                for (int j = 0; j < bm.getWidth(); j++) {

                    for (int k = 0; k < 3; k++) {

                        for (int n = 0; n < 8; n++) {
                            int y = m * 24 + k * 8 + n;
                            // Rows below the image's bottom edge add no bit to the byte.
                            if (y < bm.getHeight()) {
                                b3 = px2Byte(j, y, bm);
                                // Doubling the byte and adding the new bit shifts earlier bits
                                // left, so the top pixel of each group of 8 ends up in the highest
                                // bit.
                                a[i] = (byte) (a[i] + a[i] + b3);
                            }
                        }
                        i++;
                    }
                }
                // A byte of 10 closes each band. With the five header bytes, a band takes
                // 3×width+6 bytes.
                a[i++] = 10;
            }
            row.add(a);
            return row;
        } catch (Exception e) {
            throw new RuntimeException(getString(context, R.string.BitmapToByteFailure), e);
        }
    }

    /**
     * Posts one JSON ticket to the server's small-ticket path and handles the zip it returns. The
     * call runs asynchronously, so this method returns before any result arrives.
     */
    private static void okhttp(final Context context, String PrinterParameterData, final Integer width) {
        ApiManager apiManager = ApiManager.getInstance();
        // A new OkHttpClient is created for every call.
        final OkHttpClient client = new OkHttpClient();
        // The headers come from AppUtil's static session values and the current user. The URL
        // joins ApiManager's IP, port and base path with the string resource named
        // "printsmallTicket".
        Request request = new Request.Builder()
                .addHeader("Agent", "Android")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Token", AppUtil.Token)
                .addHeader("app-code", AppUtil.AppCode)
                .addHeader("app-name", AppUtil.getMachineName())
                .addHeader("app-server-code", AppUtil.getMachineCode())
                .addHeader("BookId", AppUtil.BookId)
                .addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId)
                .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + apiManager.getIp() + ":" + apiManager.getPort()), apiManager.getBasePath(), ResUtil.getString("printsmallTicket")))
                .post(RequestBody.create(MediaType.parse("application/json"), PrinterParameterData))
                .build();

        Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own background thread, not on the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtil.Toast(context, context.getString(R.string.getprintdataFailure), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is handled as data; any other status shows a toast with the code.
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Reads the whole body into memory before unzipping.
                    while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    byte[] bytes = outputStream.toByteArray();
                    AppUtil.Toast(context, "", getString(context, R.string.getdatasuccess));
                    try {
                        // The decoded raster map stays here and is not passed back. A failure to
                        // unzip or decode is shown as a toast instead of being thrown.
                        unZip(context, bytes, width);
                    } catch (RuntimeException e) {
                        AppUtil.Toast(context, context.getString(R.string.getprintdataFailure), e);
                    }
                } else {
                    AppUtil.Toast(context,"","生成小票图片失败，code："+response.code());
                }
            }
        });
    }

    /**
     * 指定坐标的颜色是否要打点。
     * @param x x坐标。
     * @param y y坐标。
     * @param bit 图片bitmap。
     * @return 返回指定颜色的转换值。
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        byte b;
        // The alpha channel is ignored. Only the RGB bytes are taken from the ARGB pixel.
        int pixel = bit.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16; // 取高两位
        int green = (pixel & 0x0000ff00) >> 8; // 取中两位
        int blue = pixel & 0x000000ff; // 取低两位
        // Uses the weighted luminance 0.299R + 0.587G + 0.114B, not the plain average used by
        // switchColor.
        int gray = (int) (0.29900 * red + 0.58700 * green + 0.11400 * blue);
        // Dark pixels give 1, meaning a dot is printed. For example, pure red (255, 0, 0) has a
        // gray of 76 and gives 1, and the gray 108 from switchColor also gives 1.
        if (gray < 128) {
            b = 1;
        } else {
            b = 0;
        }
        return b;
    }


    private static void connetBluetooth(){
    }

}
