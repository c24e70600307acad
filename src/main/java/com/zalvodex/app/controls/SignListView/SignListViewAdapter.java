/*
 * Renders each SignData entry as one signlistview_item row. The constructor creates an empty list
 * and attaches itself to the given SignListView, so rows come from entries added with addItem or
 * setVector. Each row shows time, client, user and location, each with the entry's label or a
 * built-in default in front, and hides any field whose value is null. getItem gives null and
 * getItemId 0 for every position, so callers reach entries through getVector.
 */
package com.zalvodex.app.controls.SignListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SignListViewAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (vector != null) {
            return vector.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds the four TextViews so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder extends Holder {
        private TextView address;
        private TextView client;
        private TextView user;
        private TextView time;
    }

    /**
     * Static, so it is shared by every adapter and resolved from resources only once.
     */
    private static String TAG;
    private Context context;
    private LayoutInflater inflater;
    private List<SignData> vector;
    private static Integer height;
    private SignListView signListView;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.signlistview_item, null);
                holder.address = (TextView) view.findViewById(R.id.sign_addr);
                holder.client = (TextView) view.findViewById(R.id.sign_client);
                holder.user = (TextView) view.findViewById(R.id.sign_user);
                holder.time = (TextView) view.findViewById(R.id.sign_date);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The row index is used directly as the index into the list.
            if (vector != null && vector.size() > 0) {
                SignData signData=vector.get(i);

                // Recycled rows may have been hidden, so visibility is restored when data is present
                if (signData.getSignInTime() == null && signData.getSignOutTime() == null) {
                    holder.time.setVisibility(View.GONE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                    // Example: signInTime "09:00" and signOutTime null give the label,
                    // signYearToDay, then " 09:00 — " with nothing after the dash.
                    holder.time.setText(
                            (signData.getDateLabel() == null ? "拜访时间：" : signData.getDateLabel()) +
                                    signData.getSignYearToDay() + " " + signData.getSignInTime() + " — " + (signData.getSignOutTime() == null ? "" : signData.getSignOutTime()));
                }

                // Client, user and location follow the same rule: hide the field when its value is
                // null, otherwise show it with its label or the default.
                if (signData.getSignClient() == null) {
                    holder.client.setVisibility(View.GONE);
                } else {
                    holder.client.setVisibility(View.VISIBLE);
                    holder.client.setText((signData.getClientLabel() == null ? "拜访客户：" : signData.getClientLabel()) + signData.getSignClient());
                }

                if (signData.getSignUser() == null) {
                    holder.user.setVisibility(View.GONE);
                } else {
                    holder.user.setVisibility(View.VISIBLE);
                    holder.user.setText((signData.getUserLabel() == null ? "业务员：" : signData.getUserLabel()) + signData.getSignUser());
                }

                if (signData.getSignLocation() == null) {
                    holder.address.setVisibility(View.GONE);
                } else {
                    holder.address.setVisibility(View.VISIBLE);
                    holder.address.setText((signData.getLoactionLabel() == null ? "地址：" : signData.getLoactionLabel()) + signData.getSignLocation());
                }
            }
        } catch (
                Exception e) {
            // The view is still returned after a failure, so the list gets whatever was bound
            // before the error.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), e);
        }


        return view;
    }

    public SignListViewAdapter(Context context, SignListView listView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.signListView = listView;
        vector = new ArrayList<SignData>();
        // Creating the adapter is enough to bind it to the list, but the list's
        // signListViewAdapter field is not set here.
        listView.setAdapter(this);
    }

    /**
     * Replaces the list. With null, getCount becomes 0 and addItem and removeItem do nothing.
     */
    public void setVector(List<SignData> vector) {
        this.vector = vector;
    }

    public List<SignData> getVector() {
        return vector;
    }

    /**
     * No change notification is sent here, so the list redraws only when the caller notifies the
     * adapter.
     */
    public void addItem(SignData item) {
        if (vector != null) {
            vector.add(item);
        }
    }

    /**
     * Lombok's equals compares all fields, so the first entry with equal values is removed, even
     * if it is a different object.
     */
    public void removeItem(SignData item) {
        if (vector != null) {
            vector.remove(item);
        }
    }

    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.SignListViewAdapter);
            }
        }
        return TAG;
    }

}
