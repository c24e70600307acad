/*
 * Groups the count, label and tag TextViews of one cell. The chained setters return this so that a
 * holder is built in one expression, and Lombok supplies the getters, toString and equality.
 */
package com.zalvodex.app.CountPlug;

import android.widget.TextView;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class CountPlugViewHolder {
    TextView countView;
    TextView labelView;
    TextView tagView;

    public CountPlugViewHolder setCountView(TextView countView) {
        this.countView = countView;
        return this;
    }

    public CountPlugViewHolder setLabelView(TextView labelView) {
        this.labelView = labelView;
        return this;
    }

    public CountPlugViewHolder setTagView(TextView tagView) {
        this.tagView = tagView;
        return this;
    }
}
