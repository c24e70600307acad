/*
 * Opens a WCDB SQLite database, passing the given cipher bytes, factory, version and error handler
 * straight to SQLiteOpenHelper. On first creation it builds one name/value table with
 * auto-increment ids and a default timestamp. Failures are shown through AppUtil.Toast under a tag
 * looked up lazily from a string resource.
 */
package com.zalvodex.app.WCDB;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class WCDBHelper extends SQLiteOpenHelper {

    private Context context = null;
    private String TAG;
    public WCDBHelper(Context context, String name, byte[] cipher, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, cipher, factory, version, errorHandler);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            if (db != null) {
                // IF NOT EXISTS keeps this from failing if the table is already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS MySQL (_id INTEGER PRIMARY KEY AUTOINCREMENT , name VARCHAR(50)," +
                        "value VARCHAR(50) null," +
                        "updateTime TimeStamp DEFAULT CURRENT_TIMESTAMP NOT NULL)");
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG()+" AddNewTable Failure:", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean onDelete(String name){
        // The name is resolved to a file path by the stored context.
        return com.tencent.wcdb.database.SQLiteDatabase.deleteDatabase(context.getDatabasePath(name));
    }

    public String getTAG() {
        // The tag is read once and cached; with a null context it stays null.
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG=context.getString(R.string.WCDBHelper);
        }
        return TAG;
    }



}
