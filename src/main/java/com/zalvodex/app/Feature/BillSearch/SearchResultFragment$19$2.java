package com.zalvodex.app.Feature.BillSearch;

import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;

    class SearchResultFragment$19$2 implements PrintSettingDialog.IButtonClick {
        final SearchResultFragment$19 listener;


        SearchResultFragment$19$2(final SearchResultFragment$19 listener) {
            this.listener = listener;
        }

        /**
         * After a confirmed print, the multi-select is cleared and the list redrawn. A cancel
         * keeps the selection.
         */
        @Override
        public void click(final boolean confirm) {
            if (confirm) {
                //清除备选框已选项
                this.listener.ownerFragment.multiSelectData.clear();

                //刷新当前列表
                this.listener.ownerFragment.supListViewAdapter.notifyDataSetChanged();
            }

        }
    }
