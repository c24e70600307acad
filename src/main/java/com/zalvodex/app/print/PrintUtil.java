/*
 * Turns a bill's master record and detail rows into print data and sends it to printers. The entry
 * point opens the print dialog and attaches Bluetooth and remote print listeners; each listener
 * fetches the bill, either from the local cache or from the bill search API, then maps its fields
 * through the cached control configuration into a PrintData. For Bluetooth printing, every task
 * detail triggers an async POST that returns a zip of ticket images. Each image is scaled, reduced
 * to three tones and packed into printer byte bands. The bitmap helpers can also print straight to
 * the built-in printer through SunmiPrintHelper.
 */
package com.zalvodex.app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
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
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
     * Prefix for every toast and exception message built by the getString helpers, so failures
     * from this class can be told apart.
     */
    private static final String TAG = "PrintUtil";


    /**
     * 打印配置
     */
    public static void PrintOption(Context context, Long fun_Id) {
        // Opens the same dialog as Print but passes true where Print passes false, and it attaches
        // no print listeners, so it only edits the stored printer and template options for fun_Id.
        PrintSettingDialog dialog = new PrintSettingDialog(context, fun_Id, true, CacheUtil.getPrinter(), CacheUtil.getRemotePrinterOption(fun_Id), AppUtil.bluetoothDevices, CacheUtil.getBluetoothPrinterOption(fun_Id), CacheUtil.getPrintTemplate(fun_Id));
        dialog.show();
    }

    /**
     * @description: 打印设置
     */
    public static void Print(Context context, Long fun_Id, String keyValue, Boolean offline, Boolean isMast, Boolean isBlue, Boolean isRemote) {
        // Nothing is shown unless isMast is true. isBlue and isRemote only decide which listeners
        // are attached; the dialog is shown in every case once inside the AppUtil.setUI callback.
        if (isMast) {
            AppUtil.setUI(context, content -> {
                PrintSettingDialog dialog = new PrintSettingDialog(content, fun_Id, false, CacheUtil.getPrinter(), CacheUtil.getRemotePrinterOption(fun_Id), AppUtil.bluetoothDevices, CacheUtil.getBluetoothPrinterOption(fun_Id), CacheUtil.getPrintTemplate(fun_Id));
                if (isBlue) {
                    // Runs when the user starts a Bluetooth print. A task with no detail rows is
                    // ignored; otherwise the bill is loaded once and then reused for every detail
                    // row.
                    dialog.setBluetoothPrintListenter((content1, task) -> {

                        if (task != null && task.getDetaileds() != null && task.getDetaileds().size() > 0) {
                            // offline decides between the cached bill and a network fetch; error
                            // is null, so failures end in a toast.
                            selectPrintData(content1, fun_Id.toString(), keyValue, offline, (content2, data) -> {

                                if (data instanceof SearchBillResult) {

                                    SearchBillResult result = (SearchBillResult) data;
                                    // Uses the outer context and the fetched master and detail
                                    // maps. An unusable result still yields a PrintData, just with
                                    // master and detail left unset.
                                    PrintData parameter = getPrintParameter(context, fun_Id.toString(), result.getMaster(), result.getDetaileds());
                                    // One image request per detail row. Each gets its own
                                    // parameter object holding the same master and detail data,
                                    // but only that row's report id as the template.
                                    for (PrintTaskDetailed aDetailed : task.getDetaileds()) {
                                        SmallTicketParameter smallParameter = new SmallTicketParameter();
                                        smallParameter.setMaster(parameter.getMaster());
                                        smallParameter.setDetailed(parameter.getDetailed());
                                        smallParameter.setFunId(fun_Id);
                                        // Reads the current user twice, once for the id (parsed to
                                        // a Long) and once for the name; the id must be numeric or
                                        // Long.valueOf throws.
                                        smallParameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                                        smallParameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
                                        smallParameter.setType(context.getString(R.string.txt_PNG));
                                        smallParameter.setTemplateId(new Long[]{aDetailed.getReportId()});
                                        // Serializes the parameter to JSON and asks the server for
                                        // images at this row's page width; the call returns once
                                        // the request is queued.
                                        getBlueImage(content2, JsonUtil.toJson(smallParameter), aDetailed.getPagetWidth());
                                        startBlueToothPrint(content2, aDetailed, result);
                                    }

                                }
                            }, null);
                        }

                    });
                }
                // Remote printing needs the network, so this listener is attached only when
                // online. It always fetches through selectData, not the cache.
                if (!offline && isRemote) {

                    dialog.setRemotePrintListenter((content1, task) -> {
                        if (task != null && task.getDetaileds() != null && task.getDetaileds().size() > 0) {
                            selectData(content1, fun_Id.toString(), keyValue, (content2, data) -> {
                                if (data instanceof SearchBillResult) {
                                    for (PrintTaskDetailed aDetailed : task.getDetaileds()) {
                                        AppUtil.Toast(content2, "", "打印");
                                    }
                                }
                            }, null);
                        }
                    });
                }

                dialog.show();
            });
        }
    }

    /**
     * @description: 定义从网络取数据和从缓存里取数据两种获取方式
     */
    private static void selectPrintData(Context context, String fun_Id, String keyValue, Boolean offline, Callback success, Callback error) {
        // Offline reads the bill from the local cache synchronously. Any exception goes to error,
        // or becomes a toast when error is null.
        if (offline) {
            try {
                SearchBillResult result = CacheUtil.getBillLocal(fun_Id, keyValue);
                if (success != null) {
                    success.Callback(context, result);
                }
            } catch (Exception e) {
                if (error != null) {
                    error.Callback(context, e);
                } else {
                    AppUtil.Toast(context, "PrintUtil_selectPrintData", e);
                }
            }
        } else {
            // Online fetching is delegated to the URL-resolving overload below.
            selectData(context, fun_Id, keyValue, success, error);
        }
    }

    private static void selectData(Context context, String fun_Id, String keyValue, Callback success, Callback error) {
        // The URL comes from the searchBillData string resource. The literal path is used when
        // context is null or the resource is empty.
        String url = "";
        if (context != null) {
            url = context.getString(R.string.searchBillData);
        }
        if (StringUtil.isEmpty(url)) {
            url = "bill/searchBillData";
        }
        selectData(context, fun_Id, keyValue, url, success, error);
    }

    private static void selectData(Context context, String fun_Id, String keyValue, String url, Callback success, Callback error) {
        try {

            // The function id is sent as the bill id and keyValue selects the bill record.
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(fun_Id);
            parameter.setKeyValue(keyValue);
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // A null response is dropped silently, so neither callback runs in that case.
                    if (subjects != null) {
                        try {
                            // A code of 1 marks success. Any other code turns the server message
                            // into an Exception for the error path.
                            if (subjects.getCode() == 1) {

                                // Content is turned back into text with toString and parsed as
                                // SearchBillResult JSON. A parse failure lands in the catch below.
                                SearchBillResult result = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<SearchBillResult>() {
                                });

                                if (success != null) {
                                    success.Callback(context, result);
                                }
                            } else {
                                if (error != null) {
                                    error.Callback(context, new Exception(subjects.getMessage()));
                                } else {
                                    AppUtil.Toast(context, "PrintUtil_selectData_onNext_success", new Exception(subjects.getMessage()));
                                }

                            }
                        } catch (Exception e) {
                            if (error != null) {
                                error.Callback(context, e);
                            } else {
                                AppUtil.Toast(context, "PrintUtil_selectData_onNext_error", e);
                            }
                        }
                    }

                }
            }, context);
            api.setContent(parameter);
            api.setUrl(url);
            // The request is only queued here; the listener above receives the result later.
            sendMsg(ApiManager.getInstance(), api);

        } catch (Exception e) {
            if (error != null) {
                error.Callback(context, e);
            } else {
                AppUtil.Toast(context, "PrintUtil_selectData", e);
            }
        }
    }

    /**
     * Thin pass-through so every request goes through a Manager.
     */
    private static void sendMsg(Manager manager, WebApi api) {
        manager.sendMsg(api);
    }

    /**
     * @description: 获取用来打印的参数
     */
    private static PrintData getPrintParameter(Context context, String fun_Id, Map master, List<Map> detaileds) {
        // Returned in all cases. When master or detaileds is null, or detaileds is empty, it
        // carries no master or detail data.
        PrintData parameter = new PrintData();
        //获取中间结果集
        if (master != null && detaileds != null) {
            try {
                // The master and detail control lists come from the cache for the same fun_Id.
                // Fields missing from them are simply not copied.
                if (detaileds.size() > 0) {
                    //解析主表
                    Map masterDic = new HashMap();
                    //获取主表配置
                    List<MasterControl> masterOption = CacheUtil.getMasterControl(fun_Id);
                    //获取明细配置
                    List<DetailedControl> detailedsOption = CacheUtil.getDetailedControl(fun_Id);
                    //获取主表字段值
                    setPrintMasterParameter(context, masterOption, master, masterDic);
                    parameter.setMaster(masterDic);
                    //解析明细表
                    List<Map> detailedList = new ArrayList<>();
                    // Detail rows keep their input order, one filtered map per row.
                    for (Map detailed : detaileds) {
                        Map detailedDic = new HashMap();
                        setPrintDetailedParameter(context, detailedsOption, detailed, detailedDic);
                        detailedList.add(detailedDic);
                    }
                    parameter.setDetailed(detailedList);
                }
            } catch (Exception e) {
                // On failure, whatever was set before the exception stays in the returned
                // parameter.
                AppUtil.Toast(context, getString(context, R.string.GetPrintParameterFailure), e);
            }
        }

        return parameter;
    }

    /**
     * @description: 解析并获取主表配置字段的值
     */
    private static void setPrintMasterParameter(Context context, List<MasterControl> options, Map result, Map dic) {
        try {
            // Nothing is copied when the options are null or empty. Any exception inside becomes a
            // toast, not a throw.
            if (options != null && options.size() > 0 && result != null && dic != null) {
                for (MasterControl option : options) {
                    // Only controls with a non-empty label are printed. Both the value column and
                    // its display-text column are copied with the same type and format, so dic can
                    // hold an id and its caption side by side.
                    if (StringUtil.isNotEmpty(option.getLabel())) {
                        getMapData(context, option.getColumnName(), option.getDataType(), option.getTextFormat(), result, dic);
                        getMapData(context, option.getColumnText(), option.getDataType(), option.getTextFormat(), result, dic);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.SetPrintParameterFailure), e);
        }
    }

    /**
     * @description: 解析并获取明细表格配置字段的值
     */
    private static void setPrintDetailedParameter(Context context, List<DetailedControl> options, Map result, Map dic) {
        try {
            if (options != null && options.size() > 0 && result != null && dic != null) {
                for (DetailedControl option : options) {
                    // Same walk as the master version, applied to a single detail row using the
                    // detail controls.
                    if (StringUtil.isNotEmpty(option.getLabel())) {
                        getMapData(context, option.getColumnName(), option.getDataType(), option.getTextFormat(), result, dic);
                        getMapData(context, option.getColumnText(), option.getDataType(), option.getTextFormat(), result, dic);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.SetPrintParameterFailure), e);
        }
    }

    /**
     * @description: 判断字段格式是否正确，并获取字段值
     */
    private static void getMapData(Context context, String name, String type, String format, Map result, Map dic) {
        try {
            // name must be non-empty and both maps present, or nothing is written to dic.
            if (StringUtil.isNotEmpty(name) && result != null && dic != null) {
                Object value = null;

                if (StringUtil.isNotEmpty(name)) {
                    // Tries the exact key first, then the underscore-to-camel form. If neither
                    // exists, name becomes null and no value is read.
                    if (!result.containsKey(name)) {
                        name = StringUtil.underlineToCamel(name, "_");
                        if (!result.containsKey(name)) {
                            name = null;
                        }
                    }
                    if (StringUtil.isNotEmpty(name)) {
                        value = result.get(name);
                    }
                }


                // Null or empty values are skipped, so dic never receives a key for them.
                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                    // Only a DateTime type, matched ignoring case, turns the text into a Date.
                    // Other types keep the raw value.
                    if (type != null && type.equalsIgnoreCase("DateTime")) {
                        String formatDateTi = "yyyy-MM-dd HH:mm:ss";
                        String formatShortDate = "yyyy-MM-dd";
                        // An empty format defaults to full date and time, so a DateTime column
                        // with no format is parsed with the full pattern.
                        if (StringUtil.isEmpty(format)) {
                            format = formatDateTi;
                        }
                        switch (format) {
                            case "yyyy-MM-dd HH:mm:ss":
                            case "yyyy-MM-dd HH:mm:ss.fff":
                            case "yyyy-MM-dd HH:mm:ss.SSS":
                                // A ".fff" suffix is rewritten to the SimpleDateFormat millisecond
                                // letters, for example "HH:mm:ss.fff" becomes "HH:mm:ss.SSS".
                                if (format.contains(".fff")) {
                                    format = format.replace(".fff", ".SSS");
                                }
                                SimpleDateFormat formatter = new SimpleDateFormat(format);
                                ParsePosition position = new ParsePosition(0);
                                // The ParsePosition overload returns null rather than throwing
                                // when the text does not match, so an unparsable value is stored
                                // as null.
                                Date strtodate = formatter.parse(value.toString(), position);
                                value = strtodate;
                                break;

                            case "yyyy-MM-dd":
                                SimpleDateFormat fm = new SimpleDateFormat(formatShortDate);
                                ParsePosition po = new ParsePosition(0);
                                Date todate = fm.parse(value.toString(), po);
                                value = todate;
                                break;
                            case "HH:mm:ss":
                            case "HH:mm:ss.fff":
                            case "HH:mm:ss.SSS":
                                if (format.contains(".fff")) {
                                    format = format.replace(".fff", ".SSS");
                                }
                                SimpleDateFormat tm = new SimpleDateFormat(format);
                                ParsePosition pt = new ParsePosition(0);
                                Date to = tm.parse(value.toString(), pt);
                                value = to;
                                break;
                            // Any other format leaves the value as its original object.
                            default:
                                break;
                        }
                    }

                    // Stored under the key that actually matched, which may be the camel-case form
                    // rather than the configured column name.
                    dic.put(name, value);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getString(context, R.string.GetMapDataFailure), e);
        }
    }

    /**
     * 打印图片
     */
    public static void printBitmap(Context context, Bitmap bitmap) {
        printBitmap(context, bitmap, null);
    }

    /**
     * 打印图片
     */
    public static void printBitmap(Context context, Bitmap bitmap, Integer width) {
        printBitmap(context, bitmap, width, null);
    }

    /**
     * 打印图片
     */
    public static void printBitmap(Context context, Bitmap bitmap, Integer width, Integer copies) {
        // Copies below 1, or missing, become 1, so at least one print is attempted.
        if (copies == null) {
            copies = 1;
        } else if (copies < 1) {
            copies = 1;
        }
        // width is in the caller's units and defaults to 58.
        if (width == null) {
            width = 58;
        }

        //计算打印宽度
        int newWidth = Math.round(width * 6.62f);

        //进行优化压缩
        bitmap = compressPic(bitmap, newWidth);

        // width is first scaled by 6.62 and rounded: 58 gives round(383.96) = 384 pixels. The
        // bitmap is resized to that, and printing happens only when the machine build matches and
        // the helper reports a printer; otherwise the call does nothing.
        if ("SUNMI".equalsIgnoreCase(AppUtil.getMachineBuild())) {
            if (SunmiPrintHelper.getInstance().hasPrinter()) {
                for (int x = 0; x < copies; x++) {
                    // The tone reduction runs again for every copy on the same resized bitmap.
                    SunmiPrintHelper.getInstance().printBitmap(switchColor(context, bitmap));
                }
            }
        }
    }

    /**
     * 直接打印图片 不做任何处理
     */
    public static void printBitmapDirect(Context context, Bitmap bitmap, Integer copies) {
        // Same copy clamping as printBitmap, but the bitmap is sent as given, with no resizing or
        // tone reduction.
        Integer newCopies;
        if (copies == null) {
            newCopies = 1;
        } else if (copies < 1) {
            newCopies = 1;
        } else {
            newCopies = copies;
        }
        if ("商米".equals(AppUtil.getMachineBuild())) {
            if (SunmiPrintHelper.getInstance().hasPrinter()) {
                for (int x = 0; x < newCopies; x++) {
                    SunmiPrintHelper.getInstance().printBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Resolves the resource text and prefixes it with TAG. With no context, only TAG is returned.
     */
    private static String getString(Context context, Integer value) {
        if (context != null) {
            return getString(context.getString(value));
        } else {
            return TAG;
        }
    }

    /**
     * Gives "PrintUtil_" plus the text, or just TAG when the text is empty.
     */
    private static String getString(String value) {
        if (StringUtil.isNotEmpty(value)) {
            return TAG + "_" + value;
        } else {
            return TAG;
        }
    }

    /**
     * Reads every zip entry into memory keyed by file name, then converts each entry to printer
     * bytes at the given width. Any failure is rethrown as a RuntimeException with a prefixed
     * message.
     */
    private static Map<String, List<byte[]>> unZip(Context context, byte[] resData, Integer width) {
        try {
            Map<String, List<byte[]>> result = new LinkedTreeMap<>();
            ByteArrayInputStream fin = new ByteArrayInputStream(resData);
            ZipInputStream ZipInputStream = new ZipInputStream(fin);
            ZipEntry ZipEntry;
            Map<String, byte[]> bts = new HashMap<>();
            // Iteration stops at the end of the archive or at the first directory entry, whichever
            // comes first.
            while ((ZipEntry = ZipInputStream.getNextEntry()) != null && !ZipEntry.isDirectory()) {
                String filename = ZipEntry.getName();

                // 创建缓冲区
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Reads the current entry in 1 KB chunks until read returns -1, which marks the
                // end of this entry rather than the whole archive.
                byte[] buffer = new byte[1024];

                int size = 0;

                // 开始读取数据
                while ((size = ZipInputStream.read(buffer, 0, buffer.length)) > -1) {
                    out.write(buffer, 0, size);
                }

                // A repeated file name would replace the earlier bytes in this map.
                bts.put(filename, out.toByteArray());
                // 关闭流
                out.close();
            }
            ZipInputStream.close();
            // Each image is decoded, resized to width, reduced to three tones and packed into
            // bands. Results come out in the HashMap's iteration order.
            for (Map.Entry<String, byte[]> bt : bts.entrySet()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bt.getValue(), 0, bt.getValue().length);
                bitmap = compressPic(bitmap, width);
                bitmap = switchColor(context, bitmap);
                result.put(bt.getKey(), BitmapToByte(context, bitmap));
            }

            return result;
        } catch (Exception e) {
            throw new RuntimeException(getString(context, R.string.UnZipFailure), e);
        }
    }

    /**
     * 图片进行特定的压缩操作。
     */
    private static Bitmap compressPic(Bitmap bitmapOrg, Integer newWidth) {
        // 获取这个图片的宽和高
        int width = bitmapOrg.getWidth();
        // Returns the original bitmap when the width already differs by fewer than 5 pixels. For
        // example, 386 against a target of 384 is left unchanged.
        int height = bitmapOrg.getHeight();
        //进行二次压缩  如果宽度已经接近售货小票的宽度了  则不需要再压缩
        if (newWidth > width) {
            if (newWidth - width < 5) return bitmapOrg;
        } else {
            if (width - newWidth < 5) return bitmapOrg;
        }
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleWidth);
        // Scales both axes by the same factor to keep the aspect ratio. A 400x600 image with a
        // target of 384 uses 0.96 and becomes 384x576.
        Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
                matrix, true);
        return bitmap;
    }


    /**
     * 将图片转换为白、灰、黑三色的图片
     */
    private static Bitmap switchColor(Context context, Bitmap switchBitmap) {
        // Builds a new ARGB bitmap of the same size and keeps each pixel's alpha.
        int mWidth = switchBitmap.getWidth();
        int mHeight = switchBitmap.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        int mBlackValues = 210;                  // 亮度值(0-255)
        int blackStop = 80;
        int mRed;
        int mGreen;
        int mBlue;
        int mAlpha;
        Bitmap bmpMono = mBitmap;
        Canvas canvasTemp = new Canvas(bmpMono);
        Paint paint = new Paint();
        // The source is drawn onto the new bitmap first, but the loop below overwrites every pixel
        // anyway.
        canvasTemp.drawBitmap(switchBitmap, new Matrix(), paint);
        for (int i = 0; i < mWidth; i++) {
            for (int j = 0; j < mHeight; j++) {
                int pixel = switchBitmap.getPixel(i, j);
                mRed = Color.red(pixel);
                mGreen = Color.green(pixel);
                mBlue = Color.blue(pixel);
                mAlpha = Color.alpha(pixel);
                // The plain average of R, G and B picks the tone. An average of 210 or more
                // becomes white, 80 through 209 becomes gray 108, and below 80 becomes black. For
                // example, (200,220,230) averages 216 and turns white, while (100,100,100) turns
                // gray.
                int colorValue = (mRed + mGreen + mBlue) / 3;
                if (colorValue >= mBlackValues) {
                    mBitmap.setPixel(i, j, Color.argb(mAlpha, 255, 255, 255));
                } else if (colorValue < mBlackValues && colorValue >= blackStop) {
                    mBitmap.setPixel(i, j, Color.argb(mAlpha, 108, 108, 108));
                } else {
                    mBitmap.setPixel(i, j, Color.argb(mAlpha, 0, 0, 0));
                }
            }
        }
        return mBitmap;
    }

    /**
     * Packs the image into horizontal bands 24 pixels high. Each band is a five-byte header, three
     * bytes per pixel column and a trailing newline byte. The result is a list with a single
     * array.
     */
    public static List<byte[]> BitmapToByte(Context context, Bitmap bmp) {
        List<byte[]> bitmapBytes = new ArrayList<>();
        try {
            int line;
            // Sized as width*height/8 plus width*24 to cover headers and a partial last band.
            // Bytes past the last band stay zero. For 384x50 that is 2400 + 9216 = 11616 bytes, of
            // which three bands use 3 * (5 + 1152 + 1) = 3474.
            byte[] bts = new byte[bmp.getWidth() * bmp.getHeight() / 8 + bmp.getWidth() * 24];

            int p = 0;
            int j = 0;
            // The float division counts a partial final band. A height of 50 gives bands m = 0, 1
            // and 2.
            for (int m = 0; m < bmp.getHeight() / 24f; m++) {
                bts[p++] = 0x1b;
                bts[p++] = 0x2a;
                bts[p++] = 33;
                // The band width is written as a low byte then a high byte. For 384 that is 128
                // then 1.
                bts[p++] = (byte) (bmp.getWidth() % 256);
                bts[p++] = (byte) (bmp.getWidth() / 256);
                for (int i = 0; i < bmp.getWidth(); i++) {
                    for (j = 0; j < 3; j++) {
                        for (int k = 0; k < 8; k++) {
                            // Each of the three bytes covers 8 vertical pixels, top first. Rows
                            // past the image height add nothing, so they stay blank.
                            if ((line = m * 24 + j * 8 + k) < bmp.getHeight()) {
                                // Adding the byte to itself plus the new bit doubles and appends,
                                // so bits enter most significant first. Bits 1, 0, 1 give 1, then
                                // 2, then 5.
                                bts[p] += bts[p] + px2Byte(i, line, bmp);
                            }
                        }
                        p++;
                    }
                }
                bts[p++] = 0x0a;// 换行
            }
            bitmapBytes.add(bts);
            return bitmapBytes;
        } catch (Exception e) {
            throw new RuntimeException(getString(context, R.string.BitmapToByteFailure), e);
        }
    }

    /**
     * Uses the standard luma weights on R, G and B and ignores alpha. A gray value below 128
     * prints a dot (1), anything lighter prints nothing (0).
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        int pixel = bit.getPixel(x, y);// 选取当前像素
        int red = (pixel & 0x00ff0000) >> 16; // 获取红色分量
        int green = (pixel & 0x0000ff00) >> 8; // 获取绿色分量
        int blue = pixel & 0x000000ff; // 获取蓝色分量
        int gray = (int) (0.299d * red + 0.587d * green + 0.114d * blue);// 获取当前像素点的像素
        if (gray < 128)
            return 1;
        else
            return 0;
    }

    private static void startBlueToothPrint(Context context, PrintTaskDetailed detailed, SearchBillResult result) {
    }

    /**
     * Posts the ticket parameter JSON to the printsmallTicket path on the host and port held by
     * ApiManager. Session values from AppUtil and the current user go in the headers. The result
     * arrives asynchronously on an OkHttp callback.
     */
    private static void getBlueImage(Context context, String json, Integer width) {
        ApiManager manager = ApiManager.getInstance();
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

        // Every header value is read at call time, so the token and user must already be set
        // before printing.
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
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + manager.getIp() + ":" + manager.getPort()), manager.getBasePath(), ResUtil.getString("printsmallTicket")))
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // Network failures end in a toast with the getprintdataFailure text.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtil.Toast(context, context.getString(R.string.getprintdataFailure), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only HTTP 200 is treated as image data; any other status shows a toast with the
                // code.
                if (response.code() == 200) {

                    InputStream is = response.body().byteStream();

                    // 创建缓冲区
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    // 获取数据
                    byte[] resData = bos.toByteArray();
                    // The success toast is posted through AppUtil.setUI. unZip then runs on the
                    // callback thread, and its exceptions propagate from onResponse.
                    AppUtil.setUI(context, c -> AppUtil.Toast(c, "", c.getString(R.string.getdatasuccess)));
                    unZip(context, resData, width);
                } else {
                    AppUtil.Toast(context, "", "生成小票图片失败，code：" + response.code());

                }
            }
        });

    }
}
