/*
 * Helpers that turn images between files, Bitmaps and Base64 text, save or shrink them on storage,
 * and send image files to the API server as multipart form posts. The decode and save helpers
 * report failures through AppUtil.Toast and return null rather than throwing. All upload entry
 * points end in one of two request builders that attach the same header set and build the address
 * from ApiManager's ip, port and base path. Each call posts asynchronously on a new OkHttpClient,
 * and the UploadResultListener receives one true or false per call. Uploads that pass an
 * UploadProgressListener go through ProgressBody, which counts bytes as the body is written.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;

import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.zalvodex.app.core.network.requestbody.UploadProgressListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Decodes the whole file stream into a Bitmap. A missing or unreadable file is shown through
     * AppUtil.Toast with a null context and gives null. Content that BitmapFactory cannot decode
     * also gives null, with no toast.
     */
    public static Bitmap getBitmapByFile(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (Exception e) {
            AppUtil.Toast((Context)null,(String) null,e);
        }
        return null;
    }

    /**
     * Same as getBitmapByFile, but it takes a path string, so a bad path gives null after the
     * toast.
     */
    public static Bitmap getBitmapByPath(String path) {
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (Exception e) {
            AppUtil.Toast((Context)null,(String) null,e);
        }
        return null;
    }

    /**
     * Bitmap->Base64  转码
     *
     * @param bitmap
     * @return
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 30 here and the full image is
        // encoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);// 压缩后的数据存放到baos中
        byte[] appicon = baos.toByteArray();// 转为byte数组
        // Base64.DEFAULT wraps the output into lines, so the string contains line breaks.
        // base64ToBitmap and convertStringToIcon decode it with the same flag.
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    /**
     * 将bitmap转为 base64
     * @param bitmap
     * @return
     */
    private static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Base64转Bitmap
     *
     * @param bitmap
     * @return
     */
    public static Bitmap base64ToBitmap(String bitmap) {
        // Has no catch, so malformed Base64 throws IllegalArgumentException to the caller. Bytes
        // that are not an image give null. Use convertStringToIcon when a null result is preferred
        // over an exception.
        byte[] bitmapArray = Base64.decode(bitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * 保存方法
     */
    public static File convertIconToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //创建文件
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two calls within the same second write to the
        // same file and the later one replaces the earlier one.
        String filename=dateFormat.format(new Date());
        // The file goes in the root of external storage, so the caller needs storage access on
        // that path.
        File file = new File(Environment.getExternalStorageDirectory(), filename+".png");
        // An open or write failure is toasted with a "BitmapUtil:" prefix and returns null, so
        // callers must null-check the returned File.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                AppUtil.Toast((Context)null,"BitmapUtil:",e);
                return null;
            }
        } catch (FileNotFoundException e) {
            AppUtil.Toast((Context)null,"BitmapUtil:",e);
            return null;
        }
        return file;
    }

    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            // Any failure, such as malformed Base64, is caught, and the method returns null
            // instead of throwing.
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }


    /**
     * Gets true only when the server answers HTTP 200. Network errors and every other status give
     * false. It is called on OkHttp's background thread, not the main thread.
     */
    public interface UploadResultListener{
       public void result(boolean result) ;

    }
    /**
     * 上传单文件
     * @param context
     * @param imagePath
     * @param weiApi
     */
    public static void imageUpLoad(final Context context,final String imagePath,final String weiApi) {
                      // Delegates with no extra form fields and no listener, so the caller learns
                      // of failure only from the toast.
                      imageUpLoad(context,imagePath, null,  weiApi,null);
    }

    /**
     * 上传单文件
     * @param context
     * @param imagePath
     * @param weiApi
     * @param listener
     */
    public static void imageUpLoad(final Context context,final String imagePath,final String weiApi,final UploadResultListener listener) {
                      // Delegates with no extra form fields.
                      imageUpLoad(context,imagePath, null,  weiApi,listener);
    }

    /**
     * 上传单文件
     * @param context
     * @param imagePath
     * @param weiApi
     */
    public static void imageUpLoad(final Context context,final String imagePath,Map<String,String> otherData,final String weiApi,final UploadResultListener listener) {
        // The path is not checked here. A missing file fails only when OkHttp writes the body
        // during the async call, which ends in onFailure.
        File f = new File(imagePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The single file goes under the part name "file" and is always labelled image/png,
        // whatever its real format. The multi-file uploads use "files" instead.
        builder.addFormDataPart("file", f.getName(), RequestBody.create(f, MediaType.parse("image/png")));
        // Extra text fields are added after the file part, in the map's iteration order.
        if(otherData!=null&&otherData.size()>0){
            for (Map.Entry<String, String> entry : otherData.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body = builder.build();
        // This header set is kept identical to the one in upload. addHeader appends rather than
        // replaces, so names given twice are sent twice.
        Request.Builder builder1 = new Request.Builder()
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("User-Agent", "Android")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("app-debug", AppUtil.isApkInDebug()?"true":"false")
                .addHeader("AppCode", AppUtil.AppCode).addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("MachineCode", AppUtil.getMachineCode()).addHeader("Agent", "Android")
                .addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode).addHeader("app-name", AppUtil.getMachineName())
                .addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId).addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId).addHeader("UserId", AppUtil.UserId).addHeader("bm_Token", StringUtil.isEmpty(ServerManager.Token)?"":ServerManager.Token);
        // When ServerManager's base path is "bmserver", a second Token header carrying
        // ServerManager.Token is sent alongside AppUtil.Token.
        if("bmserver".equalsIgnoreCase(ServerManager.getInstance().getBasePath())){
            builder1.addHeader("Token", StringUtil.isEmpty(ServerManager.Token)?"":ServerManager.Token);
        }

        final Request request = builder1.url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + ApiManager.getInstance().getIp() + ":" + ApiManager.getInstance().getPort()), ApiManager.getInstance().getBasePath(), weiApi))
                .post(body)
                .build();
        // A new client is built for every upload. Only the connect timeout is set to 30 seconds,
        // and read and write keep OkHttp's defaults.
        OkHttpClient.Builder httpBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient httpClient = httpBuilder.build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once, and the result arrives later on an OkHttp worker thread.
        // Listener code that touches views must switch to the main thread itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(listener!=null){
                    listener.result(false);
                }
                if(context!=null){
                    // With a context the message comes from R.string. Without one it comes from
                    // ResUtil by resource name, and the exception is passed along as well.
                    AppUtil.Toast(context,context.getString(R.string.imageUploadFailure));
                }else{
                    AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"),e);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success. A 201 or 204 is reported as failure, and the
                // response body is never read.
                if (response.code() == 200) {
                    if(listener!=null){
                        listener.result(true);
                    }
                } else {
                    if(listener!=null){
                        listener.result(false);
                    }
                    if(context!=null){
                        AppUtil.Toast(context,context.getString(R.string.imageUploadFailure));
                    }else{
                        AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"));
                    }
                }
            }
        });
    }

    /**
     * 上传多文件    {files:}
     * @param context
     * @param imagePaths
     * @param weiApi
     */
    public static void imagesUpLoad(final Context context,final List<String> imagePaths,final String weiApi) {
        // Delegates with no extra fields and no listener.
        imagesUpLoad(context,imagePaths, null,  weiApi,null);
    }
    /**
     * 上传多文件    {files:}
     * @param context
     * @param imagePaths
     * @param weiApi
     * @param listener
     */
    public static void imagesUpLoad(final Context context,final List<String> imagePaths,final String weiApi,final UploadResultListener listener) {
        // Delegates with no extra fields.
        imagesUpLoad(context,imagePaths, null,  weiApi,listener);
    }

    /**
     * 上传多文件    {files:}
     * @param context
     * @param imagePaths
     * @param weiApi
     */
    public static void imagesUpLoad(final Context context,final List<String> imagePaths,Map<String,String> otherData,final String weiApi,final UploadResultListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each path becomes its own "files" part, named after the file and labelled image/png.
        // OkHttp's MultipartBody.Builder.build() throws IllegalStateException when no parts exist,
        // so an empty list with no extra fields throws in upload.
        for (String imagePath : imagePaths) {
            File f = new File(imagePath);
            builder.addFormDataPart("files", f.getName(), RequestBody.create(f, MediaType.parse("image/png")));
        }
        // A null progress listener makes upload send the plain multipart body without byte
        // counting.
        upload(context,builder,otherData,weiApi,listener,null);
    }



    /**
     * 上传多文件    {files:}
     * @param context
     * @param files
     * @param weiApi
     */
    public static void imagesUpLoadf(final Context context,final List<File> files,Map<String,String> otherData,final String weiApi,final UploadResultListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            File f = file;
            // Same as imagesUpLoad, but it takes File objects, so no path conversion is needed.
            builder.addFormDataPart("files", f.getName(), RequestBody.create(f, MediaType.parse("image/png")));
        }
        upload(context,builder,otherData,weiApi,listener,null);
    }

    /**
     * Shared tail of the multi-file uploads. The caller has already added the file parts to
     * builder. This method appends otherData, optionally wraps the body for progress, attaches the
     * standard headers and posts asynchronously. It reports the outcome exactly as imageUpLoad
     * does.
     */
    static void upload(final Context context, MultipartBody.Builder builder,Map<String,String> otherData,final String weiApi,final UploadResultListener listener,final UploadProgressListener progress){
        if(otherData!=null&&otherData.size()>0){
            for (Map.Entry<String, String> entry : otherData.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // ProgressBody wraps the built multipart body, so the byte counts it reports cover the
        // text fields and boundaries as well as the file bytes.
        RequestBody body = progress==null?builder.build():new ProgressBody(builder.build(),progress);
        Request.Builder builder1 = new Request.Builder()
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("User-Agent", "Android")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("app-debug", AppUtil.isApkInDebug()?"true":"false")
                .addHeader("AppCode", AppUtil.AppCode).addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("MachineCode", AppUtil.getMachineCode()).addHeader("Agent", "Android")
                .addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode).addHeader("app-name", AppUtil.getMachineName())
                .addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId).addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId).addHeader("UserId", AppUtil.UserId).addHeader("bm_Token", StringUtil.isEmpty(ServerManager.Token)?"":ServerManager.Token);
        if("bmserver".equalsIgnoreCase(ServerManager.getInstance().getBasePath())){
            builder1.addHeader("Token", StringUtil.isEmpty(ServerManager.Token)?"":ServerManager.Token);
        }

        final Request request = builder1.url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + ApiManager.getInstance().getIp() + ":" + ApiManager.getInstance().getPort()), ApiManager.getInstance().getBasePath(), weiApi))
                .post(body)
                .build();
        OkHttpClient.Builder httpBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient httpClient = httpBuilder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(listener!=null){
                    listener.result(false);
                }
                if(context!=null){
                    AppUtil.Toast(context,context.getString(R.string.imageUploadFailure));
                }else{
                    AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"),e);
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                // As in imageUpLoad, only 200 counts as success, and the listener is called once
                // per request.
                if (response.code() == 200) {
                    if(listener!=null){
                        listener.result(true);
                    }
                } else {
                    if(listener!=null){
                        listener.result(false);
                    }
                    if(context!=null){
                        AppUtil.Toast(context,context.getString(R.string.imageUploadFailure));
                    }else{
                        AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"));
                    }
                }
            }
        });
    }

    /**
     * 保存bitmap到指定路径
     * @param bitmap bitmap
     * @param pathName 路径
     * @return
     */
    public static String saveBitmap(Bitmap bitmap, String pathName) {
        try {
            // An existing file is deleted and recreated before writing. The parent directory must
            // already exist, otherwise FileOutputStream throws, and the method toasts and returns
            // null.
            File file = new File(pathName);
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // Always written as JPEG at quality 100, whatever extension pathName has. On success
            // the method returns the same pathName it was given.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
                    AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"));
            return  null;
        }
        return pathName;
    }
    /**
     * 保存bitmap到指定路径
     * @param bitmap bitmap
     * @param filePath 路径
     * @param fileName 保存名
     * @return
     */
    public static String saveBitmap(Bitmap bitmap,String filePath, String fileName) {
        try {
            // Same as the other saveBitmap, but it joins directory and name through File and
            // writes PNG instead of JPEG.
            File file = new File(filePath,fileName);
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"));
            return  null;
        }
        return filePath+fileName;
    }

    /**
     * @param image
     * @param path
     *            保存路径
     *
     */

    public static Bitmap mixCompress(Bitmap image, String path) {
        // The Bitmap is shrunk by a whole-number factor from getRatioSize. For example, 4000×3000
        // gives ratio 3, so a 1333×1000 copy is drawn and compressed.
        int ratioSize = getRatioSize(image.getWidth(), image.getHeight());
        Bitmap mBitmap = Bitmap.createBitmap(image.getWidth() / ratioSize, image.getHeight() / ratioSize,
                Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(mBitmap);
        // A null source Rect draws the whole image, scaled into the smaller destination rectangle.
        mCanvas.drawBitmap(image, null,
                new Rect(0, 0, image.getWidth() / ratioSize, image.getHeight() / ratioSize), null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // The JPEG quality drops 10 points at a time until the size in whole KiB is at most 500.
        // Because of integer division, 512,999 bytes counts as 500 and ends the loop.
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            options -= 10;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // A failed write only shows a toast. The scaled Bitmap is still returned, while the file,
        // when written, holds the compressed JPEG bytes.
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(baos.toByteArray());
            out.flush();
            out.close();
        } catch (IOException e) {
            AppUtil.Toast((Context)null,ResUtil.getString("imageUploadFailure"));
        }

        // The returned Bitmap is the scaled, uncompressed copy. The quality reduction applies only
        // to the saved file.
        return mBitmap;
    }


    /**
     * 按照1080计算缩放比例
     *
     * @param width
     * @param height
     * @return
     */
    public static int getRatioSize(int width, int height) {

        // The ratio uses the longer side, with whole-number division by 1080. For example,
        // 2500×1200 gives 2, 1200×3300 gives 3, and 1500×1000 gives 1, so a result can still
        // exceed 1080 pixels.
        int ratio = 1;

        if (width > height && width > 1080) {
            ratio = width / 1080;
        } else if (width < height && height > 1080) {
            ratio = height / 1080;
        }

        return ratio;

    }


    /**
     * 上传体：写出时把已写字节数与总字节数通知 UploadProgressListener
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener progress;

        ProgressBody(RequestBody body, UploadProgressListener progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws IOException {
            // OkHttp uses -1 as the length when the wrapped body cannot tell its size, so
            // listeners may receive a total of -1.
            long total = contentLength();
            okio.BufferedSink counting = okio.Okio.buffer(new okio.ForwardingSink(sink) {
                // The count starts at zero for each writeTo call and adds the byte count of every
                // chunk passed down to the real sink.
                long written = 0;

                @Override
                public void write(okio.Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Reports the running total after each chunk, on the thread that writes the
                    // request, usually an OkHttp worker.
                    progress.onProgress(written, total);
                }
            });
            body.writeTo(counting);
            // The buffered wrapper holds recent bytes until it is flushed. Without this flush, the
            // tail of the body and its last progress report would not reach the real sink.
            counting.flush();
        }
    }
}
