/*
 * Builds the function grid for the bill screen from the cached function menu and, in the Old app
 * style, lets the user pick which items belong on the home screen. onActivityCreated finds the
 * views and loads the saved id list from the OldHomeRecord database entry. It then installs the
 * edit, settings-button and click listeners and calls initGridList to filter and show the menu.
 * Toggling an item adds or removes its id in itemIdList, and save writes the whole list back as
 * JSON under the same record, which HomeFragment reads to build its own grid.
 */
package com.zalvodex.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.BillItemState;
import com.zalvodex.app.enums.HomeViewFun;
import com.zalvodex.app.enums.MenuType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BillFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BillFragment extends Fragment {
    private String TAG;
    private OnFragmentInteractionListener mListener;
    private HomeView homeView;
    private ImageButton btnSet;
    private SqliteDBManager sqliteDBManager;
    private TextView title;
    private ImageButton backBtn;
    // Set once a function has been opened, so repeated clicks do nothing until the fragment resumes
    boolean success = false;
    /**
     * Ids of menu items marked as added; starts empty so initGridList and the edit listener still
     * work when no record has been saved or the app style is not Old.
     */
    private List<Long> itemIdList = new ArrayList<>();

    public BillFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BillFragment.
     */
    public static BillFragment newInstance() {
        BillFragment fragment = new BillFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bill, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            this.sqliteDBManager = SqliteDBManager.getInstance(getActivity());
            this.homeView = (HomeView) getActivity().findViewById(R.id.bill_fragment);
            this.backBtn=(ImageButton)getActivity().findViewById(R.id.bill_left_button);
            this.title=(TextView)getActivity().findViewById(R.id.bill_title_Content);
            this.btnSet=(ImageButton)getActivity().findViewById(R.id.bill_right_button);
            // Only the Old style gets the settings icon, the saved selection and the edit and
            // settings listeners; other styles get only item clicks and the grid.
            if(AppUtil.APP_STYLE== AppStyleType.Old){
                btnSet.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_xitongshezhi));
                if(sqliteDBManager!=null) {
                    SqliteUnit itemIdListSqliteUnit = sqliteDBManager.findDate(SqliteDBFun.OldHomeRecord.getValue());
                    if (itemIdListSqliteUnit != null) {
                        String json = itemIdListSqliteUnit.getJsonValue();
                        if (StringUtil.isNotEmpty(json)) {
                            // The record holds the ids as a JSON array, and the TypeToken keeps
                            // the Long element type so later contains and remove calls compare
                            // Long values.
                            itemIdList = JsonUtil.toObject(json, new TypeToken<List<Long>>() {
                            });
                        }
                    }
                }

                this.homeView.setItemEditListener((itemHandler, event) ->{
                   HomeViewItem viewItem = itemHandler.getItem();
                   if(viewItem!=null) {
                        // Each edit flips the item between HadAdd and UnAdd and mirrors the change
                        // in itemIdList; any other state changes nothing but is still saved and
                        // redrawn. Example: with itemIdList [3, 7], editing the HadAdd item named
                        // "7" leaves [3] and marks that item UnAdd.
                        switch (viewItem.getItemState()) {
                            case HadAdd:
                                // Passing a Long object selects List.remove(Object), so the
                                // matching id value is removed rather than the element at that
                                // index; the item name must parse as a long or Long.valueOf
                                // throws.
                                itemIdList.remove(Long.valueOf(viewItem.getName()));
                                viewItem.setItemState(BillItemState.UnAdd);
                                break;
                            case UnAdd:
                                itemIdList.add(Long.valueOf(viewItem.getName()));
                                viewItem.setItemState(BillItemState.HadAdd);
                                break;
                            default:
                                break;
                        }
                        // The record is rewritten on every toggle, so the saved selection matches
                        // itemIdList before the grid is redrawn.
                        save();
                       homeView.notifyAdapter();
                    }
                });
                btnSet.setOnClickListener((v)->{
                    // The settings button switches AddOrReduce in and out of the view's function
                    // set, and notifyAdapter redraws the items so the edit mode shows or hides.
                    if (homeView.getViewFuns().contains(HomeViewFun.AddOrReduce)) {
                        homeView.getViewFuns().remove(HomeViewFun.AddOrReduce);
                    } else {
                        homeView.getViewFuns().add(HomeViewFun.AddOrReduce);
                    }
                    homeView.notifyAdapter();
                });
            }

            homeView.setItemClickedListener(itemHandler -> {
                try {
                    // Unlike the home and increment grids, success follows the result of
                    // FunUtil.OpenFun, so a click that opens nothing leaves further clicks
                    // enabled; an exception also resets it.
                    if (!success) {
                        HomeViewItem viewItem = itemHandler.getItem();
                        if (viewItem != null) {
                            if (FunUtil.OpenFun(getContext(), viewItem)) {
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                    }
                } catch (Exception ex) {
                    success = false;
                    Logger.d(ex);
                }
            });
            // Runs after itemIdList is loaded, because initGridList marks items by checking
            // membership in it.
            initGridList();
        } catch (Exception ex) {
            success = false;
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }

    }

    /**
     * Rebuilds the grid from the cached function menu, keeping only items whose open mode is
     * allowed and dropping menus left with no items.
     */
    private void initGridList() {
        try {
            List<Menu> menuList = new ArrayList<>();
            List<Menu> fullmenuList = CacheUtil.getBillMenu(MenuType.Fun.getValue());
            if (fullmenuList != null && fullmenuList.size() > 0) {
                for (Menu item : fullmenuList) {
                    List<MenuItem> oldMenuItemList = item.getItems();
                    List<MenuItem> menuItemList = new ArrayList<>();
                    for (MenuItem menuItem : oldMenuItemList
                         ) {
                        // Items already in the saved selection are marked HadAdd before filtering,
                        // so the grid shows them as added.
                        if(itemIdList.contains(menuItem.getId()))
                        {
                            menuItem.setItemState(BillItemState.HadAdd);
                        }
                        switch (AppFunTypeEnum.getAppFunTypeEnumByOpenMode(menuItem.getOpenMode())) {
                            // Bill and Info items appear only in the Old style; the report, check,
                            // search, direct-bill and visit modes below appear in every style, and
                            // any other mode is dropped. Example: a menu holding one Bill and one
                            // Report item keeps both in the Old style but only the Report item
                            // otherwise.
                            case Bill:
                            case Info:
                                if (AppUtil.APP_STYLE == AppStyleType.Old) {
                                    menuItemList.add(menuItem);
                                }
                                break;
                            case Report:
                            case Check:
                            case SearchBill:
                            case DirectBill:
                            case SearchCheck:
                            case SearchInfo:
                            case SearchTrail:
                            case SearchVisit:
                            case Visit:
                                menuItemList.add(menuItem);
                                break;
                            default:
                                break;
                        }
                    }
                    if (menuItemList.size() > 0) {
                        // The Menu's own item list is replaced in place with the filtered one
                        // before the menu is added.
                        item.setItems(menuItemList);
                        menuList.add(item);
                    }

                }
            }
            homeView.setList(SoftUtil.ConvertMenu(menuList));
        } catch (Exception ex) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitListFailure), ex);
        }
    }

    /**
     * Inserts the record the first time and updates it afterwards, storing the full itemIdList as
     * JSON; nothing is written when the database manager is null.
     */
    private void save(){
        SqliteUnit itemIdListSqliteUnit=null;
        if(sqliteDBManager!=null) {
            itemIdListSqliteUnit = sqliteDBManager.findDate(SqliteDBFun.OldHomeRecord.getValue());
            if (itemIdListSqliteUnit == null) {
                sqliteDBManager.insert(SqliteDBFun.OldHomeRecord.getValue(), JsonUtil.toJson(itemIdList));
            } else {
                sqliteDBManager.update(SqliteDBFun.OldHomeRecord.getValue(), JsonUtil.toJson(itemIdList));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment re-enables item clicks that a successful open had blocked.
        success = false;
    }

    private String getTAG(){
        // The tag is read from string resources on first use and kept, which needs the fragment to
        // be attached.
        if(StringUtil.isEmpty(TAG)){
            TAG= getString(R.string.BillFragment);
        }
    return TAG;
    }

    /**
     * Lets the hosting activity receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
