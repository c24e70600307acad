/*
 * Runs the app's runtime-permission flow and the price-field access checks built on cached price
 * roles. startPermission stores the listener and permission list in static fields, then either
 * calls onComplete at once or launches a request, and the Activity's permission result must be
 * forwarded to resultPermission, which calls onComplete only when every result is granted. Because
 * that state is static, only one permission flow can be in progress at a time. isHadPriceRole,
 * filterPrices and filterPriceItems read the PriceRole list from CacheUtil and decide by matching
 * price names whether a field is shown.
 */
package com.zalvodex.app.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.enums.MachineType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 权限工具类
 */
public class PermissionUtil {

    /**
     * Tags runtime permission requests so resultPermission can ignore results for other request
     * codes.
     */
    private static final int             REQUEST_CODE     = 1;
    /**
     * Static flow state: startPermission sets permissions and listener, checkPermission rebuilds
     * requestPermissions, resultPermission reads listener.
     */
    private static       String []       permissions;
    private static       List<String>    requestPermissions;
    private static       NextListener    listener;
    private static       String          TAG = "PermissionUtil";


    /**
     * 权限一次性检测
     * @param mContext
     * @return
     */
    private static boolean checkPermission(Context mContext) {
        // Rebuilt on every check so it lists only the permissions denied now.
        requestPermissions = new ArrayList<>();
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                requestPermissions.add(permission);
            }
        }
        return isAllGranted;
    }

    /**
     * 开始检测
     */
    public static void startPermission(Context context,NextListener pListener) {
        listener = pListener;
        // The permission list comes from AppUtil, so adding a permission happens there.
        permissions = AppUtil.AppPremission();

        //小于安卓6.0的版本不需要进行权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断是否所有权限都已开启
            if (checkPermission(context)) {
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                //MoByDataN52 不申请浮窗权限，直接申请运行时权限
                if (MachineType.MoByDataN52 == AppUtil.getMachineType()){
                    // Casts context to Activity, so callers on this path must pass an Activity or
                    // get a ClassCastException.
                    ActivityCompat.requestPermissions((Activity) context, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE);
                }
                else if(!Settings.canDrawOverlays(context)){
                    // When overlay drawing is not allowed, only the overlay settings screen
                    // (request code 1010) is opened and the runtime permissions are not requested
                    // in this call.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    ((Activity)context).startActivityForResult(intent, 1010);
                }
                else {
                    ActivityCompat.requestPermissions((Activity) context, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE);
                }
            }
        } else {
            // Below Android 6.0 permissions are granted at install, so the flow completes at once.
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * 权限处理结果
     */
    public static void resultPermission(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array skips the loop and still counts as all granted, so
        // onComplete is called.
        if (requestCode == REQUEST_CODE) {
            boolean isAllGrantedSuccess = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGrantedSuccess = false;
                    break;
                }
            }

            //都允许了
            if (isAllGrantedSuccess) {
                // A denial calls nothing, so the caller gets no callback in that case.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

    /**
     * 判断通知监听权限是否已开启
     * @param pActivity
     */
    private static boolean notificationListenerEnable(Context pActivity) {
        // Enabled when the package name appears anywhere in the secure setting string of enabled
        // notification listeners.
        String pkgName = AppUtil.getPackageName();
        String flat = Settings.Secure.getString(((Activity)pActivity).getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    /**
     * 跳转到通知权限设置界面
     * @param pActivity
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static boolean gotoNotificationAccessSetting(Context pActivity) {
        // Tries the standard notification-listener settings action, then an explicit Settings
        // component; returns true once either launch starts and false when both fail, using
        // request code 1001 for both.
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity)pActivity).startActivityForResult(intent,1001);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                ((Activity)pActivity).startActivityForResult(intent,1001);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }

    }

    /**
     * 打开App设置页面去权限设置
     * @param context
     */
    private static void openAppDetails(Context context) {
        // Shows a dialog whose positive button opens this app's details settings page and whose
        // negative button just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("该应用需要访问 “相机” 和 “外部存储器”，请到 “应用 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Callback the permission flow invokes when all permissions are granted, or at once below
     * Android 6.0.
     */
    public interface NextListener {
        void onComplete();
    }


    /**
     * 判断当前用户是否拥有指定的指定Code权限
     * @param funCode
     * @param roleCode
     * @return
     */
    public static boolean isHadPermission(Long funCode, String roleCode){

        // Delegates entirely to CacheUtil.getRole for the current user's function role.
        return CacheUtil.getRole(funCode,roleCode);
    }


    /**
     * 判断当前用户是否拥有指定的指定PriceCode权限
     * @param priceCode
     * @param isViseVerca
     * @return
     */
    public static boolean isHadPriceRole(String priceCode,boolean isViseVerca){
        // With isViseVerca true and a non-empty list, names absent from the list count as allowed;
        // with isViseVerca false a match returns the inverse of its value and no match returns
        // false; a null or empty list gives false either way. Example with [{cost, false}]:
        // ("cost", false) is true, ("cost", true) is false, ("sale", true) is true, ("sale",
        // false) is false.
        boolean result = false;

        List<PriceRole> priceRole = CacheUtil.getPriceRole();

        if(isViseVerca==true && priceRole != null && priceRole.size()>0){
            result = true;
            for (PriceRole temp : priceRole) {
                if (temp.getPriceName().equals(priceCode)) {
                    result = temp.isValue();
                    return result;
                }
            }
        }
        else {
            if (priceRole != null && priceRole.size() > 0) {
                for (PriceRole temp : priceRole) {
                    if (temp.getPriceName().equals(priceCode)) {
                        if(isViseVerca==true) {
                            result = temp.isValue();
                        }else{
                            result = !temp.isValue();
                        }
                        return result;
                    }
                }
                result = isViseVerca == true;
            }
        }
        return result;
    }


    /**
     * 过滤价格字段
     * @param mList
     * @param column
     * @param <T>
     * @return
     */
    public static <T> List<T> filterPrices(List<T> mList,String column){

        // Keeps a Map element when no price role has its name, or when the matching role's value
        // is true; non-Map elements and maps without a usable name are dropped.
        List<T> result = new ArrayList<>();

        try{

            List<PriceRole> priceRole = CacheUtil.getPriceRole();

            if(priceRole != null && priceRole.size()>0) {

                for (T o:mList) {
                    if(o instanceof Map){
                        // Tries the "name" key first, then the key StringUtil.underlineToCamel
                        // produces from column.
                        Object value = ((Map) o).get("name");
                        if (value==null){
                            value = ((Map) o).get(StringUtil.underlineToCamel(column,"_"));
                        }
                        if(value != null){
                            boolean had = false;
                            for (PriceRole temp : priceRole) {
                                if(temp.getPriceName().equals(value.toString())){
                                    had = true;
                                    if(temp.isValue()){
                                        result.add(o);
                                    }
                                    break;
                                }
                            }
                            if(had==false){
                                result.add(o);
                            }
                        }
                    }
                }
            }
            else {
                // With no price roles cached the caller's own list is returned, not a copy.
                result = mList;
            }
        }
        catch (Exception ex){
            // On an exception a toast is shown and the items collected so far are returned.
            AppUtil.Toast(null,"" + TAG + " FilterPrices Failure:",ex);
        }
        return result;
    }


    /**
     * 过滤价格字段
     * @param mList
     * @param column
     * @return
     */
    public static List<SelectItem> filterPriceItems(List<SelectItem> mList, String column){

        List<SelectItem> result = new ArrayList<>();

        try {

            // Reads the roles with CacheUtil.getCache under the key "PriceRole", not through
            // CacheUtil.getPriceRole as filterPrices does.
            List<PriceRole> priceRole = CacheUtil.getCache("PriceRole");

            if (priceRole != null && priceRole.size() > 0) {

                for (SelectItem o : mList) {
                    // Items with no data for column are dropped; the rest follow the same keep
                    // rule as filterPrices, e.g. a role {cost, false} hides the item whose value
                    // is "cost".
                    Object value = o.getData(column);
                    if (value != null) {
                        boolean had = false;
                        for (PriceRole temp : priceRole) {
                            if (temp.getPriceName().equals(value.toString())) {
                                had = true;
                                if (temp.isValue()) {
                                    result.add(o);
                                }
                                break;
                            }
                        }
                        if (had == false) {
                            result.add(o);
                        }
                    }
                }
            } else {
                result = mList;
            }
        }
        catch (Exception ex){
            AppUtil.Toast(null,"" + TAG + " FilterPrices Fialure:",ex);
        }
        return result;
    }






}
