/*
 * Stores the user's favourite goods in the SQLite table tb_favourite and reads them back as Goods
 * objects. Every method builds its own DBHelper, opens the database, runs one query or change, and
 * closes the cursor and database in a finally block, so no connection is held between calls. In
 * practice rows are keyed by iid: adding an iid that is already stored only refreshes its ptime.
 * ptime sets the listing order, newest first, and decides what trimming keeps, which is the 500
 * most recent rows.
 */
package com.solnerix.reai.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnerix.reai.common.Tools;

import java.util.Vector;

public class FavouriteDataManager {
    /**
     * Number of newest rows, ordered by ptime, that trimFavourite keeps.
     */
    private static final int MAX_ITEMS = 500;

    /**
     * getFavouriteItems reads these columns by index, so the order matters: 0 is cid, 1 iid, 2
     * sellerNick, 3 price, 4 title, 5 picPath; ptime is fetched but never read.
     */
    private static final String[] ROW_PROJECTION = new String[] {
        "cid", "iid", "sellerNick", "price", "title", "picPath", "ptime"
    };
    
    private final Context context;

    public FavouriteDataManager(Context context) {
        this.context = context;
    }
    
    /**
     * Returns every stored favourite, with the most recently added or re-added first; an empty
     * table gives an empty Vector, not null.
     */
    public Vector<Goods> getFavouriteItems() {
        SQLiteOpenHelper helper = new DBHelper(context);
        
        Vector<Goods> goods = new Vector<Goods>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        
        try {
            cursor = db.query("tb_favourite", ROW_PROJECTION, null,null,null,null, 
                    "ptime DESC");
            
            while (cursor.moveToNext()) {
                // Price is read as a float and widened to the double field. picPath passes through
                // the Goods constructor, which appends the thumbnail suffix only when the name
                // lacks it, so paths saved from a Goods are not suffixed twice.
                goods.add( new Goods(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getFloat(3), cursor.getString(4), cursor.getString(5) ) );
            }
            
            return goods;
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    /**
     * Adds a favourite. If its iid is already stored, this only sets that row's ptime to now,
     * moving it to the top of the list, and leaves its other columns as they were. A null argument
     * does nothing.
     */
    public void addFavouriteItem(Goods goods) {
        if ( goods == null )
            return;
        
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            cursor = db.query("tb_favourite", new String[] {"iid"}, "iid=?", 
                    new String[] { goods.iid }, null, null, null, null);
            
            // Any match means the item already exists; only the first row is checked.
            if ( cursor.moveToNext() ) {
                ContentValues values = new ContentValues();
                values.put("ptime", System.currentTimeMillis());
                
                db.update("tb_favourite", values, "iid=?", new String[] { goods.iid });
                Tools.debug("update history time OK");
            }
            else {
                ContentValues values = new ContentValues();
                values.put("cid", goods.cid);
                values.put("iid", goods.iid);
                values.put("picPath", goods.picPath);
                values.put("price", goods.price);
                values.put("sellerNick", goods.sellerNick);
                values.put("ptime", System.currentTimeMillis());
                values.put("title", goods.title);
                
                // "iid" is passed as the null-column hack, which only matters when values is
                // empty; here values always holds all seven columns.
                db.insert("tb_favourite", "iid", values);
            }
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }        
    }
    
    /**
     * Removes every row whose iid equals the given item's iid; a null argument does nothing.
     */
    public void deleteFavouriteItem(Goods goods) {
        if ( goods == null )
            return;
        
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            db.delete("tb_favourite", "iid=?", 
                    new String[] { goods.iid } );
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }    
    }
    
    /**
     * Keeps the MAX_ITEMS newest rows by ptime and deletes the rest. Example: with 503 rows, the
     * first loop steps past 500 and the while loop deletes the 3 oldest.
     */
    public void trimFavourite() {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        
        try {
            cursor = db.query("tb_favourite", new String[] { "iid" },
                    null, null, null, null, "ptime DESC");

            // skip the newest entries that are kept
            for (int i=0; i<MAX_ITEMS; ++i) {
                // Stops early when the table has fewer rows than MAX_ITEMS, so the while loop
                // below then finds nothing to delete.
                if ( !cursor.moveToNext() )
                    break;
            }
            
            while (cursor.moveToNext()) {
                db.delete("tb_favourite", "iid=?", new String[] { cursor.getString(0) });
            }
        }
        finally {
            if ( cursor != null )
                cursor.close();
            
            db.close();
        }
    }
    
    /**
     * Deletes every row in tb_favourite.
     */
    public void clearFavourite() {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        try {
            db.delete("tb_favourite", null, null);
        }
        finally {
            db.close();
        }
    }
}
