package com.zalvodex.app.Feature.BillSearch;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

    /**
     * Handles the detail response for one selected bill. The master is that bill's row at position
     * in multiSelectData. Type 0 builds print data and type 1 builds upload data.
     */
    class SearchResultFragment$19 extends HttpOnNextListener<BaseResultEntity> {
        final SearchResultFragment ownerFragment;
        final int position;
        final Map master;
        final int type;


        SearchResultFragment$19(final SearchResultFragment ownerFragment, final int type, final Map master, final int position) {
            super();
            this.ownerFragment = ownerFragment;
            this.type = type;
            this.master = master;
            this.position = position;
        }

        @Override
        public void onNext(final BaseResultEntity subjects) {
            try {
                // code 1: 成功
                if (subjects != null) {
                    // A code of 1 means success. Any other code only shows a failure toast.
                    if (subjects.getCode() == 1) {

                        List<LinkedTreeMap> list = null;
                        // Content may arrive as a JSON string or as an already parsed list.
                        if (subjects.getContent() instanceof String) {
                            list = JsonUtil.toObject(subjects.getContent().toString(), new SearchResultFragment$19$1(this));
                        }else {
                            list = (List<LinkedTreeMap>) subjects.getContent();
                        }

                        List<Map> details = new ArrayList<>();
                        // When the list is empty or null, nothing is collected. If this bill is
                        // the last one selected, the print dialog or upload does not start either.
                        if (list != null && list.size() > 0) {
                            for (LinkedTreeMap item : list) {
                                // Each row is copied into a plain HashMap before it is passed on.
                                Map detail = new HashMap();
                                detail.putAll(item);
                                details.add(detail);
                            }
                            switch (this.type) {
                                //构造Print数据对象
                                case 0: {
                                    PrintData printData = ((SearchResultFragment$19) this).ownerFragment.getPrintParameter(this.master, details);

                                    if (printData != null) {
                                        ((SearchResultFragment$19) this).ownerFragment.printDataList.add(printData);
                                    }

                                    // Printing starts only when the response for the last selected
                                    // position is handled. It uses whatever printDataList holds at
                                    // that moment.
                                    if (this.position + 1 == ownerFragment.multiSelectData.size() && ((SearchResultFragment$19) this).ownerFragment.printDataList != null && ((SearchResultFragment$19) this).ownerFragment.printDataList.size() > 0) {
                                        AppUtil.setUI(((SearchResultFragment$19) this).ownerFragment.getMyContext(), v -> {
                                            PrintSettingDialog printSettingDialog = new PrintSettingDialog(ownerFragment.getMyContext(),
                                                    ownerFragment.printDataList, Long.valueOf(ownerFragment.funId), ownerFragment.billName, PrintSetMode.BlueRemote, PrintSetType.Print, false);
                                            // A confirm in the dialog clears the selection through
                                            // SearchResultFragment$19$2.
                                            printSettingDialog.setiButtonClick(new SearchResultFragment$19$2(this));
                                            printSettingDialog.show();
                                        });
                                    }
                                    break;
                                }
                                //构造UpLoad数据对象
                                case 1: {
                                    SaveBillParameter parameter = ((SearchResultFragment$19) this).ownerFragment.getSaveBillparameter(this.master, details);
                                    if (parameter != null) {
                                        ((SearchResultFragment$19) this).ownerFragment.uploadList.add(parameter);
                                    }
                                    // The upload starts at index 0 with an empty message buffer.
                                    // It also runs only when the last selected position is
                                    // handled.
                                    if (this.position + 1 == ownerFragment.multiSelectData.size() && ((SearchResultFragment$19) this).ownerFragment.uploadList != null && ((SearchResultFragment$19) this).ownerFragment.uploadList.size() > 0) {
                                        ((SearchResultFragment$19) this).ownerFragment.saveOffLineBill(((SearchResultFragment$19) this).ownerFragment.uploadList, 0, new StringBuffer());
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        AppUtil.Toast(((SearchResultFragment$19) this).ownerFragment.getMyContext(), "", ResUtil.getString(new String[]{"txt_get", "txt_data", "txt_failure"}) + "！");
                    }
                } else {
                    AppUtil.Toast(((SearchResultFragment$19) this).ownerFragment.getMyContext(), "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                }
            } catch (Exception ex) {
                // Any exception, including a failed cast of the content, is reported as a toast.
                AppUtil.Toast(ownerFragment.getMyContext(), ownerFragment.getTAG() + ownerFragment.getString(R.string.SearchDetailDataFailure), ex);
            }
        }
    }
