/*
 * File helpers for screens: directory checks, resolving a picked Uri to a local path, launching
 * camera and gallery intents, writing text exports and building multipart uploads. Results of
 * launched intents return through ActivityFunCode request codes. Temporary files go under
 * cachePath and exports under external storage, and each directory is created with makeDirs just
 * before writing. Camera output is shared through a FileProvider Uri. Gallery picks first ask for
 * read-storage permission; when it is missing, the caller must reopen the picker from the
 * permission result for codes 1 and 2.
 */
package com.zalvodex.app.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zalvodex.app.Feature.Sign.BeanFieldAnnotation;
import com.zalvodex.app.core.network.requestbody.UploadProgressListener;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 文件与目录、拍照/选择文件、文本导出与文件上传
 */
public class FileUtil {
    /**
     * Must equal the authority of a FileProvider the app declares, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.bmdl.fileprovide";

    /**
     * 临时文件目录（压缩后的图片、录音、分享的文本），位于应用缓存目录下
     */
    public static String cachePath = AppUtil.getCacheStorage() + File.separator + "upload";

    /**
     * 导出记录（Excel）的目录，位于外部存储 zalvodex/record
     */
    public static String recordPath = AppUtil.getExternalStorage() + File.separator + "zalvodex" + File.separator + "record";

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean makeDirs(String path) {
        if (StringUtil.isEmpty(path)) return false;
        File dir = new File(path);
        // True when the directory already exists or was just created. False for an empty path or
        // when creation fails, for example when a file already sits at that path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFolderExist(String path) {
        return StringUtil.isNotEmpty(path) && new File(path).isDirectory();
    }

    /**
     * 导出用的字段：带 BeanFieldAnnotation 的字段，按 order 排序
     */
    public static Field[] getOrderedField(Field[] fields) {
        List<Field> ordered = new ArrayList<>();
        for (Field field : fields) {
            // Fields without the annotation are dropped, so the result can be shorter than the
            // input.
            if (field.getAnnotation(BeanFieldAnnotation.class) != null) ordered.add(field);
        }
        // List.sort is stable, so fields with equal order keep their input order.
        ordered.sort((a, b) -> Integer.compare(a.getAnnotation(BeanFieldAnnotation.class).order(), b.getAnnotation(BeanFieldAnnotation.class).order()));
        return ordered.toArray(new Field[0]);
    }

    public static String getFileLastModifiedTime(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * Uri 对应的本地文件路径；内容 Uri 查不到路径时复制到 cachePath 后返回副本路径
     */
    public static String getRealPathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A file Uri already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Asks the provider for the DATA column. A null or empty path, or an exception, falls
        // through to copying.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (StringUtil.isNotEmpty(path)) return path;
            }
        } catch (Exception e) {
            AppUtil.Log("FileUtil.getRealPathByUri: " + e);
        }
        makeDirs(cachePath);
        // The copy is named after the last path segment, with getName dropping any directories in
        // it, or after the current time in ms when there is no segment.
        String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
        // A copy with the same name overwrites the earlier one in cachePath.
        File copy = new File(cachePath, name);
        // If openInputStream returns null, the resulting NullPointerException is caught and null
        // is returned like any other copy failure.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            AppUtil.Log("FileUtil.getRealPathByUri: " + e);
            return null;
        }
        return copy.getAbsolutePath();
    }

    //region 拍照、录像与选择文件（结果按 ActivityFunCode 的请求码返回）

    public static File takePhoto(Activity activity) {
        return capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", ActivityFunCode.TAKE_PHOTO);
    }

    public static File takeVideo(Activity activity) {
        return capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", ActivityFunCode.TAKE_VIDEO);
    }

    private static File capture(Activity activity, String action, String suffix, ActivityFunCode code) {
        makeDirs(cachePath);
        // Named by the current time in ms. The returned File is where the capture app writes, so
        // the caller keeps it to read the result.
        File file = new File(cachePath, System.currentTimeMillis() + suffix);
        Intent intent = new Intent(action);
        // EXTRA_OUTPUT makes the capture app write its result into this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
        // Grants the capture app temporary access to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, code.getCode());
        return file;
    }

    /**
     * 选择图片：没有读存储权限时先申请（请求码 1，授权后由 openPhoto 打开相册）
     */
    public static void choosePhoto(Activity activity) {
        // When permission is missing nothing opens now; the Activity must call openPhoto from its
        // permission result for code 1.
        if (requestRead(activity, 1)) openPhoto(activity);
    }

    /**
     * 选择视频：没有读存储权限时先申请（请求码 2，授权后由 openVideos 打开影集）
     */
    public static void chooseVideo(Activity activity) {
        // Same flow as choosePhoto, with code 2 and openVideos.
        if (requestRead(activity, 2)) openVideos(activity);
    }

    public static void chooseAudio(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        // CATEGORY_OPENABLE limits choices to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, ActivityFunCode.CHOOSE_AUDIO.getCode());
    }

    public static void openPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ActivityFunCode.CHOOSE_PHOTO.getCode());
    }

    public static void openVideos(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        activity.startActivityForResult(intent, ActivityFunCode.CHOOSE_VIDEO.getCode());
    }

    /**
     * 已有读存储权限时返回 true，否则申请权限并返回 false
     */
    private static boolean requestRead(Activity activity, int requestCode) {
        // Returns true at once when permission is granted, so the picker opens without a dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    //endregion

    //region 文本导出

    /**
     * 文本写入外部存储 zalvodex/export 下的 txt 文件
     */
    public static void createText(String text, IUtilListener listener) {
        // The export directory is built at call time from AppUtil.getExternalStorage.
        writeText(AppUtil.getExternalStorage() + File.separator + "zalvodex" + File.separator + "export", text, listener);
    }

    /**
     * 文本写入 cachePath 下的 txt 文件（用于分享）
     */
    public static void createCacheText(Context context, String text, IUtilListener listener) {
        // context is not used; the file goes to cachePath.
        writeText(cachePath, text, listener);
    }

    private static void writeText(String dir, String text, IUtilListener listener) {
        try {
            if (!makeDirs(dir)) throw new RuntimeException("无法创建目录：" + dir);
            // Named yyyyMMddHHmmss.txt from the current time.
            File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".txt");
            try (OutputStream out = new FileOutputStream(file)) {
                // Always written as UTF-8, whatever the device default.
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            // The listener gets the absolute path on success and the exception on any failure,
            // including directory creation. A null listener silences both.
            if (listener != null) listener.success("导出成功", file.getAbsolutePath());
        } catch (Exception e) {
            if (listener != null) listener.Fail(e);
        }
    }

    //endregion

    /**
     * 上传多个文件（表单字段 files）与参数到 url，进度由 progressListener 通知
     */
    public static void filesUpLoadByFile(Context context, List<File> files, Map<String, String> params, String url,
                                         UploadProgressListener progressListener, BitmapUtil.UploadResultListener listener, FileType fileType) {
        MediaType mediaType = MediaType.parse(fileType == FileType.Video ? "video/*" : fileType == FileType.Audio ? "audio/*" : "image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // All parts share the form field name files.
        for (File file : files) builder.addFormDataPart("files", file.getName(), RequestBody.create(file, mediaType));
        // Sending, the extra params and the result and progress callbacks are handled by
        // BitmapUtil.upload.
        BitmapUtil.upload(context, builder, params, url, listener, progressListener);
    }
}
