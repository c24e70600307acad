/*
 * Shows bill rows in a RecyclerView table. init parses an embedded JSON array into LinkedTreeMap
 * rows, and addLinkedTreeMapList turns them into BillGoodItem entries keyed by sheet_no. A
 * SearchResultListAdapter then renders four configured columns under a text header. One instance
 * is shared through getInstance, so the list, adapter and buttons belong to that single fragment.
 * Optional sort buttons cycle a SortAttribute on each click, re-sort the list with SortComparator
 * and ask for a redraw through AppUtil.setUI; after attaching the adapter, init checks that each
 * row's amount and quantity columns parse as numbers.
 */
package com.zalvodex.app.Feature.BillReport;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.Feature.BillSearch.SearchResultListAdapter;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.View.CustomButton;
import com.zalvodex.app.controls.billgoodview.BillGoodItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.oreooo.library.MvpBase.BaseFragment;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableFragment extends BaseFragment {

    /**
     * Holder idiom: the nested class is loaded, and the fragment constructed, only on the first
     * getInstance call, and class initialization makes that creation happen once.
     */
    private static class ReportTableFragmentHolder {
        private static ReportTableFragment Instance = new ReportTableFragment();
    }

    /**
     * Returns the same fragment on every call, so state such as list and mAdapter carries over
     * between uses of it.
     */
    public static ReportTableFragment getInstance() {
        return ReportTableFragmentHolder.Instance;
    }

    private enum TableClass {
        NORMAL
    }

    ///region field
    private SearchResultListAdapter mAdapter;
    /**
     * Left null unless set from elsewhere; init attaches sort handling only when all three are
     * non-null.
     */
    protected CustomButton customButton1, customButton2, customButton3;
    private volatile TableClass tableClass = TableClass.NORMAL;
    private String billId = "";
    /**
     * Keys into each row's data map that init parses as numbers; the embedded sample rows carry
     * both keys.
     */
    protected String amtColumn = "total_amt";
    protected String qtyColumn= "now_qty";
	private String gongyingshangColumn;
    /**
     * Rows shown by the table: filled by addLinkedTreeMapList, handed to the adapter builder in
     * init and reordered in place by the sort click.
     */
    private List<BillGoodItem> list = new ArrayList<>();
    /**
     * Shared by the three sort buttons; each button's stored SortAttribute holds its own state, so
     * each keeps its own place in the cycle.
     */
    private View.OnClickListener customButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof CustomButton) {
                CustomButton customButton = ((CustomButton) view);
                Object obj = customButton.getCustomAttribute();
                // A button with no SortAttribute, or with another kind of attribute, is treated as
                // NORMAL and so moves to SERIALIZED on its first click.
                SortAttribute attribute = SortAttribute.NORMAL;
                if (obj instanceof SortAttribute) {
                    attribute = (SortAttribute) ((CustomButton) view).getCustomAttribute();
                }
                if (attribute != null) {
                    // Cycle: NORMAL shows icon_shengxu and becomes SERIALIZED, SERIALIZED shows
                    // icon_jiangxu and becomes DESERIALIZED, DESERIALIZED shows icon_moren and
                    // becomes NORMAL; three clicks return a button to where it began.
                    switch (attribute) {
                        case NORMAL:
                            customButton.setDrawable(null, getMyContext().getResources().getDrawable(R.mipmap.icon_shengxu));
                            customButton.setCustomAttribute(SortAttribute.SERIALIZED);
                            break;
                        case SERIALIZED:
                            customButton.setDrawable(null, getMyContext().getResources().getDrawable(R.mipmap.icon_jiangxu));
                            customButton.setCustomAttribute(SortAttribute.DESERIALIZED);
                            break;
                        case DESERIALIZED:
                            customButton.setDrawable(null, getMyContext().getResources().getDrawable(R.mipmap.icon_moren));
                            customButton.setCustomAttribute(SortAttribute.NORMAL);
                            break;
                    }
                    // Sorting runs after the button's new attribute is stored, then
                    // notifyDataSetChanged is handed to AppUtil.setUI with the context so the
                    // adapter redraws every row.
                    Collections.sort(list, new SortComparator(ReportTableFragment.this));
                    AppUtil.setUI(getMyContext(), context -> mAdapter.notifyDataSetChanged());
                }

            }
        }
    };
    ///endregion

    @Override
    public int setContentView() {
        // Layout inflated for this fragment; init searches it for the RecyclerView by type rather
        // than looking one up by id.
        return R.layout.fragment_report_table;
    }

    @Override
    public void init(View rootView, Bundle savedInstanceState) {
        // Seeds the table from a fixed JSON array of bill rows that JsonUtil parses into
        // LinkedTreeMap objects; each row carries sheet_no, used for item identity, plus the
        // column keys read below. Because addLinkedTreeMapList clears list first, each init call
        // replaces the rows of the shared instance rather than appending to them.
        addLinkedTreeMapList(JsonUtil.toObject("[{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-07-31 09:33:05\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"17\",\"order_status\":\"0\",\"valid_date\":\"2019-07-31 00:00:00\",\"update_time\":\"2019-08-08 14:47:05\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-08 14:47:05\",\"invoice_type\":\"0\",\"create_date\":\"2019-07-31 17:33:47\",\"now_qty\":\"1\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"17\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001907310001\",\"update_flow\":\"1639\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"啊蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"17\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-07 20:01:15\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"17\",\"order_status\":\"0\",\"valid_date\":\"2019-08-07 00:00:00\",\"update_time\":\"2019-08-08 14:47:05\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-08 14:47:05\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-07 20:01:43\",\"now_qty\":\"1\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"17\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908070001\",\"update_flow\":\"1640\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"吧蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"17\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-07 20:29:01\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"17\",\"order_status\":\"0\",\"valid_date\":\"2019-08-07 00:00:00\",\"update_time\":\"2019-08-08 14:47:05\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-08 14:47:05\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-07 20:29:13\",\"now_qty\":\"1\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"17\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908070002\",\"update_flow\":\"1641\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"喔蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"17\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-08 02:38:15\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"51\",\"order_status\":\"0\",\"valid_date\":\"2019-08-08 00:00:00\",\"update_time\":\"2019-08-08 12:07:23\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-08 10:38:26\",\"now_qty\":\"3\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"51\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908080001\",\"update_flow\":\"1638\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"五蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"0\",\"notax_amt\":\"51\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-12 00:00:00\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"628\",\"order_status\":\"0\",\"valid_date\":\"2019-08-22 00:00:00\",\"update_time\":\"2019-08-12 18:42:56\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-12 18:42:56\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-12 18:42:54\",\"now_qty\":\"4\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"628\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908120001\",\"update_flow\":\"1642\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"要蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"628\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-16 00:00:00\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"214\",\"order_status\":\"0\",\"valid_date\":\"2019-08-26 00:00:00\",\"update_time\":\"2019-08-16 12:19:07\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-16 12:19:07\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-16 12:18:58\",\"now_qty\":\"8\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"214\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908160001\",\"update_flow\":\"1806\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"嘛蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"214\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-16 00:00:00\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"38\",\"order_status\":\"0\",\"valid_date\":\"2019-08-26 00:00:00\",\"update_time\":\"2019-08-16 12:19:33\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-16 12:19:33\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-16 12:19:33\",\"now_qty\":\"1\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"38\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908160002\",\"update_flow\":\"1807\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"可蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"38\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-16 00:00:00\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"1800\",\"order_status\":\"0\",\"valid_date\":\"2019-08-26 00:00:00\",\"update_time\":\"2019-08-16 12:35:35\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-16 12:35:35\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-16 12:35:31\",\"now_qty\":\"13\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"1800\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908160003\",\"update_flow\":\"1808\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"零蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"1800\",\"order_amt\":\"0\"},{\"app_sign\":\"1\",\"user_name\":\"超级用户\",\"oper_date\":\"2019-08-16 00:00:00\",\"create_branch\":\"000\",\"emp_name\":\"未指定\",\"discount\":\"1\",\"express_no\":\"0\",\"manage_type\":\"1\",\"express_freight_amt\":\"0\",\"interval_day\":\"0\",\"total_amt\":\"1757\",\"order_status\":\"0\",\"valid_date\":\"2019-08-26 00:00:00\",\"update_time\":\"2019-08-16 18:47:18\",\"emp_no\":\"0\",\"branch_name\":\"公司总部零售仓库\",\"app_date\":\"2019-08-16 18:47:18\",\"invoice_type\":\"0\",\"create_date\":\"2019-08-16 18:24:20\",\"now_qty\":\"5\",\"express_freight_payer\":\"2\",\"update_branch\":\"000\",\"free_amt\":\"0\",\"deal_man\":\"0\",\"jxname\":\"购销\",\"sub_amt\":\"1757\",\"express_ischarges\":\"0\",\"sheet_no\":\"PO0001908160004\",\"update_flow\":\"2033\",\"sup_no\":\"0001\",\"visa_no\":\"01\",\"sup_name\":\"哎蓉王专供(购销)\",\"branch_no\":\"00001\",\"user_id\":\"1001\",\"app_user\":\"1001\",\"notax_amt\":\"1757\",\"order_amt\":\"0\"}]", new TypeToken<List<LinkedTreeMap>>() {
        }));

        // The layout must contain a RecyclerView for the next line to get a view to configure.
        RecyclerView recyclerView = findRecyclerView(rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMyContext()));
        // Builder arguments are the row list, the row layout, the view id passed as detailed
        // content and a click callback given the clicked position; setColumns then describes the
        // displayed columns by row key: sheet_no, sup_name, emp_name and user_name.
        mAdapter = new SearchResultListAdapter.AdapterBuilder(
                getMyContext(), this.list,
                R.layout.list_item_report_table,
                R.id.detailed_content,
                (po, v) -> {
                    // The position is shifted down by one before indexing list, so a click
                    // reported at position 3 reads list index 2.
                    BillGoodItem item = list.get(po - 1);
                    item.isSelected();
                }
        ).setOtherBind(new SearchResultListAdapter.OtherBind() {
            @Override
            public void bind(BaseRecyclerAdapter.ViewHolder holder, BillGoodItem item, int position) {
                // Runs on every bind, so the icon is recomputed from the item's selected flag
                // whenever a row is redrawn, including after recycling.
                ImageView imageView = holder.getView(R.id.image_choose);
                imageView.setImageDrawable(getMyContext().getResources().getDrawable(item.isSelected() ? R.drawable.icon_shouqi : R.drawable.icon_zhankai));
                imageView.setOnClickListener(view -> {
                    // Sets the icon for the flipped state before flipping it: an unselected item
                    // shows icon_zhankai, and a click shows icon_shouqi and marks it selected,
                    // matching what bind draws for it next time.
                    imageView.setImageDrawable(getMyContext().getResources().getDrawable(item.isSelected() ? R.drawable.icon_zhankai : R.drawable.icon_shouqi));
                    item.setSelected(!item.isSelected());
                });

            }
        }).setColumns("[{\"index\":\"1\",\"label\":\"单号\",\"name\":\"sheet_no\",\"backColor\":-1,\"fontSize\":15,\"foreColor\":-16777216},{\"index\":\"2\",\"label\":\"供应商\",\"name\":\"sup_name\",\"backColor\":-1,\"fontSize\":15,\"foreColor\":-16777216},{\"index\":\"3\",\"label\":\"业务员\",\"name\":\"emp_name\",\"backColor\":-1,\"fontSize\":15,\"foreColor\":-16777216},{\"index\":\"3\",\"label\":\"制单人\",\"name\":\"user_name\",\"backColor\":-1,\"fontSize\":15,\"foreColor\":-16777216}]")
                .build();
        // Inflated with a null parent, so the root of view_txt must itself be a TextView for the
        // cast to hold; it becomes the adapter's header before the adapter is attached.
        TextView headerView = (TextView) LayoutInflater.from(getMyContext()).inflate(R.layout.view_txt, null);
        mAdapter.setHeaderView(headerView);
        recyclerView.setAdapter(mAdapter);

        // fragment_report_table has no sort buttons, so they are wired only when the fields are set.
        if (customButton1 != null && customButton2 != null && customButton3 != null) {
        // Each button starts at NORMAL, so its first click gives the icon_shengxu state.
        customButton1.setCustomAttribute(SortAttribute.NORMAL);
        customButton2.setCustomAttribute(SortAttribute.NORMAL);
        customButton3.setCustomAttribute(SortAttribute.NORMAL);

        customButton1.setOnClickListener(customButtonClickListener);
        customButton2.setOnClickListener(customButtonClickListener);
        customButton3.setOnClickListener(customButtonClickListener);
        }
        // The check runs once, over the rows loaded at the top of init.
        if (list != null && list.size() > 0) {
            // amount and quantity of every row must parse as numbers
            for (BillGoodItem item : list) {
                // A value that fails to parse throws NumberFormatException out of init, as nothing
                // here catches it; a missing key gives String.valueOf a null and the text "null",
                // which also fails.
                Double.valueOf(String.valueOf(item.getData(amtColumn)));
                Double.valueOf(String.valueOf(item.getData(qtyColumn)));
            }
        }

    }

    /**
     * Replaces list with one BillGoodItem per distinct sheet_no, in first-seen order; a later row
     * with the same sheet_no overwrites the earlier item's data map. For input with sheet_no A, B,
     * A the list ends as A (holding the third row's data) and B. Any exception is logged through
     * Logger.d and ends the loop, leaving the items added so far.
     */
    public void addLinkedTreeMapList(List<LinkedTreeMap> linkedTreeMaps) {
        try {
            // Clearing first means findItem below only matches rows from this same call, so
            // duplicates are merged within one batch, never with earlier data.
            if (list.size() > 0) {
                list.clear();
            }
            for (LinkedTreeMap hashMap : linkedTreeMaps) {
                Object id = hashMap.get("sheet_no");

                if (id != null) {
                    BillGoodItem item = findItem(id.toString());
                    if (item != null) {
                        // The existing item keeps its position in list; only its data map is
                        // swapped.
                        item.setDataMap(hashMap);
                        continue;
                    }
                }
                BillGoodItem item = new BillGoodItem();
                item.setId(id.toString());
                item.setDataMap(hashMap);
                list.add(item);

            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
    }

    /**
     * Linear scan comparing ids with equals; returns null for an empty list or for an id that
     * StringUtil.isNotEmpty rejects, which makes the caller add a new item.
     */
    private BillGoodItem findItem(String id) {
        if (list != null && list.size() > 0) {
            if (StringUtil.isNotEmpty(id)) {
                for (BillGoodItem item : list) {
                    if (item.getId().equals(id)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it is a RecyclerView, otherwise
     * the first one found walking children in index order, or null when the tree has none.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
