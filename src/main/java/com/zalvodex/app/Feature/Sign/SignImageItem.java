/*
 * Pairs a name with a Bitmap and an adapter; the transient fields are skipped by serialization and
 * by Lombok's equals and hashCode, so items compare by name alone.
 */
package com.zalvodex.app.Feature.Sign;

import android.graphics.Bitmap;

import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SignImageItem{
    private String name;
    transient private Bitmap value;
    transient private BaseRecyclerAdapter adapter;

    public SignImageItem(String name) {
        this.name = name;
    }



    public SignImageItem(String name, BaseRecyclerAdapter adapter) {
        this.name = name;
        this.adapter = adapter;
    }
}
