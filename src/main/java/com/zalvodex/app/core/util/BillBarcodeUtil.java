/*
 * Keeps a process-wide queue of scanned barcodes and hands them one at a time, on one background
 * worker thread, to the listener stored with each item. Enqueueing starts the worker if it is
 * idle. The worker takes the head, calls its handler, then waits in 200 ms steps until the handler
 * reports completion through oneComplete. Items whose handler throws are moved to errorList with
 * the exception message. pause stops the worker before the next item; clear, closeBalance and
 * reset empty the queue.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @despriction  条码队列，在后台线程中逐个交给监听器处理
 **/
public class BillBarcodeUtil {
    /**
     * Pending items in arrival order. It is a copy-on-write list, so the worker can read it while
     * other threads add items or clear it.
     */
    public static CopyOnWriteArrayList<ScanBarcode> list = new CopyOnWriteArrayList<>();
    /**
     * Items whose handler threw; only reset empties this list.
     */
    public static CopyOnWriteArrayList<ScanBarcode> errorList = new CopyOnWriteArrayList<>();
    private static Thread newThread;
    /**
     * True from just before a worker starts until its loop exits; it stops a second worker from
     * being started.
     */
    private static boolean isRun=false;
    /**
     * Checked by the worker between items. The worker clears it when it stops on it, so one pause
     * ends one worker run.
     */
    private static boolean isPause=false;
    /**
     * True while a handed-out item is waiting for oneComplete; the worker does not take the next
     * item until it drops.
     */
    public static boolean isRuning=false;
    /**
     * Default handler copied into each item enqueued through the overloads without a listener
     * parameter; changing it later does not affect items already queued.
     */
    private static OnBarcodeHandleListener listener;

    public static OnBarcodeHandleListener getListener() {
        return listener;
    }

    public static void setListener(OnBarcodeHandleListener l) {
        listener = l;
    }



    /**
     * 添加前需确认barcode的listener不为空
     * @param barcode
     */
    public static synchronized void addBarcode(ScanBarcode barcode) {
        // The item's own listener is used as is. A null listener makes the handler call throw,
        // which sends the item to errorList.
        list.add(barcode);
        startThread();
    }

    /**
     * name is queued as the barcode, with null store id and quantity and isScan false.
     */
    public static synchronized void addBarcode(String billName,String name){
        addBarcode(billName,name,null,null);
    }

    public static synchronized void addBarcode(String billName,String code,boolean isScan){
        addBarcode(billName,code,null,null,getListener(),isScan);
    }

    public static synchronized void addBarcode(String billName,String code,String storeId,String qty){
        addBarcode(billName,code,storeId,qty,false);
    }

    public static synchronized void addBarcode(String billName,String code,String storeId,String qty,boolean isScan){
        addBarcode(billName,code,storeId,qty,getListener(),isScan);
    }

    public static synchronized void addBarcode(String billName,String code,String storeId,String qty,OnBarcodeHandleListener listener,boolean isScan) {
        // If the code ends with CRLF, every CRLF in it is removed, so "A1\r\n" becomes "A1"; any
        // other code is kept as is.
        String barcode = code.endsWith("\r\n")?code.replace("\r\n",""):code;
        list.add(new ScanBarcode(billName,barcode,storeId,qty,listener,isScan));
        startThread();
    }


    /**
     * Clears the pause flag and starts the worker if it is not running; a worker that is already
     * running just carries on.
     */
    public static synchronized void start(){
      try{
          isPause=false;
          startThread();
      }
      catch (Exception ex){

      }
    }

    /**
     * Takes effect at the worker's next loop check, so an item already handed out still runs.
     */
    public static synchronized void pause(){
        try{
            isPause=true;
        }
        catch (Exception ex){

        }
    }


    public interface OnBarcodeHandleListener {
        /**
         * barcode
         * storeId
         * qty
         */
         void Handle(String code,String storeId,String qty,boolean isScan);
    }


