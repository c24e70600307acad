/*
 * Loads and saves user accounts and three kinds of permission records (function roles, price roles
 * and option roles), then reports the results to one attached view. Each list request first checks
 * whether the record type has a local offline table. If it does, it builds a select statement from
 * the non-null filter fields and reads the rows locally; otherwise it posts the filter object to a
 * URL read from string resources and parses the JSON content of a reply whose code is 1. Save
 * requests post one record. When the saved record belongs to the current ERP user, a matching
 * getCurrent refresh downloads that user's rows into the local cache. setView must be called
 * before any request, because every callback reads the view field when its result arrives.
 */
package com.zalvodex.app.Feature.Permission;

import android.content.Context;

import com.zalvodex.app.Feature.Bean.PermissionItem;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.ControlPermission;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.RoleParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.MvpBase.BaseContract;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * One shared presenter for the permission screens, reached through getInstance. Every response
 * callback delivers to whatever view is stored in mView at the moment the response is handled, not
 * the view that was attached when the request was made.
 */
public class PermissionPresenter implements PermissionContract.Presenter {

    /**
     * volatile makes a thread that sees a non-null reference also see a fully constructed
     * instance, which the double-checked locking in getInstance depends on.
     */
    private static volatile PermissionPresenter presenter = null;
    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from creating two presenters.
     */
    public static PermissionPresenter getInstance(){
        if(presenter == null){
            synchronized (PermissionPresenter.class){
                if(presenter == null){
                    presenter = new PermissionPresenter();
                }
            }
        }
        return presenter;
    }
    /**
     * The only view target for all results. Each setView call replaces it, so later responses go
     * to the newest view.
     */
    private PermissionContract.View mView;

    @Override
    public void setView(BaseContract.BaseView permissionView) {
        // The caller must pass an object that implements PermissionContract.View; any other
        // BaseView throws ClassCastException here.
        this.mView = (PermissionContract.View) permissionView;
    }

