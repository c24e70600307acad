/*
 * Lets the user pick a unit from a list and returns the chosen row to the caller. onCreate reads
 * the intent extras and fixes a one-column layout on the "name" key. It then calls init to wire
 * the title bar, search box and manage button, and initSupListView to build the list and start
 * selectUnit. selectUnit posts the info id and name to the WebApi URL and appends a fixed local
 * batch at once. The server rows, re-keyed to camel case, are appended later, and both batches go
 * through addUnitItems into unitData and the adapter. Search filters unitData by searchColumn, and
 * tapping a row finishes with RESULT_OK and the row's data as JSON.
 */
package com.zalvodex.app.info.UnitManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.info.Manage.ControlManagerItem;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：选择单位
 */
public class SelectUnitActivity extends AppCompatActivity {

    private String TAG;
    private String infoId = "";
    private String infoName = "";
    /**
     * Defaults to -1, the same default getLongExtra uses below; it is only forwarded to the manage
     * screen.
     */
    private Long apiId = -1L;
    private String webApi = "";
    private String columns = "";
    /**
     * Holds the rows from every addUnitItems call, in the same order as the adapter appends them.
     */
    private List<SupListViewItem> unitData = new ArrayList<>();
    /**
     * Data key that searchUnit matches the query against; while it is null, a non-empty search
     * changes nothing.
     */
    private String searchColumn = "";
    /**
     * Filled from the "SelectUnit" JSON extra when present, otherwise left null.
     */
    private ControlManagerItem selectUnit = null;

