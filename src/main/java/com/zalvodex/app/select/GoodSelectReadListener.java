/*
 * Read callback for GoodSelectActivity whose onNext does nothing, so read events it receives are
 * ignored.
 */
package com.zalvodex.app.select;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.newInterface.OnReadListener;

class GoodSelectReadListener implements OnReadListener {

    final GoodSelectActivity outer;

    GoodSelectReadListener(final GoodSelectActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onNext(Control control, int i, Boolean has) {

    }
}
