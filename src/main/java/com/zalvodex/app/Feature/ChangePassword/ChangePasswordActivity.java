/*
 * Lets the signed-in user change their password after the old one has been checked. init binds the
 * three fields and reads the user's last stored login password from shared preferences.
 * initTextWatch attaches watchers that keep the oldCorrect and newCorrect flags in step with
 * typing. initClick validates the form on the confirm button and sends the new password to the
 * server, closing the screen once the call completes. Back, from the key or the title button, asks
 * for confirmation first, and finish detaches the watchers.
 */
package com.zalvodex.app.Feature.ChangePassword;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.orhanobut.logger.Logger;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button confirmEdit;
    private String oldPassWordContent;
    private String newPassWordContent;
    /**
     * Set only by the old-password watcher, so it reflects the most recent edit to that field.
     */
    private boolean oldCorrect=false;   //判断旧密码是否正确
    /**
     * Set by the confirm watcher and recomputed only when the confirm field changes, not when the
     * new-password field is edited afterwards.
     */
    private boolean newCorrect=false;
    private TextWatcher oldTextWatch;
    private TextWatcher newTextWatch;
    private TextWatcher confirmTextWatch;
    private String real_OldPassWord;    //旧密码
    private String TAG;
    public void setReal_OldPassWord(String real_OldPassWord){
        this.real_OldPassWord=real_OldPassWord;
    }
    /**
     * Returns the stored password when it is non-empty, otherwise a fixed fallback; the
     * old-password watcher compares what the user types against this value.
     */
    public String getReal_OldPassWord(){
        if(real_OldPassWord!=null&&real_OldPassWord.length()>0)
            return real_OldPassWord;
        return "123456";

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_change_password);
            // Order matters here: initTextWatch and initClick use the views that init assigns. A
            // failure at this level is only logged, not shown to the user.
            init();
            initTextWatch();
            initClick();
        }catch (Exception e){
            Logger.d(getTAG()+getString(R.string.OnCreateFailure));
        }
    }
    private void init(){
        try{
            ImageView btnBack = (ImageView) findViewById(R.id.title_btnBack);
            // Routes the title back button through onKeyDown, so it shows the same quit dialog as
            // the hardware key.
            btnBack.setOnClickListener(v -> {
                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }catch (Exception e){
                    Logger.d(e);
                }
            });
            TextView Title = (TextView) findViewById(R.id.title_Content);
            Title.setText(getResources().getString(R.string.change_password));
            oldPassword=findViewById(R.id.old_password_content);
            newPassword=findViewById(R.id.new_password_content);
            confirmPassword=findViewById(R.id.confirm_password_content);
            oldPassword.setHint(ResUtil.getString("txt_pleinput")+ResUtil.getString("old_password"));
            newPassword.setHint(ResUtil.getString("txt_pleinput")+ResUtil.getString("new_password"));
            confirmPassword.setHint(ResUtil.getString("txt_pleconfirm")+ResUtil.getString("new_password"));
            confirmEdit=findViewById(R.id.confirm_password_edit);
            // The old password is checked against the one the signed-in user logged in with.
            User user = CacheUtil.getCurrentErpUser();
            // The preferences key joins the resource id, book id, shop id and user id with
            // underscores and adds a LastPassWord suffix. If nothing is stored, the value stays
            // null. A null current user throws here and ends in the init toast.
            setReal_OldPassWord(getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE).getString(AppUtil.ResId + "_" + AppUtil.BookId + "_" + user.getShopId() + "_" + user.getUserId() + "LastPassWord", null));
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitFailure),e);
        }
    }
    private void initTextWatch(){
        try {
            // Each watcher is built only once and kept in a field, so finish can remove the exact
            // instance that was added.
            if (oldTextWatch == null) {
                oldTextWatch = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // True only when the typed text equals the stored old password and is not
                        // empty. Typing the correct password and then one more character sets it
                        // back to false.
                        if (s.toString().equals(getReal_OldPassWord().toString()) && StringUtil.isNotEmpty(s.toString()))
                            oldCorrect = true;
                        else
                            oldCorrect = false;
                    }
                };
            }
            if (newTextWatch == null) {
                newTextWatch = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
            }
            if(confirmTextWatch==null){
                confirmTextWatch = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Compares the confirm field with the current text of the new-password
                        // field; on a match it also records the confirmed new password.
                        if (s.toString().equals(newPassword.getText().toString()) && StringUtil.isNotEmpty(s.toString())){
                            newCorrect = true;
                            newPassWordContent = s.toString();
                        }else
                            newCorrect = false;
                    }
                };

            }
            oldPassword.addTextChangedListener(oldTextWatch);
            newPassword.addTextChangedListener(newTextWatch);
            confirmPassword.addTextChangedListener(confirmTextWatch);
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitTextWatchFailure),e);
        }
    }
    private void initClick(){
        try {
            confirmEdit.setOnClickListener(v -> {
                try {
                    // The new-password checks read the fields directly; the old password uses
                    // oldCorrect from its watcher. Empty is tested
                    // first, so two empty fields give the empty message, not the mismatch one.
                    // Each RuntimeException ends in the catch's toast.
                    if (StringUtil.isEmpty(newPassword.getText().toString()))
                        throw new RuntimeException("新密码不能为空！");
                    if (!newPassword.getText().toString().equals(confirmPassword.getText().toString()))
                        throw new RuntimeException("新密码不一致！");
                    if (!oldCorrect)
                        throw new RuntimeException("旧密码不正确！");
                    // The request body carries only the user id and the new password; the old
                    // password is checked locally and not sent.
                    User passUser = new User();
                    passUser.setUserId(CacheUtil.getCurrentErpUser().getUserId());
                    passUser.setPassword(newPassword.getText().toString());
                    ApiManager.sendMsg(ChangePasswordActivity.this, getString(R.string.changeUserPass), passUser, new Manager.NextListener() {
                        @Override
                        public void onComplete(Context context, Object o) {
                            ChangePasswordActivity.this.finish();
                        }

                        @Override
                        public void onError(Context context, Throwable e) {

                        }
                    });
                }catch (Exception e){
                    AppUtil.Toast(this,getTAG()+getString(R.string.InitClickFailure),e);
                }
            });
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitClickFailure),e);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==event.ACTION_DOWN)
            {
                // Back shows a yes/no dialog, and only a confirming answer finishes the activity.
                // Returning true consumes the key whichever answer is given.
                final TipDialog dialog = new TipDialog(this,this.getString(R.string.txt_tips),ResUtil.getString(new String[]{"txt_whether","txt_quit"})+"?");
                dialog.SetTipConfirmListener((confirm)->{
                    if(confirm)
                        finish();
                });
                dialog.show();
                return true;
            }
        }catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnKeyDownFailure),e);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        try {
            // Detaches the watchers before finishing. If init failed and a field is null, the
            // error is toasted but super.finish still runs.
            oldPassword.removeTextChangedListener(oldTextWatch);
            newPassword.removeTextChangedListener(newTextWatch);
            confirmPassword.removeTextChangedListener(confirmTextWatch);
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.FinishFailure),e);
        }
        super.finish();
    }
    /**
     * Loads the log prefix from resources on first use and caches it for later failure messages.
     */
    public String getTAG(){
        if(StringUtil.isEmpty(TAG))
            TAG=getString(R.string.ChangePasswordActivity);
        return TAG;
    }
}