    private TextView title;
    private TextView menu;
    private RelativeLayout searchView;
    private EditText searchEdit;
    private ImageView clearAll;
    private LinearLayout contentView;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unit);
        //获取参数
        infoId = getIntent().getStringExtra("InfoId");
        infoName = getIntent().getStringExtra("InfoName");
        // Yields -1 when the caller passed no "ApiId" extra.
        apiId = getIntent().getLongExtra("ApiId", -1);
        webApi = getIntent().getStringExtra("WebApi");
        searchColumn = getIntent().getStringExtra("SearchColumn");
        String selectUnitJson = getIntent().getStringExtra("SelectUnit");
        if (selectUnitJson != null) {
            selectUnit = JsonUtil.toObject(selectUnitJson, new TypeToken<ControlManagerItem>() {
            });
        }
        // One row per item, showing the "name" field at font size 18. It must be set before
        // initSupListView, which hands it to the adapter.
        columns = "{\"subItems\":[{\"rowIndex\":\"1\",\"label\":\"\",\"name\":\"name\",\"backColor\":-1," +
                "\"fontSize\":18,\"controlType\":\"\"}]}";
        TextData();
        // init must run before initSupListView, which clears and fills contentView, found in init.
        init();
        initSupListView();
    }

    private void init() {
        try {
            ImageView optiontitle_btnBack = findViewById(R.id.optiontitle_btnBack);
            title = findViewById(R.id.optiontitle_Title);
            menu = findViewById(R.id.option_confirm);
            searchView = findViewById(R.id.search_content);
            searchEdit = findViewById(R.id.txt_content_check);
            clearAll = findViewById(R.id.clear_btn);
            contentView = findViewById(R.id.search_result_content);

            optiontitle_btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            //检查内容
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reacts to the send or done IME actions, or to a hardware Enter key-down.
                    // Returning false leaves the event unconsumed, so the editor still runs its
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() ==
                                    KeyEvent.ACTION_DOWN)) {
                        String searchValue = searchEdit.getText().toString();
                        searchUnit(searchValue);
                    }
                    return false;
                }
            });
            final TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button is visible only while the box holds text.
                    if (StringUtil.isNotEmpty(s.toString())) {
                        clearAll.setVisibility(View.VISIBLE);
                    } else {
                        clearAll.setVisibility(View.GONE);
                    }
                }
            };
            // The watcher is attached only while the box has focus, so the clear button follows
            // typing only during focus.
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        searchEdit.addTextChangedListener(watcher);
                    } else {
                        searchEdit.removeTextChangedListener(watcher);
                    }
                }
            });
            // Clearing the text does not re-run the search; the list stays filtered until an empty
            // query is submitted.
            clearAll.setOnClickListener((v) -> {
                searchEdit.setText("");
                clearAll.setVisibility(View.GONE);
            });
            // The button is hidden but keeps its layout space. Its handler opens the manage screen
            // with the loaded rows.
            menu.setVisibility(View.INVISIBLE);
            menu.setOnClickListener((v) -> {
                Intent intent = new Intent(this, UnitManageActivity.class);
                intent.putExtra("InfoId", infoId);
                intent.putExtra("InfoName", infoName);
                intent.putExtra("ApiId", apiId);
                intent.putExtra("WebApi", webApi);
                intent.putExtra("KeyColumn", searchColumn);
                // Passing the rows as JSON lets the manage screen skip its own server load.
                intent.putExtra("UnitData", JsonUtil.toJson(unitData));
                startActivityForResult(intent, 1);
            });
        } catch (Exception ex) {
            // Any failure while finding or wiring views is shown as a toast, and the activity
            // stays open.
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    /**
     * 功能：初始化列表数据
     */
    private void initSupListView() {
        try {
            contentView.removeAllViews();
            // The list view and adapter are built only once; later calls only reload the data.
            if (this.supListView == null) {
                this.supListView = new SupListView(this);
                contentView.addView(this.supListView);
                this.supListViewAdapter = new SupListViewAdapter(this, this.supListView);
                this.supListViewAdapter.setColumns(this.columns);
                SupListenerBuilder builder = new SupListenerBuilder().setOnIListViewItemClickListener(onIListViewItemClickListener);
                this.supListViewAdapter.setListener(builder);
                this.supListViewAdapter.notifyDataSetChanged();
            }
            // Runs after the adapter exists, because addUnitItems writes to it.
            selectUnit();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSupListViewFailure), ex);
        }
    }

    /**
     * 功能：获取参数
     */
    private InfoParameter getParameter() {
        InfoParameter parameter = new InfoParameter();
        parameter.setInfoId(this.infoId);
        parameter.setInfoName(this.infoName);
        return parameter;
    }

    /**
     * 功能：加载数据
     */
    private void selectUnit() {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // Only code 1 is handled; any other code or a null result adds nothing and
                        // shows no message.
                        if (subjects != null && subjects.getCode() == 1) {
                            List<LinkedTreeMap> dataList = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });
                            // Re-keying and appending run on the UI thread, because they touch the
                            // adapter.
                            AppUtil.setUI(SelectUnitActivity.this, (context) -> {
                                List<LinkedTreeMap> newList = new ArrayList<>();
                                // A null or empty response leaves the rows already shown
                                // unchanged.
                                if (dataList != null && dataList.size() > 0) {
                                    for (LinkedTreeMap linkedTreeMap : dataList) {
                                        LinkedTreeMap newLinkedTreeMap = new LinkedTreeMap();
                                        Set<Map.Entry> entrySet = linkedTreeMap.entrySet();
                                        for (Map.Entry itemEntry : entrySet) {
                                            // Each key is rewritten by underlineToCamel with "_"
                                            // as the separator, so server rows carry the converted
                                            // key names.
                                            String itemKey = StringUtil.underlineToCamel(itemEntry.getKey().toString(), "_");
                                            newLinkedTreeMap.put(itemKey, itemEntry.getValue());
                                        }
                                        newList.add(newLinkedTreeMap);
                                    }
                                    addUnitItems(newList);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(SelectUnitActivity.this, getTAG() + getString(R.string.SelectUnitFailure),
                                ex.getMessage());
                    }
                }
            }, SelectUnitActivity.this);
            api.setContent(getParameter());
            api.setUrl(this.webApi);
            // The request is asynchronous, so the fixed rows added next appear first. Server rows
            // are appended after them when the response arrives.
            ApiManager.getInstance().sendMsg(api);
            addUnitItems(TextData());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectUnitFailure), ex);
        }

    }

    private void searchUnit(String searchUnit) {
        try {
            // A non-empty query filters; an empty one can only restore the full list.
            if (StringUtil.isNotEmpty(searchUnit)) {
                if (this.unitData != null && this.unitData.size() > 0 && searchColumn != null) {
                    List<SupListViewItem> searchResult = new ArrayList<>();
                    for (SupListViewItem item : this.unitData) {
                        Object dataValue = item.getData(searchColumn);
                        // Rows with no value under searchColumn never match.
                        if (dataValue != null) {
                            // Case-sensitive substring test: for example, "ox" matches "Box" but
                            // not "BOX".
                            if (dataValue.toString().contains(searchUnit)) {
                                searchResult.add(item);
                            }
                        }
                    }
                    // Only the adapter's list is replaced; unitData keeps every row, so a later
                    // empty search can restore them.
                    this.supListViewAdapter.setList(searchResult);
                    AppUtil.setUI(SelectUnitActivity.this, (context) -> supListViewAdapter.notifyDataSetChanged());
                }
            } else if (this.supListViewAdapter.getList() != null && this.supListViewAdapter.getList().size() != this.unitData.size()) {
                this.supListViewAdapter.setList(this.unitData);
                AppUtil.setUI(SelectUnitActivity.this, (context) -> supListViewAdapter.notifyDataSetChanged());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchUnitFailure), ex);
        }
    }

    /**
     * 功能：添加列表数据
     *
     * @param dataList 数据列表
     */

    private void addUnitItems(List<LinkedTreeMap> dataList) {
        try {
            List<SupListViewItem> itemList = new ArrayList<>();
            // A null dataList throws here, and the catch below turns it into a toast.
            for (Map data : dataList) {
                SupListViewItem item = new SupListViewItem();
                item.setDataSource(data);
                itemList.add(item);
            }
            // unitData gains this batch just as the adapter appends it, so search and the manage
            // screen see every batch.
            List<SupListViewItem> allData = new ArrayList<>(this.unitData);
            allData.addAll(itemList);
            this.unitData = allData;
            this.supListViewAdapter.addList(itemList);
            AppUtil.setUI(SelectUnitActivity.this, (context) -> supListViewAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddUnitItemsFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for an OK result carrying request code 8.
        if (resultCode == RESULT_OK && requestCode == 8) {
            try {
                selectUnit();
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }

    /**
     * Registered with the adapter in initSupListView.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        /**
         * 功能：处理item点击事件
         */
        @Override
        public void ClickItem(SupListViewItem item) {
            try {
                // The launching intent is reused as the result, so the caller also gets back its
                // own extras.
                Intent data = getIntent();
                // A row with no source map still returns RESULT_OK, just without "managerJson".
                if (item.getDataSourceMap() != null) {
                    data.putExtra("managerJson", JsonUtil.toJson(item.getDataSourceMap()));
                }
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception ex) {
                AppUtil.Toast(SelectUnitActivity.this, getTAG() + " OnIListViewItemClickListener Failure:", ex);
            }
        }
    };

    /**
     * Eight fixed rows, each with a single "name" key, the column the layout displays.
     */
    private List<LinkedTreeMap> TextData() {
        List<LinkedTreeMap> list = new ArrayList<>();
        LinkedTreeMap linkedTreeMap1 = new LinkedTreeMap();
        linkedTreeMap1.put("name", "瓶");
        list.add(linkedTreeMap1);
        LinkedTreeMap linkedTreeMap2 = new LinkedTreeMap();
        linkedTreeMap2.put("name", "盒");
        list.add(linkedTreeMap2);
        LinkedTreeMap linkedTreeMap3 = new LinkedTreeMap();
        linkedTreeMap3.put("name", "包");
        list.add(linkedTreeMap3);
        LinkedTreeMap linkedTreeMap4 = new LinkedTreeMap();
        linkedTreeMap4.put("name", "条");
        list.add(linkedTreeMap4);
        LinkedTreeMap linkedTreeMap5 = new LinkedTreeMap();
        linkedTreeMap5.put("name", "箱");
        list.add(linkedTreeMap5);
        LinkedTreeMap linkedTreeMap6 = new LinkedTreeMap();
        linkedTreeMap6.put("name", "打");
        list.add(linkedTreeMap6);
        LinkedTreeMap linkedTreeMap7 = new LinkedTreeMap();
        linkedTreeMap7.put("name", "列");
        list.add(linkedTreeMap7);
        LinkedTreeMap linkedTreeMap8 = new LinkedTreeMap();
        linkedTreeMap8.put("name", "捆");
        list.add(linkedTreeMap8);

        return list;
    }

    /**
     * Loaded lazily from resources on first use, then used as the prefix of every failure toast.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.SelectUnitActivity);
        }
        return TAG;
    }

}
