/*
 * Downloads an APK update and opens the system installer on it. download(Context, String) asks the
 * update service for a DownFile. If that lists servers, checkServer walks them by index: a file
 * server is downloaded from directly, and any other server is probed at "/check" through sendGet
 * and the shared checkListener. A "true" answer posts to "/downloadapk"; anything else moves to
 * the next index. Without a server list, the request is posted to a URL built from ServerManager's
 * address. sendPost streams the body to the Download folder under the static downloadDialog, and
 * both paths end in installAPK.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.ProgressBarDialog.ProgressBarDialog;
import com.zalvodex.app.core.form.DownFile;
import com.zalvodex.app.core.form.ServerDto;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApkUtil
{
    /**
     * Builds a new client on every call, with a 10 s connect timeout and a 20 s read timeout, so
     * each probe and download gets its own client instance.
     */
    private static OkHttpClient getOkHttpClient()
    {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //设置超时
        mOkHttpClient = mOkHttpClient.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
        return mOkHttpClient;
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private ApkUtil()
    {
    }

    /**
     * Canonicalizes both the folder and the joined path and accepts the result only when its
     * parent is exactly that folder. So "..", separators or links in name cannot place the file
     * anywhere but directly inside dir. For example, dir "/sdcard/Download" with name "../x.apk"
     * gives parent "/sdcard", which throws IOException. Name "a/b.apk" gives parent
     * ".../Download/a" and is rejected too.
     */
    private static File resolveInDir(String dir, String name) throws IOException
    {
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!base.equals(target.getParentFile()))
        {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Tries the server at position i of the list, and does nothing once i runs past the end, which
     * ends the walk with no message. A file server is fetched at once from "<url>/download/<path>"
     * and saved under the DownFile name. Any other server is probed first.
     */
    private static void checkServer(Context context, DownFile files, int i)
    {
        if (files.getServer().size() > i)
        {
            ServerDto serverDto = files.getServer().get(i);

            //文件服务器直接下载，否则先校验服务器
            if (serverDto.getIsFile() != null && (serverDto.getIsFile()))
            {
                if (serverDto.getIsFile() != null && (serverDto.getIsFile()))
                {
                    // Same Download folder under external storage that sendPost writes to, created
                    // when absent.
                    String dir = AppUtil.externalStorage + File.separator + "Download";
                    if (!FileUtil.isFolderExist(dir))
                    {
                        FileUtil.makeDirs(dir);
                    }

                    String fileName = files.getName();

                    // This path uses the plain GET download, and onDownloading is left empty, so
                    // no progress dialog is shown for file servers.
                    download(serverDto.getUrl() + "/download/" + files.getPath(), dir, fileName, new OnDownloadListener()
                    {
                        @Override
                        public void onDownloadSuccess(File file)
                        {
                            // Runs on OkHttp's worker thread, so the toast goes through AppUtil
                            // before the installer is launched.
                            AppUtil.Toast(context, "下载完毕");
                            installAPK(context, file.getPath());
                        }

                        @Override
                        public void onDownloading(int progress)
                        {
                        }

                        @Override
                        public void onDownloadFailed(Exception e)
                        {
                            AppUtil.Toast(context, "下载失败", e);
                        }
                    });
                }
            }
            else
            {
                // File and index must be stored before the request, because checkListener reads
                // them back in its callbacks to tell which server answered and which one comes
                // next.
                checkListener.setFile(files);
                checkListener.setIndex(i);
                sendGet(context, serverDto.getUrl() + "/check", checkListener);
            }
        }
    }

    /**
     * Carries a DownFile and server index from a probe request to its response. sendGet calls
     * onComplete only for HTTP 200, and calls onError for network failures and for every other
     * status.
     */
    public interface NextListener
    {
        DownFile getFile();

        void setFile(DownFile files);

        int getIndex();

        void setIndex(int i);

        void onComplete(Context context, Response response) throws IOException;

        void onError(Context context, Throwable e);
    }

    /**
     * Single static state for the server walk. Every probing checkServer call overwrites index and
     * file, so the values always describe the latest probe.
     */
    private static NextListener checkListener = new NextListener()
    {
        private int index = 0;
        private DownFile file;

        @Override
        public int getIndex()
        {
            return index;
        }

        @Override
        public void setIndex(int i)
        {
            index = i;
        }

        @Override
        public DownFile getFile()
        {
            return file;
        }

        @Override
        public void setFile(DownFile f)
        {
            file = f;
        }


        @Override
        public void onComplete(Context context, Response response)
        {
            if (response.code() == 200)
            {
                //请求成功，继续下载
                String data = "";
                try
                {
                    data = response.body().string();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Only the exact body "true" accepts a server. If server 0 answers "false",
                // checkServer(context, file, 1) probes the next one. Once the index passes the
                // list end, checkServer returns quietly.
                if ("true".equals(data))
                {
                    //校验成功
                    download(context, file.getServer().get(getIndex()).getUrl() + "/downloadapk", file);
                }
                else
                {
                    //校验失败，遍历下一个
                    checkServer(context, file, index + 1);
                }
            }
        }

        @Override
        public void onError(Context context, Throwable e)
        {
            // Moves on only while another server exists. With three servers, a failure at index 2
            // finds 3 not less than 3, so the user sees the connection-failed toast instead.
            if (file != null && file.getServer() != null && file.getServer().size() > index + 1)
            {
                checkServer(context, file, index + 1);
            }
            else
            {
                AppUtil.Toast(context, "连接失败，请稍后重试");
            }
        }
    };

    private static NextListener downListener = new NextListener()
    {
        private int index = 0;
        private DownFile file;

        @Override
        public int getIndex()
        {
            return index;
        }

        @Override
        public void setIndex(int i)
        {
            index = i;
        }

        @Override
        public DownFile getFile()
        {
            return file;
        }

        @Override
        public void setFile(DownFile f)
        {
            file = f;
        }


        @Override
        public void onComplete(Context context, Response response)
        {

        }

        @Override
        public void onError(Context context, Throwable e)
        {

        }
    };

    /**
     * Entry point: sends appCode and appVersion to the update service. A null DownFile does
     * nothing. One with a server list starts the walk at index 0, and one without falls back to
     * the main server.
     */
    public static void download(Context context, String appVersion)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appCode", AppUtil.AppCode);
        map.put("appVersion", appVersion);

        ServerManager.getUpdataServer(context, map, new Manager.NextListener()
        {
            @Override
            public void onComplete(Context context, Object obj)
            {
                // The response arrives as Gson's LinkedTreeMap, so it is cast and mapped onto
                // DownFile.
                DownFile files = JsonUtil.toObject((LinkedTreeMap) obj, DownFile.class);
                if (files != null)
                {
                    if (files.getServer() != null)
                    {
                        checkServer(context, files, 0);
                    }
                    else
                    {
                        ServerManager serverManager = ServerManager.getInstance();
                        String url = ApiUtil.getBasUrl("http://" + serverManager.getIp() + ":" + serverManager.getPort());
                        url = ApiUtil.UrlCombine(url, serverManager.getBasePath(), context.getString(R.string.downloadapk));
                        download(context, url, files);
                    }
                }
            }

            @Override
            public void onError(Context context, Throwable e)
            {
                AppUtil.Toast(context, "ApkUtil-download", e);
            }
        });
    }

    /**
     * 下载过程中将会回调此接口的方法
     */
    public interface OnDownloadListener {
        /**
         * 下载成功之后的文件
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度
         *
         * @param progress
         */
        void onDownloading(int progress);

        /**
         * 下载异常信息
         *
         * @param e
         */
        void onDownloadFailed(Exception e);
    }

    /**
     * Asynchronous GET that streams the body to destFileDir/destFileName. Every listener callback
     * fires on OkHttp's background thread, and a null listener is allowed. An existing file of the
     * same name is overwritten.
     */
    public static void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                //储存下载文件的目录
                File dir = new File(destFileDir);
                if (!dir.exists()) {
                    // The mkdirs result is ignored; if the folder still cannot be made, opening
                    // the output stream throws and ends in onDownloadFailed.
                    dir.mkdirs();
                }
                try {
                    // A name that escapes destFileDir makes resolveInDir throw, which is reported
                    // through onDownloadFailed.
                    File file = resolveInDir(dir.getPath(), destFileName);
                    is = response.body().byteStream();
                    final long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far. For example, 51200 of 204800 bytes
                        // gives 0.25 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        if (listener != null) {
                            listener.onDownloading(progress);
                        }
                    }
                    // Success is reported only after end of stream is reached and the output is
                    // flushed.
                    fos.flush();
                    //下载完成
                    if (listener != null) {
                        listener.onDownloadSuccess(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onDownloadFailed(e);
                    }
                } finally {
                    // Both streams are closed on success and on failure alike, and close errors
                    // are swallowed.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }

                }
            }
        });
    }

    /**
     * 下载进度
     */
    private static ProgressBarDialog downloadDialog;

    /**
     * Public wrapper: a non-null files becomes the JSON POST body.
     */
    public static void download(Context context, String url, Object files)
    {
        sendPost(context, url, files);
    }

    /**
     * Sends the token and the app and machine identification headers, using "" when there is no
     * token. On 200 it saves the body under a progress dialog and then installs it. Other statuses
     * and any exception show a toast.
     */
    private static void sendPost(final Context context, final String url, final Object files)
    {
        String token = ServerManager.Token;
        if (StringUtil.isEmpty(token))
        {
            token = "";
        }
        Request.Builder requestBuilder = new Request.Builder()
            .addHeader("Token", token)
            .addHeader("app-code", AppUtil.AppCode)
            .addHeader("app-name", AppUtil.getMachineName())
            .addHeader("app-server-code", AppUtil.getMachineCode())
            .addHeader("AppCode", AppUtil.AppCode)
            .addHeader("ProjectId", AppUtil.ProjectId)
            .addHeader("MachineCode", AppUtil.getMachineCode())
            .url(url);

        // Without files the builder keeps OkHttp's default method, GET.
        if (files != null)
        {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JsonUtil.toJson(files));
            requestBuilder.post(requestBody);
        }

        Request request = requestBuilder.build();
        getOkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                AppUtil.Toast(context, "下载失败", e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (response.code() == 200)
                    {
                        //创建原子变量
                        AtomicBoolean jiemian = new AtomicBoolean(false);
                        //下载处理
                        String header = response.header("Content-Disposition");
                        String header1 = response.header("Content-Length");
                        // The raw Content-Disposition value is used as the file name, and
                        // Content-Length sets the dialog's maximum.
                        StringBuilder fileName = new StringBuilder(header);
                        final Integer total = Integer.parseInt(header1);
                        // The dialog is built on the UI thread through AppUtil.setUI. It cannot be
                        // dismissed by an outside touch or by back, so its button callback is the
                        // only way to stop.
                        AppUtil.setUI(context, (v) -> {
                            // 创建对话框实例
                            downloadDialog = new ProgressBarDialog(context, "下载更新中", total);
                            downloadDialog.setShowConfirm(false);
                            downloadDialog.setOutDismiss(false);
                            downloadDialog.setCancelable(false);
                            //设置取消或者确定按钮的回调
                            downloadDialog.setProgressBarClickListener((confirm) -> {
                                // A false click means cancel: the loop stops at its next chunk and
                                // the partial file is deleted afterwards.
                                if (!confirm)
                                {
                                    jiemian.set(true);
                                }
                                if (downloadDialog != null)
                                {
                                    downloadDialog.dismiss();
                                }
                            });
                            downloadDialog.show();
                        });

                        String dir = AppUtil.externalStorage + File.separator + "Download";
                        if (!FileUtil.isFolderExist(dir))
                        {
                            FileUtil.makeDirs(dir);
                        }
                        // A name that is not a plain file inside Download makes resolveInDir
                        // throw, which lands in the catch below with an error toast.
                        File save_file = resolveInDir(dir, fileName.toString());

                        //文件重名检验
                        int index = 1;
                        // Rebuilds the name from the original header on each pass and inserts
                        // "(n)" before ".apk". If "app.apk" exists it tries "app(1).apk", then
                        // "app(2).apk". A name without ".apk" gives indexOf -1, so insert throws
                        // and the catch handles it.
                        while (save_file.exists())
                        {
                            //清除，重置
                            fileName.setLength(0);
                            fileName.append(header);
                            //文件存在，重新设置文件名
                            fileName.insert(fileName.indexOf(".apk"), "(" + index + ")");
                            save_file = resolveInDir(dir, fileName.toString());

                            index += 1;
                        }

                        if (save_file.exists())
                        {
                            save_file.delete();
                        }
                        save_file.createNewFile();

                        FileOutputStream fileOutputStream = new FileOutputStream(save_file);
                        InputStream inputStream = response.body().byteStream();
                        int length = 0;
                        byte[] b = new byte[1024];
                        // Copies 1 KB chunks and checks the cancel flag before each write, so at
                        // most one chunk read after cancelling is dropped.
                        while ((length = inputStream.read(b, 0, 1024)) != -1)
                        {
                            if (jiemian.get())
                            {
                                //关闭
                                break;
                            }
                            //保存
                            fileOutputStream.write(b, 0, length);
                            // 更新进度（可选）
                            final int read = length;
                            // Each chunk adds its byte count to the dialog on the UI thread. The
                            // length is copied into a final local because the lambda runs later.
                            AppUtil.setUI(context, x -> downloadDialog.setCurProgressBy(read));
                        }
                        // Both streams are closed before deleting or installing, so the installer
                        // sees the complete file.
                        fileOutputStream.close();
                        inputStream.close();

                        if (jiemian.get())
                        {
                            //删除文件
                            save_file.delete();
                        }
                        else
                        {
                            AppUtil.Toast(context, "下载完毕");
                            //安装
                            installAPK(context, save_file.getPath());
                        }
                    }
                    else
                    {
                        AppUtil.Toast(context, "连接失败，请稍后重试");
                    }

                }
                catch (Exception e)
                {
                    Log.e("ApkUtil", "onResponse: ", e);
                    AppUtil.Toast(context, "下载出错，请重试");
                }
                finally
                {
                    // Whatever the outcome, the shared dialog is dismissed and cleared on the UI
                    // thread, so the next download builds a new one.
                    AppUtil.setUI(context, v->{
                        // 在任务完成后关闭对话框
                        if (downloadDialog != null)
                        {
                            downloadDialog.dismiss();
                        }
                        downloadDialog = null;
                    });
                }
            }
        });
    }

    /**
     * GET probe with the same headers as sendPost. Status 200 goes to onComplete; other statuses
     * and network failures go to onError, or show a toast when no listener is given. An exception
     * thrown inside onComplete is logged and toasted here rather than passed to onError.
     */
    private static void sendGet(final Context context, String url, NextListener nextListener)
    {
        String token = ServerManager.Token;
        if (StringUtil.isEmpty(token))
        {
            token = "";
        }
        Request request = new Request.Builder()
            .addHeader("Token", token)
            .addHeader("app-code", AppUtil.AppCode)
            .addHeader("app-name", AppUtil.getMachineName())
            .addHeader("app-server-code", AppUtil.getMachineCode())
            .addHeader("AppCode", AppUtil.AppCode)
            .addHeader("ProjectId", AppUtil.ProjectId)
            .addHeader("MachineCode", AppUtil.getMachineCode())
            .url(url)
            .build();
        getOkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (nextListener != null)
                {
                    nextListener.onError(context, e);
                }
                else
                {
                    AppUtil.Toast(context, "下载失败", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (response.code() == 200)
                    {
                        if (nextListener != null)
                        {
                            nextListener.onComplete(context, response);
                        }
                    }
                    else
                    {
                        if (nextListener != null)
                        {
                            nextListener.onError(context, new Exception("连接失败，请稍后重试"));
                        }
                        else
                        {
                            AppUtil.Toast(context, "连接失败，请稍后重试");
                        }
                    }

                }
                catch (Exception e)
                {
                    Log.e("ApkUtil", "onResponse: ", e);
                    AppUtil.Toast(context, "下载出错，请重试");
                }
                finally
                {
                    // Every probe response also dismisses and clears downloadDialog.
                    AppUtil.setUI(context, v->{
                        // 在任务完成后关闭对话框
                        if (downloadDialog != null)
                        {
                            downloadDialog.dismiss();
                        }
                        downloadDialog = null;
                    });
                }
            }
        });
    }

    /**
     * 调起系统安装界面
     *
     * @param context 上下文对象
     * @param filePath filePath 文件路径
     */
    private static void installAPK(Context context, String filePath)
    {
        try
        {
            File apkFile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, "com.bmdl.fileprovide", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }
            else
            {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, "安装失败", e);
        }
    }
}
