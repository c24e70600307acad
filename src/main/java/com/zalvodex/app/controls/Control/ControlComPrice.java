/*
 * Price-entry variant of ControlComEdit; it only supplies its own tag, filled lazily from a string
 * resource when none is set and a context is available.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.StringUtil;

public class ControlComPrice extends ControlComEdit {

	public ControlComPrice() {
		super();
	}

	public ControlComPrice(Context ctxt, BillItem mbi, boolean smaster) {
		super(ctxt, mbi, smaster);
	}

	/**
	 * 获取控件唯一标识
	 */
	@Override
	public String getTAG() {
		if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
			super.setTAG(getContext().getString(R.string.ControlComPrice));
		}
		return super.getTAG();
	}

}
