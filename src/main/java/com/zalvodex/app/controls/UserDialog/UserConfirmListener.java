/*
 * Receives the name, password and admin flag entered in a UserDialog.
 */
package com.zalvodex.app.controls.UserDialog;

public interface UserConfirmListener {
    void confirm(String name, String password, boolean isAdmin);
}
