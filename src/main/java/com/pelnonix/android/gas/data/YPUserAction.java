/*
 * Keeps a log of user actions in the SQLite table UserAction. Each row holds an ACTION_ID code,
 * the app version, prompting and signed-in flags, and an action time. The read methods build SQL
 * text from the enum codes, run it on the calling thread, and turn the first or last row into a
 * time, a count, a boolean or an enum. The add, update and reset methods each start a DBTask that
 * inserts, clears or deletes rows. The db field and dbHelper are shared by both paths, so a read
 * may run while a task is still queued.
 */
package com.pelnonix.android.gas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.pelnonix.android.util.AppUtil;

/**
 * Records user actions in the UserAction table. Reads run synchronously on the caller's thread;
 * writes run on an AsyncTask. Every read and every finished write closes the shared helper, which
 * waits for a write that is still running.
 */
public class YPUserAction {
    /**
     * Overwritten by every read method and by DBTask, so it holds whichever database was opened
     * last rather than one per call.
     */
    private SQLiteDatabase db;
    private Context context;
    private YPMySQLiteHelper dbHelper;
    /**
     * Callers append a WHERE body. The read methods then take columns by position from "*": index
     * 4 is parsed as a long, and index 0 is compared with action codes.
     */
    private String SELECT_QUERY = "Select * FROM UserAction WHERE ";

    /**
     * The numbers are what is stored in the actionid column, so changing one breaks the match with
     * rows already saved. They are grouped in bands: 0-2, 10-13, 20-21, 30-32 and 40.
     */
    public enum ACTION_ID
    {
        YPUserActionRatedTheApp(0),
        YPUserActionMayRateLater(1),
        YPUserActionRefusedToRate(2),
        YPUserActionRatedBusiness(10),
        YPUserActionAddedNotes(11),
        YPUserActionCompletedITL(12),
        YPUserActionPostPhotos(13),
        YPUserActionAddedBusinessToCustomizeCollection(20),
        YPUserActionAddedBusinessToMyBook(21),
        YPUserActionCalledBusiness(30),
        YPUserActionCheckedBusinessDirection(31),
        YPUserActionBookedTable(32),
        YPUserActionAddedCustomeCollection(40);

        private int numVal;

        private ACTION_ID(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }

    YPUserAction(Context context){
        this.context=context;
        // One helper per instance, shared by the synchronous reads and by every DBTask this
        // instance starts.
        dbHelper = new YPMySQLiteHelper(context, null, null, 1);
    }

    /**
     * Queues an insert and returns at once, so a read made right after this call may not see the
     * new row yet.
     */
    public void addUserAction(ACTION_ID actionid, boolean prompting, boolean userSignedin){
        DBTask dbtask = new DBTask(actionid, prompting, userSignedin, 0);
        dbtask.execute();
    }

    /**
     * SQLiteOpenHelper opens the database again on the next get*Database call, so any method can
     * still be used after this.
     */
    public void close() {
        if(dbHelper!=null) {
            dbHelper.close();
        }
    }

    public void close(Cursor cursor){
        if(cursor!=null)
            cursor.close();
        close();
    }

    /**
     * Only rows with prompting = 1 count. For RatedBusiness the SQL is "Select * FROM UserAction
     * WHERE actionid = 10 AND prompting = 1". moveToLast takes the last row in SQLite's order,
     * since there is no ORDER BY. Returns 0 when no row matches.
     */
    public long getLastActionTime(ACTION_ID actionid){
        db = dbHelper.getReadableDatabase();
        String queryString = SELECT_QUERY + "actionid = " + actionid.getNumVal() + " AND prompting = 1";
        Cursor cursor = db.rawQuery(queryString, null);
        long timeValue = 0;
        if(cursor!=null && cursor.moveToLast()) {
            timeValue = Long.parseLong(cursor.getString(4));
            close(cursor);
            return timeValue;
        }
        close();
        return timeValue;
    }

    /**
     * The flag picks the prompting value, not the signedin column: true queries prompting = 1 and
     * false queries prompting = 0.
     */
    public long getLastActionTime(ACTION_ID actionid, boolean userSignedInCondition){
        db = dbHelper.getReadableDatabase();
        String queryString = SELECT_QUERY + "actionid = " + actionid.getNumVal() + " AND prompting = "
                + (userSignedInCondition ? 1 : 0);
        Cursor cursor = db.rawQuery(queryString, null);
        long timeValue = 0;
        if(cursor!=null && cursor.moveToLast()) {
            timeValue = Long.parseLong(cursor.getString(4));
            close(cursor);
            return timeValue;
        }
        close();
        return timeValue;
    }

    /**
     * moveToLast only tests that there is at least one row; the count is the total of rows with
     * actionid 21 and prompting 1, and 0 when there are none.
     */
    public int getNumberOfBusinessAddedInMybook(){
        db = dbHelper.getReadableDatabase();
        String queryString = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionAddedBusinessToMyBook.getNumVal()
                + " AND prompting = 1";
        Cursor cursor = db.rawQuery(queryString, null);
        int size = 0;
        if(cursor!=null && cursor.moveToLast()) {
            size = cursor.getCount();
            close(cursor);
            return size;
        }
        close();
        return size;
    }

