/*
 * Static logging helpers. log and info write to the Android log under the UdpProxy tag, but only
 * while DEBUG is true. saveLog2Sd appends timestamped lines to a text file in the mivano/logs
 * folder on external storage.
 */
package cn.mivano.udpproxy;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class MyLogger {
	public static final boolean DEBUG = true;
	public static final String tag = "UdpProxy";
	
	public static final void log(String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static final void info(String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
	
	public static final void saveLog2Sd(String logmsg) {
		int maxLength = 5*1024*1024;//日志文件的最大长度，当大于这个长度时将清除原有内容，重新开始累计
		try {
        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		
    			// The timestamp has no year; it reads month-day, then
    			// hours:minutes:seconds.milliseconds.
    			String curDateTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis());
    			String logPath = Environment.getExternalStorageDirectory().toString() + "/mivano/logs/";
    			File folder = new File(logPath);
    			if (!folder.exists()) {
					folder.mkdirs();
				}
                logPath += "/" + MyLogger.tag +".txt";
                
                File file = new File(logPath);
                // Once the file grows past 5,242,880 bytes it is overwritten with a single notice
                // line and the current message is not written. The next call appends to that short
                // file again.
                if (file.length() > maxLength) {
    				FileWriter ffw = new FileWriter(file);
    				ffw.write(curDateTime + " " + "文件大于" + maxLength + ",内容将被清除...\r\n");
    				ffw.close();
				} else{
					FileOutputStream fos = new FileOutputStream(file, true);
	                OutputStreamWriter osw = new OutputStreamWriter(fos);
	                osw.write(curDateTime + " " + logmsg + "\r\n");
	                osw.close();
				}
                
			}else{
				MyLogger.log("日志无法保存到TF卡上，TF卡未挂载.");
			}
		} catch (Exception e) {
			// Failures are reported to the debug log and not passed on to callers.
			MyLogger.log("日志无法保存到TF卡上,发生错误:" + e.toString());
			e.printStackTrace();
		}
	}

	

}
