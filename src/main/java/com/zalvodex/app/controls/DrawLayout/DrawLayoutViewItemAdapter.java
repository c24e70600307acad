/*
 * Binds a list of DrawLayoutItem entries to list rows, picking one of six row layouts for each
 * item by its control type string and tying each row's widgets back to that item and to a
 * DrawLayoutView. getView inflates or reuses a row and caches its widgets in a ViewHolder tag. It
 * then sizes the row from the item's own height or the adapter default, fills it from the item and
 * attaches listeners. User actions write back into the shared item list (checked flags, values)
 * and are reported through the view field as DrawItemHandler objects that carry position, group
 * and item. The handlers read view and viewGroup when an event fires, not when the row is bound,
 * so setView and setViewGroup must be called before rows are tapped.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.InputDialog.InputConfirmListener;
import com.zalvodex.app.controls.InputDialog.InputDialog;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

/**
 * 界面项适配器
 */
public class DrawLayoutViewItemAdapter extends BaseAdapter {

    /**
     * Filled lazily by getTAG from a string resource and then cached; it prefixes the error toast
     * shown when getView fails.
     */
    private String TAG;

    /**
     * Used for dip-to-pixel conversion, for building input dialogs, and for resolving strings in
     * getTAG and the error toast.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list reference, so changes the adapter makes (checked
     * flags, values) are visible to the caller through the same list, and each position indexes it
     * directly.
     */
    private List<DrawLayoutItem> vector;
    /**
     * Set to 45 by 45 only on API 21 and above, because android.util.Size exists only from that
     * level; on older devices it stays null unless setItemSize is called.
     */
    private Size itemSize;
    private Integer itemTextSize;

    /**
     * Falls back to 25 when no height is set or the height is zero or negative; for example, after
     * setItemViewHeigh(0) this returns 25, so rows are 25 dip high.
     */
    public Integer getItemViewHeigh() {
        if (itemViewHeigh == null || itemViewHeigh<=0) {
            return 25;
        }
        return itemViewHeigh;
    }

    public void setItemViewHeigh(Integer itemViewHeigh) {
        this.itemViewHeigh = itemViewHeigh;
    }

    /**
     * Default row height in dip, used for any row whose item gives no height of its own.
     */
    private Integer itemViewHeigh;

    /**
     * Same fallback rule as the row height: null, 0 or a negative value all read back as 15.
     */
    public Integer getitemTextSize() {
        if (itemTextSize == null || itemTextSize<=0) {
            return 15;
        }
        return itemTextSize;
    }

    public void setitemTextSize(Integer value) {
        this.itemTextSize = value;
    }

