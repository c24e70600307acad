/*
 * Asks the server whether the installed app and the current book's WAR and JAR versions fit, then
 * acts on the answer. The private versionCheck posts a VersionData through ApiManager.version. A
 * CheckListener receives the raw reply, and no other handling follows. Without one, the reply is
 * parsed into a VersionResult that decides whether LoginListener.canLogin runs and whether an
 * update dialog is shown. Confirming the dialog hands the new versions to WarUtil, JarUtil and
 * ApkUtil.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.view.Gravity;

import com.zalvodex.app.Version.VersionData;
import com.zalvodex.app.Version.VersionResult;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.google.gson.reflect.TypeToken;

public class VersionUtil {
    /**
     * Context used only by updateApp; the static checks take their own.
     */
    private Context context;
    private VersionUtil(){}
    public VersionUtil(Context context){
        this.context=context;
    }
    /**
     * 检查版本，需要更新时提示更新
     */
    public void updateApp(){
        // With no listeners, the only possible result is the update dialog.
        versionCheck(context,null,null);
    }
    public interface CheckListener{
        void over(Object v);
    }
    public interface LoginListener{
        void canLogin();
    }
    public static void versionCheck(Context context, VersionUtil.CheckListener listener){
        versionCheck(context,listener,null);
    }
    public static void versionCheck(Context context,VersionUtil.LoginListener listener){
        versionCheck(context,null,listener);
    }

    private static void versionCheck(Context context,VersionUtil.CheckListener checkListener,VersionUtil.LoginListener loginListener){
        Book book=CacheUtil.getCurrentBook();
        // The book version is joined as version.minVersion, e.g. version 3 and minVersion 2 give
        // "3.2"; CacheUtil must already hold a current book.
        VersionData data = new VersionData(AppUtil.AppCode, book.getWarId(), book.getVersion()+"."+book.getMinVersion(), AppUtil.getVersionNo());
        ApiManager.version(context, data, new Manager.NextListener() {
            @Override
            public void onComplete(Context context, Object output) {
                try {
                    // A CheckListener takes over completely: it gets the raw output, and no
                    // parsing, login callback or dialog follows.
                    if(checkListener!=null) {
                        checkListener.over(output);
                    }else {
                        if (output != null) {
                            VersionResult result = JsonUtil.toObject(output.toString(), new TypeToken<VersionResult>() {
                            });
                            boolean isCanLogin = false;
                            StringBuilder builder = new StringBuilder();
                            boolean update = false;
                            // Type 0 allows login with no prompt, 1 allows login and offers an
                            // update, and 2 offers an update but blocks login; any other value
                            // leaves both flags false, so nothing happens.
                            switch (result.getType()) {
                                case 0:
                                    update = false;
                                    isCanLogin = true;
                                    break;
                                case 1:
                                    update = true;
                                    isCanLogin = true;
                                    builder.append("\t发现新版本，是否更新？");
                                    builder.append("\n\t更新详情：\t\n");
                                    break;
                                case 2:
                                    update = true;
                                    isCanLogin = false;
                                    builder.append("\t当前App版本过高，请先降级");
                                    builder.append("\n\t更新详情：\t\n");
                                    break;
                            }
                            // canLogin runs before the dialog is built, whatever the user later
                            // answers.
                            if (isCanLogin && loginListener != null) {
                                loginListener.canLogin();
                            }
                            if (update) {
                                String msg = builder.toString();
                                // The dialog is built inside AppUtil.setUI rather than directly in
                                // the network callback.
                                AppUtil.setUI(context, vd -> {
                                    TipDialog dialog = new TipDialog(context, "更新", msg + "\t" + result.getDescribe());
                                    dialog.setTextGravity(Gravity.LEFT);
                                    dialog.setFirstConfrim(r->{
                                        if(r){
                                            // Each part is updated only when the server supplied
                                            // its version, so one confirm can start a WAR update,
                                            // a JAR update and an APK download together. The WAR
                                            // request pairs the book's war id with the new war
                                            // version.
                                            if(result.getWarVersion()!=null) {
                                                WarUtil.update(context,JsonUtil.toJson(new VersionData(book.getWarId(),result.getWarVersion())));
                                            }
                                            if(result.getJarVersion()!=null)
                                                JarUtil.update(context,JsonUtil.toJson(result));
                                            if(result.getAppVersion()!=null)
                                                ApkUtil.download(context,result.getAppVersion());
                                            dialog.dismiss();
                                        }
                                        else
                                            dialog.dismiss();
                                    });
                                    dialog.show();
                                });

                            }
                        } else {
                            // A null reply counts as no update needed, and login proceeds.
                            if (loginListener != null) {
                                loginListener.canLogin();
                            }
                        }
                    }
                } catch (Exception exception) {
                    AppUtil.Toast(context,getClass().toString(),exception);
                }

            }

            @Override
            public void onError(Context context, Throwable e) {
                // A network failure never blocks login: only the LoginListener is told, and a
                // CheckListener gets no call.
                if (loginListener != null) loginListener.canLogin();
            }
        });
    }
}
