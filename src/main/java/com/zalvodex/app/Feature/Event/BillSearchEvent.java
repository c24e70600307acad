/*
 * Carries a search result as an event object: the rows as Gson LinkedTreeMap records, together
 * with the API id and key column name that belong to them.
 */
package com.zalvodex.app.Feature.Event;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

    public class BillSearchEvent {

        public static class SearchResultEvent{
            List<LinkedTreeMap> data;
            Long apiId;
            String keyColumn;

            /**
             * Keeps the given list reference as it is, so later changes to that list show through
             * getData.
             */
            public SearchResultEvent(List<LinkedTreeMap> data, Long apiId, String keyColumn){
                this.data = data;
                this.apiId = apiId;
                this.keyColumn = keyColumn;
            }

            public List<LinkedTreeMap> getData() {
                return data;
            }

            public Long getApiId() {
                return apiId;
            }

            public String getKeyColumn() {
                return keyColumn;
            }
        }
}