    /**
     * For {RatedTheApp, RefusedToRate} the SQL ends "actionid IN (0,2) AND prompting = 1". Only
     * the first row is checked. The result is the first array element whose code equals that row's
     * first column, or null.
     */
    public ACTION_ID isUserActionsRegistered(ACTION_ID[] actionIds){
        db = dbHelper.getReadableDatabase();
        StringBuilder queryString = new StringBuilder();
        queryString.append(SELECT_QUERY);
        queryString.append("actionid");
        queryString.append(" IN (");
        for(int i = 0 ; i < actionIds.length ; i++){
            queryString.append(actionIds[i].getNumVal());
            if(i < actionIds.length-1)
                queryString.append(",");
        }
        queryString.append(") AND ");
        queryString.append("prompting");
        queryString.append(" = ");
        queryString.append(1);
        Cursor cursor = db.rawQuery(queryString.toString(), null);
        if(cursor!=null && cursor.moveToFirst()) {
            for(ACTION_ID anyActionId : actionIds){
                if (anyActionId.getNumVal() == Integer.parseInt(cursor.getString(0))) {
                    close(cursor);
                    return anyActionId;
                }
            }
        }
        close();
        return null;
    }

    /**
     * Matches any row with code 0, whatever its prompting value. moveToFirst is true only when at
     * least one such row exists.
     */
    public boolean isUserRatedTheApp(){
        db = dbHelper.getReadableDatabase();
        String queryString = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionRatedTheApp.getNumVal();
        Cursor cursor = db.rawQuery(queryString, null);
        if(cursor!=null) {
            boolean ratedTheApp = cursor.moveToFirst();
            close(cursor);
            return ratedTheApp;
        }
        close();
        return false;
    }

    /**
     * Same test as isUserRatedTheApp, for code 2.
     */
    public boolean isUserRefusedToRate(){
        db = dbHelper.getReadableDatabase();
        String queryString = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionRefusedToRate.getNumVal();
        Cursor cursor = db.rawQuery(queryString, null);
        if(cursor!=null) {
            boolean refusedToRate = cursor.moveToFirst();
            close(cursor);
            return refusedToRate;
        }
        close();
        return false;
    }

    /**
     * Command 2 deletes every row with code 2, so isUserRefusedToRate turns false once the task
     * has run.
     */
    public void resetRefusedToRateAction(){
        DBTask dbtask = new DBTask(ACTION_ID.YPUserActionRefusedToRate, false, false, 2);
        dbtask.execute();
    }

    /**
     * Command 1 sets prompting to 0 on rows with this code that still have prompting 1. After
     * that, getLastActionTime and isUserActionsRegistered no longer see them.
     */
    public void updateUserAction(ACTION_ID actionid, boolean prompting, boolean userSignedin){
        DBTask dbtask = new DBTask(actionid, prompting, userSignedin, 1);
        dbtask.execute();
    }

    /**
     * A one-shot AsyncTask: each public write method makes a new instance, because a task can be
     * executed only once.
     */
    private class DBTask extends AsyncTask <Void, Void, Void> {

        private ACTION_ID actionID;
        private boolean isPrompting;
        private boolean isUserSignedin;
        private int command; //0: addUserAction; 1: updateUserAction; 2: delete the action

        DBTask(ACTION_ID actionid, boolean prompting, boolean userSignedin, int command){
            actionID = actionid;
            isPrompting = prompting;
            isUserSignedin = userSignedin;
            this.command = command;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the helper's lock for the whole write; close() takes the same lock, so a close
            // from another thread waits until the write is done.
            synchronized (dbHelper) {
                try {
                    // Assigns the outer db field, which the read methods also assign; their
                    // getReadableDatabase waits on the same lock.
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // Any other command value falls through the switch and writes nothing.
                    switch(command){
                        case 0:
                            values.put("actionid", actionID.getNumVal());
                            values.put("appversion", AppUtil.getVersionName(context, context.getPackageName()));
                            // ContentValues stores the booleans as 1 or 0, which is why the reads
                            // compare prompting with 1.
                            values.put("prompting", isPrompting);
                            values.put("signedin", isUserSignedin);
                            // Epoch milliseconds of the moment the task runs, not when
                            // addUserAction was called.
                            values.put("actiontime", System.currentTimeMillis());
                            db.insert("UserAction", null, values);
                            break;
                        case 1:
                            values.put("prompting", false);
                            db.update("UserAction", values, "prompting = ? AND actionid = ? ", new String[]{String.valueOf(1),
                                    String.valueOf(actionID.getNumVal())});
                            break;
                        case 2:
                            db.delete("UserAction", "actionid = ? ",new String[]{String.valueOf(actionID.getNumVal())});
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground has returned.
            close();
        }
    }
}
