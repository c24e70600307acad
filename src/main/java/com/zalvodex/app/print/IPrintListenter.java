/*
 * Single-method callback that handles a PrintTask using a supplied Android Context.
 */
package com.zalvodex.app.print;

import android.content.Context;

public interface IPrintListenter {
    void Print(Context context, PrintTask printTask);

}
