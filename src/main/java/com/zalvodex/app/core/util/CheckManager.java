/*
 * Runs a repeating background check that uploads one pending offline bill at a time. start()
 * schedules a Timer task that runs after one minute and then every three minutes. The task scans
 * the AppFun list for a master record that CacheUtil still holds. On a hit it stops the timer,
 * loads that master's detail rows from the local table and posts both through WebApi. The response
 * callbacks then call start() again. The Timer, task and AppFun list are static and shared through
 * the single instance, and init() and setAppFuns() must be called before start() for an upload to
 * happen.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.util.Log;

import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Data;

public class CheckManager {
    private Context context;

    /**
     * Volatile, so the double-checked locking in getInstance() never hands another thread a
     * reference to an object it cannot yet see fully built.
     */
    private static volatile CheckManager INSTANCE = null;


    //创建定时器对象
    private static Timer timer;

    private static TimerTask task;



    /**
     * Stores the list in the static field, so it is shared by every caller of getInstance(); until
     * it is set, checkNeedUpdate() finds nothing.
     */
    public void setAppFuns(List<AppFun> appFuns) {
        CheckManager.appFuns = appFuns;
    }

    private static List<AppFun> appFuns;

    private CheckManager() {
    }

    public static CheckManager getInstance() {
        // 对象实例化时与否判断（不使用同步代码块，instance不等于null时，直接返回对象，提高运行效率）
        if (INSTANCE == null) {
            //同步代码块（对象未初始化时，使用同步代码块，保证多线程访问时对象在第一次创建后，不再重复被创建）
            synchronized (CheckManager.class) {
                //未初始化，则初始instance变量
                if (INSTANCE == null) {
                    INSTANCE = new CheckManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The stored context is passed to each WebApi built in saveBill(), so init() must run before
     * the first upload.
     */
    public void init(Context context){
        this.context=context;

    }
    @Data
    private class UpdateData
    {
        Map masters;
        AppFun appFun;

        public UpdateData(Map m,AppFun a){
            masters=m;
            appFun=a;
        }
    }

    /**
     * Returns the first AppFun, in list order, whose offline table exists and for which CacheUtil
     * returns a non-empty master map; for example, table Sale with offline mark 1 is looked up as
     * Sale_1. Returns null when the list is unset or nothing is pending.
     */
    private UpdateData checkNeedUpdate(){
        if (appFuns!=null){
            for (AppFun a:appFuns) {
                String tableName=a.getTableName()+"_"+ a.getOfflineMark();
                if (StringUtil.isNotEmpty(tableName)){
                    if (ApiManager.getInstance().isTableExist(tableName)){
                        Map m=CacheUtil.getUpdateBillMaster(tableName);
                        if (m!=null&&m.size()>0){
                            return new UpdateData(m,a);
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Nothing is sent when AppUtil.isApkInDebug() is true, when the master has no key value or
     * when no detail rows are found; the timer, already stopped by the task, then stays stopped
     * until start() is called again.
     */
    private void startUpdate(UpdateData d){
        if (AppUtil.isApkInDebug()){
            return;
        }
        AppFun appFun=d.getAppFun();
        Map m=d.getMasters();
        String detailTableName=appFun.getDetailedTableName()+"_"+ appFun.getOfflineMark();
        if (StringUtil.isNotEmpty(detailTableName)){
            String ForeignKeyColumn=appFun.getForeignKeyColumn();
            // The master's key column value is the value the detail table's foreign key column
            // must match.
            Object fvalue=m.get(appFun.getKeyColumn());
            if (fvalue!=null){
                // The key value is bound through the ? placeholder, while the table and column
                // names are joined into the text.
                String sql="Select * from "+detailTableName+" where "+ForeignKeyColumn+"=?";
                List<Map> details=ApiManager.getInstance().readList(sql,new Object[]{fvalue});
                if (details!=null&&details.size()>0){
                SaveBillParameter sp=getSaveBillparameter(m,details,appFun);
                saveBill(sp,appFun);
                }

            }
        }
    }

    private SaveBillParameter  getSaveBillparameter(Map master,List<Map> details, AppFun appFun){
        SaveBillParameter param=new SaveBillParameter();
        param.setBillId(appFun.getId().toString());
        param.setBillName(appFun.getName());
        param.setNew(true);
        param.setMaster(master);
        param.setDetailed(details);
        return param;
    }
    /**
     * Every callback path except a null result calls start() again, so polling for the next
     * pending bill resumes once this one has been answered.
     */
    private void saveBill( SaveBillParameter param, AppFun appFun){
        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseResultEntity) {
                if (baseResultEntity != null) {
                    try {

                        // With code 1, the reply content is parsed from JSON into a map and saved
                        // with the local copy; with any other code the bill is saved locally with
                        // a null reply.
                        if (baseResultEntity.getCode() == 1) {
                            Map m = JsonUtil.toObject(baseResultEntity.getContent().toString(), Map.class);
                            CacheUtil.SaveBillLocal(appFun.getId().toString(), param, m,0);
                            String GoodIdColumn = appFun.getGoodIdColumn();
                            String QtyColumn = appFun.getQtyColumn();

                            CheckManager.getInstance().start();
                        }
                        else
                        {
                            CacheUtil.SaveBillLocal(appFun.getId().toString(), param, null,0);
                            CheckManager.getInstance().start();
                        }
                        // Inventory info is updated after either branch; if it or the JSON parse
                        // throws, the catch still restarts the timer.
                        CacheUtil.UpdateInventoryInfo(appFun, param, true);

                    } catch (Exception ex) {
                            CheckManager.getInstance().start();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                CheckManager.getInstance().start();
                super.onError(e);
            }
        }, context);
        api.setContent(param);
        api.setUrl(CacheUtil.getWebApi(appFun.getSaveApiId()));
        ApiManager.getInstance().sendMsg(api);
    }

    /**
     * Cancels any previous timer and task first so that only one schedule exists. The first check
     * comes after 60000 ms and repeats every 180000 ms.
     */
    public void start(){
        if (timer!=null){
            stopTimer();
        }
        if (task!=null){
            stopTask();
        }
        timer = new Timer();
        task= new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught and logged because an exception escaping a TimerTask ends
                // the Timer's thread and with it every later check.
                try{
                    Log.d("CheckManager", "run: 检查是否有需上传的离线单据");
                    CheckManager.UpdateData m=CheckManager.getInstance().checkNeedUpdate();

                    if (m!=null&&m.getMasters()!=null&&m.getMasters().size()>0){
                        // Stopping before the upload keeps further ticks from starting a second
                        // upload while this one is in flight.
                        CheckManager.getInstance().stop();
                        CheckManager.getInstance().startUpdate(m);
                    }
                }
                catch (Exception e){
                    Log.d("CheckManager Failure", "run: "+e);
                }
            }

        };
        timer.schedule(task, 1000*60, 1000*60*3);

    }

    public void stop(){
        stopTimer();
        stopTask();

    }

    private void stopTimer(){
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    private void stopTask(){
        if (task!=null){
            task.cancel();
            task=null;
        }
    }
}