    /**
     * Lists users, filtered by the book id of sysDefault when one is set. The rows come from the
     * local User table when it is available, otherwise from the server. In both paths an empty or
     * missing result reaches the view as null.
     */
    @Override
    public void UserListRequest(final Context context, SysDefault sysDefault) {

        // Both conditions must hold: the table must be registered as an offline table and must
        // exist in the store. If either fails, the server is queried.
        if (CacheUtil.getOfflineTable("User") != null && CacheUtil.isTableExit("User")) {
            //查询本地数据
            StringBuilder querySql = new StringBuilder();
            // "where 1=1" lets each optional filter be appended with a leading " and ". For
            // example, bookId 7 gives "select * from [User] where 1=1 and [bookId]=7".
            querySql.append("select * from [User] where 1=1");
            if (sysDefault.getBookId() != null) {
                querySql.append(" and ");
                querySql.append("[bookId]=" + sysDefault.getBookId());
            }
            // The rows are read on the calling thread before the result is handed to
            // AppUtil.setUI, so only the view call runs inside that callback.
            final List<User> users = ApiManager.getInstance().readList(querySql.toString(), User.class);
            AppUtil.setUI(context, context1 -> {
                // A null list and an empty list are both reported as null, so the view handles a
                // single "no users" case.
                if (users != null && users.size() > 0) {
                    if (mView == null)
                        return;
                    mView.UserListResult(users);
                } else {
                    if (mView == null)
                        return;
                    mView.UserListResult(null);
                }
            });
        } else {
            // The endpoint path is a string resource, so it can be changed without touching this
            // code.
            String url = context.getString(R.string.getUsers);
            HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(BaseResultEntity baseEntity) {
                    // Only code 1 counts as success. Any other code, a null reply, or an error
                    // produces no UserListResult call, so the view receives nothing in those
                    // cases.
                    if (baseEntity != null && baseEntity.getCode() == 1) {
                        // getContent is turned back into a JSON string and parsed into a typed
                        // list; the anonymous TypeToken keeps the generic List<User> type for
                        // parsing.
                        final List<User> Users = JsonUtil.toObject(baseEntity.getContent().toString(), new TypeToken<List<User>>() {
                        });
                        AppUtil.setUI(context, context1 -> {
                            if (Users != null && Users.size() > 0) {
                                if (mView == null)
                                    return;
                                mView.UserListResult(Users);
                            } else {
                                if (mView == null)
                                    return;
                                mView.UserListResult(null);
                            }
                        });

                    }
                }
            };
            // The WebApi bundles the listener, context, URL and request body, and
            // ApiManager.sendMsg dispatches it. The listener's onNext or onError is invoked when
            // the reply arrives.
            WebApi webApi = new WebApi(listener, context);
            webApi.setUrl(url);
            webApi.setContent(sysDefault);
            ApiManager.getInstance().sendMsg(webApi);
        }
    }

    /**
     * Saves a user. On success the only feedback is the server's message as a toast. A reply with
     * any other code calls SaveUserFail and passes back the same controlPermission that triggered
     * the save.
     */
    @Override
    public void SaveUserRequest(final Context context, User user, ControlPermission controlPermission) {
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null) {
                    if (baseEntity.getCode() == 1) {
                        // A success reply with an empty message shows no toast.
                        if (StringUtil.isNotEmpty(baseEntity.getMessage())) {
                            AppUtil.Toast(context, "", baseEntity.getMessage());
                        }
                    } else {
                        AppUtil.setUI(context, context1 -> mView.SaveUserFail(controlPermission));

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        WebApi webApi = new WebApi(listener, context);
        // Unlike the other requests, this path is a literal rather than a string resource.
        webApi.setUrl("user/save");
        webApi.setContent(user);
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Posts the user to the change-password endpoint. A success message is shown as a toast; no
     * view method is called on any outcome.
     */
    @Override
    public void SaveUserPassWord(Context context, User user) {
        String url = context.getString(R.string.changeUserPass);
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    if (StringUtil.isNotEmpty(baseEntity.getMessage())) {
                        AppUtil.Toast(context, "", baseEntity.getMessage());
                    }
                }
            }
        };
        WebApi webApi = new WebApi(listener, context);
        webApi.setContent(user);
        webApi.setUrl(url);
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Lists function-type roles, filtered by whichever of funId, funTypeId and userId are
     * non-null. permissionItem and init are not used for the query; they are passed back unchanged
     * with the result so the view knows which item the roles belong to.
     */
    @Override
    public void ItemListRequest(final Context context, final RoleParameter roleParameter, final PermissionItem permissionItem,final Boolean init) {

        if (CacheUtil.getOfflineTable("FunTypeRole") != null && CacheUtil.isTableExit("FunTypeRole")) {
            StringBuilder querySql = new StringBuilder();
            // Each filter adds " and [column]=value". For example, funId 3 and userId 12, with no
            // funTypeId, give "select * from [FunTypeRole] where 1=1 and [funId]=3 and
            // [userId]=12".
            querySql.append("select * from [FunTypeRole] where 1=1");
            if (roleParameter.getFunId() != null) {
                querySql.append(" and ");
                querySql.append("[funId]=" + roleParameter.getFunId());
            }
            if (roleParameter.getFunTypeId() != null) {
                querySql.append(" and ");
                querySql.append("[funTypeId]=" + roleParameter.getFunTypeId());
            }
            if (roleParameter.getUserId() != null) {
                querySql.append(" and ");
                querySql.append("[userId]=" + roleParameter.getUserId());
            }
            final List<FunTypeRole> roles = ApiManager.getInstance().readList(querySql.toString(), FunTypeRole.class);
            AppUtil.setUI(context, context1 -> {
                if (roles != null && roles.size() > 0) {
                    if (mView == null)
                        return;
                    mView.ItemListResult(roles, permissionItem,init);
                } else {
                    if (mView == null)
                        return;
                    mView.ItemListResult(null, permissionItem,init);
                }
            });
        } else {
            String url = context.getString(R.string.getFunRole);
            HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseEntity) {
                    if (baseEntity != null && baseEntity.getCode() == 1) {
                        // If the context is gone when the reply arrives, the result is dropped
                        // before parsing.
                        if (context == null)
                            return;
                        final List<FunTypeRole> roles = JsonUtil.toObject(baseEntity.getContent().toString(), new TypeToken<List<FunTypeRole>>() {
                        });
                        AppUtil.setUI(context, context1 -> {
                            if (roles != null && roles.size() > 0) {
                                if (mView == null)
                                    return;
                                mView.ItemListResult(roles, permissionItem,init);
                            } else {
                                if (mView == null)
                                    return;
                                mView.ItemListResult(null, permissionItem,init);
                            }
                        });
                    }
                }
            };
            WebApi webApi = new WebApi(listener, context);
            webApi.setContent(roleParameter);
            webApi.setUrl(url);
            ApiManager.getInstance().sendMsg(webApi);
        }
    }

    /**
     * Saves one function role. show decides whether the server's message is toasted and is also
     * forwarded to SaveFunRoleResult. The view receives the role as parsed from the reply, not the
     * object that was sent.
     */
    @Override
    public void SaveFunRoleRequest(final Context context, FunTypeRole funTypeRole, final PermissionItem permissionItem,final boolean show) {
        final String url = context.getString(R.string.saveFunRole);
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    if (context == null)
                        return;
                    if (show) {
                        if (StringUtil.isNotEmpty(baseEntity.getMessage())) {
                            AppUtil.Toast(context, "", baseEntity.getMessage());
                        }
                    }
                    // The saved record is taken from the reply content, so any values the server
                    // set are included in what the view receives.
                    final FunTypeRole role = JsonUtil.toObject(baseEntity.getContent().toString(),
                            new TypeToken<FunTypeRole>() {
                            });
                    mView.SaveFunRoleResult(role, permissionItem,show);
                    // When the saved role's userId equals the logged-in ERP user's id,
                    // getCurrentFunRole reloads that user's function roles into the local
                    // FunTypeRole table. Other users' roles do not touch the cache.
                    if(role.getUserId().equals(CacheUtil.getCurrentErpUser().getUserId()))
                        getCurrentFunRole(context,permissionItem);
                }
            }
        };
        WebApi webApi = new WebApi(listener, context);
        webApi.setUrl(url);
        webApi.setContent(funTypeRole);
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Lists price roles using the same funId, funTypeId and userId filters as ItemListRequest.
     * name is passed through to PriceRoleResult unchanged.
     */
    @Override
    public void PriceRoleRequest(final Context context, final RoleParameter roleParameter, final String name) {
        if (CacheUtil.getOfflineTable("PriceRole") != null && CacheUtil.isTableExit("PriceRole")) {
            StringBuilder querySql = new StringBuilder();
            // Same optional-filter pattern. For example, only funTypeId 4 gives "select * from
            // [PriceRole] where 1=1 and [funTypeId]=4".
            querySql.append("select * from [PriceRole] where 1=1");
            if (roleParameter.getFunId() != null) {
                querySql.append(" and ");
                querySql.append("[funId]=" + roleParameter.getFunId());
            }
            if (roleParameter.getFunTypeId() != null) {
                querySql.append(" and ");
                querySql.append("[funTypeId]=" + roleParameter.getFunTypeId());
            }
            if (roleParameter.getUserId() != null) {
                querySql.append(" and ");
                querySql.append("[userId]=" + roleParameter.getUserId());
            }
            final List<PriceRole> priceRoles = ApiManager.getInstance().readList(querySql.toString(), PriceRole.class);
            AppUtil.setUI(context, context1 -> {
                if (priceRoles != null && priceRoles.size() > 0) {
                    if (mView == null)
                        return;
                    mView.PriceRoleResult(priceRoles, name);
                } else {
                    if (mView == null)
                        return;
                    mView.PriceRoleResult(null, name);
                }
            });
        } else {
            String url = context.getString(R.string.getPriceRole);
            HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseEntity) {
                    // A null reply or any code other than 1 produces no PriceRoleResult call.
                    if (baseEntity != null) {
                        if (baseEntity.getCode() == 1) {
                            if (context == null)
                                return;
                            final List<PriceRole> priceRoles = JsonUtil.toObject(baseEntity.getContent().toString(), new TypeToken<List<PriceRole>>() {
                            });

                            AppUtil.setUI(context, context1 -> {
                                if (priceRoles != null && priceRoles.size() > 0) {
                                    if (mView == null)
                                        return;
                                    mView.PriceRoleResult(priceRoles, name);
                                } else {
                                    if (mView == null)
                                        return;
                                    mView.PriceRoleResult(null, name);
                                }
                            });
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(listener, context);
            webApi.setUrl(url);
            webApi.setContent(roleParameter);
            ApiManager.getInstance().sendMsg(webApi);
        }
    }

    /**
     * Saves one price role. On success it toasts the message and hands the parsed role to the
     * view. It then refreshes the cached price roles when the role belongs to the current user.
     */
    @Override
    public void SavePriceRoleRequest(final Context context, PriceRole priceRole) {
        final String url = context.getString(R.string.savePriceRole);
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    if (context == null)
                        return;
                    if (StringUtil.isNotEmpty(baseEntity.getMessage())) {
                        AppUtil.Toast(context, "", baseEntity.getMessage());
                    }
                    final PriceRole role = JsonUtil.toObject(baseEntity.getContent().toString(),
                            new TypeToken<PriceRole>() {
                            });
                    mView.SavePriceRoleResult(role);
                    // The comparison uses the userId of the role parsed from the reply. A match
                    // triggers getCurrentPiceRole.
                    if(role.getUserId().equals(CacheUtil.getCurrentErpUser().getUserId()))
                        getCurrentPiceRole(context);
                }

            }
        };
        WebApi webApi = new WebApi(listener, context);
        webApi.setUrl(url);
        webApi.setContent(priceRole);
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Lists option roles with the same three optional filters. An empty result is reported to the
     * view as null.
     */
    @Override
    public void OptionListRequest(final Context context, final RoleParameter roleParameter) {
        if (CacheUtil.getOfflineTable("OptionRole") != null && CacheUtil.isTableExit("OptionRole")) {
            StringBuilder querySql = new StringBuilder();
            querySql.append("select * from [OptionRole] where 1=1");
            if (roleParameter.getFunId() != null) {
                querySql.append(" and ");
                querySql.append("[funId]=" + roleParameter.getFunId());
            }
            if (roleParameter.getFunTypeId() != null) {
                querySql.append(" and ");
                querySql.append("[funTypeId]=" + roleParameter.getFunTypeId());
            }
            if (roleParameter.getUserId() != null) {
                querySql.append(" and ");
                querySql.append("[userId]=" + roleParameter.getUserId());
            }
            final List<OptionRole> optionRoles = ApiManager.getInstance().readList(querySql.toString(), OptionRole.class);
            AppUtil.setUI(context, context1 -> {
                if (optionRoles != null && optionRoles.size() > 0) {
                    if (mView == null)
                        return;
                    mView.OptionListResult(optionRoles);
                } else {
                    if (mView == null)
                        return;
                    mView.OptionListResult(null);
                }
            });
        } else {
            String url = context.getString(R.string.getOptionRole);
            HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseEntity) {
                    if (baseEntity != null && baseEntity.getCode() == 1) {
                        if (context == null)
                            return;
                        // The empty-braces TypeToken subclass carries the List<OptionRole> type
                        // for parsing.
                        final List<OptionRole> optionRoles = JsonUtil.toObject(baseEntity.getContent().toString(), new TypeToken<List<OptionRole>>() {});
                        // Whether to report the list or null is decided before handing off to
                        // AppUtil.setUI, so each branch posts a single view call.
                        if (optionRoles != null && optionRoles.size() > 0)
                            AppUtil.setUI(context, context1 -> mView.OptionListResult(optionRoles));
                        else
                            AppUtil.setUI(context, context1 -> mView.OptionListResult(null));
                    }
                }
            };
            WebApi webApi = new WebApi(listener, context);
            webApi.setUrl(url);
            webApi.setContent(roleParameter);
            ApiManager.getInstance().sendMsg(webApi);
        }
    }

    /**
     * Saves one option role. Success toasts the message and reports the parsed record together
     * with controlPermission. A reply with any other code calls SaveOptionFail with the same
     * control; a null reply calls neither.
     */
    @Override
    public void SaveOptionRequest(final Context context, final OptionRole optionRole, final ControlPermission controlPermission) {
        String url = context.getString(R.string.saveOptionRole);
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null)
                    if (baseEntity.getCode() == 1) {
                        if (context == null)
                            return;
                        if (StringUtil.isNotEmpty(baseEntity.getMessage())) {
                            AppUtil.Toast(context, "", baseEntity.getMessage());
                        }
                        // The name optionRole1 keeps the parsed reply separate from the optionRole
                        // parameter, which is used again below.
                        final OptionRole optionRole1 = JsonUtil.toObject(baseEntity.getContent().toString(), new TypeToken<OptionRole>() {});
                        mView.SaveOptionResult(optionRole1, controlPermission);
                        // Unlike the function-role and price-role saves, this check uses the
                        // userId of the record that was sent, not the one parsed from the reply.
                        if(optionRole.getUserId().equals(CacheUtil.getCurrentErpUser().getUserId()))
                            getCurrentOptionMenu(context);
                    } else {
                        AppUtil.setUI(context, context1 -> mView.SaveOptionFail(controlPermission));
                    }
            }
        };
        WebApi webApi = new WebApi(listener, context);
        webApi.setUrl(url);
        webApi.setContent(optionRole);
        ApiManager.getInstance().sendMsg(webApi);

    }

    /**
     * Downloads the current user's price roles, with no request body, and stores them in the
     * PriceRole cache. An existing non-empty cached list has its contents replaced in place.
     * Otherwise the rows are written through CacheUtil.writeData.
     */
    public void getCurrentPiceRole(final Context context){
        SendMsg(new HttpOnNextListener<BaseResultEntity>(){
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    try {
                        // A content of exactly "[]" leaves the cache as it was, so an empty reply
                        // never clears previously cached rows.
                        if (baseEntity.getContent() != null&&!baseEntity.getContent().toString().equals("[]")) {
                            List<PriceRole> list =JsonUtil.toObject(baseEntity.getContent().toString(),new TypeToken<List<PriceRole>>(){}.getType());
                            List<PriceRole> priceRoles=(List<PriceRole>)CacheUtil.getCache("PriceRole");
                            if(priceRoles!=null&&priceRoles.size()>0) {
                                // clear followed by addAll keeps the same list object, so any
                                // holder of the cached list sees the new rows.
                                priceRoles.clear();
                                priceRoles.addAll(list);
                            }
                            else {
                                CacheUtil.writeData("PriceRole",list,PriceRole.class);
                            }
                        }
                    }catch (Exception e){
                        // Any parsing or cache failure is logged at debug level and swallowed; no
                        // view method is called from this path.
                        Logger.d(e);
                    }
                }
            }
        },context.getString(R.string.getCurrentPriceRole),context);
    }
    /**
     * Downloads the current user's function roles and writes the whole list to the FunTypeRole
     * cache through CacheUtil.writeData. An empty "[]" reply leaves the cache unchanged.
     */
    public void getCurrentFunRole(final Context context, final PermissionItem item){
        SendMsg(new HttpOnNextListener<BaseResultEntity>(){
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    try {
                        if (baseEntity.getContent() != null&&!baseEntity.getContent().toString().equals("[]")) {
                            List<FunTypeRole> list =JsonUtil.toObject(baseEntity.getContent().toString(),new TypeToken<List<FunTypeRole>>(){}.getType());
                            CacheUtil.writeData("FunTypeRole",list,FunTypeRole.class);
                        }
                    }catch (Exception e){
                        Logger.d(e);
                    }
                }
            }
        },context.getString(R.string.getCurrentFunRole),context);
    }
    /**
     * Downloads the current user's option roles and merges them into the cached OptionRole list. A
     * cached entry is replaced by the first downloaded entry with the same id, userId and
     * optionCode. Downloaded entries with no cached match are not added. If the cache is null or
     * empty, the whole download is written instead.
     */
    private void getCurrentOptionMenu(final Context context){
        SendMsg(new HttpOnNextListener<BaseResultEntity>(){
            @Override
            public void onNext(BaseResultEntity baseEntity) {
                if (baseEntity != null && baseEntity.getCode() == 1) {
                    try {
                        if (baseEntity.getContent() != null&&!baseEntity.getContent().toString().equals("[]")) {
                            List<OptionRole> list =JsonUtil.toObject(baseEntity.getContent().toString(),new TypeToken<List<OptionRole>>(){}.getType());
                            List<OptionRole> optionRoles=(List<OptionRole>)CacheUtil.getCache("OptionRole");
                            if(optionRoles!=null&&optionRoles.size()>0) {
                                for (OptionRole option:optionRoles){
                                    for (OptionRole optionRole:list){
                                        // Each pair of fields is compared as text through
                                        // String.valueOf. Two nulls match as "null", and values of
                                        // different numeric types match when they print the same;
                                        // for example, an Integer 5 and a Long 5 both give "5".
                                        if(String.valueOf(option.getId()).equals(String.valueOf(optionRole.getId()))&&
                                                String.valueOf(option.getUserId()).equals(String.valueOf(optionRole.getUserId()))&&
                                                String.valueOf(option.getOptionCode()).equals(String.valueOf(optionRole.getOptionCode())))
                                        {
                                            // indexOf finds the first element equal to option, and
                                            // set overwrites it at that position. Since set does
                                            // not change the list's size, iteration continues over
                                            // the remaining cached entries.
                                            optionRoles.set(optionRoles.indexOf(option),optionRole);
                                            // Stops scanning the download once one match is found,
                                            // so each cached entry is replaced at most once.
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                CacheUtil.writeData("OptionRole",list,OptionRole.class);
                            }
                        }
                    }catch (Exception e){
                        Logger.d(e);
                    }
                }
            }
        },context.getString(R.string.getCurrentOptionRole),context);
    }
    /**
     * Shared sender for the three getCurrent refreshes. It sets no request body, so only the URL
     * and listener go out.
     */
    private void SendMsg(HttpOnNextListener listener,String url,Context context){
        WebApi webApi = new WebApi(listener,context);
        webApi.setUrl(url);
        ApiManager.getInstance().sendMsg(webApi);
    }
}
