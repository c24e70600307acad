/*
 * Holds one report card's views: main value and label, plus left and right groups of top label,
 * label, value and image, with Lombok chained accessors.
 */
package com.zalvodex.app.ReportPlug;

import android.widget.ImageView;
import android.widget.TextView;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ReportPlugViewHolder {

    TextView valueView;
    TextView labelView;

    TextView leftLabel;
    TextView leftLabelTop;
    TextView leftValue;
    ImageView leftImage;

    TextView rightLabel;
    TextView rightLabelTop;
    TextView rightValue;
    ImageView rightImage;


}
