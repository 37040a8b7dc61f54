package net.drarimex.mrdc.handler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseMrdcHelper extends SQLiteOpenHelper {

    /**
     * Changing this file name makes the helper create and use a new, empty database instead of the
     * existing one.
     */
    private static final String DATABASE_NAME = "mrdcsqlite2.db";

    /**
     * On an installed database with a lower stored version, raising this number makes
     * SQLiteOpenHelper call onUpgrade. On one with a higher stored version, it calls onDowngrade
     * instead.
     */
    private static final int DATABASE_VERSION = 8;

    public DatabaseMrdcHelper(Context context) {
        // The null cursor factory means queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //CONFIGURATION

        db.execSQL("CREATE TABLE IF NOT EXISTS " + ConfigurationContract.ConfigurationEntry.TABLE_NAME +
                " (" +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_CONFIGURATION_ID + " INTEGER PRIMARY KEY," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_CONFIGURATION_NAME + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_CAPTURE_MODE + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MAXIMUM_CHECKS + " INTEGER," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MAXIMUM_AGE + " INTEGER," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_IMAGE_FORMAT + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_CMC7_RECOGNITION + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_IMAGE_QUALITY_ASSURANCE + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MIN_CONFIDENCE + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MIN_FRAME_CONFIDENCE + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MAX_BLURINESS_FACTOR + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_MAX_CANNY_BLURINESS_FACTOR + " TEXT," +
                ConfigurationContract.ConfigurationEntry.COLUMN_NAME_AUDIT_LOG + " INTEGER" +
                " )");

        //SESSION

        db.execSQL("CREATE TABLE IF NOT EXISTS " + SessionContract.SessionEntry.TABLE_NAME +
                " (" +
                SessionContract.SessionEntry.COLUMN_NAME_SESSION_ID + " INTEGER PRIMARY KEY," +
                SessionContract.SessionEntry.COLUMN_NAME_DEVICE_ID + " TEXT," +
                SessionContract.SessionEntry.COLUMN_NAME_LOGON_TIME + " TEXT," +
                SessionContract.SessionEntry.COLUMN_NAME_LOGOFF_TIME + " TEXT," +
                "sessionLog TEXT," +
                SessionContract.SessionEntry.COLUMN_NAME_ACCOUNT_ID + " TEXT," +
                SessionContract.SessionEntry.COLUMN_NAME_CONFIGURATION_ID + " INTEGER" +
                " )");
        // Speeds up session lookups that filter or sort on logonTime.
        db.execSQL("create index if not exists idx_logon_session on " + SessionContract.SessionEntry.TABLE_NAME + " (" + SessionContract.SessionEntry.COLUMN_NAME_LOGON_TIME + ")");
        // Supports SessionContract's queries that select sessions by accountId, including the
        // open-session lookup.
        db.execSQL("create index if not exists idx_account_session on " + SessionContract.SessionEntry.TABLE_NAME + " (" + SessionContract.SessionEntry.COLUMN_NAME_ACCOUNT_ID + ")");

        //DEPOSIT
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DepositContract.DepositEntry.TABLE_NAME +
                " (" +
                DepositContract.DepositEntry.COLUMN_NAME_DEPOSIT_ID + " INTEGER PRIMARY KEY," +
                DepositContract.DepositEntry.COLUMN_NAME_SESSION_ID + " INTEGER," +
                DepositContract.DepositEntry.COLUMN_NAME_AMOUNT + " TEXT," +
                DepositContract.DepositEntry.COLUMN_NAME_BARCODE + " TEXT," +
                DepositContract.DepositEntry.COLUMN_NAME_STATE + " TEXT," +
                DepositContract.DepositEntry.COLUMN_NAME_DEPOSIT_ID_EXT + " TEXT," +
                DepositContract.DepositEntry.COLUMN_NAME_ACCOUNT_ID + " TEXT," +
                DepositContract.DepositEntry.COLUMN_NAME_DEPOSIT_DATE + " DATE," +
                " FOREIGN KEY (" + DepositContract.DepositEntry.COLUMN_NAME_SESSION_ID + " )" +
                "REFERENCES " + SessionContract.SessionEntry.TABLE_NAME + " (" + SessionContract.SessionEntry._ID + " ) )");

        // Backs SQL_SELECT_DEPOSIT_ENTRIES_BY_SESSION_ID, which fetches every deposit of one
        // session.
        db.execSQL("create index if not exists idx_deposit on " + DepositContract.DepositEntry.TABLE_NAME + " (" + DepositContract.DepositEntry.COLUMN_NAME_SESSION_ID + ")");

        //CHECK

        db.execSQL("CREATE TABLE IF NOT EXISTS " + CheckContract.CheckEntry.TABLE_NAME +
                " (" +
                CheckContract.CheckEntry.COLUMN_NAME_CHECK_ID + " INTEGER PRIMARY KEY," +
                CheckContract.CheckEntry.COLUMN_NAME_DEPOSIT_ID + " TEXT," +
                CheckContract.CheckEntry.COLUMN_NAME_STATE + " TEXT," +
                CheckContract.CheckEntry.COLUMN_NAME_AMOUNT + " TEXT," +
                CheckContract.CheckEntry.COLUMN_NAME_CMC7 + " TEXT" +
                " )");
        // Backs CheckContract's by-deposit queries, which return all checks or only the check IDs
        // for one deposit.
        db.execSQL("create index if not exists idx_check on " + CheckContract.CheckEntry.TABLE_NAME + " (" + CheckContract.CheckEntry.COLUMN_NAME_DEPOSIT_ID + ")");


        //IMAGE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ImageContract.ImageEntry.TABLE_NAME +
                " (" +
                ImageContract.ImageEntry._ID + " INTEGER PRIMARY KEY," +
                ImageContract.ImageEntry.COLUMN_NAME_IMAGE_CHECK_ID + " TEXT," +
                "colorDepth INTEGER," +
                "fileSize INTEGER," +
                "height INTEGER," +
                ImageContract.ImageEntry.COLUMN_NAME_IMAGE + " TEXT," +
                "imageId INTEGER," +
                ImageContract.ImageEntry.COLUMN_NAME_IMAGE_TYPE + " TEXT," +
                ImageContract.ImageEntry.COLUMN_NAME_LOCAL_FILE_PATH + " TEXT," +
                "resolution INTEGER," +
                ImageContract.ImageEntry.COLUMN_NAME_STATE + " TEXT," +
                "width INTEGER )");
        // Backs ImageContract's queries that fetch image rows or image IDs by check ID.
        db.execSQL("create index if not exists idx_image on " + ImageContract.ImageEntry.TABLE_NAME + " (" + ImageContract.ImageEntry.COLUMN_NAME_IMAGE_CHECK_ID + ")");

        //IMAGEURLS
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ImageUrlsContract.ImageUrlsEntry.TABLE_NAME +
                " (" +
                ImageUrlsContract.ImageUrlsEntry._ID + " INTEGER PRIMARY KEY," +
                ImageUrlsContract.ImageUrlsEntry.COLUMN_NAME_IMAGE_ID + " TEXT," +
                "imageUrl TEXT" +
                " )");
        // Lets the URLs of one image be found by imageId without scanning the whole table.
        db.execSQL("create index if not exists idx_urls on " + ImageUrlsContract.ImageUrlsEntry.TABLE_NAME + " (" + ImageUrlsContract.ImageUrlsEntry.COLUMN_NAME_IMAGE_ID + ")");


        //IQA

        db.execSQL("CREATE TABLE IF NOT EXISTS " + IQADefectsContract.IQADefectsEntry.TABLE_NAME +
                " (" +
                "iQAId INTEGER PRIMARY KEY," +
                IQADefectsContract.IQADefectsEntry.COLUMN_NAME_IMAGE_IQA_ID + " TEXT," +
                "dogEarTopLeft INTEGER," +
                "dogEarTopRight INTEGER," +
                "dogEarBottomLeft INTEGER," +
                "dogEarBottomRight INTEGER," +
                "dimensionWidth INTEGER," +
                "dimensionHeight INTEGER," +
                "hole INTEGER," +
                "borderTop INTEGER," +
                "borderBottom INTEGER," +
                "borderLeft INTEGER," +
                "borderRight INTEGER," +
                "skew INTEGER," +
                "darkness INTEGER" +
                " )");

    }

    /**
     * SQLiteOpenHelper calls this on every open, before onCreate or onUpgrade, so these settings
     * hold for every connection the helper hands out.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // Write-ahead logging lets readers keep reading while a write is in progress.
        db.enableWriteAheadLogging();
        String encodingQuery = "PRAGMA encoding = " + "\"" + "UTF-8" + "\"";
        db.execSQL(encodingQuery);

        // Keeps SQLite's temporary tables and indices in memory rather than in temporary files.
        String tempStorageQuery = "PRAGMA temp_store = " + "\"" + "MEMORY" + "\"";
        db.execSQL(tempStorageQuery);
    }

    /**
     * The inherited behaviour throws an SQLiteException, so opening a database whose stored
     * version is newer than DATABASE_VERSION fails.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Both version numbers are ignored. For example, going from 7 to 8 runs onCreate, which adds
     * only the tables and indexes that do not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
