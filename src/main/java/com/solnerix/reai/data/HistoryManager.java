/*
 * Records named history entries in the SQLite table tb_history, each with a use count and a
 * last-used time. Every method opens its own DBHelper and closes the cursor and database in a
 * finally block. Adding a name that is already present increments its count and refreshes its time
 * instead of inserting a duplicate. Callers can read the five most-used entries, and trimming
 * keeps the 30 most recently used.
 */
package com.solnerix.reai.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class HistoryManager {
    /**
     * Number of rows trimHistory keeps, counted from the newest history_time.
     */
    private static final int MAX_ITEMS = 30;
    /**
     * Maximum number of entries getMaxFrequenceHistoryItems returns.
     */
    private static final int MAX_FREQUENCE_NUM = 5;

    /**
     * These columns are read by index: 0 id, 1 name, 2 count, 3 time in milliseconds.
     */
    private static final String[] ROW_PROJECTION = new String[] {
        "history_id",
        "history_name",
        "history_fre",
        "history_time"
    };
    
    private static final String[] COL_ID_PROJECTION = new String[] {
    	"history_id"
    };
    
    private final Context context;

    public HistoryManager(Context context) {
        this.context = context;
    }

    /**
     * Returns up to five entries, highest count first, with ties going to the most recently used.
     * Fewer rows give a shorter list, and an empty table gives an empty list.
     */
    public List<History> getMaxFrequenceHistoryItems()
    {
    	SQLiteOpenHelper helper = new DBHelper(context);
    	
    	List<History> historys = new ArrayList<History>(MAX_FREQUENCE_NUM);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        
        try {
        	int number = 0;
            cursor = db.query("tb_history", ROW_PROJECTION, null,null,null,null,
              		"history_fre DESC,history_time DESC");
            
            while (cursor.moveToNext() && number < MAX_FREQUENCE_NUM)
            {
            	++ number;
            	History item = new History(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3));
                historys.add(item);
            }
            
            return historys;
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    public void addHistoryItem(History item) {
    	SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            cursor = db.query("tb_history", ROW_PROJECTION, "history_name=?"
            		, new String[] { item.getName()}, null, null, null, null);

            if (cursor.moveToNext()) {
            	ContentValues values = new ContentValues();
            	values.put("history_time", System.currentTimeMillis());
            	// The new count comes from the matched row, so a name used 3 times becomes 4. The
            	// read and the update run as two separate statements.
            	values.put("history_fre",  cursor.getInt(2) + 1);
                db.update("tb_history", values,  "history_name=?"
                		,new String[]{ item.getName()});
                System.out.println("update history time OK");
            } else {
            	ContentValues values = new ContentValues();
            	values.put("history_name", item.getName());
            	// A new name starts with a count of 1.
            	values.put("history_fre", 1);
            	values.put("history_time", System.currentTimeMillis());
                db.insert("tb_history", "history_time", values);
            }
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    /**
     * Deletes every row with the item's name.
     */
    public void deleteHistory(History item) {
    	SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            db.delete("tb_history", "history_name=?"
            		,new String[] { item.getName() } );
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    /**
     * Keeps the MAX_ITEMS rows with the newest history_time and deletes the rest by id, whatever
     * their counts. Example: with 32 rows, the two least recently used are removed.
     */
    public void trimHistory() {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            cursor = db.query("tb_history", COL_ID_PROJECTION,
                    null, null, null, null, "history_time DESC");

            // skip the newest entries that are kept
            for (int i=0; i<MAX_ITEMS; ++i) {
                if ( !cursor.moveToNext() )
                    break;
            }
            
            while (cursor.moveToNext()) {
                // The id is read from an integer column, so joining it into the where clause gives
                // text such as "history_id=17".
                db.delete("tb_history", "history_id=" + cursor.getInt(0), null);
            }        
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    /**
     * Deletes every row in tb_history.
     */
    public void clearHistory() {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        try {
            db.delete("tb_history", null, null);
        }
        finally {
            db.close();
        }
    }
}
