/*
 * Keeps one print-setting row in step with its checkbox. Checking it only shows the indicator
 * image. Unchecking hides the image, collapses all three sub-layouts and resets the image
 * background to icon_zhankai. Either way, the new state is written to the PrintSelectItem.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvodex.app.R;

public final class PrintSettingItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ImageView imageView;

    public final RelativeLayout firstLayout;

    public final RelativeLayout secondLayout;

    public final RelativeLayout thirdLayout;

    public final PrintSelectItem selectItem;

    /**
     * The three layouts are treated alike: all are collapsed together on uncheck, and none is ever
     * shown again by this listener.
     */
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
        if (b) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space in the row, while the sub-layouts below use GONE
            // and give up their space entirely.
            imageView.setVisibility(View.INVISIBLE);
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.icon_zhankai);
        }
        // Runs for both states, so the PrintSelectItem always mirrors the button after every
        // toggle.
        selectItem.setSelect(b);
    }
}
