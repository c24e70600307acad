/*
 * Adapter that draws each Popup as a row with text and an icon, reusing rows through a tagged
 * holder, and turns row clicks into PopupHandle objects passed to the registered PopupWindowMenu.
 * It keeps the caller's list rather than a copy, so getCount and binding read its current
 * contents.
 */
package com.zalvodex.app.controls.popupwindows;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class PopupWindowAdapter extends BaseAdapter {
    private Context context;
    private List<Popup> popups;
    private LayoutInflater inflater;
    private Popup popup;
    private PopupWindowMenu view;

    /**
     * Cached child views for one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class PopupHolder {
        private TextView textView;
        private ImageView imageView;
    }

    public PopupWindowAdapter(Context ctx, List<Popup> popups) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.popups = popups;
    }

    public PopupWindowAdapter(Context ctx, LayoutInflater inflater, List<Popup> popups) {
        this.context = ctx;
        this.inflater = inflater;
        this.popups = popups;
    }

    @Override
    public int getCount() {
        return popups.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Skipping null avoids the IllegalArgumentException the base observable throws when asked
        // to unregister a null observer.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final int position = i;
        PopupHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_window_item, null);
            holder = new PopupHolder();
            holder.textView = ((TextView) convertView.findViewById(R.id.popup_window_text));
            holder.imageView = ((ImageView) convertView.findViewById(R.id.popup_window_image));
            convertView.setTag(holder);
        } else {
            holder = (PopupHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, so a recycled row reports the position it now
        // shows rather than the one it was inflated for.
        convertView.setOnClickListener(v -> {
            // Until setView is called, clicks are ignored.
            if (this.view != null && this.view instanceof PPopupClicked) {
                PopupHandle h = new PopupHandle();
                h.setPosition(position);
                if (this.popups != null && this.popups.size() > 0)
                    h.setPopup(this.popups.get(position));
                //委托父控件处理
                ((PopupWindowMenu) this.view).PopupClicked(h);
            }
        });
        // Binding failures are logged and the row is still returned, possibly still showing text
        // or an icon from its previous use.
        try {
            if (this.popups != null && this.popups.size() > 0) {
                Popup popup = this.popups.get(i);
                if (popup != null) {
                    holder.textView.setText(popup.getText());
                    holder.imageView.setImageResource(popup.getImageid());
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
        return convertView;
    }

    /**
     * Registers the menu that receives click handles.
     */
    public void setView(PopupWindowMenu popupWindowMenu) {
        this.view = popupWindowMenu;
    }
}
