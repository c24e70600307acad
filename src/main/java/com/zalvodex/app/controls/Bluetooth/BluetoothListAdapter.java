/*
 * Binds a list of Bluetooth devices to ListView rows, showing each device's name (or its address
 * when unnamed) and its address. Row clicks hand the device to a BlueToothListClickItem callback.
 * When the isHas flag is set, taps on a per-row delete icon do this instead, and the row equal to
 * the stored default device shows a marker. When built with a ListView, notifyDataSetChanged first
 * resizes that ListView to the summed height of all rows and then runs the normal refresh.
 */
package com.zalvodex.app.controls.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

public class BluetoothListAdapter extends BaseAdapter {

    /**
     * Static, so one value is shared by every adapter instance: setHeight on any instance changes
     * what getHeight returns for all of them.
     */
    private static Integer height;
    private LayoutInflater inflater;
    private List<BluetoothDevice> vector;
    private Context context;
    private String TAG;
    private ListView listView;
    /**
     * The row whose device equals this one gets the visible marker; while it is null, no row is
     * marked.
     */
    private BluetoothDevice defaultDevice;
    private BlueToothListClickItem blueToothListClickItem;
    /**
     * Set only by the constructors; when true, rows bind the marker and delete icon, and the icon
     * rather than the whole row receives the click.
     */
    boolean isHas = false;

    /**
     * Constructors that take a ListView let notifyDataSetChanged resize it; the others leave
     * listView null, so resizing is skipped.
     */
    public BluetoothListAdapter(Context context, ListView listView, List<BluetoothDevice> vector) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.vector = vector;
    }

    public BluetoothListAdapter(Context context, ListView listView, List<BluetoothDevice> vector, Boolean isHas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vector = vector;
        this.listView = listView;
        this.isHas = isHas;
    }

    public BluetoothListAdapter(Context context, List<BluetoothDevice> vector) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vector = vector;
    }

    public BluetoothListAdapter(Context context, List<BluetoothDevice> vector, Boolean isHas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vector = vector;
        this.isHas = isHas;
    }

    public void setDefaultDevice(BluetoothDevice defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    public BluetoothDevice getDefaultDevice() {
        return this.defaultDevice;
    }

    public void setBlueToothListClickItem(BlueToothListClickItem blueToothListClickItem) {
        this.blueToothListClickItem = blueToothListClickItem;
    }

    public BlueToothListClickItem getBlueToothListClickItem() {
        return this.blueToothListClickItem;
    }

    /**
     * 获取Item高
     */
    public static Integer getHeight() {
        // Lazily defaults to 40 when read before any setHeight call.
        if (height == null) {
            height = 40;
        }
        return height;
    }

    /**
     * 设置Item高
     */
    public void setHeight(Integer hei) {
        height = hei;
    }

    @Override
    public int getCount() {
        if (null != vector) {
            return vector.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be a valid index.
        if (vector != null && vector.size() > 0) {
            return vector.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            //convertView为null的时候初始化convertView。
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_bluetooth_item, null);
                holder.bluetoothName = (TextView) convertView.findViewById(R.id.bluetooth_name);
                holder.blurtoothAddr = (TextView) convertView.findViewById(R.id.bluetooth_address);
                // The marker and the delete icon are looked up only for isHas adapters, so these
                // holder fields stay null otherwise.
                if (isHas) {
                    holder.defaultDevice = (TextView) convertView.findViewById(R.id.default_device);
                    holder.delectDevice = (ImageView) convertView.findViewById(R.id.delect);
                    holder.delectDevice.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != vector && vector.size() > 0) {
                // A device with a null or empty name shows its address in the name field as well.
                if (null != vector.get(position).getName() && vector.get(position).getName().length() > 0) {
                    holder.bluetoothName.setText(vector.get(position).getName());
                } else {
                    holder.bluetoothName.setText(vector.get(position).getAddress());
                }
                holder.blurtoothAddr.setText(vector.get(position).getAddress());
                // A recycled view may still show the marker from another device, so the second
                // branch hides it again; INVISIBLE keeps the row layout the same size.
                if (isHas && vector.get(position).equals(getDefaultDevice())) {
                    holder.defaultDevice.setText("");
                    holder.defaultDevice.setVisibility(View.VISIBLE);
                } else if (isHas && !vector.get(position).equals(getDefaultDevice())) {
                    holder.defaultDevice.setText("");
                    holder.defaultDevice.setVisibility(View.INVISIBLE);
                }

                if (isHas) {
                    // Listeners are replaced on every bind so a click reports this position, not
                    // the one the recycled view held before; setBlueToothListClickItem must be
                    // called before any click.
                    holder.delectDevice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blueToothListClickItem.sendClickDevice(vector.get(position));
                        }
                    });
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blueToothListClickItem.sendClickDevice(vector.get(position));
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any binding failure is shown as a toast prefixed with the adapter tag, and the view
            // is still returned.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.GetViewFailrue),ex);
        }
        return convertView;
    }

    /**
     * Measures each row by calling getView with no recycled view and sums the heights, adding one
     * divider between each pair. For example, 3 rows of 60 px with a 2 px divider give 180 + 2*2 =
     * 184 as the ListView height. The base refresh runs afterwards even if measuring throws.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            if (listView != null) {
                int totalHeight = 0;
                int count = getCount();
                for (int i = 0; i < count; i++) {
                    View listItem = this.getView(i, null, listView);
                    int v = 0;
                    // A spec of 0 is MeasureSpec UNSPECIFIED, so each row reports its
                    // unconstrained height.
                    listItem.measure(v, v);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int count1 = getCount();
                params.height = totalHeight + (listView.getDividerHeight() * (count1 - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context,getTAG()+context.getString(R.string.NotifyDataSetChangedFailrue),ex);
        }
        super.notifyDataSetChanged();
    }

    public String getTAG() {
        // Reads the tag string resource on first use; without a context it stays unset and is
        // retried on the next call.
        if (StringUtil.isEmpty(TAG) && context!=null) {
            TAG= context.getString(R.string.BluetoothListAdapter);
        }
        return TAG;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder extends Holder{
        TextView bluetoothName;
        TextView blurtoothAddr;
        TextView defaultDevice;
        ImageView delectDevice; //删除按钮
    }
}
