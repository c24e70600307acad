/*
 * Sends a bill search filter to the server and hands the matching bills to the report view, using
 * a single shared presenter. setView must run before a search so the reply has a view to refresh.
 * selectData builds a WebApi request from the filter and a URL string resource, and ApiManager
 * sends it. On reply, a success code with a non-empty list refreshes the view, an empty list shows
 * a toast, and failures are only logged. A helper groups raw bill maps into BillGoodItem objects
 * by a chosen key.
 */
package com.zalvodex.app.Feature.BillReport;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.billgoodview.BillGoodItem;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.MvpBase.BaseContract;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReportPresenter implements ReportContract.Presenter {

    /**
     * Shared by every caller of the singleton; if it is null when a reply arrives, refreshData
     * throws a NullPointerException, which the generic catch logs.
     */
    private ReportContract.View  mView;

    /**
     * The JVM initializes this holder only on the first getInstance call, so the instance is
     * created lazily and exactly once, with class-initialization locking making that thread-safe.
     */
    private static class ReportPresenterHolder {
        private static ReportPresenter Instance = new ReportPresenter();
    }

    public static ReportPresenter  getInstance(){
        return ReportPresenterHolder.Instance;
    }

    @Override
    public void setView(BaseContract.BaseView view) {
        // A view that does not implement ReportContract.View fails here with a ClassCastException.
        mView=(ReportContract.View)view;
    }

    @Override
    public void selectData(SearchBillParameter filterParameter, final Context context) {
        String URL=context.getString(R.string.searchFilterBill);
        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity o) {
                if (o != null) {
                    try {
                        // Only code 1 counts as success; any other code is turned into an
                        // ApiException carrying the server message, which is just logged, so the
                        // user sees nothing.
                        if (o.getCode() == 1) {
                            // The content is parsed again from its string form into a list of
                            // maps; a parse failure falls into the generic catch.
                            List<LinkedTreeMap> list=JsonUtil.toObject(o.getContent().toString(),new TypeToken<List<LinkedTreeMap> >(){});
                            if (list != null){
                                if (list.size()>0){
                                    mView.refreshData(list);
                                }else{
                                    // The toast text is built from four resource keys plus a
                                    // full-width exclamation mark; the view is not refreshed, so
                                    // earlier results stay on screen.
                                    AppUtil.Toast(context,"searchFilterBill", ResUtil.getString("txt_no","txt_find","txt_related","txt_data")+"！");
                                }
                            }else{
                                throw new ApiException(o.getMessage());
                            }
                        } else {
                            throw new ApiException(o.getMessage());
                        }
                    } catch (ApiException e) {
                        Logger.d(e);
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }
            }
        }, context);
        // Body and URL must both be set before sendMsg.
        api.setContent(filterParameter);
        api.setUrl(URL);
        ApiManager.getInstance().sendMsg(api);
    }

    private List<BillGoodItem> addLinkedTreeMapList(List<LinkedTreeMap> datalist,String properties){
        List<BillGoodItem> itemList=new ArrayList<>();
        try {
            if (itemList.size()>0){
                itemList.clear();
            }
            // Maps whose key value is null are skipped. A repeated id overwrites the existing
            // item's data map, so maps {id:1,a}, {id:1,b}, {id:2} give two items, and item 1 holds
            // b.
            for (LinkedTreeMap bill : datalist) {
                Object id=bill.get(properties);
                if (id!=null){
                    BillGoodItem item=findItem(itemList,id.toString());
                    if (item!=null){
                        item.setDataMap(bill);
                    }else{
                        item=new BillGoodItem();
                        item.setId(id.toString());
                        item.setDataMap(bill);
                        itemList.add(item);
                    }
                }
            }
        }catch (Exception e){
            Logger.d(e);
        }
        return itemList;
    }

    /**
     * Linear search that returns the first item with an equal id, or null when the list is null or
     * empty or the id is empty.
     */
    private BillGoodItem findItem(List<BillGoodItem> itemList, String id) {
        if (itemList != null && itemList.size()>0 && StringUtil.isNotEmpty(id)) {
            for (BillGoodItem head : itemList) {
                if (head.getId().equals(id)) {
                    return head;
                }
            }
        }
        return null;
    }
}
