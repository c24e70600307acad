package com.zalvodex.app.Feature.BillSearch;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

    /**
     * This subclass captures the List<LinkedTreeMap> type, so JsonUtil can parse the content into
     * that generic type.
     */
    class SearchResultFragment$19$1 extends TypeToken<List<LinkedTreeMap>> {
        final SearchResultFragment$19 listener;


        SearchResultFragment$19$1(final SearchResultFragment$19 listener) {
            super();
            this.listener = listener;
        }
    }
