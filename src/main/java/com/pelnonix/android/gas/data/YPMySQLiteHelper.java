/*
 * Opens the local SQLite database that holds a UserAction table, and creates or rebuilds that
 * table when SQLiteOpenHelper asks.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YPMySQLiteHelper extends SQLiteOpenHelper 
{
    
    private static final String DATABASE_NAME = "YPDB.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * actiontime is the primary key, so two actions logged with the same time value cannot both be
     * stored.
     */
    private                  String  CREATE_USER_ACTION_TABLE = "CREATE TABLE UserAction ( " +
            "actionid INTEGER, " +
           "appversion TEXT, "+
           "prompting INT, "+
           "signedin INT, "+
            "actiontime INTEGER PRIMARY KEY)";
  
    
    /**
     * The name and version arguments are not used; the database always opens as YPDB.db at version
     * 1.
     */
    public YPMySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
    {
       super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	  db.execSQL(CREATE_USER_ACTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS UserAction");
      
        onCreate(db);
    }

   
}
