/*
 * Callback that receives the text entered in an InputDialog on confirm.
 */
package com.zalvodex.app.controls.InputDialog;

public  interface InputConfirmListener{
    void confirm(Object data);
}
