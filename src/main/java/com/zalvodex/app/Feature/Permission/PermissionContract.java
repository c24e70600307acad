package com.zalvodex.app.Feature.Permission;

import android.content.Context;

import com.zalvodex.app.Feature.Bean.PermissionItem;
import com.zalvodex.app.Feature.Bean.PermissionUser;
import com.zalvodex.app.controls.Control.ControlPermission;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.RoleParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.User;
import com.oreooo.library.MvpBase.BaseContract;

import java.util.List;
import java.util.Map;

/**
 * MVP contract for the permission screens. Presenter methods start requests, and results come back
 * through the matching View callbacks.
 */
public interface PermissionContract {
    /**
     * Each Save…Request in Presenter answers through a Save…Result or Save…Fail here. The
     * ControlPermission passed with the request is handed back so the caller can update that
     * control.
     */
    interface View extends BaseContract.BaseView{

        void OptionListResult(List<OptionRole> list);

        void UserListResult(List<User> list);

        void ItemListResult(List<FunTypeRole> lstRole, PermissionItem item, Boolean isRead);

        void PriceRoleResult(List<PriceRole> list, String unitCode);

        void OperationResult(Map<String,String> lstOption);

        /**
         * 保存授权情况
         */
        void SaveFunRoleResult(FunTypeRole role, PermissionItem item,boolean bol);

        /**
         * 保存用户信息
         * @param controlPermission controlPermission
         */
        void SaveUserFail(ControlPermission controlPermission);

        /**
         * 启用和禁用机能
         * @param option
         */
        void SaveOptionResult(OptionRole option, ControlPermission controlPermission);

        /**
         * 启用和禁用机能
         * @param controlPermission
         */
        void SaveOptionFail(ControlPermission controlPermission);

        /**
         * 保存原子权限
         * @param priceRole priceRole
         */
        void SavePriceRoleResult(PriceRole priceRole);

    }

    /**
     * 用户界面
     */
    interface UserFragmentView extends BaseContract.BaseView {
        /**
         * 用户信息
         * @param lstUser lstUser
         */
        void UserListResult(List<PermissionUser> lstUser);

    }

    /**
     * Every request takes a Context from the caller; the presenter keeps no Context of its own.
     */
    interface Presenter extends BaseContract.BasePresenter {

        /**
         * 用户请求
         * @param sysDefault sysDefault
         */
        void UserListRequest(Context context,SysDefault sysDefault);

        /**
         * 权限信息请求
         * @param context context
         * @param userCode userCode
         */
        void OptionListRequest(Context context, RoleParameter userCode);


        /**
         *
         * @param userCode userCode
         * @param item item
         * @param requestAll 是否请求所有的单据 true顶部tab请求
         */
        void ItemListRequest(Context context,RoleParameter userCode, PermissionItem item, Boolean requestAll);

        /**
         * 获取原子权限
         * @param unitCode 用户编码
         * @param BusiExist 业务存在
         */
        void PriceRoleRequest(Context context,RoleParameter unitCode,String BusiExist);

        /**
         * 保存机能权限
         * @param funTypeRole fun
         * @param isGroup 是否整个分组
         */
        void SaveFunRoleRequest(Context context, FunTypeRole funTypeRole, PermissionItem item, boolean isGroup);

        /**
         * 保存用户信息
         * @param user user
         * @param controlPermission ls
         */
        void SaveUserRequest(Context context, User user, ControlPermission controlPermission);

        /**
         * 启用禁用机能
         * @param context context
         * @param or option
         * @param permission ls
         */
        void SaveOptionRequest(Context context, OptionRole or, ControlPermission permission);
        /**
         * 保存原子权限
         * @param priceRole priceRole
         */
        void SavePriceRoleRequest(Context context, PriceRole priceRole);

        /**
         * No View callback is declared to report the result of this call.
         */
        void SaveUserPassWord(Context context, User user);
    }

}
