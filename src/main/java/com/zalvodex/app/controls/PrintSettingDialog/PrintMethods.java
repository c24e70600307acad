/*
 * Turns ticket images into printer output, taking each image from a locally drawn template, a
 * supplied bitmap, or a zip archive fetched over HTTP. The chosen PrintMethod decides the path:
 * Default scales the image to PageSize, reduces it to three gray levels and packs it into 24-row
 * raster bands stored in printPic, which ConnectThread later writes to a bonded Bluetooth device;
 * SunMi hands the bitmap to PrintUtil; Save writes PNG files to the external cache directory and
 * records their paths. Every finished image set is reported through the HadPrintPic listener,
 * which each constructor installs to decide when to start printing or to hand back a saved path.
 * Server fetches finish on OkHttp callback threads, so additions to printPic are made under its
 * lock, and failures from the Bluetooth thread reach the user through the Handler.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Bluetooth.PrintFormatUtils;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.PrintMethod;
import com.zalvodex.app.gridDraw.Util.GridDrawUtil;
import com.zalvodex.app.print.PrintUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class PrintMethods {
    /**
     * Shared by all instances; getTAG fills it from the first instance that has a context.
     */
    private static String TAG;
    private Bitmap printBitMap;
    /**
     * Number of copies; ConnectThread.run writes every stored ticket this many times in a row.
     */
    private Integer Num;
    private List printerParameterData;
    private Integer newWidth;
    private Integer newHeight;
    private Context context;
    /**
     * Target image width in pixels used by compressPic, derived in each constructor as the paper
     * size times 6.62, rounded, so 58 gives round(383.96) = 384.
     */
    private Integer PageSize;
    /**
     * Created in ConnectThread's constructor, then connected, written and closed in its run
     * method.
     */
    private BluetoothSocket mBluetoothSocket = null;
    private BluetoothServerSocket mBluetoothServerSocket;
    /**
     * Fixed service UUID passed to both RFCOMM socket factory calls in ConnectThread.
     */
    private final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter adapter;
    private List<BluetoothDevice> unbondDevices = new ArrayList<>();//没有配对的蓝牙
    private List<BluetoothDevice> bondDevices = new ArrayList<>();//配对的蓝牙
    private List<BluetoothDevice> allbondDevices = new ArrayList<>();//已经配对的蓝牙
    private BluetoothDevice defaultDevice = null;
    private String localBluertoothName = null;
    private String localBluertoothAddr = null;
    /**
     * Kept as a multiple of 24 by setCutHeigh, with 2400 as the floor applied by getCutHeigh.
     */
    private int cutHeigh;
    private HadPrintPic hadPrintPic;
    private hadSearch hadSearch;
    /**
     * Opened by ConnectThread.run after connecting; printBitMap writes to it and the handler
     * closes it on a failure after connect.
     */
    private OutputStream outputStream = null;
    /**
     * Message code sent when a failure happens after the socket connected.
     */
    private final int exceptionCod = 100;
    /**
     * Message code sent when the socket could not connect.
     */
    private final int deviceCod = 404;
    /**
     * Selects how generated bitmaps are handled, both in the constructors and in unZip.
     */
    private PrintMethod imageMethod;

    /**
     * Fetches one ticket archive for printGuid and saves its images as PNG files, using a fixed 58
     * paper size and one copy. The request is asynchronous, so the listener runs on the OkHttp
     * thread after this constructor has returned, and passes only the first saved path to
     * imgaeOver; if no file was saved, imgaeOver is not called.
     */
    public PrintMethods(Context context, String printGuid, HadImgaeOver imgaeOver) {
        this.context = context;
        this.Num = 1;
        PageSize = Math.round(58 * 6.62f);
        printPic = new ArrayList<>();
        imageMethod = PrintMethod.Save;
        setHadPrintPic(new HadPrintPic() {
            @Override
            public void sendPrintPic(Map<String, List<byte[]>> mapByte) {
                // unZip fills filePaths before calling sendPrintPic, so index 0 is the first image
                // written from the archive.
                if (filePaths.size() > 0 && imgaeOver != null) {
                    imgaeOver.getImageOver(filePaths.get(0));
                }
            }
        });
        requestTicketPicture(printGuid);
    }

    /**
     * Prints an already rendered bitmap at once. SunMi passes the original bitmap and the unscaled
     * pageSize to PrintUtil; Default converts it to raster bytes and starts the Bluetooth thread
     * immediately; Save does nothing here. printPic comes from its field initializer, which runs
     * before this body.
     */
    public PrintMethods(Context context, List<SmallTicketParameter> smallTicketParameter, BluetoothDevice bluetoothDevice, Integer Num, Integer pageSize, Bitmap printBitMap, PrintMethod imageMethod) {
        this.context = context;
        this.Num = Num;
        PageSize = Math.round(pageSize * 6.62f);
        this.printBitMap = printBitMap;
        this.imageMethod = imageMethod;
        if (imageMethod == PrintMethod.SunMi) {
            PrintUtil.printBitmap(context, printBitMap, pageSize, Num);
        } else if (imageMethod == PrintMethod.Default) {
            // Scaling comes first so the three-level reduction works on the final, filtered
            // pixels.
            Bitmap bitmap = switchColor(compressPic(printBitMap));
            Map<String, List<byte[]>> map = new HashMap<>();
            // The key only labels the single byte list; ConnectThread ignores keys.
            map.put("unLink", BitmapToByte(bitmap));
            printPic.add(map);
            new ConnectThread(bluetoothDevice).start();
        }
    }

    /**
     * Renders each SmallTicketParameter and prints once all are ready. Parameters with a template
     * are drawn here on the calling thread; the rest are sent to the server and handled later in
     * unZip. Each finished ticket adds one map to printPic, and the listener starts printing when
     * printPic holds as many maps as there are parameters, e.g. with two local templates and one
     * fetched ticket, printing starts only when the fetched archive arrives.
     */
    public PrintMethods(Context context, List<SmallTicketParameter> smallTicketParameter, BluetoothDevice bluetoothDevice, Integer Num, Integer paperSize, PrintMethod method) {
        this.context = context;
        this.Num = Num;
        PageSize = Math.round(paperSize * 6.62f);
        this.printerParameterData = smallTicketParameter;
        printPic = new ArrayList<>();
        this.imageMethod = method;
        setHadPrintPic(new HadPrintPic() {
            @Override
            public void sendPrintPic(Map<String, List<byte[]>> mapByte) {
                // Checked after every added map; for Default and SunMi the sizes match once, when
                // the last expected map is added. Save never adds to printPic.
                if (printPic.size() == printerParameterData.size()) {
                    AppUtil.Toast(context, "", "完毕，连接蓝牙-" + bluetoothDevice.getName());
                    if (method == PrintMethod.SunMi) {
                        // For SunMi each ticket overwrites printBitMap, so only the latest stored
                        // bitmap is sent here, with Num passed on.
                        PrintUtil.printBitmap(context, printBitMap, paperSize, Num);
                    } else if (method == PrintMethod.Default) {
                        new ConnectThread(bluetoothDevice).start();
                    }
                }
            }
        });
        for (SmallTicketParameter smallTicketParameter1 : smallTicketParameter) {
            if (smallTicketParameter1.getPrintTemplate() != null) {
                try {
                    Map<String, List<byte[]>> list = new LinkedTreeMap<>();
                    Bitmap bitmap = GridDrawUtil.drawBitmap(smallTicketParameter1.getPrintTemplate());
                    // A null drawing ends the whole constructor, so later parameters are neither
                    // drawn nor requested.
                    if (bitmap == null) {
                        AppUtil.Toast(context, "生成图片失败");
                        return;
                    }
                    switch (method) {
                        case Default:
                            bitmap = compressPic(bitmap);
                            bitmap = switchColor(bitmap);
                            // Keyed by the current time text; each ticket has its own map, so the
                            // key only labels the entry.
                            list.put(new Date().toString(), BitmapToByte(bitmap));
                            break;
                        case SunMi:
                            // SunMi stores only the bitmap; the empty map added below still counts
                            // toward the printPic total.
                            printBitMap = bitmap;
                            break;
                        case Save:
                            // A random name makes each saved file distinct; the delete below
                            // matters only on a name clash.
                            String filePath = context.getExternalCacheDir() + "/cache_" + UUID.randomUUID().toString();
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            FileOutputStream stream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.flush();
                            stream.close();
                            filePaths.add(filePath);
                            break;
                    }
                    // Same lock as in unZip, which runs on the OkHttp thread, so each add and the
                    // listener's size check happen together.
                    synchronized (printPic) {
                        if (method == PrintMethod.Default || method == PrintMethod.SunMi) printPic.add(list);
                        if (this.hadPrintPicListener()) this.getHadPrintPic().sendPrintPic(list);
                    }
                } catch (Exception ex) {
                    // A failed ticket is reported and the loop moves on; that ticket adds nothing
                    // to printPic, so the listener's count can no longer match.
                    AppUtil.Toast(context, getTAG() + context.getString(R.string.PrintMethodsFailure), ex);
                }
            } else {
                // The parameter serialized as JSON becomes the request body in place of a print
                // GUID.
                requestTicketPicture(JsonUtil.toJson(smallTicketParameter1));
            }
        }
    }

    public void setNewWidth(int newWidth) {
        this.newWidth = newWidth;
    }

    public void setNewHeight(int newHeight) {
        this.newHeight = newHeight;
    }

    /**
     * One map per ticket or archive, in the order they finished; ConnectThread walks the list in
     * order and each map in its own iteration order.
     */
    private List<Map<String, List<byte[]>>> printPic = new ArrayList<>();
    /**
     * Paths of PNG files written in Save mode, in write order.
     */
    private List<String> filePaths = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs PrintMethods; ConnectThread sends failure codes here so the toasts run on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == exceptionCod) {
                    // Closes the stream left by the failed connection; run's finally block also
                    // closes it.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    AppUtil.Toast(context, "", context.getString(R.string.postfailure));
                } else if (msg.what == deviceCod) {
                    AppUtil.Toast(context, "", context.getString(R.string.connectfailure));
                }
            } catch (IOException e) {
                AppUtil.Toast(context, getTAG() + context.getString(R.string.HandleMessageFailure), e);
            }
        }
    };

    /**
     * Raises any stored value below 2400 to 2400 and keeps the raised value, so an unset field
     * reads back as 2400.
     */
    public int getCutHeigh() {
        if (cutHeigh < 24 * 100) {
            cutHeigh = 24 * 100;
            return 24 * 100;
        } else {
            return cutHeigh;
        }
    }

    /**
     * Rounds down to a multiple of 24 by integer division, e.g. 100 becomes 96; the 2400 floor is
     * applied only when read.
     */
    public void setCutHeigh(int cutHeigh) {
        this.cutHeigh = cutHeigh;
        this.cutHeigh = this.cutHeigh / 24 * 24;
    }

    public BluetoothDevice getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(BluetoothDevice defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    public boolean hadSearchListener() {
        return hadSearch != null;
    }

    public hadSearch getHadSearch() {
        return hadSearch;
    }

    public void setHadSearch(hadSearch hadSearch) {
        this.hadSearch = hadSearch;
    }

    public boolean hadPrintPicListener() {
        return hadPrintPic != null;
    }

    public HadPrintPic getHadPrintPic() {
        return hadPrintPic;
    }

    public void setHadPrintPic(HadPrintPic hadPrintPic) {
        this.hadPrintPic = hadPrintPic;
    }

    public boolean isHaveBlueTooth() {
        BluetoothAdapter mBluetoothAdapter;
        // 検查设备设备是否支持蓝牙功能
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Fire-and-forget POST of printGuid to the recordPrint resource, sent only while the app state
     * is OnLineing; both failure and response are ignored. Headers carry the same session values
     * as requestTicketPicture.
     */
    public static void recordPrint(String printGuid) {
        if (AppUtil.getAppState() == AppStates.OnLineing) {
            ApiManager manager = ApiManager.getInstance();
            new OkHttpClient().newCall(new Request.Builder().addHeader("User-Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("AppCode", AppUtil.AppCode).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId)
                    .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId()).addHeader("MachineCode", AppUtil.getMachineCode())
                    .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + manager.getIp() + ":" + manager.getPort()), manager.getBasePath(), ResUtil.getString("recordPrint"))).post(RequestBody.create(MediaType.parse("application/json"), printGuid)).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                }
            });
        }
    }

    //okhttp异步请求
    private void requestTicketPicture(String printGuid) {
        // Posts the given text, either a print GUID or a JSON ticket parameter, to the
        // printsmallTicket resource on the server taken from ApiManager. Both callbacks run on
        // OkHttp's callback thread.
        ApiManager manager = ApiManager.getInstance();
        new OkHttpClient().newCall(new Request.Builder().addHeader("User-Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("AppCode", AppUtil.AppCode).addHeader("BookId", AppUtil.BookId)
                .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId)
                .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId()).addHeader("MachineCode", AppUtil.getMachineCode())
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + manager.getIp() + ":" + manager.getPort()), manager.getBasePath(), ResUtil.getString("printsmallTicket"))).post(RequestBody.create(MediaType.parse("application/json"), printGuid)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtil.Toast(context, context.getString(R.string.getprintdataFailure), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; the whole body is buffered in memory because
                // unZip works on a byte array.
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] bs = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(bs, 0, bs.length)) != -1) {
                        outputStream.write(bs, 0, length);
                    }
                    byte[] result = outputStream.toByteArray();
                    AppUtil.Toast(context, "", context.getString(R.string.getdatasuccess));
                    // unZip catches its own exceptions, so nothing propagates back into OkHttp.
                    unZip(result);

                } else {
                    AppUtil.Toast(context, "", "生成小票图片失败，code：" + response.code());
                }
            }
        });
    }

    /**
     * Expands a zip archive of ticket images, handles every image by imageMethod, then reports the
     * batch as one map. Entries are collected into a HashMap by name first, so a duplicate name
     * keeps the last data, and images are handled in HashMap iteration order, not archive order.
     * Any exception stops the remaining images and the listener call, leaving files already saved
     * in place.
     */
    private void unZip(byte[] bytes) {
        try {
            Map<String, List<byte[]>> printMap = new LinkedTreeMap<>();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String fileName;
            Map<String, byte[]> map = new HashMap<String, byte[]>();
            // reading stops at the first directory entry
            while ((zipEntry = zipInputStream.getNextEntry()) != null && !zipEntry.isDirectory()) {
                fileName = zipEntry.getName();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] bs = new byte[1024];
                int length = 0;
                // read returns -1 at the end of the current entry, so each buffer holds exactly
                // one entry's data.
                while ((length = zipInputStream.read(bs, 0, bs.length)) > -1) {
                    outputStream.write(bs, 0, length);
                }
                map.put(fileName, outputStream.toByteArray());
                outputStream.close();
            }
            zipInputStream.close();
            for (Map.Entry<String, byte[]> entry : map.entrySet()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(entry.getValue(), 0, entry.getValue().length);
                switch (imageMethod) {
                    case Default:
                        bitmap = compressPic(bitmap);
                        bitmap = switchColor(bitmap);
                        printMap.put(entry.getKey(), BitmapToByte(bitmap));
                        break;
                    case SunMi:
                        printBitMap = bitmap;
                        break;
                    case Save:
                        String fileName2 = context.getExternalCacheDir() + "/cache_" + entry.getKey();
                        File file = new File(fileName2);
                        // Entry names come from the server; names that resolve outside the cache
                        // directory are rejected before any file is written.
                        checkInsideDir(context.getExternalCacheDir(), file);
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        filePaths.add(fileName2);
                        break;
                }
            }
            synchronized (printPic) {
                // One map per archive, however many images it held; for SunMi the map is empty and
                // printBitMap holds the last decoded image.
                if (imageMethod == PrintMethod.Default || imageMethod == PrintMethod.SunMi) printPic.add(printMap);
                if (this.hadPrintPicListener()) this.getHadPrintPic().sendPrintPic(printMap);
            }

        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.UnZipFailure), ex);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as cacheX cannot pass
     * as inside cache. Example: entry "/../../x" gives cache/cache_/../../x, which resolves into
     * the parent of cache and throws.
     */
    private static void checkInsideDir(File dir, File file) throws IOException {
        String base = new File(String.valueOf(dir)).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid entry path: " + file.getPath());
        }
    }

    /**
     * Maps each pixel to white, mid gray 108 or black by the average of its RGB channels, keeping
     * alpha. Example: (100,100,100) averages 100 and becomes gray 108; (220,200,230) averages 216
     * and becomes white. px2Byte later reads gray 108 as dark, so mid-tones print like black.
     */
    private Bitmap switchColor(Bitmap bmp) {
        int width = bmp.getWidth();//图片的宽
        int height = bmp.getHeight();//图片的高
        //用来保存处理后的图片数据
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, new Matrix(), new Paint());
        //循环获得每个像素点
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                //获得Bitmap 图片中每一个点的color颜色值
                int color = bmp.getPixel(i, j);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int alpha = Color.alpha(color);
                int avg = (red + green + blue) / 3;
                if (avg >= 210) {
                    bitmap.setPixel(i, j, Color.argb(alpha, 255, 255, 255));
                } else if (avg < 210 && avg >= 80) {
                    bitmap.setPixel(i, j, Color.argb(alpha, 108, 108, 108));
                } else {
                    bitmap.setPixel(i, j, Color.argb(alpha, 0, 0, 0));
                }
            }
        }
        return bitmap;
    }

    /**
     * Scales uniformly so the width becomes PageSize and the aspect ratio is kept; e.g. 576x900
     * with PageSize 384 scales by 0.667 to 384x600, and smaller images are enlarged the same way.
     */
    private Bitmap compressPic(Bitmap bitmapOrg) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = PageSize;
        //根據新的size创建位图矩阵
        Matrix matrix = new Matrix();
        //計算缩放比例
        float scale = ((float) newWidth) / width;
        matrix.postScale(scale, scale);
        //重新根據matrix转换創建图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    //图片转byte
    public List<byte[]> BitmapToByte(Bitmap bmp) {
        List<byte[]> pictures = new ArrayList<>();
        byte[] PictureLine = new byte[0];
        try {
            // One bit per pixel plus 24 bytes per column of slack; 384x48 gives 2304 + 9216 =
            // 11520 bytes, while its two bands use 2 x (5 + 1152 + 1) = 2316.
            PictureLine = new byte[(bmp.getWidth() * bmp.getHeight()) / 8 + 24 * bmp.getWidth()];
            int add = 0;//计数器
            // Float division counts a partial last band: height 50 gives 2.08, so j runs 0 to 2
            // and rows 50 to 71 are padded with 0.
            for (int j = 0; j < (float) bmp.getHeight() / (float) 24; j++) {
                PictureLine[add++] = 27;
                PictureLine[add++] = 42;
                PictureLine[add++] = 33;
                // Width 384 gives 128 and 1.
                PictureLine[add++] = (byte) (bmp.getWidth() % 256);//nL nH
                PictureLine[add++] = (byte) (bmp.getWidth() / 256);//nL nH

                for (int i = 0; i < bmp.getWidth(); i++) {
                    for (int m = 0; m < 3; m++) {
                        for (int n = 0; n < 8; n++) {
                            int y = j * 24 + m * 8 + n;
                            byte b = y < bmp.getHeight() ? px2Byte(i, y, bmp) : 0;
                            // Doubles the byte and adds the new bit, so the first of the eight
                            // rows ends up in the top bit; bits 1, 0, 1 give 1, 2, 5.
                            PictureLine[add] += PictureLine[add] + b;
                        }
                        add++;
                    }
                }
                PictureLine[add++] = 10;//换行
            }
            pictures.add(PictureLine);
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.BitmapToByteFailure), ex);
            try {
                if (mBluetoothServerSocket != null)
                    mBluetoothSocket.close();
            } catch (IOException e) {
                AppUtil.Toast(context, getTAG() + context.getString(R.string.ClosemBluetoothSocketFailure), ex);
            }
        }
        return pictures;
    }


    /**
     * Returns 1 when the weighted luminance of the RGB channels is below 128, else 0; alpha is
     * ignored. Gray 108 from switchColor gives luminance 108, hence 1.
     */
    public byte px2Byte(int x, int y, Bitmap bit) {
        byte b;
        int pixel = bit.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16; // 取高两位
        int green = (pixel & 0x0000ff00) >> 8; // 取中两位
        int blue = pixel & 0x000000ff; // 取低两位
        int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
        if (gray < 128) {
            b = 1;
        } else {
            b = 0;
        }
        return b;
    }

    /**
     * Lists bonded devices when the default adapter exists and is on, writing each name and
     * address to standard output; otherwise shows the bluetooth-off toast and returns an empty
     * list.
     */
    public static List<BluetoothDevice> getBoundedDevices(Context context) {
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        System.out.println(context.getString(R.string.getBlueToothDevices));
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = defaultAdapter
                    .getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                System.out.println(bluetoothDevice.getName() + " : "
                        + bluetoothDevice.getAddress());
                bluetoothDevices.add(bluetoothDevice);
            }

        } else if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            AppUtil.Toast(context, "", context.getString(R.string.bluetoothisclose));
        }
        return bluetoothDevices;

    }

    //打印图片
    private void printBitMap(List<byte[]> byteList) {
        // Needs the outputStream opened by ConnectThread.run; an IOException skips the rest of
        // this list, and run continues with the next entries.
        try {
            for (byte[] b :
                    byteList) {
                outputStream.write(b, 0, b.length);
            }
        } catch (IOException e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.PrintBitMapFailure), e);
        }

    }

    /**
     * Clears the device lists and starts asynchronous discovery on the default adapter;
     * ConnectThread.run cancels any discovery before connecting.
     */
    public void searchDevices() {
        bondDevices.clear();
        unbondDevices.clear();
        if (adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.startDiscovery();//搜索
    }

    /**
     * Its constructor runs on the caller's thread and creates the socket; run executes on the new
     * thread and connects, then writes everything in printPic.
     */
    private class ConnectThread extends Thread {
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            // An unbonded device returns without creating a socket, leaving mBluetoothSocket as it
            // was; run then fails at connect and reports deviceCod.
            if (device.getBondState() == BluetoothDevice.BOND_NONE)
                return;
            try {
                //使用一個方法獲取一個BluetoothSocket用來連接
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(uuid);
                } else {
                    tmp = device.createRfcommSocketToServiceRecord(uuid);
                }
                mBluetoothSocket = tmp;
            } catch (IOException e) {
                AppUtil.Toast(context, "", context.getString(R.string.createbluetoothsocketfailure));
            }
        }

        @Override
        public void run() {
            adapter = BluetoothAdapter.getDefaultAdapter();
            // set once the socket is connected; decides which failure message is sent
            boolean flag = false;
            try {
                // Ongoing discovery slows an RFCOMM connect, so it is cancelled first.
                adapter.cancelDiscovery();
                //用連接好的socket建立连接
                Log.d(context.getString(R.string.txt_Socket), context.getString(R.string.run_StatConnnect));
                mBluetoothSocket.connect();
                flag = true;
                outputStream = mBluetoothSocket.getOutputStream();

                //打印机复位
                outputStream.write(PrintFormatUtils.RESET, 0,
                        PrintFormatUtils.RESET.length);
                outputStream.flush();
                // With no stored images only the reset is sent.
                if (printPic != null && printPic.size() > 0) {
                    //设置高度 居中
                    outputStream.write(PrintFormatUtils.ALIGN_CENTER, 0,
                            PrintFormatUtils.ALIGN_CENTER.length);//居中
                    outputStream.write(PrintFormatUtils.LINE_SPACING, 0,
                            PrintFormatUtils.LINE_SPACING.length);
                    for (Map<String, List<byte[]>> stringListMap : printPic) {
                        // Copies repeat each ticket before the next one, so tickets A and B with
                        // Num 2 print as A, A, B, B.
                        for (int i = 0; i < Num; i++) {
                            for (Map.Entry<String, List<byte[]>> entry : stringListMap.entrySet()) {
                                printBitMap(entry.getValue());
                            }
                        }
                    }
                    outputStream.write(PrintFormatUtils.LINE_SPACING_DEFAULT, 0,
                            PrintFormatUtils.LINE_SPACING_DEFAULT.length);

                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                // A failure before connect returned reports deviceCod; a later one reports
                // exceptionCod, whose handler also closes the stream.
                message.what = flag ? exceptionCod : deviceCod;
                handler.sendMessage(message);
            } finally {
                // Runs after success and failure alike, so each ConnectThread closes the socket it
                // used and a new print needs a new ConnectThread.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    mBluetoothSocket.close();
                } catch (Exception ex) {
                    AppUtil.Toast(context, getTAG() + context.getString(R.string.HandleMessageFailure), ex);
                }
            }
        }
    }

    private interface hadSearch {
        void sendBondDevices(List<BluetoothDevice> bluetoothDevices);
    }

    /**
     * Receives the path of the first saved PNG from the constructor that takes a print GUID.
     */
    public interface HadImgaeOver {
        void getImageOver(String filePath);
    }

    /**
     * Fills the static TAG from a string resource on the first call that has a context; later
     * calls and instances reuse it.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.PrintUtil);
        }

        return TAG;
    }
}