    /**
     * The inflater and list must be non-null, because getCount and getView use them without
     * checks.
     */
    public DrawLayoutViewItemAdapter(Context context, LayoutInflater inflater, List<DrawLayoutItem> vector) {
        this.context = context;
        this.inflater = inflater;
        this.vector = vector;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemSize = new Size(45, 45);
        }
    }

    public List<DrawLayoutItem> getVector() {
        return vector;
    }

    public Size getItemSize() {
        return itemSize;
    }

    public void setItemSize(Size itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Stored as each row's tag. Only the widget fields that belong to the row's controlType are
     * filled; the rest stay null. controlType is what getView compares to decide whether a
     * recycled row can be reused.
     */
    private static class ViewHolder {
        private TextView textView;// 文字控件
        private TextView button;// 文字控件
        private EditText editText;// 文本编辑框
        private ImageView imageView;//图片
        private LinearLayout imageLayout;//容器布局
        private CheckBox firstBox;
        private CheckBox secondBox;
        private Switch switchBtn;
        private String controlType;// 布局对应的控件类型
    }

    @Override
    public int getCount() {
        // Row count follows the list size directly, so any change to the list shows only after the
        // adapter is told to refresh.
        return vector.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and getItemId returns 0, so callers reach items through
        // getVector rather than through the adapter API.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped because the base observable throws IllegalArgumentException
        // when asked to unregister null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Receives click, value-change and text-input events from the rows; the click and text-input
     * handlers do nothing while it is null.
     */
    DrawLayoutView view;

    /**
     * Passed into every DrawItemHandler so the receiver knows which group the tapped row belongs
     * to.
     */
    DrawLayoutGroup viewGroup;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            // The type string selects both the layout to inflate and the binding branch below, so
            // both switches must list the same cases.
            String controlType = vector.get(position).getControlType();

            ViewHolder viewHolder;
            // A recycled row keeps the layout it was inflated with, so it is reused only when it
            // was inflated for the same controlType. Otherwise a new row is inflated.
            if (convertView != null && controlType != null
                    && controlType.equals(((ViewHolder) convertView.getTag()).controlType)) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // A new holder always records the type, so a later call can tell whether this row
                // is fit for reuse.
                viewHolder = new DrawLayoutViewItemAdapter.ViewHolder();
                viewHolder.controlType = controlType;

                // With an empty or null type no layout is inflated and no tag is set, so
                // convertView is whatever the caller passed in.
                if (StringUtil.isNotEmpty(controlType)) {
                    switch (controlType) {
                        case "imageClick":
                            convertView = inflater.inflate(R.layout.draw_image_item, null);
                            viewHolder.imageLayout = convertView.findViewById(R.id.image_content);
                            viewHolder.imageView = convertView.findViewById(R.id.image);
                            viewHolder.textView = convertView.findViewById(R.id.text);
                            break;
                        case "checkBox":
                            convertView = inflater.inflate(R.layout.draw_list_item, null);
                            viewHolder.imageLayout = convertView.findViewById(R.id.image_content);
                            viewHolder.imageView = convertView.findViewById(R.id.image);
                            viewHolder.textView = convertView.findViewById(R.id.text);
                            break;
                        case "selectButton":
                            convertView = inflater.inflate(R.layout.draw_select_button, null);
                            viewHolder.firstBox = convertView.findViewById(R.id.first_button);
                            viewHolder.secondBox = convertView.findViewById(R.id.second_button);
                            break;
                        case "inputDialog":
                            convertView = inflater.inflate(R.layout.draw_input_dialog, null);
                            viewHolder.textView = convertView.findViewById(R.id.text);
                            viewHolder.button = convertView.findViewById(R.id.button);

                            // For this type the button is hidden here when the row is first
                            // inflated, and the binding step below shows or hides it again on
                            // every bind.
                            if (vector.get(position).isReadOnly()) {
                                viewHolder.button.setVisibility(View.GONE);
                            }
                            break;
                        case "switchButton":
                            convertView = inflater.inflate(R.layout.draw_switch_button, null);

                            viewHolder.imageLayout = convertView.findViewById(R.id.image_content);
                            viewHolder.imageView = convertView.findViewById(R.id.image);
                            viewHolder.textView = convertView.findViewById(R.id.text);
                            viewHolder.switchBtn = convertView.findViewById(R.id.btn_switch);

                            // For a read-only item the switch is disabled only when the row is
                            // first inflated; the binding step does not touch its enabled state.
                            if (vector.get(position).isReadOnly()) {
                                viewHolder.switchBtn.setEnabled(false);
                            }
                            break;
                        case "inputEdit":
                            convertView = inflater.inflate(R.layout.draw_edit_item, null);

                            viewHolder.editText = convertView.findViewById(R.id.edit_button);

                            if (vector.get(position).isReadOnly()) {
                                viewHolder.editText.setEnabled(false);
                            }
                            break;
                    }
                    convertView.setTag(viewHolder);
                }
            }

            // The item is bound to this adapter on every call, so it always points at the adapter
            // that last drew it.
            DrawLayoutItem item = vector.get(position);

            item.setAdapter(this);

            if (StringUtil.isNotEmpty(controlType)) {
                // readOnly and position are captured by the listeners at bind time, so a click
                // uses the state the row had when it was last drawn.
                boolean readOnly = vector.get(position).isReadOnly();

                // The item's own height wins; for example, a null item height with no adapter
                // default gives 25 dip.
                Integer itemViewHeight = item.getItemHeight() != null ? item.getItemHeight() : getItemViewHeigh();

                switch (controlType) {
                    case "imageClick":
                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, itemViewHeight)));
                        viewHolder.textView.setText(item.getText());

                        viewHolder.imageView.setImageBitmap(vector.get(position).getImage());
                        if (!item.isVisible()) {
                            convertView.setVisibility(View.GONE);
                        } else {
                            convertView.setVisibility(View.VISIBLE);

                            // Only taps on visible rows by a non-read-only item, with a view that
                            // also implements IItemClickListener, reach ItemClicked.
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!readOnly && view != null && view instanceof IItemClickListener) {
                                        DrawItemHandler handler = new DrawItemHandler();
                                        handler.setPostion(position);
                                        handler.setGroup(viewGroup);
                                        handler.setItem(vector.get(position));

                                        view.ItemClicked(handler);
                                    }
                                }
                            });
                        }
                        break;
                    case "checkBox":

                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, itemViewHeight)));
                        viewHolder.textView.setText(item.getText());

                        // Read-only takes precedence over the checked state, so a read-only item
                        // always shows the disabled icon whether or not it is checked.
                        if (readOnly) {
                            viewHolder.imageView.setImageResource(R.drawable.icon_forbidselect);
                        } else if (item.isChecked()) {//可用并且被选择
                            viewHolder.imageView.setImageResource(R.drawable.icon_danxuan);
                        } else {
                            //可用并且未选择
                            viewHolder.imageView.setImageResource(R.drawable.icon_weixuan);
                        }
                        if (!item.isVisible()) {
                            convertView.setVisibility(View.GONE);
                        } else {
                            convertView.setVisibility(View.VISIBLE);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!readOnly && view != null && view instanceof IItemClickListener) {
                                        DrawItemHandler handler = new DrawItemHandler();
                                        handler.setPostion(position);

                                        // Single selection: tapping a checked item only unchecks
                                        // it, while tapping an unchecked one clears every item and
                                        // then checks it. For example, with item 1 checked,
                                        // tapping item 3 leaves only item 3 checked. The flags
                                        // change before ItemClicked is called, so the receiver
                                        // sees the new state.
                                        if (vector != null && vector.size() > 0) {

                                            handler.setGroup(viewGroup);
                                            handler.setItem(vector.get(position));

                                            if (vector.get(position).isChecked()) {
                                                vector.get(position).setChecked(false);
                                            } else {
                                                for (int i = 0; i < getCount(); i++) {
                                                    DrawLayoutItem drawItem = vector.get(i);
                                                    drawItem.setChecked(false);
                                                }

                                                vector.get(position).setChecked(true);
                                            }
                                        }
                                        view.ItemClicked(handler);
                                    }
                                }
                            });
                        }

                        break;
                    case "inputDialog":

                        // This height ignores the item's own height and uses the adapter default
                        // plus 15; with the default of 25 the row is 40 dip.
                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context,
                                getItemViewHeigh() + 15)));
                        TextView textView = viewHolder.textView;
                        // With no value the row shows the text followed by the tip; otherwise the
                        // value is formatted with the item's format string, which must accept that
                        // value type.
                        if (item.getValue() == null) {
                            viewHolder.textView.setText(item.getText() + item.getTipStr());
                        } else {
                            viewHolder.textView.setText(item.getText() + String.format(item.getFormat(), item.getValue()));
                        }
                        if (readOnly) {
                            viewHolder.button.setVisibility(View.GONE);
                        } else {
                            viewHolder.button.setVisibility(View.VISIBLE);
                        }

                        // The listener is set on every bind, which replaces the one a recycled row
                        // held for its previous item.
                        viewHolder.button.setOnClickListener(v -> {
                            InputDialog dlg = new InputDialog(context, item.getDialogTitle(),
                                    item.getDialogTip(), item.getValue() != null ? item.getValue().toString() : "");
                            dlg.setInputType("Double");
                            dlg.setInputConfirmListener(new InputConfirmListener() {
                                @Override
                                public void confirm(Object content) {
                                    // Only String results are accepted. The value is stored, the
                                    // label is redrawn as the text, the content and a percent
                                    // sign, and valueChange is then called with a handler for this
                                    // position.
                                    if (content != null && content instanceof String) {
                                        item.setValue(content);
                                        textView.setText(item.getText() + content + "%");

                                        DrawItemHandler handler = new DrawItemHandler();
                                        handler.setPostion(position);
                                        handler.setGroup(viewGroup);
                                        handler.setItem(item);

                                        view.valueChange(handler);
                                    }
                                }
                            });

                            dlg.show();
                        });
                        break;
                    case "switchButton":
                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, itemViewHeight)));
                        viewHolder.textView.setText(item.getText());

                        // The image container is collapsed when the item has no bitmap, so the
                        // text takes the space.
                        if (vector.get(position).getImage() != null) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageView.setImageBitmap(vector.get(position).getImage());
                        } else {
                            viewHolder.imageLayout.setVisibility(View.GONE);
                        }

                        // Only a Boolean value drives the switch; any other value leaves the
                        // switch in whatever checked state it already has.
                        if (item.getValue() != null && item.getValue() instanceof Boolean) {
                            viewHolder.switchBtn.setChecked((Boolean) item.getValue());
                        }

                        if (!item.isVisible()) {
                            convertView.setVisibility(View.GONE);
                        } else {
                            convertView.setVisibility(View.VISIBLE);
                            viewHolder.switchBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The item takes the switch state before the listener check,
                                    // so the value is updated even when no click event is sent.
                                    item.setValue(viewHolder.switchBtn.isChecked());
                                    if (!readOnly && view != null && view instanceof IItemClickListener) {
                                        DrawItemHandler handler = new DrawItemHandler();
                                        handler.setPostion(position);
                                        handler.setGroup(viewGroup);
                                        handler.setItem(vector.get(position));

                                        view.ItemClicked(handler);
                                    }

                                }
                            });
                        }
                        break;
                    case "selectButton"://两个勾选按钮
                        // Two stacked checkboxes need twice the row height; with the default 25
                        // dip the row is 50 dip.
                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context,
                                itemViewHeight * 2)));
                        viewHolder.firstBox.setText(item.getFirstButtonText());
                        viewHolder.secondBox.setText(item.getSecondButtonText());

                        if (readOnly) {
                            viewHolder.firstBox.setEnabled(false);
                            viewHolder.secondBox.setEnabled(false);
                        } else {
                            viewHolder.firstBox.setEnabled(true);
                            viewHolder.firstBox.setClickable(true);
                            viewHolder.secondBox.setEnabled(true);
                            viewHolder.secondBox.setClickable(true);

                            // Listeners are detached before setChecked so that loading this item's
                            // flags does not fire the listeners a recycled row holds for its
                            // previous item and write these flags onto that item.
                            viewHolder.firstBox.setOnCheckedChangeListener(null);
                            viewHolder.secondBox.setOnCheckedChangeListener(null);
                            if (item.isFChecked()) {
                                viewHolder.firstBox.setChecked(true);
                            } else {
                                viewHolder.firstBox.setChecked(false);
                            }

                            if (item.isSChecked()) {
                                viewHolder.secondBox.setChecked(true);
                            } else {
                                viewHolder.secondBox.setChecked(false);
                            }
                        }
                        // Attached after the checked state is loaded, so from here on only user
                        // changes write the first and second flags back into this item.
                        viewHolder.firstBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                item.setFChecked(isChecked);
                            }
                        });

                        viewHolder.secondBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                item.setSChecked(isChecked);
                            }
                        });
                        if (!item.isVisible()) {
                            convertView.setVisibility(View.GONE);
                        } else {
                            convertView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "inputEdit":
                        convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, itemViewHeight)));

                        // The item's text is used as the hint, not as the field content, so the
                        // field starts empty for typing.
                        viewHolder.editText.setHint(item.getText());
                        if (!item.isVisible()) {
                            convertView.setVisibility(View.GONE);
                        } else {
                            convertView.setVisibility(View.VISIBLE);

                            // A non-empty entry is cleared from the field and sent to input with a
                            // handler for this position. Empty text is ignored, and the action is
                            // reported as consumed in every case.
                            viewHolder.editText.setOnEditorActionListener((v, actionId, event) -> {

                                if (!readOnly && view != null) {
                                    String txt = v.getText().toString();
                                    if (StringUtil.isNotEmpty(txt)) {
                                        v.setText("");
                                        DrawItemHandler handler = new DrawItemHandler();
                                        handler.setPostion(position);
                                        handler.setGroup(viewGroup);
                                        handler.setItem(vector.get(position));

                                        view.input(handler, txt);
                                    }
                                }

                                return true;
                            });
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            // Any failure while binding shows a toast that begins with the adapter tag. The partly
            // bound or null convertView is still returned.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), ex);
        }

        return convertView;
    }

    /**
     * The view set here is the one that receives ItemClicked, valueChange and input for every row,
     * including rows bound earlier.
     */
    public void setView(DrawLayoutView view) {
        this.view = view;
    }

    public void setViewGroup(DrawLayoutGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * Returns null while no tag has been resolved and the context is null; otherwise the resource
     * string is read once and reused.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.DrawLayoutViewItemAdapter);
            }
        }

        return TAG;
    }
}
