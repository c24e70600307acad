/*
 * Drives a drill-down screen where each user's permissions are viewed and switched: users, then
 * permission categories, then menu, price, option or plug rows, then one menu's role switches. The
 * current level is the column held by PermissionActivity. Each step fills one of the fragment's
 * lists, sets the column and calls initList, which rebuilds the LinearLayout for that level, and
 * backSpace moves one level up. Requests go through the presenter, whose results call back into
 * the Result and Fail methods. Picking a user runs setCache, which loads that user's function,
 * price and option roles into MyCacheUtil, where later levels read their switch states.
 */
package com.zalvodex.app.Feature.Permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.CountPlug.CountPlugItem;
import com.zalvodex.app.Feature.Bean.Info;
import com.zalvodex.app.Feature.Bean.PermissionItem;
import com.zalvodex.app.R;
import com.zalvodex.app.ReportPlug.ReportPlugItem;
import com.zalvodex.app.controls.Control.ControlPermission;
import com.zalvodex.app.core.form.AppOptionRole;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.RoleParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.MyCacheUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户权限
 *
 */
public class PermissionFragment extends BaseFragment implements PermissionContract.View {

    /**
     * Row container that every initList call empties and refills; views are appended in list
     * order.
     */
    private LinearLayout mList;
    /**
     * Shared presenter obtained in subscribe and set to null in unsubscribe; ItemListResult checks
     * it for null before saving.
     */
    private PermissionContract.Presenter mPresenter;
    /**
     * Per-fragment cache of users and of the selected user's roles. setCache and the Result
     * callbacks write it, and the isOpen checks and menu builders read it.
     */
    private MyCacheUtil myCacheUtil=new MyCacheUtil();
    /**
     * Copy of PermissionActivity's current level, read again at the start of init and initList.
     */
    private PermissionActivity.PermissionColumn column;
    /**
     * Lazily created single instance. Being volatile, together with the double check in
     * getInstance, makes the assigned fragment visible to other threads.
     */
    private volatile static PermissionFragment permissionFragment;
    private List<Info> info=new ArrayList<Info>();
    /**
     * Users from the last UserListResult, in the order received; the USER switch handler scans it
     * to find whether exactly one user is enabled.
     */
    private List<User> allUser = new ArrayList<>();
    /**
     * Rows of the USER level, one per user, each holding the same User object as allUser.
     */
    private List<PermissionItem> userList = new ArrayList<>();
    /**
     * Category names shown at the UNIT level, filled by unitListMenu when a user is picked.
     */
    private List<String> unitList = new ArrayList<>();
    /**
     * Rows of the ITEM level; getUnitMenu, getPriceMenu, getOptionMenu and getPlugMenu each clear
     * it and refill it.
     */
    private List<PermissionItem> itemData = new ArrayList<>();
    /**
     * Role switches of the INFO level for one menu item, filled by creatInfoItem or
     * ItemListResult.
     */
    private List<PermissionItem> infoData = new ArrayList<>();
    /**
     * Id of the user picked at the USER level. It is empty until then, and while empty setCache
     * sends its requests without a user id.
     */
    private String userId = "";
    private Map itemMap = new HashMap();
    /**
     * Set by any switch or password change, and cleared by backSpace after it has shown the
     * re-login message.
     */
    private boolean hadChange;
    /**
     * Cached result of getTAG.
     */
    private String TAG;
    public PermissionFragment() { }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two fragments.
     */
    public static PermissionFragment getInstance(){
        if (permissionFragment == null) {
            synchronized (PermissionFragment.class) {
                if (permissionFragment == null) {
                    permissionFragment = new PermissionFragment();
                }
            }
        }
        return permissionFragment;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        // Wires the presenter first, because the user request below goes through mPresenter. The
        // rows themselves appear later, in UserListResult.
        try {
            subscribe();
            column = PermissionActivity.getColumn();
            mList = (LinearLayout) view.findViewById(R.id.list_permission);
            mList.removeAllViews();
            PermissionActivity permissionActivity = (PermissionActivity) getMyContext();
            PermissionActivity.setTitle("用户权限");
            SysDefault sys = new SysDefault();
            // If AppUtil.BookId is not an integer, a toast is shown and the request is still sent
            // without a book id being set.
            try {
                sys.setBookId(Integer.valueOf(AppUtil.BookId));
            }
            catch (Exception e)
            {
                AppUtil.Toast(getContext(),getTAG() + "init",e);
            }
            mPresenter.UserListRequest(getMyContext(), sys);
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString( R.string.InitFailure),e);
        }
    }

    /**
     * Rebuilds mList for the column stored in PermissionActivity, using userList for USER,
     * unitList for UNIT, itemData for ITEM and infoData for INFO; ATOM only clears it. Every path
     * that changes level fills its list and sets the column before calling this method. An empty
     * list (or a null infoData) leaves the container empty, because the return comes after
     * removeAllViews.
     */
    public void initList()
    {
        try {
            column = PermissionActivity.getColumn();
            switch (column) {
                case USER:
                    try {
                        mList.removeAllViews();
                        //控制标题
                        PermissionActivity permissionActivity = (PermissionActivity) getMyContext();
                        permissionActivity.setTitle("用户权限");
                        if (userList.size() <= 0) {
                            return;
                        }
                        // Each user row gets three handlers: a click that drills into the
                        // categories, a password change and an enable switch.
                        for (PermissionItem item : userList) {
                            ControlPermission controlPermission = new ControlPermission(getContext(),item,5,"PermissionItem");
                            controlPermission.createItemView(mList);
                            // Clicking a user stores its id, caches it as the selected user and
                            // starts loading its roles through setCache. It then switches to UNIT
                            // and renders the category list.
                            controlPermission.setItemClickListener(c -> {
                                //控制标题
                                PermissionActivity permission = (PermissionActivity) getMyContext();
                                permission.setTitle("权限类型");
                                PermissionItem temp = (PermissionItem) c.getContent();
                                if (temp.getContent() instanceof User) {
                                    userId = ((User) temp.getContent()).getUserId();
                                    myCacheUtil.setSelectUser((User) temp.getContent());
                                    setCache();
                                    PermissionActivity.setColumn(PermissionActivity.PermissionColumn.UNIT);
                                    unitListMenu();
                                    initList();
                                }
                            });
                            // Marks a change and hands the row's User to the presenter to save its
                            // password.
                            controlPermission.setPassWoreClickListener((c,passWord) -> {
                                hadChange = true;
                                PermissionItem temp = (PermissionItem) c.getContent();
                                mPresenter.SaveUserPassWord(getMyContext(), (User) temp.getContent());
                            });
                            // Saves the user's enabled state except in two cases, where nothing is
                            // sent: the row is the logged-in ERP user, or it is the only enabled
                            // user.
                            controlPermission.setSwitchChangeListener((c,swtichVal) -> {
                                hadChange = true;
                                c.resetSwitch();
                                PermissionItem temp = (PermissionItem) c.getContent();
                                Object data = temp.getContent();
                                if (data instanceof User) {
                                    // 仅有一个启用用户时记下该用户，不允许将其停用
                                    User selectUser = null;
                                    // After this loop selectUser is set only when exactly one user
                                    // is open: the first open user is recorded, and a second open
                                    // user clears it and ends the scan. Example: A open and B
                                    // closed gives A; A and B both open gives null, so neither is
                                    // protected by this rule.
                                    for (User user : allUser) {
                                        if (selectUser != null && user.isOpen()) {
                                            selectUser = null;
                                            break;
                                        }
                                        if (user.isOpen() && selectUser == null) {
                                            selectUser = user;
                                        }
                                    }
                                    if (!((User) data).getUserId().equals(CacheUtil.getCurrentErpUser().getUserId())) {
                                        // Compares references, which matches because each row's
                                        // content is the same User instance as the one in allUser.
                                        if (data != selectUser) {
                                            c.resetSwitch();
                                            mPresenter.SaveUserRequest(getMyContext(), (User) temp.getContent(), c);
                                        } else {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.InitListUSERFailure),e);
                    }
                    break;
                case UNIT://权限类型界面
                    try {
                        mList.removeAllViews();
                        //控制标题
                        PermissionActivity myContext = (PermissionActivity) getMyContext();
                        PermissionActivity.setTitle("权限类型");
                        // With no categories the container stays empty; unitList is only filled
                        // after a user is clicked.
                        if (unitList.size() <= 0) {
                            return;
                        }
                        for (String s : unitList) {
                            //菜单项（单据权限，价格权限...）
                            ControlPermission controlPermission = new ControlPermission(getContext(), s, 3, "String");
                            controlPermission.createItemView(mList);

                            // Each category row dispatches on its displayed name to the builder
                            // that fills itemData and moves to ITEM.
                            controlPermission.setItemClickListener(c -> {
                                try {
                                    // Names that match none of the cases do nothing.
                                    switch (c.getName())
                                    {
                                        case "单据权限":
                                            getUnitMenu();
                                            break;
                                        case "价格权限":
                                            getPriceMenu();
                                            break;
                                        case "功能权限":
                                            getOptionMenu();
                                            break;
                                        case "插件权限":
                                            getPlugMenu();
                                            break;
                                    }
                                }catch (Exception e)
                                {
                                   AppUtil.Toast(getContext(),getTAG(),e);
                                }

                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.InitListUNITFailure),e);
                    }
                    break;
                case ITEM://菜单项
                    try {
                        mList.removeAllViews();
                        if (itemData.size() <= 0) {
                            return;
                        }
                        // Type of the previous MenuItem row, so a heading is inserted only when
                        // the type changes. getUnitMenu groups items by type, so each heading
                        // appears once.
                        AppFunTypeEnum funType = null;
                        for (PermissionItem item : itemData) {
                            //更新isOpen
                            if(isOpen(item.getContent()))
                            {
                                item.setOpen(true);
                            }else
                            {
                                item.setOpen(false);
                            }



                            if ((item.getContent() instanceof MenuItem)) {
                                AppFunTypeEnum appFunTypeEnum=AppFunTypeEnum.getAppFunTypeEnumByOpenMode(((MenuItem) item.getContent()).getOpenMode());
                                // No case breaks, so Bill, SingleBill and Premise all fall through
                                // and end as Bill, which gives them one shared heading; other
                                // types keep their own value.
                                switch (appFunTypeEnum) {
                                    case Bill:
                                        appFunTypeEnum=AppFunTypeEnum.Bill;
                                    case SingleBill:
                                        appFunTypeEnum=AppFunTypeEnum.Bill;
                                    case Premise:
                                        appFunTypeEnum=AppFunTypeEnum.Bill;
                                }

                                // funType starts as null, so the first MenuItem row always gets a
                                // heading.
                                if (!appFunTypeEnum.equals(funType)) {
                                    View labelView = LayoutInflater.from(getContext()).inflate(R.layout.permission_label, null);
                                    mList.addView(labelView);
                                    TextView labelText = labelView.findViewById(R.id.label_text);
                                    // Types without a case here still get a heading row, but its
                                    // text is left unset.
                                    switch (appFunTypeEnum) {
                                        case Bill:
                                            labelText.setText("单据");
                                            break;
                                        case SearchBill:
                                            labelText.setText("单据查询");
                                            break;
                                        case Info:
                                            labelText.setText("信息");
                                            break;
                                        case SearchInfo:
                                            labelText.setText("信息查询");
                                            break;
                                        case Report:
                                            labelText.setText("报表");
                                            break;
                                    }
                                }
                                funType = appFunTypeEnum;
                            } else if ((item.getContent() instanceof ReportPlugItem)) {
                                // Every plug row gets its own heading row, because no previous
                                // type is tracked for plugs.
                                View labelView = LayoutInflater.from(getContext()).inflate(R.layout.permission_label, null);
                                mList.addView(labelView);
                                TextView labelText = labelView.findViewById(R.id.label_text);
                                labelText.setText("报表插件");
                            } else if ((item.getContent() instanceof CountPlugItem)) {
                                View labelView = LayoutInflater.from(getContext()).inflate(R.layout.permission_label, null);
                                mList.addView(labelView);
                                TextView labelText = labelView.findViewById(R.id.label_text);
                                labelText.setText("统计插件");
                            }

                            // The row's control type comes from the builder that created it.
                            ControlPermission controlPermission = new ControlPermission(getContext(), item, item.getControlType(), "PermissionItem");
                            controlPermission.createItemView(mList);
                            // Only MenuItem rows drill down, into their role switches at INFO.
                            controlPermission.setItemClickListener(c -> {
                                PermissionItem temp = (PermissionItem) c.getContent();
                                //如果为单据菜单项，则列出其信息
                                if ((temp.getContent() instanceof MenuItem)) {
                                    creatInfoItem(((MenuItem) temp.getContent()));
                                }
                            });
                            // Saves according to the row's content. Price roles are saved
                            // directly. Menu items go through saveUnitItem, which applies the new
                            // state to all of that menu's roles. Option roles go through
                            // SaveOptionRequest. Any other content is not saved.
                            controlPermission.setSwitchChangeListener((c, s) -> {
                                hadChange = true;
                                PermissionItem temp = (PermissionItem) c.getContent();
                                Object object = temp.getContent();
                                if (object instanceof PriceRole) {
                                    mPresenter.SavePriceRoleRequest(getMyContext(), (PriceRole) temp.getContent());
                                } else if (object instanceof MenuItem) {
                                    saveUnitItem(temp, s);
                                }else if (object instanceof OptionRole) {
                                    // When the option code equals OptionRoleEnum.QXSZ, the
                                    // selected user is the logged-in user and the row reads as not
                                    // open, the switch is reset and nothing is sent.
                                    if (((OptionRole)object).getOptionCode().equals(OptionRoleEnum.QXSZ.getCode())&&userId.equals(CacheUtil.getCurrentErpUser().getUserId())&&!temp.isOpen()) {
                                       c.resetSwitch();
                                    }else {
                                        mPresenter.SaveOptionRequest(getMyContext(), (OptionRole) temp.getContent(), c);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.InitListITEMFailure),e);
                    }
                    break;
                case INFO://信息
                    try {
                        mList.removeAllViews();
                        // Only a null list returns early here; an empty list simply adds no rows.
                        if (infoData == null) {
                            return;
                        }
                        for (PermissionItem item : infoData) {
                            ControlPermission controlPermission = new ControlPermission(getContext(), item, item.getControlType(), "PermissionItem");
                            controlPermission.createItemView(mList);
                            // Each role switch saves that single FunTypeRole with a null target
                            // and the final flag set.
                            controlPermission.setSwitchChangeListener((c,s) -> {
                                hadChange = true;
                                PermissionItem temp=(PermissionItem)c.getContent();
                                if (temp.getContent() instanceof FunTypeRole)
                                {
                                    mPresenter.SaveFunRoleRequest(getMyContext(),((FunTypeRole)temp.getContent()),null,true);
                                }

                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.InitListINFOFailure),e);
                    }
                    break;
                case ATOM://信息项
                    // ATOM has no rows of its own, so the level is just cleared.
                    mList.removeAllViews();
                    break;
            }
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.InitListFailure),e);
        }
    }

    /**
     * Steps one level up. USER closes the activity and returns at once; every other level sets its
     * parent column and renders again. Example: at INFO the column becomes ITEM, the title is
     * reset and initList redraws itemData as it was left.
     */
    public void backSpace()
    {
        try {
            PermissionActivity permissionActivity = (PermissionActivity) getMyContext();
            switch (permissionActivity.getColumn()) {
                case USER:
                    permissionActivity.finish();
                    return;
                case UNIT:
                    permissionActivity.setColumn(PermissionActivity.PermissionColumn.USER);
                    break;
                case ITEM:
                    permissionActivity.setColumn(PermissionActivity.PermissionColumn.UNIT);
                    break;
                case INFO:
                    permissionActivity.setColumn(PermissionActivity.PermissionColumn.ITEM);
                    permissionActivity.setTitle("单据权限");
                    break;
                case ATOM:
                    permissionActivity.setColumn(PermissionActivity.PermissionColumn.INFO);
                    break;
            }
            // The re-login message shows once for any number of changes made since the last step
            // back, because the flag is cleared right after.
            if (hadChange) {
                AppUtil.Toast(getContext(), "请重新登录以应用更改");
            }
            hadChange = false;
            initList();
        } catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.BackSpaceFailure),e);
        }

    }

    @Override
    public int setContentView() {
        return R.layout.fragment_permission;
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            unsubscribe();
        }
        catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.OnDestroyViewFailure),e);
        }

    }

    @Override
    public void subscribe() {
        try {
            mPresenter = PermissionPresenter.getInstance();
            mPresenter.setView(this);
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.SubscribeFailure),e);
        }

    }

    @Override
    public void unsubscribe() {
        mPresenter = null;
    }

    @Override
    public void SaveUserFail(ControlPermission view) {
        try {
            view.resetSwitch();
            AppUtil.Toast(getMyContext(), "", ResUtil.getString(new String[]{"txt_change", "txt_failure"}));
        }
        catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.SaveUserFailFailure),e);
        }
    }

    @Override
    public void SaveOptionFail(ControlPermission view) {
        try {
            view.resetSwitch();
            AppUtil.Toast(getMyContext(), "", ResUtil.getString(new String[]{"txt_change", "txt_failure"}));
        }
        catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.SaveOptionFaileFailure),e);
        }
    }

    /**
     * Tells whether a menu item counts as open. When list is non-null, the roles are read from the
     * cache again by menu id. A null list, or no cached roles, gives true. Otherwise the result is
     * true when any role coded brower, add or alter (case ignored) is set. Example: brower false
     * and add true gives true; only roles with other codes gives false. An exception shows a toast
     * and gives true.
     */
    private boolean isMenuOpen(MenuItem menu, List<FunTypeRole> list) {
        try {
            List<FunTypeRole> roles = new ArrayList<>();
            if (list != null) {
                roles = myCacheUtil.getFunRole(menu.getId());
            }
            /*权限为空，默认打开*/
            if (roles.size() <= 0) {
                return true;
            }
            boolean add = false;
            boolean alter = false;
            boolean brower = false;
            for (FunTypeRole role : roles) {
                // Null entries are skipped instead of failing the whole check.
                if(role==null)
                    continue;
                switch (role.getRoleCode().toLowerCase()) {
                    case "brower":
                        brower = role.isValue();
                        break;
                    case "add":
                        add = role.isValue();
                        break;
                    case "alter":
                        alter = role.isValue();
                        break;
                    default:
                        break;
                }
            }

            return add || alter || brower;
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.IsMenuOpenFailure),e);
            return true;
        }
    }

    /**
     * The first cached role with the same price name decides the result. A null or empty list, no
     * matching name, or an exception gives true. Example: cache [A=false] makes price A closed and
     * every other price open.
     */
    private boolean isPriceOpen(PriceRole price, List<PriceRole> list) {
        try {
            if (list != null) {
                if (list.size() > 0) {
                    for (PriceRole priceRole : list) {
                        if (priceRole.getPriceName().equals(price.getPriceName())) {
                            if (priceRole.isValue()) return true;
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.IsPriceOpenFailure),e);
            return true;
        }
    }

    /**
     * Same rule as isPriceOpen, matched on option code: the first matching role decides, and
     * anything unset counts as open.
     */
    private boolean isOptionOpen(OptionRole price, List<OptionRole> list) {
        try {
            if (list != null) {
                if (list.size() > 0) {
                    for (OptionRole optionRole : list) {
                        if (optionRole.getOptionCode().equals(price.getOptionCode())) {
                            if (optionRole.isValue()) {
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.IsOptionOpenFailure),e);
            return true;
        }
    }

    /**
     * Dispatches on the runtime class's simple name to the matching check. Function roles are
     * loaded by menu id, and price and option roles come from the user cache. Any other class, a
     * null item, or a failure gives false.
     */
    private boolean isOpen(Object item) {
        boolean isTrue=false;
        try {

            switch (item.getClass().getSimpleName()) {
                case "MenuItem":
                    List<FunTypeRole> temp = myCacheUtil.getFunRole(((MenuItem) item).getId());
                    isTrue=isMenuOpen(((MenuItem) item), temp);
                    break;
                case "PriceRole":
                    List priceRoles = (List) myCacheUtil.getUserCache("PriceRole");
                    isTrue=isPriceOpen((PriceRole) item, priceRoles);
                    break;
                case "OptionRole":
                    List optionRoles = (List) myCacheUtil.getUserCache("OptionRole");
                    isTrue=isOptionOpen((OptionRole) item, optionRoles);
                    break;
            }
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.IsOpenFailure),e);
        }
        return isTrue;
    }

    @Override
    public void UserListResult(List<User> user) {
           try {
               //更新缓存
               if (user != null) {
                   for (User temp : user) {
                       myCacheUtil.addUser(temp.getUserId(), temp);
                   }
               }
               allUser = user;
               userList.clear();
               // A null list still clears the rows and renders the current level again, without
               // changing the column.
               if(user == null)
               {
                   initList();
                   return;
               }
               for (User u : allUser) {
                   PermissionItem item = new PermissionItem();
                   item.setContent(u);
                   item.setName(u.getUserName());
                   item.setOpen(u.isOpen());
                   item.setControlType(1);
                   userList.add(item);
               }
               PermissionActivity.setColumn(PermissionActivity.PermissionColumn.USER);
               initList();
           }catch (Exception e)
           {
               AppUtil.Toast(getMyContext(),getTAG()+ getString(R.string.UserListResultFailure),e);
           }
    }

    @Override
    public void ItemListResult(List<FunTypeRole> list, PermissionItem target, Boolean isOpen) {
           try {
               //更新缓存列表
               if (target == null && isOpen == null) {
                   myCacheUtil.addUserCache("FunTypeRole", list);
                   return;
               }
               //单据结果
               if (isOpen == null) {
                   infoData.clear();
                   PermissionActivity permissionActivity = (PermissionActivity) getMyContext();
                   PermissionActivity.setTitle(target.getName());
                   if (list != null && list.size() > 0) {
                       List<PermissionItem> temp = new ArrayList<>();
                       for (FunTypeRole role : list) {
                           String roleName = role.getRoleName();
                           // Roles named 引用 or 核对 are left out of the switches.
                           if (roleName.equals("引用") || roleName.equals("核对")) continue;
                           PermissionItem item = new PermissionItem();
                           item.setContent(role);
                           item.setName(role.getRoleName());
                           item.setOpen(role.isValue());
                           item.setControlType(2);
                           temp.add(item);
                       }

                       infoData.addAll(temp);
                   }
                   PermissionActivity.setColumn(PermissionActivity.PermissionColumn.INFO);
                   initList();
               } else {//单据开关
                   if(list == null)
                   {
                       return;
                   }
                   if(mPresenter == null)
                   {
                       return;
                   }
                   // Only the save for the last element gets isFinal true; for example, three
                   // roles give false, false, true. indexOf finds the first equal element, so this
                   // position test depends on no two elements being equal.
                   for (FunTypeRole role : list) {
                       role.setValue(isOpen);
                       if (list.indexOf(role) != list.size() - 1) {
                           mPresenter.SaveFunRoleRequest(getMyContext(), role, target, false);
                       } else {
                           mPresenter.SaveFunRoleRequest(getMyContext(), role, target, true);
                       }
                   }
               }
           }catch (Exception e)   {
               AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.ItemListResultFailure),e);
           }
    }

    /**
     * Replaces the cached price roles that isOpen and getPriceMenu read; userId isn't read here.
     */
    @Override
    public void PriceRoleResult(List<PriceRole> list, String userId) {
        //更新缓存
        myCacheUtil.addUserCache("PriceRole", list);
    }

    /**
     * Replaces the cached option roles that isOpen reads.
     */
    @Override
    public void OptionListResult(List<OptionRole> list) {
        //更新缓存
        myCacheUtil.addUserCache("OptionRole", list);
    }

    /**
     * Refreshes the cached function role after a save; target and isFinal aren't read here.
     */
    @Override
    public void SaveFunRoleResult(FunTypeRole funTypeRole, PermissionItem target, boolean isFinal) {
        //更新缓存
        myCacheUtil.refreshFun(funTypeRole);
    }

    /**
     * Refreshes the cached price role after a save, so the next ITEM render shows the saved state.
     */
    @Override
    public void SavePriceRoleResult(PriceRole priceRole) {
        //更新缓存
        myCacheUtil.refreshPrice(priceRole);
    }

    /**
     * Refreshes the cached option role after a save.
     */
    @Override
    public void SaveOptionResult(OptionRole role, ControlPermission view) {
        //更新缓存
        myCacheUtil.refreshOption(role);
    }

    @Override
    public void OperationResult(Map<String, String> data) {

    }

    /**
     * Fills the categories of the UNIT level with three combined resource strings: bills, price
     * and function. The UNIT click handler compares row names with fixed labels, so a click opens
     * something only when these resolved texts equal those labels.
     */
    private void unitListMenu() {
        unitList.clear();
        unitList.add(ResUtil.getString(new String[]{"txt_bills", "txt_permission"}));
        unitList.add(ResUtil.getString(new String[]{"txt_price", "txt_permission"}));
        unitList.add(ResUtil.getString(new String[]{"txt_function", "txt_permission"}));
    }

    /**
     * Collects menu items from the main and report menus into five groups by open mode. They are
     * listed in the order bill, bill search, info, info search, report, so that each ITEM heading
     * appears once.
     */
    private void getUnitMenu() {
        try {
            itemData.clear();
            //从全局变量获取
            List<Menu> menuList = new ArrayList<>();
            List<Menu> menus = CacheUtil.getMenuList();
            List<Menu> reportMenu = CacheUtil.getReportMenuList();

            if (menus != null) {
                menuList.addAll(menus);
            }
            if (reportMenu != null) {
                menuList.addAll(reportMenu);
            }
            List<PermissionItem> bill = new ArrayList<>();
            List<PermissionItem> searchBill = new ArrayList<>();
            List<PermissionItem> info = new ArrayList<>();
            List<PermissionItem> searchInfo = new ArrayList<>();
            List<PermissionItem> report = new ArrayList<>();

            for (Menu menu : menuList) {
                List<MenuItem> tempMenuItems = menu.getItems();

                for (MenuItem tempMenuItem : tempMenuItems) {
                    PermissionItem item = new PermissionItem();
                    item.setName(tempMenuItem.getName());
                    item.setControlType(5);
                    item.setContent(tempMenuItem);
                    // Items without an open mode are skipped, even though their row object has
                    // already been built.
                    if (tempMenuItem.getOpenMode() == null) continue;

                    AppFunTypeEnum appFunTypeEnum=AppFunTypeEnum.getAppFunTypeEnumByOpenMode(tempMenuItem.getOpenMode());

                    switch (appFunTypeEnum)
                    {
                        case Bill:
                            bill.add(item);
                            break;
                        case SearchBill:
                            //Old模式下，才存在查询单据
                            if(AppUtil.APP_STYLE== AppStyleType.Old)
                                searchBill.add(item);
                            break;
                        case SingleBill:
                            bill.add(item);
                            break;
                        case Premise:
                            bill.add(item);
                            break;
                        case Info:
                            info.add(item);
                            break;
                        case SearchInfo:
                            searchInfo.add(item);
                            break;
                        case Report:
                            report.add(item);
                            break;
                    }
                }
            }
            // The concatenation order here sets the order of the headings shown at ITEM.
            itemData.addAll(bill);
            itemData.addAll(searchBill);
            itemData.addAll(info);
            itemData.addAll(searchInfo);
            itemData.addAll(report);
            PermissionActivity.setColumn(PermissionActivity.PermissionColumn.ITEM);
            PermissionActivity PermissionActivity = (PermissionActivity) getMyContext();
            PermissionActivity.setTitle(ResUtil.getString(new String[]{"txt_bills", "txt_permission"}));
            initList();
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.GetUnitMenuFailure),e);
        }
    }

    /**
     * Lists the cached price roles as switches, starting from each role's own value. With nothing
     * cached, the ITEM level is empty.
     */
    private void getPriceMenu() {
           try {
               List<PriceRole> price = (List<PriceRole>) myCacheUtil.getUserCache("PriceRole");
               itemData.clear();

               if (price == null) {
                   itemData.clear();
               } else {
                   List<PermissionItem> temp = new ArrayList<>();

                   for (PriceRole priceRole : price) {
                       PermissionItem item = new PermissionItem();
                       item.setContent(priceRole);
                       item.setName(priceRole.getPriceName());
                       item.setOpen(priceRole.isValue());
                       item.setControlType(2);
                       temp.add(item);
                   }

                   itemData.addAll(temp);
               }
               PermissionActivity.setColumn(PermissionActivity.PermissionColumn.ITEM);
               PermissionActivity PermissionActivity = (PermissionActivity) getMyContext();
               PermissionActivity.setTitle(ResUtil.getString(new String[]{"txt_price", "txt_permission"}));
               initList();
           }catch (Exception e)
           {
               AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.GetPriceMenuFailure),e);
           }
    }

    /**
     * Builds one option switch per app option, in CacheUtil's order. Each switch gets a fresh
     * OptionRole whose id is its 1-based position and whose state comes from the user's cached
     * options through createItem. Example: app options X and Y, with only Y=false cached, give X
     * (id 1) open and Y (id 2) closed.
     */
    private void getOptionMenu() {
          try {
              itemData.clear();
              List<OptionRole> option = myCacheUtil.getOptionRole();
              List<AppOptionRole> appOptionList = CacheUtil.getAppOptionRole();
              for (int i = 0; i < appOptionList.size(); i++) {
                  AppOptionRole appOption = appOptionList.get(i);
                  PermissionItem item = createItem(option, Long.valueOf(i + 1), appOption.getOptionCode(), appOption.getOptionName(), userId);
                  itemData.add(item);
              }
              PermissionActivity.setColumn(PermissionActivity.PermissionColumn.ITEM);
              PermissionActivity PermissionActivity = (PermissionActivity) getMyContext();
              PermissionActivity.setTitle(ResUtil.getString(new String[]{"txt_function", "txt_permission"}));
              initList();
          }catch (Exception e)
          {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.GetOptionMenuFailure),e);
          }
    }

    /**
     * Lists the report plug rows followed by the count plug rows; both builders append to
     * itemData, which is cleared here.
     */
    private void getPlugMenu() {
        try {
            itemData.clear();
            createReportItem();
            createCountItem();
            PermissionActivity.setColumn(PermissionActivity.PermissionColumn.ITEM);
            PermissionActivity PermissionActivity = (PermissionActivity) getMyContext();
            PermissionActivity.setTitle(ResUtil.getString(new String[]{"txt_plug", "txt_permission"}));
            initList();
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.GetOptionMenuFailure),e);
        }
    }

    /**
     * Builds the request from the menu's function id, function type and the selected user. It then
     * asks for that menu's roles with this row as target and the new state, which ItemListResult
     * treats as a bulk switch.
     */
    private void saveUnitItem(PermissionItem temp, boolean isOpen) {
        try {
            RoleParameter args = new RoleParameter();
            MenuItem menu = (MenuItem) temp.getContent();
            try {
                args.setFunId(menu.getId());
                args.setFunTypeId(menu.getFunType());

                args.setUserId(userId);
            }  catch (Exception e) {
                AppUtil.Toast(getContext(), getTAG()  + "saveUnitItem", e);
            }
            mPresenter.ItemListRequest(getMyContext(), args, temp, isOpen);
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.SaveUnitMenuFailure),e);
        }
    }

    /**
     * Creates an option row for the given code. The first cached role with the same code sets both
     * the role value and the row state; a null or empty list, or no match, makes both open. The
     * row is returned even if building it fails, in which case it may lack a name or content.
     */
    private PermissionItem createItem(List<OptionRole> option, Long id, String code, String name, String userId) {
        PermissionItem item = new PermissionItem();
        try {
            OptionRole role = new OptionRole();
            role.setId(id);
            role.setOptionCode(code);
            role.setUserId(userId);

            if (option != null && option.size() > 0) {
                boolean result = false;
                for (OptionRole temp : option) {
                    if (role.getOptionCode().equals(temp.getOptionCode())) {
                        result = true;
                        if (temp.isValue()) {
                            role.setValue(true);
                            item.setOpen(true);
                        } else {
                            role.setValue(false);
                            item.setOpen(false);
                        }
                        break;
                    }
                }
                //没有设置权限默认为打开
                if (!result) {
                    role.setValue(true);
                    item.setOpen(true);
                }
            } else { //没有设置权限默认为打开
                role.setValue(true);
                item.setOpen(true);
            }
            item.setControlType(2);
            item.setName(name);
            item.setContent(role);
        }catch (Exception e)
        {
            AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.CreateItemFailure),e);
        }

        return item;

    }

    /**
     * Shows one menu item's cached role switches at INFO, leaving out roles named 引用 or 核对, and
     * titles the screen with the menu's name. With no cached roles the level is empty.
     */
    private void creatInfoItem(MenuItem menu) {
            try {
                List<FunTypeRole> list = myCacheUtil.getFunRole(menu.getId());
                infoData.clear();

                if (list != null && list.size() > 0) {
                    List<PermissionItem> temp = new ArrayList<>();
                    for (FunTypeRole role : list) {
                        String roleName = role.getRoleName();
                        if (roleName.equals("引用") || roleName.equals("核对")) continue;
                        PermissionItem item = new PermissionItem();
                        item.setContent(role);
                        item.setName(role.getRoleName());
                        item.setOpen(role.isValue());
                        item.setControlType(2);
                        temp.add(item);
                    }
                    infoData.addAll(temp);
                } else {
                    infoData.clear();
                }
                PermissionActivity.setColumn(PermissionActivity.PermissionColumn.INFO);
                PermissionActivity permissionActivity = (PermissionActivity) getMyContext();
                permissionActivity.setTitle(menu.getName());
                initList();
            }catch (Exception e)
            {
                AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.CreateInfoItemFailure),e);
            }
    }

    /**
     * Appends three report plug rows built from fixed values, each marked open. Because itemData
     * is only touched at the end, an exception adds nothing and shows no message.
     */
    private void createReportItem() {
          try {
              CacheUtil.getReportPlugs();
              List<ReportPlugItem> reportPlugs = new ArrayList<>();

              ReportPlugItem item = new ReportPlugItem();
              item.setValue("——").setName("交易额").setLabel("交易额").setLeftLabel("同比上月").
                      setLeftValue("—%").setLeftCompareValue(true).
                      setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
              reportPlugs.add(item);

              item = new ReportPlugItem();
              item.setValue("——").setName("进货数").setLabel("进货数").setLeftLabel("同比上月").
                      setLeftValue("—%").setLeftCompareValue(true).
                      setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
              reportPlugs.add(item);


              item = new ReportPlugItem();
              item.setValue("——").setName("送货数").setLabel("送货数").setLeftLabel("同比上月").
                      setLeftValue("—%").setLeftCompareValue(true).
                      setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
              reportPlugs.add(item);


              List<PermissionItem> temp = new ArrayList<>();
              for (ReportPlugItem plug : reportPlugs) {
                  PermissionItem permissionItem = new PermissionItem();
                  permissionItem.setContent(plug);
                  permissionItem.setName(plug.getName());
                  permissionItem.setOpen(true);
                  permissionItem.setControlType(2);
                  temp.add(permissionItem);
              }

              itemData.addAll(temp);

          }catch (Exception e)
          {

          }
    }

    /**
     * Appends two count plug rows built from fixed values, each marked open. As in
     * createReportItem, an exception leaves itemData unchanged and shows no message.
     */
    private void createCountItem()
    {
         try {
             CacheUtil.getCountPlugs();
             List<CountPlugItem> countPlugs = new ArrayList<>();

             CountPlugItem item = new CountPlugItem();

             item.setCountValue("——").setLabel("开单数").setName("开单数");
             countPlugs.add(item);

             item = new CountPlugItem();
             item.setCountValue("——").setName("客户数").setLabel("客户数").
                     setTagValue("——%").setTagBackColor("#F86E21").
                     setCountForeColor("#F86E21");
             countPlugs.add(item);


             List<PermissionItem> temp = new ArrayList<>();
             for (CountPlugItem plug : countPlugs) {
                 PermissionItem permissionItem = new PermissionItem();
                 permissionItem.setContent(plug);
                 permissionItem.setName(plug.getName());
                 permissionItem.setOpen(true);
                 permissionItem.setControlType(2);
                 temp.add(permissionItem);
             }

             itemData.addAll(temp);
         }catch (Exception e){}
    }

    /**
     * Requests the selected user's function roles, price roles and option roles, in that order,
     * each with its own RoleParameter that carries userId when it isn't empty. The function-role
     * request passes a null target and state, which ItemListResult treats as a cache update;
     * PriceRoleResult and OptionListResult cache the other two results.
     */
    public void setCache() {
       try {
           RoleParameter args = new RoleParameter();
           if (StringUtil.isNotEmpty(userId)) {
               args.setUserId(userId);
           }
           mPresenter.ItemListRequest(getMyContext(), args, null, null);
           RoleParameter args1 = new RoleParameter();
           if (StringUtil.isNotEmpty(userId)) {
               args1.setUserId(userId);
           }
           mPresenter.PriceRoleRequest(getMyContext(), args1, "");
           RoleParameter args2 = new RoleParameter();
           if (StringUtil.isNotEmpty(userId)) {
               args2.setUserId(userId);
           }
           mPresenter.OptionListRequest(getMyContext(), args2);
       }catch (Exception e)
       {
           AppUtil.Toast(getMyContext(),getTAG() + getString(R.string.SetCacheFailure),e);
       }
    }

    /**
     * Loads the tag text from resources on first use and reuses it afterwards; an empty stored
     * value is loaded again.
     */
    private String getTAG() {
           if(StringUtil.isEmpty(TAG))
           TAG=getString(R.string.PermissionFragment);
        return TAG;
    }
}
