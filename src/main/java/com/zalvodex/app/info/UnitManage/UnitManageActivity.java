/*
 * Shows a list of units and opens an editor to add or change one. onCreate takes the rows from the
 * UnitData JSON extra; when that extra is absent or is the text "null", it loads them from the
 * WebApi URL. init wires the back and add buttons, and initView binds unitData to a RecyclerView.
 * Each row shows the value under keyColumn, or under its camel-case form when the raw key is
 * missing. Any RESULT_OK from the editor reloads from the server, refilling unitData in place so
 * the adapter, which holds that same list, sees the new rows.
 */
package com.zalvodex.app.info.UnitManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：单位管理
 */
public class UnitManageActivity extends AppCompatActivity {
    private String TAG;
    private String infoId = "";
    private String infoName = "";
    /**
     * Defaults to -1, matching the getLongExtra default; it is only forwarded to the editor.
     */
    private Long apiId = -1L;
    private String webApi = "";
    /**
     * Rows come from the UnitData extra. If the extra is absent, they are loaded from the
     * server into this list.
     */
    private List<Map> unitData = new ArrayList<>();
    /**
     * Key whose value each row displays; also forwarded to the editor.
     */
    private String keyColumn = "";

    private RecyclerView unitContent;
    private BaseRecyclerAdapter unitAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_manage);
        infoId = getIntent().getStringExtra("InfoId");
        infoName = getIntent().getStringExtra("InfoName");
        apiId = getIntent().getLongExtra("ApiId", -1);
        webApi = getIntent().getStringExtra("WebApi");
        keyColumn = getIntent().getStringExtra("KeyColumn");
        String unitData = getIntent().getStringExtra("UnitData");
        // The text "null", in any letter case, counts as no data, the same as a missing extra.
        if (unitData != null && !unitData.equalsIgnoreCase("null")) {
            this.unitData = JsonUtil.toObject(unitData, new TypeToken<List<Map>>() {
            });
        } else {
            // The load is asynchronous and may finish after initView; the callback notifies the
            // adapter only if it already exists.
            selectUnit();
        }
        // init must run first, because initView needs unitContent, which init finds.
        init();
        initView();
    }

    /**
     * 功能：初始化控件
     */
    private void init() {
        ImageView optiontitle_btnBack = findViewById(R.id.optiontitle_btnBack);
        TextView addNewUnit = findViewById(R.id.add_unit);
        this.unitContent = findViewById(R.id.unit_content);

        optiontitle_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        addNewUnit.setOnClickListener((v) -> {
            Intent intent = new Intent(this, EditUnitActivity.class);
            // Add mode passes only the mode flag, unlike edit mode, which also sends the info ids,
            // URL, key column and row.
            intent.putExtra("EditUnitMode", false);
            startActivityForResult(intent, 1);
        });
    }

    private void initView() {
        if (this.unitContent != null) {
            this.unitContent.setLayoutManager(new LinearLayoutManager(this));
            //进行属性设置
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                    DensityUtil.dipToPx(this, 1.0F),
                    getResources().getColor(R.color.colorBackgroup));
            // No divider is drawn after the last row.
            divider.setDrawLastItem(false);
            this.unitContent.addItemDecoration(divider);
            // The adapter receives the unitData list object itself; selectUnit clears and refills
            // that same object, then notifies the adapter.
            unitAdapter = new BaseRecyclerAdapter<Map>(this, this.unitData,
                    R.layout.unit_manage_list_item, new BaseRecyclerAdapter.OnViewHolderClickListener() {
                @Override
                public void onClick(int position, View v) {
                    Intent intent = new Intent(UnitManageActivity.this, EditUnitActivity.class);
                    intent.putExtra("InfoId", infoId);
                    intent.putExtra("InfoName", infoName);
                    intent.putExtra("ApiId", apiId);
                    intent.putExtra("WebApi", webApi);
                    intent.putExtra("KeyColumn", keyColumn);
                    intent.putExtra("EditUnitMode", true);
                    // position indexes unitData, the same list the adapter shows, so it selects
                    // the tapped row.
                    intent.putExtra("Unit", JsonUtil.toJson(unitData.get(position)));
                    startActivityForResult(intent, 1);
                }
            }) {
                @Override
                public void bindHolder(ViewHolder holder, Map item, int position) {
                    TextView unitName = (TextView) holder.getView(R.id.unit_name);
                    // Tries the raw key first, then its camel form. Rows passed in from
                    // SelectUnitActivity carry converted keys, while rows loaded here keep the
                    // server's keys.
                    Object unitValue = item.get(keyColumn);
                    if (unitValue == null) {
                        unitValue = item.get(StringUtil.underlineToCamel(keyColumn, "_"));
                    }
                    if (unitValue != null) {
                        unitName.setText(unitValue.toString());
                    } else {
                        // Setting empty text keeps a recycled view from showing an earlier row's
                        // name.
                        unitName.setText("");
                    }
                }
            };
            this.unitContent.setAdapter(unitAdapter);
        }
    }

    /**
     * Ten fixed rows, each with a single "name" key, appended to unitData.
     */
    private void TextData() {
        Map map = new HashMap();
        map.put("name", "盒");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "瓶");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "包");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "条");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "箱");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "组");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "台");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "个");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "打");
        unitData.add(map);
        map = new HashMap();
        map.put("name", "杯");
        unitData.add(map);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads, whatever the request code.
        if (resultCode == RESULT_OK) {
            selectUnit();
        }
    }

    private void selectUnit() {
        // Unlike SelectUnitActivity, no content parameter is set; only the URL.
        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity subjects) {
                try {
                    if (subjects != null && subjects.getCode() == 1) {
                        List<LinkedTreeMap> dataList = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                        });
                        AppUtil.setUI(UnitManageActivity.this, (context) -> {
                            // A null parse leaves the list as it is; an empty list clears it.
                            if (dataList != null) {
                                unitData.clear();
                                unitData.addAll(dataList);
                                if (unitAdapter != null) {
                                    unitAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Parse or UI failures appear as a toast; the list keeps its earlier rows.
                    AppUtil.Toast(UnitManageActivity.this, "UnitManageActivity-selectUnit", ex.getMessage());
                }
            }
        }, UnitManageActivity.this);
        api.setUrl(this.webApi);
        ApiManager.getInstance().sendMsg(api);
    }

    /**
     * Loaded lazily from resources on first use.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.UnitManageActivity);
        }
        return TAG;
    }
}
