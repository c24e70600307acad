package com.zalvodex.app.controls.PrintSettingDialog;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class PrintSettingItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ImageView imageView;

    public final RelativeLayout firstLayout;

    public final RelativeLayout secondLayout;

    public final RelativeLayout thirdLayout;

    public final PrintSelectItem selectItem;

    public PrintSettingItemCheckedListener(ImageView imageView, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, PrintSelectItem printSelectItem) {
        this.imageView = imageView;
        this.firstLayout = relativeLayout;
        this.secondLayout = relativeLayout2;
        this.thirdLayout = relativeLayout3;
        this.selectItem = printSelectItem;
    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param compoundButton The compound button view whose state has changed.
     * @param b              The new checked state of buttonView.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PrintSettingDialog._lambda$createItemView$13(this.imageView, this.firstLayout, this.secondLayout, this.thirdLayout, this.selectItem, compoundButton, b);
    }
}
