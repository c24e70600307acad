/*
 * Handles one page of NewBillSearchActivity's paged search. It stops the pull-to-refresh spinner,
 * takes the rows from a JSON string or a ready list, updates searchResult, CurrentPageNum and the
 * footer, then appends the rows through addListView. A non-success response, an exception or a
 * network error sets searchResult to Fail. The first two also refresh the adapter so the list
 * shows that state.
 */
package com.zalvodex.app.select;

import android.view.View;

import com.zalvodex.app.R;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.enums.SupSearchResult;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

class NewBillSearchListener extends HttpOnNextListener<BaseResultEntity> {

    final NewBillSearchActivity outer;

    NewBillSearchListener(final NewBillSearchActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onNext(BaseResultEntity o) {

        try {

            // The spinner is stopped first, so it stops whether the response succeeds or fails.
            AppUtil.setUI(outer, view -> outer.swipLayout.setRefreshing(false));

            if (o != null && o.getCode() == 1) {

                AppUtil.setUI(outer,view -> {

                    List<LinkedTreeMap> items = null;

                    // Content can arrive as a JSON string or as an already parsed List. Any other
                    // type or a null result is treated as an empty page.
                    if (o.getContent() instanceof String) {
                        items = JsonUtil.toObject(o.getContent().toString(), new NewBillSearchListTypeToken(this));
                    } else if (o.getContent() instanceof List) {
                        items = (List<LinkedTreeMap>) o.getContent();
                    }
                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    // A page shorter than pageCount is the last one. Example with pageCount 20: 12
                    // rows give Finish, no rows on page 1 give None, and a full 20 rows give Next
                    // and raise CurrentPageNum from 1 to 2.
                    if (items.size() < outer.pageCount) {

                        //小于分页大小，完成
                        if(outer.CurrentPageNum == 1 && items.size() == 0) {
                            outer.searchResult = SupSearchResult.None;
                        }
                        else {
                            outer.searchResult = SupSearchResult.Finish;
                        }

                        outer.footText.setText(outer.getString(R.string.is_last_page));
                        outer.footLoad.setVisibility(View.GONE);
                    } else {

                        //满一页，增加页号
                        outer.searchResult = SupSearchResult.Next;
                        Integer index = outer.CurrentPageNum;
                        outer.CurrentPageNum++;

                        outer.footText.setText("");
                        outer.footLoad.setVisibility(View.GONE);
                    }

                    //展示数据
                    outer.addListView(items);
                });

            } else {

                outer.searchResult = SupSearchResult.Fail;
                //刷新标志
                AppUtil.setUI(outer, view -> outer.supListViewAdapter.notifyDataSetChanged());

                AppUtil.Toast(outer, outer.getTAG() + outer.getString(R.string.SelectDataFailure), o.getMessage());
            }
        } catch (Exception ex) {
            outer.searchResult = SupSearchResult.Fail;
            AppUtil.setUI(outer, view -> outer.supListViewAdapter.notifyDataSetChanged());
            AppUtil.Toast(outer, outer.getTAG() + outer.getString(R.string.SelectDataFailure), ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The base handler runs first, then the spinner stop and the Fail flag are applied in one
        // UI callback.
        super.onError(e);
        AppUtil.setUI(outer, view -> {
            outer.swipLayout.setRefreshing(false);
            outer.searchResult = SupSearchResult.Fail;
        });
    }
}
