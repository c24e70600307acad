/*
 * Pairs a presenter that queries report data from a search parameter and a Context with a view
 * that is handed the resulting rows as LinkedTreeMap maps.
 */
package com.zalvodex.app.Feature.BillReport;

import android.content.Context;

import com.zalvodex.app.core.form.SearchBillParameter;
import com.google.gson.internal.LinkedTreeMap;
import com.oreooo.library.MvpBase.BaseContract;

import java.util.List;

public interface ReportContract {

    interface Presenter extends BaseContract.BasePresenter{

        void selectData(SearchBillParameter searchBillParameter,Context context);
    }

    interface View extends BaseContract.BaseView{

        void refreshData(List<LinkedTreeMap> data);
    }
}
