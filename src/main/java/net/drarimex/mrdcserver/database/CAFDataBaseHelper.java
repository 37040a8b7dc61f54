/*
 * Looks up bank and agency names by code in a read-only SQLite database shipped in the app's
 * assets under databases/caf.sqlite. The constructor first checks that the asset exists, then
 * opens it once through a nested SQLiteAssetHelper subclass and keeps that handle in myDataBase.
 * Both public lookups share one query routine that returns an empty string whenever the database
 * could not be opened or no row matches. close() releases this helper and the asset-backed handle.
 */
package net.drarimex.mrdcserver.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class CAFDataBaseHelper extends SQLiteOpenHelper {
    private Context mycontext;
    private SQLiteDatabase myDataBase = null;
    /**
     * Caches only a successful asset check, so a missing asset is checked again on every call.
     */
    private boolean dbFound = false;
    private static final String DB_NAME = "caf.sqlite";
    private static final int DB_VERSION = 1;

    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + CAFDataBaseHelper.class.getName();
    }

    public CAFDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mycontext = context;
        if (checkDatabase()) {
            loadDatabase();
        } else {
            ServerHandler.Log_e(TAG(), "CAFDataBaseHelper :: Error: CAF database doesn't exist");
        }
    }

    private void loadDatabase() {
        if (!checkDatabase()) {
            ServerHandler.Log_e(TAG(), "CAFDataBaseHelper :: loadDatabase() Error: CAF database not found!");
            return;
        }
        // Opens the database once; if opening fails, myDataBase stays null and every lookup
        // returns "".
        if (myDataBase == null) {
            try {
                myDataBase = (new DBAssetHelper(DB_NAME, DB_VERSION, mycontext)).getReadableDatabase();
            } catch (SQLiteException e) {
                ServerHandler.Log_e(TAG(), "CAFDataBaseHelper :: loadDatabase() Error: CAF database not loaded!");
                ServerHandler.Log_e(TAG(), e.getMessage());
            }
        }
    }

    /**
     * @return True if database has been found, false otherwise.
     */
    public boolean checkDatabase() {
        if (dbFound) {
            return true;
        }

        try {
            // Opening and immediately closing the stream only tests that the asset is present; any
            // exception counts as absent.
            mycontext.getAssets().open("databases/" + DB_NAME).close();
            dbFound = true;
            return true;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CAFDataBaseHelper :: checkDatabase() Error: CAF database doesn't exist");
            ServerHandler.Log_e(TAG(), e.getMessage());
            dbFound = false;
            return false;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        // The handle belongs to a separate asset helper, so super.close() alone would leave it
        // open.
        if (myDataBase != null) {
            myDataBase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getAgencyName(String IIN) {
        // The code is bound as a query argument rather than concatenated into the SQL.
        return lookUp("select nome from agencias where codigo = ?", IIN);
    }

    public String getBankName(String IIN) {
        return lookUp("select nome from bancos where codigo = ?", IIN);
    }

    /** The name the query finds for the code, "" when the database or the code is not there. */
    private String lookUp(String sql, String code) {
        if (myDataBase == null) {
            return "";
        }
        // Try-with-resources closes the cursor, and only the first column of the first row is
        // read, so a duplicated code yields whichever row comes first.
        try (Cursor cursor = myDataBase.rawQuery(sql, new String[]{code})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    private class DBAssetHelper extends SQLiteAssetHelper {
        public DBAssetHelper(String dbName, int dbVersion, Context context) {
            super(context, dbName, null, dbVersion);
        }
    }
}
