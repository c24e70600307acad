/*
 * Shows one row of a permission list, with a name, an optional on/off switch and an optional
 * password link, chosen by a numeric control type. The row wraps a content object that is either a
 * plain string or a PermissionItem whose own content is a menu item, role or user. Toggling the
 * switch updates the row's isOpen flag and writes the new state into that nested model, choosing
 * the setter by class name, then notifies the SwitchChangeListener. resetSwitch reverses the last
 * state through the same writes, using the reset flag so the switch handler stays silent while it
 * does.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Feature.Bean.PermissionItem;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.InputDialog.InputConfirmListener;
import com.zalvodex.app.controls.InputDialog.InputDialog;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;

public class ControlPermission {
    private String TAG;
    private transient View view;
    private TextView contorlName, passWordView;
    private Switch openSwitch;
    private SwitchChangeListener switchChangeListener;
    private PassWoreClickListener passWoreClickListener;
    private ItemClickListener itemClickListener;
    private Object content;
    private Integer controlType;
    private String mark, dataType,name,passWordStr;
    /**
     * isOpen mirrors the switch; reset is true only while resetSwitch runs, which keeps the
     * checked-change handler from re-applying the change or calling the listener.
     */
    private boolean isOpen = false, reset = false;
    public Context context;

    public ControlPermission(Context context, Object content, Integer controlType, String dataType) {
        this.setContext(context);
        setContent(content);
        setControlType(controlType);
        setDataType(dataType);
    }

    private boolean hadSwitchChangeListener() {
        return switchChangeListener != null;
    }

    public void setSwitchChangeListener(SwitchChangeListener listener) {
        switchChangeListener = listener;
    }

    private SwitchChangeListener getSwitchChangeListener() {
        return switchChangeListener;
    }


    final boolean hadPassWoreClickListener() {
        return passWoreClickListener != null;
    }

    public void setPassWoreClickListener(PassWoreClickListener listener) {
        this.passWoreClickListener = listener;
    }

    final PassWoreClickListener getPassWoreClickListener() {
        return passWoreClickListener;
    }

    private boolean hadItemClickListener() {
        return itemClickListener != null;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public View createItemView(ViewGroup parent) {
        try {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_permission, null);
            setView(itemView);
            contorlName = (TextView) itemView.findViewById(R.id.txt_name);
            openSwitch = (Switch) itemView.findViewById(R.id.switch_permission);
            passWordView = (TextView) itemView.findViewById(R.id.txt_password);
            parent.addView(itemView);

            // Type 1 shows the switch and password link and forwards clicks only when open; 2
            // shows only the switch; 4 shows only the password link; 3 hides both and always
            // forwards clicks; 5 shows the switch and forwards clicks only when open, leaving the
            // password link as inflated.
            switch (getControlType()) {
                case 1:
                    openSwitch.setVisibility(View.VISIBLE);
                    passWordView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener((v) -> {
                        if (hadItemClickListener()) {
                            if (isOpen())
                                getItemClickListener().item(this);
                        }
                    });

                    break;
                case 2:
                    openSwitch.setVisibility(View.VISIBLE);
                    passWordView.setVisibility(View.GONE);
                    break;

                case 4://主要用于密码修改
                    openSwitch.setVisibility(View.GONE);
                    passWordView.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    openSwitch.setVisibility(View.GONE);
                    passWordView.setVisibility(View.GONE);

                    itemView.setOnClickListener((v) -> {
                        if (hadItemClickListener())
                            getItemClickListener().item(this);
                    });

                    break;
                case 5:
                    openSwitch.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener((v) -> {
                        if (hadItemClickListener()) {
                            if (isOpen())
                                getItemClickListener().item(this);
                        }
                    });
                    break;
            }

            if (content != null) {
                // dataType selects how content is read: "String" uses its text as the name, and
                // "PermissionItem" uses the item's name and, for the switch types, its open state.
                switch (getDataType()) {
                    case "String":
                        contorlName.setText(content.toString());
                        setName(content.toString());
                        break;

                    case "PermissionItem":
                        PermissionItem permissionItem = (PermissionItem) content;
                        contorlName.setText(permissionItem.getName());
                        setName(permissionItem.getName());
                        // The initial state is set before the checked-change listener is attached
                        // further down, so setChecked here doesn't fire that listener.
                        if (controlType.equals(2) || controlType.equals(1) || controlType.equals(5)) {
                            setOpen(permissionItem.isOpen());
                            openSwitch.setChecked(permissionItem.isOpen());
                        }
                        break;
                }
            }

            openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!reset) {
                        setOpen(b);
                        PermissionItem permissionItem = (PermissionItem) content;
                        permissionItem.setOpen(b);
                        // Dispatch is by the nested content's simple class name; a MenuItem only
                        // needs the PermissionItem flag, while roles and users also get the value
                        // on their own object.
                        switch (permissionItem.getContent().getClass().getSimpleName()) {

                            case "MenuItem":
                                permissionItem.setOpen(b);
                                break;

                            case "FunTypeRole":
                                permissionItem.setOpen(b);
                                ((FunTypeRole) permissionItem.getContent()).setValue(b);
                                break;
                            case "PriceRole":
                                ((PriceRole) permissionItem.getContent()).setValue(b);
                                break;
                            case "OptionRole":
                                ((OptionRole) permissionItem.getContent()).setValue(b);
                                break;
                            case "User":
                                ((User) permissionItem.getContent()).setOpen(b);
                                break;
                        }

                        // The listener is told after the models are updated, so it reads the new
                        // state.
                        if (hadSwitchChangeListener())
                            getSwitchChangeListener().change(ControlPermission.this, b);
                    }
                }
            });

            passWordView.setOnClickListener((v) -> {
                PermissionItem permissionItem = (PermissionItem) content;

                // Only a User can have its password changed; for other content the link does
                // nothing.
                if (permissionItem.getContent() instanceof User) {
                    InputDialog dialog = new InputDialog(context, context.getString(R.string.change_password), ResUtil.getString(new String[]{"txt_pleinput", "txt_pwd"}), "");
                    dialog.setInputConfirmListener(new InputConfirmListener() {
                        @Override
                        public void confirm(Object object) {
                            // The password is applied only when the dialog returns a String; it is
                            // stored on the row, written into the User, then reported to the
                            // listener.
                            if (object instanceof String) {
                                setPassWordStr(object.toString());
                                ((User) permissionItem.getContent()).setPassword(object.toString());

                                if (hadPassWoreClickListener())
                                    getPassWoreClickListener().edit(ControlPermission.this, object.toString());
                            }
                        }
                    });
                    dialog.show();
                }
            });

        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }

        return view;
    }

    //region 控件getter/setter


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Switch getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(Switch openSwitch) {
        this.openSwitch = openSwitch;
    }

    public TextView getPassWordView() {
        return passWordView;
    }

    public void setPassWordView(TextView passWordView) {
        this.passWordView = passWordView;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Integer getControlType() {
        return controlType;
    }

    public void setControlType(Integer controlType) {
        this.controlType = controlType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }


    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassWordStr() {
        return passWordStr;
    }

    public void setPassWordStr(String passWordStr) {
        this.passWordStr = passWordStr;
    }

    //endregion

    public void resetSwitch() {
        // Reverses isOpen, then writes the reversed state to the switch, the PermissionItem and
        // the nested role or user.
        try {
            // setChecked below fires the checked-change handler; with reset set, that handler does
            // nothing, so the listener is not called again.
            reset = true;
            isOpen = !isOpen;
            openSwitch.setChecked(isOpen);
            PermissionItem permissionItem = (PermissionItem) content;
            permissionItem.setOpen(isOpen);
            // No MenuItem case is needed because permissionItem.setOpen above already holds its
            // state.
            switch (permissionItem.getContent().getClass().getSimpleName()) {

                case "FunTypeRole":
                    ((FunTypeRole) permissionItem.getContent()).setValue(isOpen);
                    break;
                case "PriceRole":
                    ((PriceRole) permissionItem.getContent()).setValue(isOpen);
                    break;
                case "OptionRole":
                    ((OptionRole) permissionItem.getContent()).setValue(isOpen);
                    break;
                case "User":
                    ((User) permissionItem.getContent()).setOpen(isOpen);
                    break;
            }
            reset = false;
        }catch (Exception e){
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ResetSwitchFailure), e);
        }
    }

    public String getTAG() {
        // Filled in lazily from a string resource the first time it is needed and a context
        // exists.
        if (StringUtil.isEmpty(TAG) && context != null)
            TAG = context.getString(R.string.ControlPermission);

        return TAG;
    }

    /**
     * Called after a user toggle once the models hold the new state; resetSwitch does not call it.
     */
    public interface SwitchChangeListener {
        void change(ControlPermission controlTreeItem, boolean isOpen);
    }

    /**
     * Called with the new password after it has been written into the User.
     */
    public interface PassWoreClickListener {
        void edit(ControlPermission controlTreeView, String passWord);
    }

    /**
     * Called on row clicks: types 1 and 5 only when open, and type 3 always.
     */
    public interface ItemClickListener {
        void item(ControlPermission controlTreeView);
    }
}
