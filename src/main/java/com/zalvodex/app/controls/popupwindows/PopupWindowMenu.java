/*
 * Drop-down menu window listing six fixed entries (user info, change password, change user,
 * settings, about, exit) through a PopupWindowAdapter built over its own list. The adapter hands
 * each row click back through PopupClicked, which maps the row position to an action. Showing and
 * dismissing the window toggle the host window's alpha between 0.8 and 1 through backgroundAlpha.
 */
package com.zalvodex.app.controls.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带菜单列表的popupwindow
 */
public class PopupWindowMenu extends PopupWindow implements PPopupClicked {
    /**
     * Kept for the Activity casts in the show overrides and the dismiss listener.
     */
    private Context context;
    /**
     * 列表数据源
     */
    private List<Popup> popupwindowList = new ArrayList<>();
    private ListView popupwindowmenu;

    /**
     * Sizes the window to wrap its list content.
     */
    public PopupWindowMenu(Context context) {
        this(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public PopupWindowMenu(final Context context, int width, int height) {
        super(context);
        this.context = context;
        // Fills popupwindowList, which the adapter below wraps as the same object, so these
        // entries become its rows.
        initPopupWindow();
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        // The context must be an Activity, or the casts below throw. The host window is dimmed when
        // the menu is shown, not when it is constructed.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.popup_window_menu, null);
        this.setContentView(view);
        this.popupwindowmenu = (ListView) view.findViewById(R.id.popup_window_list);
        PopupWindowAdapter popupwindowAdapter = new PopupWindowAdapter(context, LayoutInflater.from(context), popupwindowList);
        //点击事件委托给本窗口处理
        popupwindowAdapter.setView(this);
        this.popupwindowmenu.setAdapter(popupwindowAdapter);
        // Undoes the dimming from the show overrides whenever the window closes, however it was
        // dismissed.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });

    }

    /**
     * Applies alpha to the whole Activity window, 0.8 on show and 1 on dismiss; FLAG_DIM_BEHIND is
     * added on every call and never cleared here.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Dims before the base class shows the window.
        backgroundAlpha((Activity) context, 0.8f);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        backgroundAlpha((Activity) context, 0.8f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * List order sets the positions handled in PopupClicked: 用户信息 is 0 and 退出系统 is 5.
     */
    private void initPopupWindow() {
        Popup p0 = new Popup("用户信息", R.mipmap.icon_yonghuxinxi);
        this.popupwindowList.add(p0);
        Popup p1 = new Popup("修改密码", R.mipmap.icon_xiugaimima);
        this.popupwindowList.add(p1);
        Popup p2 = new Popup("更改用户", R.mipmap.icon_genggaiyonghu);
        this.popupwindowList.add(p2);
        Popup p3 = new Popup("系统设置", R.mipmap.icon_xiugaimima);
        this.popupwindowList.add(p3);
        Popup p4 = new Popup("关于我们", R.mipmap.icon_genggaiyonghu);
        this.popupwindowList.add(p4);
        Popup p9 = new Popup("退出系统", R.mipmap.icon_tuichuxitong);
        this.popupwindowList.add(p9);

    }

    @Override
    public void PopupClicked(PopupHandle popupHandle) {
        // Unboxing assumes the adapter set a position, which its click handler always does; a
        // position outside 0 to 5 leaves the window open because no case matches.
        int position = popupHandle.position.intValue();
        switch (position) {
            case 0:
                this.dismiss();
                break;
            case 1:
                this.dismiss();
                break;
            case 2:
                this.dismiss();            
                break;         
            case 3:     
                this.dismiss();            
                break;
            case 4:
                this.dismiss();
                break;
            case 5:
                this.dismiss();
                break;
        }
    }
}