    private static void startThread(){
        // A Thread object can be started only once, so a fresh one is built whenever no worker is
        // running.
        if(newThread==null||isRun==false){
            newThread= new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!isRun)
                        isRun=true;
                    // The loop ends when the queue is empty; the next enqueue starts a new worker.
                    while (list.size()>0){
                        // On pause the worker exits and leaves the remaining items queued until
                        // start, oneComplete or another enqueue.
                        if(isPause){
                            isRun=false;
                            isPause=false;
                            return;
                        }
                        // Polls every 200 ms while the previous handler has not called
                        // oneComplete; a handler that never calls it holds up every later item.
                        if(isRuning)
                            SystemClock.sleep(200);
                        else
                            next();
                    }
                    isRun=false;
                }
            });
        }
        //如果处于停止且线程未运行时启动新的任务
        if(!isRun&&!newThread.isAlive()){
            isRun=true;
            newThread.start();
        }
    }


    /**
     * The head is removed before the handler runs, so a failing item is not retried.
     */
    private static void next(){
        if(list.size()>0){
            ScanBarcode callBonus;
            try{
                // clear or reset on another thread can empty the queue after the size check, in
                // which case this step just ends.
                callBonus = list.get(0);
            }
            catch (IndexOutOfBoundsException ex){
                return;
            }
            try{
                isRuning=true;
                list.remove(0);
                // On success isRuning stays true, so the handler, or code it triggers, must call
                // oneComplete before the worker moves on.
                callBonus.getListener().Handle(callBonus.getBarcode(),callBonus.getStoreId(),callBonus.getQty(),callBonus.isScan());
                Log.i(ResUtil.getString("BillBarcodeUtil"),callBonus.getBarcode());
            }
            catch (Exception ex){
                // The message may be null. isRuning is reset here, so the worker goes on to the
                // next item right away.
                callBonus.setMessage(ex.getMessage());
                errorList.add(callBonus);
                isRuning=false;
            }
        }
    }



    /***
     * 一个任务运行完成
     */
    public static synchronized void oneComplete(){
        // Releases the worker to take the next item and, through start, clears any pause and
        // starts a worker again if it has stopped.
        isRuning=false;
        start();
    }

    /**
     * 停止条形码数据：丢弃队列中尚未处理的条码
     */
    public static synchronized void closeBalance(Context context){
        clear();
    }

    /**
     * 重置：清空队列与失败列表，回到空闲状态（不再继续处理）
     */
    public static synchronized void reset(){
        // With the queue empty, a running worker leaves its loop at its next check.
        list.clear();
        errorList.clear();
        isRuning=false;
        isPause=false;
    }

    public static synchronized void clear(){
        list.clear();
    }

    /**
     * 条码信息
     */
    public static class ScanBarcode{
        private String billName;
        private String barcode;
        private String message;
        private String storeId;
        private String qty;
        private OnBarcodeHandleListener listener;
        private boolean isScan=false;
        public ScanBarcode(String billName, String barcode,String storeId,String qty, OnBarcodeHandleListener listener,boolean isScan) {
            this.billName=billName;
            this.barcode = barcode;
            this.storeId = storeId;
            this.qty = qty;
            this.listener = listener;
            this.isScan=isScan;
        }

        public String getBillName() {
            return billName;
        }

        public void setBillName(String billName) {
            this.billName = billName;
        }

        public String getBarcode() {
            // Never returns null; handlers and the log get "" instead.
            return barcode==null?"":barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public OnBarcodeHandleListener getListener() {
            return listener;
        }

        public void setListener(OnBarcodeHandleListener listener) {
            this.listener = listener;
            // Assigning a listener also clears the class-wide pause flag, not just this item's
            // state.
            isPause=false;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public boolean isScan() {
            return isScan;
        }

        public void setScan(boolean scan) {
            isScan = scan;
        }
    }
}
