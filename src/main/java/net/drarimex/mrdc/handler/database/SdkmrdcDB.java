/*
 * Keeps the SDK's local SQLite store of sessions, deposits, checks, images and capture
 * configurations behind one shared instance, which getInstance creates or reopens. A caller logs a
 * session in, attaches deposits to it, adds checks with their front and back images, and later
 * records transmission states and the external deposit id. The read methods rebuild Session,
 * Deposit, Check, Image and SDKConfiguration objects from rows, nesting deposits in sessions,
 * checks in deposits and images in checks. Row keys come from getGUID, while the ids written back
 * onto the passed objects are the row ids that insert returns. Each method that writes rows does
 * so in its own transaction on the one shared connection, and the purge methods also erase image
 * files and their numbered parts through a worker thread that they wait for.
 */
package net.drarimex.mrdc.handler.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.Image;
import io.swagger.client.model.SDKConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.Capture;
import net.drarimex.mrdc.controller.AuditController;
import net.drarimex.mrdc.controller.ConfigurationsController;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.ImageUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdc.model.Session;

/**
 * SdkmrdcDB
 *
 * This class make data operations on SQLite Database.
 */
public final class SdkmrdcDB {

    /**
     * Private class member
     */
    private static Context ctx;
    /**
     * Connection opened by the constructor and used by every method. When getInstance finds it
     * closed, it replaces the whole instance rather than reopening this field.
     */
    private SQLiteDatabase _db = null;
    /**
     * Shared instance. Only getInstance creates or replaces it, and it does so under the class
     * lock.
     */
    private static SdkmrdcDB _instance;

    /**
     * Class used to return the current number of checks of a deposit and
     * the maximum checks defined in configuration.
     */
    public class CheckLimit {
        /**
         * max comes from the session's configuration, or is 4 when none is read, and count is the
         * number of Checks rows of the deposit. The room left is max minus count: for example, max
         * 4 and count 3 leave room for one more check.
         */
        public int max, count;

        /**
         * Built only by getDepositCheckLimits in this class. Both values are stored as given, with
         * no check that count stays at or below max.
         */
        CheckLimit(int max, int count) {
            this.max = max;
            this.count = count;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Class constructor
    private SdkmrdcDB(Context context) {
        // The context sits in a static field that getInstance also overwrites on every call.
        // deleteSessions therefore reads its preferences through the most recently passed context.
        ctx = context;
        // The helper may create or upgrade the database file here. The writable connection it
        // returns is kept for the life of this instance.
        _db = ControllersUtil.DbHelper(ctx).getWritableDatabase();

        // Faz algumas configurações performaticas e de correção relacionadas ao espaço físico do storage
        if (_db != null) {
            // VACUUM rebuilds the file to reclaim free pages and can only run outside a
            // transaction, which holds because nothing has used this connection yet. ANALYZE then
            // refreshes the query planner's statistics. Both run on every construction, including
            // the rebuild that getInstance triggers for a closed connection.
            _db.execSQL("VACUUM");
            _db.execSQL("ANALYZE");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * TAG are the custom Log tags of this class.
     * @return String
     */
    static private String TAG() { return "SDKmRDC|" + SDKVersion.getVersion()  + "|" + SdkmrdcDB.class.getName(); }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * GetInstance return the SQLite reference.
     * @param context Context This is Android Context
     * @return SdkmrdcDB the SQLite Instance
     */
    static public synchronized SdkmrdcDB getInstance(Context context) {
        // The method is synchronized on the class, so concurrent first calls share one
        // construction. The context is swapped before the null check, even when an instance
        // already exists.
        ctx = context;
        if (_instance == null) {
            ServerHandler.Log_v(TAG(), "Database was open: SdkmrdcDB");
            _instance = new SdkmrdcDB(context);
        }
        // If the kept connection reports closed, a new instance is built. That opens the database
        // again and reruns VACUUM and ANALYZE, and the old instance is dropped.
        if(!_instance._db.isOpen()){
            ServerHandler.Log_v(TAG(), "Database was not open: new SdkmrdcDB");
            _instance = new SdkmrdcDB(context);
        }
        return _instance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // doLogin shall insert a new session.
    // If the session could not be inserted, this method will return null.
    // Session  Session data object, startDate shall be informed.
    // return   Session data object plus the internal identification.
    public Session doLogin(Session session, long configurationId) {
        // A failed insert or an exception returns null.
        try {
            // Any exception, such as a null logon time reaching getTime(), skips
            // setTransactionSuccessful. endTransaction then rolls the insert back and null is
            // returned.
            _db.beginTransaction();
            ContentValues values = new ContentValues();

            // The row key is a new getGUID value. The id set on the session afterwards is the row
            // id returned by insert, written as text.
            values.put("sessionId", getGUID());
            // android.os.Build.ID identifies the platform build, not the single handset. The same
            // value goes into the row and onto the returned session.
            values.put("deviceId", android.os.Build.ID);
            // Stored as epoch milliseconds. deleteSessions compares against this unit, and
            // getSession turns it back into a Date.
            values.put("logonTime", session.getLogonTime().getTime());
            // A NULL logoffTime is what marks a session as open. doLogout only closes rows in that
            // state, and getSession with activeOnly only returns them.
            values.putNull("logoffTime");
            values.put("accountId", session.getAccountId());
            values.put("configurationId", configurationId);
            long sessionId = _db.insert("Session", null, values);
            if (sessionId != -1) {
                // Only sessionId and deviceId are changed on the caller's object, and only when
                // the insert succeeded. The object is then returned as the result.
                session.sessionId(Long.toString(sessionId))
                        .deviceId(android.os.Build.ID);
                _db.setTransactionSuccessful();
            } else{
                ServerHandler.Log_e(TAG(), "Erro ao efetuar login no banco de dados local");
                session = null;
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: doLogin() Error: " + e.getMessage());
            session = null;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: doLogin() Error: " + e.getMessage());
            session = null;
        } finally {
            _db.endTransaction();
        }
        return session;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // doLogout shall finish the session.
    // If session is null, all open sessions are finished.
    // Session  Session data object, endDate shall be informed.
    // return   Valor positivo para o numero de registros alterados.
    //            0: session match sessionId failed.
    //           -1: Error.
    //          n>0: Logoff executed. Session state was changed.
    public int doLogout(Session session) {
        // Starts at -1, so an exception before or during the update reports -1.
        int numUpd = -1;
        try {
            _db.beginTransaction();
            ContentValues values = new ContentValues();

            // Wall-clock milliseconds, the same unit doLogin uses for logonTime.
            values.put("logoffTime", System.currentTimeMillis());
            // With a null session every open row is closed in one statement. The empty argument
            // array matches a where clause that has no placeholder.
            if (session == null)
                numUpd = _db.update("Session", values, "logoffTime IS NULL ", new String[]{});
            else
                numUpd = _db.update("Session", values, "logoffTime IS NULL " +
                        " AND sessionId = ? ", new String[]{session.getSessionId()});
            // When no row matched, the commit is skipped and 0 is returned; nothing had changed,
            // so the rollback only ends the transaction. For example, a second logout of the same
            // sessionId finds logoffTime already set and returns 0.
            if (numUpd > 0)
                _db.setTransactionSuccessful();
            else
                ServerHandler.Log_e(TAG(), "Nenhuma sessao encontrada para logoff");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: doLogout() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: doLogout() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }
        return numUpd;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // deleteCheck shall delete an existing check, with its images, image URLs and QAs.
    // On Error, this method will return -1.
    // checkId  The check identification.
    // return   Valor positivo para o numero de registros alterados.
    //          n>=0: Number of checks deleted.
    //          -1 : Error. Transactional statement shall not be fetched.
    public int deleteCheck(String checkId) {
        // Each delete overwrites numUpd, so the value returned is the number of Checks rows
        // removed, not a total over the four tables.
        int numUpd = -1;
        try {
            _db.beginTransaction();

            // The same single argument binds the one placeholder of each of the four statements.
            String param[] = { checkId };

            // Exclui as URLs
            String whereCause = "imageId in (select i.imageId " +
                                            " from  Images i, " +
                                            " Checks c " +
                                            " where i.imageCheckId = c.checkId " +
                                            " and c.checkId = ?)";
            // Children go first. URL and QA rows are found through the check's Images rows, so
            // they must be removed while those Images rows still exist; deleting the images
            // earlier would leave these subqueries empty.
            numUpd = _db.delete("ImageUrls", whereCause, param);
            ServerHandler.Log_d(TAG(),"delete ImageUrls: " + numUpd);

            // Exclui os QAs
            whereCause = "imageQAId in (select i.imageId " +
                                            " from  Images i, " +
                                            " Checks c " +
                                            " where i.imageCheckId = c.checkId " +
                                            " and c.checkId = ?)";
            // QA rows are linked through imageQAId, which is matched against the image ids of the
            // check.
            numUpd = _db.delete("IQA", whereCause, param);
            ServerHandler.Log_d(TAG(),"delete ImageQAs: " + numUpd);

            // Exclui as imagens
            whereCause = "imageCheckId in ( select c.checkId " +
                                           " from  Checks c " +
                                           " where c.checkId = ?)";
            // The subquery yields the checkId only while the Checks row exists. Images whose check
            // row is already gone are therefore not removed by this statement.
            numUpd = _db.delete("Images", whereCause, param);
            ServerHandler.Log_d(TAG(),"delete Images: " + numUpd);

            whereCause = "checkId = ?";
            numUpd = _db.delete("Checks", whereCause, param);
            ServerHandler.Log_d(TAG(),"delete Checks: " + numUpd);
            // Commits even when every count is zero, so an unknown checkId returns 0 rather than
            // -1.
            _db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only SQLException is handled. Any other exception leaves the method after
            // endTransaction has rolled all four deletes back.
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteCheck() Error: " + e.getMessage());
            numUpd = -1;
        } finally {
            _db.endTransaction();
        }
        return numUpd;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // deleteDeposit shall delete the deposits of a session
    // which were not transmitted.
    // Otherwise, the deposit should be expunged,
    // using deleteSessions method.
    // depositSessionId  The session identification of the deposits.
    // return   The number of deposits found to be deleted.
    public int deleteDeposit(String depositSessionId) {
        // Sets drop the repeats the join produces, because each image row repeats its check and
        // deposit ids. For example, one deposit with two checks of two images each yields four
        // rows but two check ids and one deposit id.
        List<File> files = new ArrayList<File>();
        List<String> filesNames = new ArrayList<String>();
        Set<String> imageIds = new HashSet<String>();
        Set<String> checkIds = new HashSet<String>();
        Set<String> depositIds = new HashSet<String>();
        // The inner joins only return deposits that have at least one check with at least one
        // image. A deposit of this session without them is not found here, so it is not deleted.
        // depositIdExt is filled by setDepositTransmission and newDepositExt.
        String sql =
                "select i.localFilePath, " +
                        " i.imageId, " +
                        " c.checkId, " +
                        " d.depositId" +
                        " from Images i, " +
                        " Checks c," +
                        " Deposits d " +
                        " where d.depositSessionId = ? " +
                        " and d.depositIdExt is null " +       //Evita que um depósito transmitido seja excluído
                        " and d.depositId = c.checkDepositId " +
                        " and c.checkId   = i.imageCheckId ";
        // Logs the SQL text only; the session id is bound separately and does not appear in it.
        ServerHandler.Log_v(TAG(), sql);
        try (Cursor sessionInfo =
                     _db.rawQuery(sql, new String[]{
                             depositSessionId
                     })
        ) {
            // If reading fails partway, the ids gathered so far are still deleted below. If the
            // query fails at once, the sets stay empty, nothing is deleted and 0 is returned.
            while (sessionInfo.moveToNext()) {
                filesNames.add(sessionInfo.getString(0));
                imageIds.add(sessionInfo.getString(1));
                checkIds.add(sessionInfo.getString(2));
                depositIds.add(sessionInfo.getString(3));
            }

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteDeposit() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteDeposit() Error: " + e.getMessage());
        }

        // The file list is built from the paths read above, before any row is deleted.
        for (String fileName : filesNames) {
            long len;
            ServerHandler.Log_d(TAG(),"listing: " + fileName);
            File file = new File(fileName);
            files.add(file);

            // Also lists the numbered parts of the file, one per ImageUtil.sizeOfFiles bytes (name.001, name.002, ...)
            len = file.length();
            // This is ceiling division. With a part size of 1000 bytes, a 2500-byte file gives 2
            // full parts plus 1 for the remainder, so three part names are listed. A file that
            // does not exist has length 0 and adds no parts.
            long parts = len / ImageUtil.sizeOfFiles;
            if(len % ImageUtil.sizeOfFiles != 0)
                parts++;

            for(long f = 1; f <= parts; f++)
            {
                // %03d pads the part number to three digits, so part 7 becomes name.007. Numbers
                // above 999 take four digits.
                String recordFilename = String.format("%s.%03d",fileName, f);
                ServerHandler.Log_d(TAG(),"listing: " + recordFilename);
                files.add(new File(recordFilename));
            }
        }
        // The eraser starts before the row deletes and runs alongside them. Files are erased
        // whatever the outcome of the transaction below.
        EraseFilesThread threadEraseFiles = new EraseFilesThread(files);
        threadEraseFiles.start();

        int numDel = 0, numDelCk = 0;
        try {
            _db.beginTransaction();

            // Each image removes its URL rows before its own Images row. Checks and then deposits
            // follow, so no parent row is deleted before its children within the transaction.
            for (String imageId : imageIds) {
                numDel += _db.delete("ImageUrls", "imageId = ? ", new String[]{imageId});
                numDelCk += _db.delete("Images", "imageId = ? ", new String[]{imageId});
            }
            ServerHandler.Log_d(TAG(), "imageURLs deleted: " + numDel);
            ServerHandler.Log_d(TAG(), "images    deleted: " + numDelCk);
            // The counter is reset so that each log line counts a single table.
            numDelCk = 0;
            for (String checkId : checkIds) {
                numDelCk += _db.delete("Checks", "checkId = ? ", new String[]{checkId});
            }
            ServerHandler.Log_d(TAG(), "checks    deleted: " + numDelCk);
            numDelCk = 0;
            for (String depositId : depositIds) {
                numDelCk += _db.delete("Deposits", "depositId = ? ", new String[]{depositId});
            }
            ServerHandler.Log_d(TAG(), "deposits  deleted: " + numDelCk);
            // If any delete throws, the commit is skipped and endTransaction rolls back every row
            // delete of this call. Files the eraser has already removed stay removed.
            _db.setTransactionSuccessful();

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteDeposit() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteDeposit() Error: " + e.getMessage());
        }
        finally {
            _db.endTransaction();
        }

        try
        {
            ServerHandler.Log_d(TAG(),"aguardando thread");
            // join makes the method return only after file deletion has ended. If the wait is
            // interrupted, the method logs the error and returns while the thread keeps running.
            threadEraseFiles.join();
            ServerHandler.Log_d(TAG(),"thread finalizada");
        }
        catch (InterruptedException e)
        {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteDeposit() Error: " + e.getMessage());
        }
        // Counts the deposits the query found, not the rows actually deleted. A rolled-back
        // transaction still returns this count.
        return depositIds.size();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Efetua a limpeza das sessoes realizadas.
    // Limpa as sessoes que iniciaram anteriormente a data limite.
    public int deleteSessions(int days) {

        // Efetua o controle do expurgo para somente efetivá-lo uma vez por dia.
        final String SHARED_PREFS = "mRDClastExpurgo";
        final String KEY = "mRDClastExpurgo";

        // Today's date in yyyy-MM-dd form is the once-a-day key; getDate with 0 days subtracts
        // nothing.
        final String todayExpurgo = getDate(0,"yyyy-MM-dd");
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String lastExpurgo = prefs.getString(KEY, "");
        // The method returns 0 only when a date is stored and it equals today. With nothing
        // stored, as on the first run, or with any other stored day, the purge goes on.
        if((!lastExpurgo.isEmpty()) &&
                (lastExpurgo.isEmpty() || lastExpurgo.equals(todayExpurgo)))
        {
            ServerHandler.Log_w(TAG(), "Obs.: Proximo expurgo sera efetivado somente no dia seguinte.");
            return 0;
        }

        // Today is recorded before the purge runs. A purge that fails or finds nothing therefore
        // still blocks another attempt until the date changes. apply writes the preference in the
        // background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, todayExpurgo);
        editor.apply();

        // The cutoff is `days` days before now, in epoch milliseconds as logonTime is stored. For
        // example, days = 30 gives the moment 30 days back, and days = 0 gives now.
        long maxDate = System.currentTimeMillis() - days * 86400000L;

        List<File> files = new ArrayList<File>();
        List<String> filesNames = new ArrayList<String>();
        Set<String> imageIds = new HashSet<String>();
        Set<String> checkIds = new HashSet<String>();
        Set<String> depositIds = new HashSet<String>();
        Set<String> sessionIds = new HashSet<String>();
        // Sessions that logged on at or before the cutoff are selected whether or not they have
        // logged off. The inner joins skip a session with no deposit, check or image rows, so its
        // Session row is kept. Unlike deleteDeposit, this query has no depositIdExt filter, so
        // transmitted deposits are purged too.
        String sql =
                "select i.localFilePath, " +
                        " i.imageId, " +
                        " c.checkId, " +
                        " d.depositId," +
                        "  s.sessionId " +
                        "  from Images i, " +
                        " Checks c," +
                        " Deposits d," +
                        "  Session s " +
                        " where s.logonTime <= ? " +
                        " and s.sessionId = d.depositSessionId " +
                        " and d.depositId = c.checkDepositId " +
                        " and c.checkId   = i.imageCheckId ";
        try (Cursor sessionInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(maxDate)
                     })
        ) {

            // Sets drop the repeats that the join produces, so each session, deposit, check and
            // image id is deleted only once.
            while (sessionInfo.moveToNext()) {
                filesNames.add(sessionInfo.getString(0));
                imageIds.add(sessionInfo.getString(1));
                checkIds.add(sessionInfo.getString(2));
                depositIds.add(sessionInfo.getString(3));
                sessionIds.add(sessionInfo.getString(4));
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteSessions() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteSessions() Error: " + e.getMessage());
        }

        // Same listing of each file and its numbered parts as in deleteDeposit.
        for (String fileName : filesNames) {
            long len;
            ServerHandler.Log_d(TAG(),"listing: " + fileName);
            File file = new File(fileName);
            files.add(file);

            // Also lists the numbered parts of the file, one per ImageUtil.sizeOfFiles bytes (name.001, name.002, ...)
            len = file.length();
            long parts = len / ImageUtil.sizeOfFiles;
            if(len % ImageUtil.sizeOfFiles != 0)
                parts++;

            for(int f = 1; f <= parts; f++)
            {
                String recordFilename = String.format("%s.%03d",fileName, f);
                ServerHandler.Log_d(TAG(), "listing: " + recordFilename);
                files.add(new File(recordFilename));
            }
        }
        // The eraser runs alongside the row deletes, and files are erased even if the transaction
        // rolls back.
        EraseFilesThread threadEraseFiles = new EraseFilesThread(files);
        threadEraseFiles.start();

        int numDel = 0, numDelCk = 0;
        try {
            // Deletion runs from images up to sessions, so each parent goes after its children
            // within the transaction.
            _db.beginTransaction();

            for (String imageId : imageIds) {
                numDel += _db.delete("ImageUrls", "imageId = ? ", new String[]{imageId});
                numDelCk += _db.delete("Images", "imageId = ? ", new String[]{imageId});
            }
            ServerHandler.Log_d(TAG(), "[EXPURGO] imageURLs deleted: " + numDel);
            ServerHandler.Log_d(TAG(), "[EXPURGO] images    deleted: " + numDelCk);
            numDelCk = 0;
            for (String checkId : checkIds) {
                numDelCk += _db.delete("Checks", "checkId = ? ", new String[]{checkId});
            }
            ServerHandler.Log_d(TAG(), "[EXPURGO] checks    deleted: " + numDelCk);
            numDelCk = 0;
            for (String depositId : depositIds) {
                numDelCk += _db.delete("Deposits", "depositId = ? ", new String[]{depositId});
            }
            ServerHandler.Log_d(TAG(), "[EXPURGO] deposits  deleted: " + numDelCk);
            numDelCk = 0;
            for (String sessionId : sessionIds) {
                numDelCk += _db.delete("Session", "sessionId = ? ", new String[]{sessionId});
            }
            ServerHandler.Log_d(TAG(), "[EXPURGO] sessions  deleted: " + numDelCk);
            // Commits only if every delete of the five tables went through. Otherwise
            // endTransaction rolls all of them back.
            _db.setTransactionSuccessful();

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteSessions() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteSessions() Error: " + e.getMessage());
        }
        finally {
            _db.endTransaction();
        }

        try
        {
            // Waits for file deletion to finish. An interrupted wait is logged and the method
            // returns while the thread may still be running.
            threadEraseFiles.join();
        }
        catch (InterruptedException e)
        {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: deleteSessions() Error: " + e.getMessage());
        }
        // Counts the sessions the query found, not the rows deleted. The method also returns 0
        // when the purge already ran today.
        return sessionIds.size();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getSession return the Session requested.
    // On Error, this method will return null.
    // sessionId    Value returned by newSession
    // activeOnly   If true, the current session shall be returned.
    //              Select the current session executed/stored at current device.
    // return       Session data object.
    public Session getSession(String sessionId, boolean activeOnly) {
        // With activeOnly, a logged-off session is reported as not found and null is returned.
        String sql = "SELECT * FROM Session WHERE sessionId = ?";
        if(activeOnly)
            sql += " and logoffTime is null";
        Session session = null;
        // String.valueOf turns a null argument into the text "null", so the query looks for that
        // literal value instead of failing.
        try (Cursor sessionInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(sessionId)
                     })
        ) {

            // Only the first row is read. logonTime and any non-null logoffTime are epoch
            // milliseconds, turned into java.sql.Date.
            if (sessionInfo.moveToFirst()) {
                session = new Session();
                session.sessionId(sessionInfo.getString(sessionInfo.getColumnIndexOrThrow("sessionId")))
                        .deviceId(sessionInfo.getString(sessionInfo.getColumnIndexOrThrow("deviceId")))
                        .logonTime(new Date(sessionInfo.getLong(sessionInfo.getColumnIndexOrThrow("logonTime"))))
                        .logoffTime(sessionInfo.isNull(sessionInfo.getColumnIndexOrThrow("logoffTime")) ? null : new Date(sessionInfo.getLong(sessionInfo.getColumnIndexOrThrow("logoffTime"))));
                ServerHandler.Log_i(TAG(), "session [" + sessionId + "] was found");
            }
            else
                ServerHandler.Log_i(TAG(), "session [" + sessionId + "] not found");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getSession() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getSession() Error: " + e.getMessage());
        }

        // Null means no matching row, a row left out by activeOnly, or a failed read.
        return session;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getSessions return all the Sessions of an accountId.
    // On Error, this method will return an empty List.
    // accountId    Value returned by newSession
    // return       List of Sessions data object.
    public List<Session> getSessions(String accountId) {

        List<Session> sessions = new ArrayList<Session>();
        String sql = "SELECT * FROM Session WHERE accountId = ?" ;
        // accountId is bound as a parameter. A null argument becomes the text "null" through
        // String.valueOf.
        try (Cursor sessionsInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(accountId)
                     })
        ) {

            // Each row becomes one Session without deposits. Deposits are filled in after this
            // cursor is closed.
            while (sessionsInfo.moveToNext()) {
                Session session = new Session();
                session.sessionId(sessionsInfo.getString(sessionsInfo.getColumnIndexOrThrow("sessionId")))
                        .deviceId(sessionsInfo.getString(sessionsInfo.getColumnIndexOrThrow("deviceId")))
                        .logonTime(new Date(sessionsInfo.getLong(sessionsInfo.getColumnIndexOrThrow("logonTime"))))
                        .logoffTime(sessionsInfo.isNull(sessionsInfo.getColumnIndexOrThrow("logoffTime")) ? null : new Date(sessionsInfo.getLong(sessionsInfo.getColumnIndexOrThrow("logoffTime"))));

                sessions.add(session);
                ServerHandler.Log_v(TAG(), session.toString());
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getSessions() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getSessions() Error: " + e.getMessage());
        }

        // This runs one query per session. getDeposits(Session) already assigns the list to the
        // session, and the call here sets the same list again.
        for (Session session: sessions) {
            List<Deposit> deposits = getDeposits(session);
            session.setDeposits(deposits);
        }

        // Empty on failure. Sessions read before an exception are still returned, and they still
        // get their deposits.
        return sessions;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDeposits return all the deposits of a session and assigns them to the session.
    // On Error, this method will return an empty List.
    // session      Session data object.
    // return       List of Deposits data object.
    private List<Deposit> getDeposits(Session session) {

        // This private overload loads deposits without their checks, unlike getDeposits(String).
        List<Deposit> deposits = new ArrayList<Deposit>();
        String sql = "SELECT * FROM Deposits WHERE depositSessionId = ?" ;
        try (Cursor depositsInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(session.getSessionId())
                     })
        ) {

            while (depositsInfo.moveToNext()) {
                String barcode = depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("barcode"));
                // setBarcode is called for every row read, so after the loop the audit controller
                // holds the barcode of the last deposit.
                AuditController.setBarcode(barcode);

                Deposit deposit = new Deposit();
                deposit.setDepositId(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("depositId")));
                deposit.setAmount(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("amount")));
                deposit.setBarcode(barcode);
                // The state is stored as text and mapped back to the enum through fromValue.
                deposit.setState(Deposit.StateEnum.fromValue(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("state"))));
                ServerHandler.Log_v(TAG(), deposit.toString());

                deposits.add(deposit);
            }
            // An exception partway through skips this assignment and returns the deposits read so
            // far.
            session.setDeposits(deposits);
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposits() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposits() Error: " + e.getMessage());
        }

        return deposits;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDeposit return the deposit requested.
    // On Error, this method will return null.
    // depositId    Value returned by newDeposit
    // return       Deposit data object.
    public Deposit getDeposit(String depositId) {
        Deposit deposit = null;

        // Null is rejected before the query, because String.valueOf below would otherwise bind the
        // text "null".
        if(depositId == null) {
            ServerHandler.Log_d(TAG(), "null depositId");
            return null;
        }

        String sql = "SELECT * FROM Deposits WHERE depositId = ?" ;
        try (Cursor depositInfo =
                     _db.rawQuery(sql, new String[]{
                     String.valueOf(depositId)
             })
        ) {
            // Only the first matching row is read. Its checks are not loaded here.
            if (depositInfo.moveToFirst()) {
                String barcode = depositInfo.getString(depositInfo.getColumnIndexOrThrow("barcode"));
                AuditController.setBarcode(barcode);
                deposit = new Deposit();
                deposit.setDepositId(depositInfo.getString(depositInfo.getColumnIndexOrThrow("depositId")));
                deposit.setAmount(depositInfo.getString(depositInfo.getColumnIndexOrThrow("amount")));
                deposit.setBarcode(barcode);
                deposit.setState(Deposit.StateEnum.fromValue(depositInfo.getString(depositInfo.getColumnIndexOrThrow("state"))));
                ServerHandler.Log_v(TAG(), deposit.toString());
            }
            else
                ServerHandler.Log_i(TAG(), "deposit [" + depositId + "] not found");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposit() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposit() Error: " + e.getMessage());
        }

        return deposit;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDepositCheckLimits return current number of checks and maximum of checks.
    // The maximum of checks is defined by configuration.
    // On Error, the maximum of checks is returned by default: 4
    // return       CheckLimit object which contains the number of checks and max number of checks.
    public CheckLimit getDepositCheckLimits(String sessionId, String depositId) {
        // 4 is the fallback when the session or its configuration row is missing, or when the
        // query fails.
        int maximumChecks = 4;
        int numChecks = 0;

        //Get max of checks.
        String sql = "select c.maximumChecks " +
                        " from Configuration c, " +
                        " Session s" +
                        " where s.configurationId = c.configurationId " +
                        " and s.sessionId = ?";
        // Session links to Configuration through the configurationId that doLogin stored.
        // newConfiguration recreates the table with a new getGUID id, so sessions that stored an
        // older id fall back to the default.
        try (Cursor depositInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(sessionId)
                     })
        ) {

            if (depositInfo.moveToFirst()) {
                // newConfiguration writes this value as the text of an integer, and the INTEGER
                // column stores it as a number, so getInt reads it directly.
                maximumChecks = depositInfo.getInt(0);
            }

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositCheckLimits() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositCheckLimits() Error: " + e.getMessage());
        }

        //Get count of checks of current deposit.
        sql = "select count(1) " +
                " from Checks c" +
                " where c.checkDepositId = ? ";
        // count(1) always returns exactly one row, 0 when the deposit has no checks. numChecks
        // stays at its initial 0 only when the query fails.
        try (Cursor checkInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(depositId)
                     })
        ) {

            if (checkInfo.moveToFirst()) {
                numChecks = checkInfo.getInt(0);
            }

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositCheckLimits() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositCheckLimits() Error: " + e.getMessage());
        }

        ServerHandler.Log_d(TAG(), "maximumChecks: " + maximumChecks + ", count: " + numChecks);
        // For example, a configuration with maximumChecks 5 and a deposit with three check rows
        // give max 5 and count 3.
        return new CheckLimit(maximumChecks, numChecks);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDepositExt return the deposit requested.
    // On Error, this method will return null.
    // depositSessionId  The external deposit identification (depositIdExt)
    // return       Deposit data object.
    public Deposit getDepositExt(String depositSessionId) {
        Deposit depositExt = null;
        // The argument is matched against depositIdExt. The returned Deposit carries the local
        // depositId column, not the external id.
        String sql = "SELECT * FROM Deposits WHERE depositIdExt = ?" ;
        try (Cursor depositInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(depositSessionId)
                     })
        ) {
            // Only the first match is read, and its checks are not loaded.
            if (depositInfo.moveToFirst()) {
                String barcode = depositInfo.getString(depositInfo.getColumnIndexOrThrow("barcode"));
                AuditController.setBarcode(barcode);
                depositExt = new Deposit();
                depositExt.setDepositId(depositInfo.getString(depositInfo.getColumnIndexOrThrow("depositId")));
                depositExt.setAmount(depositInfo.getString(depositInfo.getColumnIndexOrThrow("amount")));
                depositExt.setBarcode(barcode);
                depositExt.setState(Deposit.StateEnum.fromValue(depositInfo.getString(depositInfo.getColumnIndexOrThrow("state"))));
                ServerHandler.Log_v(TAG(), depositExt.toString());
            }
            else
                ServerHandler.Log_i(TAG(), "deposit [" + depositSessionId + "] not found");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositExt() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositExt() Error: " + e.getMessage());
        }

        return depositExt;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDepositSessionId return the session of a deposit, the key deleteDeposit takes.
    // depositId    Value returned by newDeposit
    // return       depositSessionId, or null when the deposit is not found.
    public String getDepositSessionId(String depositId) {
        // No catch here, so an SQLException reaches the caller, while try-with-resources still
        // closes the cursor. A null depositId makes binding fail rather than match any row.
        try (Cursor depositInfo = _db.rawQuery("SELECT depositSessionId FROM Deposits WHERE depositId = ?", new String[]{depositId})) {
            return depositInfo.moveToFirst() ? depositInfo.getString(0) : null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDepositIdExt return the depositIdExt of a deposit.
    // On Error, this method will return null.
    // depositId    Value returned by newDeposit
    // return       depositIdExt.
    public String getDepositIdExt(String depositId) {
        String depositIdExt = null;
        String sql = "SELECT * FROM Deposits WHERE depositId = ?" ;
        try (Cursor depositInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(depositId)
                     })
        ) {
            if (depositInfo.moveToFirst()) {
                // Null here means the row exists but holds no external id yet. The same null comes
                // back when the row is missing or the read fails, so the return value alone cannot
                // tell these cases apart.
                depositIdExt = depositInfo.getString(depositInfo.getColumnIndexOrThrow("depositIdExt"));
                if(depositIdExt != null)
                    ServerHandler.Log_v(TAG(), "depositIdExt: " + depositIdExt);
                else{
                    ServerHandler.Log_v(TAG(), "depositIdExt: null");
                }
            }
            else
                ServerHandler.Log_i(TAG(), "deposit [" + depositId + "] not found");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositIdExt() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDepositIdExt() Error: " + e.getMessage());
        }

        return depositIdExt;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getDeposits return all deposits of one Account Id.
    // On Error, this method will return an empty List.
    // accountId    The account identification
    // return       List of Deposits data object.
    public List<Deposit> getDeposits(String accountId) {

        List<Deposit> deposits = new ArrayList<Deposit>();
        // Matches on the deposit's own accountId column, which newDeposit and newDepositExt fill
        // from the Deposit object.
        String sql = "SELECT * FROM Deposits WHERE accountId = ?" ;
        try (Cursor depositsInfo =
                     _db.rawQuery(sql, new String[]{
                             accountId
                     })
        ) {

            while (depositsInfo.moveToNext()) {
                String barcode = depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("barcode"));
                AuditController.setBarcode(barcode);

                Deposit deposit = new Deposit();
                deposit.setDepositId(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("depositId")));
                deposit.setAmount(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("amount")));
                deposit.setBarcode(barcode);
                deposit.setState(Deposit.StateEnum.fromValue(depositsInfo.getString(depositsInfo.getColumnIndexOrThrow("state"))));

                deposits.add(deposit);
                // Checks are loaded with onlyCmc7 true, so their images carry type, size and path
                // but no image data. This nested query runs while the deposits cursor is still
                // open.
                deposit.setChecks(getChecks(deposit.getDepositId(), true));
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposits() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getDeposits() Error: " + e.getMessage());
        }

        return deposits;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getCheckDepositId return the depositId of a check.
    // On Error, this method will return null.
    // checkId  Value returned by newCheck
    // return       check's depositId.
    public String getCheckDepositId(String checkId) {
        String checkDepositId = null;
        // Reads the whole row but keeps only checkDepositId. Null means there is no such check or
        // the read failed.
        String sql = "SELECT * FROM Checks WHERE checkId = ?";
        try (Cursor checkInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(checkId)
                     })
        ) {
            if (checkInfo.moveToFirst()) {
                checkDepositId = checkInfo.getString(checkInfo.getColumnIndexOrThrow("checkDepositId"));
                ServerHandler.Log_v(TAG(), checkDepositId);
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getCheckDepositId() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getCheckDepositId() Error: " + e.getMessage());
        }

        return checkDepositId;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    public Check getCheck(String checkId, boolean onlyCmc7) {
        // Reads one check by key and attaches its images through getImages with the same onlyCmc7
        // flag. Null is returned when no row matches.
        Check check = null;
        String sql = "SELECT * FROM Checks WHERE checkId = ?";
        try (Cursor checkInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(checkId)
                     })
        ) {
            if (checkInfo.moveToFirst()) {
                check = new Check();
                check.setCheckId(checkInfo.getString(checkInfo.getColumnIndexOrThrow("checkId")));
                check.setAmount(checkInfo.getString(checkInfo.getColumnIndexOrThrow("amount")));
                check.setCmc7(checkInfo.getString(checkInfo.getColumnIndexOrThrow("cmc7")));
                check.setState(Check.StateEnum.fromValue(checkInfo.getString(checkInfo.getColumnIndexOrThrow("state"))));
                check.setImages(getImages(check.getCheckId(), onlyCmc7));
                ServerHandler.Log_v(TAG(), check.toString());
            }
        } catch (SQLException e) {
            // Only SQLException is handled. A missing column, which makes getColumnIndexOrThrow
            // throw IllegalArgumentException, or any other runtime error reaches the caller.
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getCheck() Error: " + e.getMessage());
        }

        return check;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getChecks return all the Check which belonging to the one deposit.
    // On Error, this method will return an empty List.
    // depositId    Value returned by getDeposit or newDeposit
    // return       List of Check data object.
    public List<Check> getChecks(String depositId, boolean onlyCmc7) {
        // Each check runs one getImages query while this cursor is still open. With onlyCmc7
        // false, every image with a local path goes through encodeImage, so the cost grows with
        // the number of images.
        List<Check> checks = new ArrayList<Check>();
        String sql = "SELECT * FROM Checks WHERE checkDepositId = ?";
        try (Cursor checksInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(depositId)
                     })
        ) {

            while (checksInfo.moveToNext()) {
                Check check = new Check();
                check.setCheckId(checksInfo.getString(checksInfo.getColumnIndexOrThrow("checkId")));
                check.setAmount(checksInfo.getString(checksInfo.getColumnIndexOrThrow("amount")));
                check.setCmc7(checksInfo.getString(checksInfo.getColumnIndexOrThrow("cmc7")));
                check.setState(Check.StateEnum.fromValue(checksInfo.getString(checksInfo.getColumnIndexOrThrow("state"))));
                check.setImages(getImages(check.getCheckId(), onlyCmc7));

                checks.add(check);
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getChecks() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getChecks() Error: " + e.getMessage());
        }

        return checks;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getImages return all the Images which belonging to the one check.
    // On Error, this method will return an empty List.
    // checkId     Value returned by getCheck, newCheck or newCheckExt
    // onlyCmc7    If true, images data shall be nulled.
    // return      List of Image data object.
    public List<Image> getImages(String checkId, boolean onlyCmc7) {
        List<Image> imagesLst = new ArrayList<Image>();
        String sql = "SELECT * FROM Images WHERE imageCheckId = ?";
        // Only SQLException is handled in this method; any other runtime error reaches the caller.
        try (Cursor imageInfo =
                     _db.rawQuery(sql, new String[]{
                             String.valueOf(checkId)
                     })
        ) {
            String localFilePath;
            while (imageInfo.moveToNext()) {
                Image image = new Image();
                image.setFileSize(imageInfo.getInt(imageInfo.getColumnIndexOrThrow("fileSize")));
                localFilePath = imageInfo.getString(imageInfo.getColumnIndexOrThrow("localFilePath"));
                image.setLocalFilePath(localFilePath);
                image.setImageType(Image.ImageTypeEnum.fromValue(imageInfo.getString(imageInfo.getColumnIndexOrThrow("imageType"))));
                // Image data has three possible sources. onlyCmc7 leaves it null. A row with a
                // localFilePath, as newCheck writes, is read back from disk by encodeImage, which
                // also overwrites fileSize. A row without a path, as newCheckExt writes, supplies
                // its inline image column, which already carries the data URI prefix.
                if(onlyCmc7)
                    image.setImage(null);
                else if(localFilePath != null)
                    encodeImage(image);    //Carrega e decifra a imagem do arquivo local
                else
                    image.setImage(imageInfo.getString(imageInfo.getColumnIndexOrThrow("image")));

                imagesLst.add(image);
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getImages() Error: " + e.getMessage());
        }

        return imagesLst;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the list of files of an imageCheck.
     * @param check receives the Check.
     * @return the list of file paths;
     */
    public List<String> getImagesFilePath(Check check) {
        List<String> imagesFilePath = new ArrayList<String>();
        // A null check is logged and produces an empty list, without a query.
        if (check != null) {
            String sql = "SELECT * FROM Images WHERE imageCheckId = ?";
            try (Cursor imageInfo =
                         _db.rawQuery(sql, new String[]{
                                 check.getCheckId()
                         })
            ) {

                while (imageInfo.moveToNext()) {
                    String filePath = imageInfo.getString(imageInfo.getColumnIndexOrThrow("localFilePath"));
                    // Rows without a path, such as those holding inline image data, are skipped,
                    // so the list can be shorter than the number of images.
                    if(filePath != null && !filePath.isEmpty()) {
                        imagesFilePath.add(filePath);
                        ServerHandler.Log_v(TAG(), filePath);
                    }
                }
            } catch (SQLException e) {
                ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getImagesFilePath() Error: " + e.getMessage());
            }
        }
        else
            ServerHandler.Log_e(TAG(), "Cheque nulo");

        return imagesFilePath;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //newDeposit create a new deposit, associating to a valid session.
    //Deposit     Deposit data object.
    //sessionId   The valid session.
    //return      Deposit data object plus the Id assigned to this new object (internal identification).
    public Deposit newDeposit(Session session, Deposit deposit) {
        Deposit depRet = null;
        // Both arguments are checked before the transaction starts, so a null argument returns
        // null without touching the database.
        if (deposit == null) {
            ServerHandler.Log_e(TAG(), "Deposito nulo");
            return depRet;
        }
        if (session == null) {
            ServerHandler.Log_e(TAG(), "Sessao nula");
            return depRet;
        }
        try {
            _db.beginTransaction();
            ContentValues values = new ContentValues();

            // The row key is a new getGUID value, and the state always starts as CREATED whatever
            // the object holds. Amount and barcode are not stored here;
            // setRequestDepositTransmission is the method shown that writes them.
            values.put("depositId", getGUID());
            values.put("state", Deposit.StateEnum.CREATED.toString());
            values.put("depositSessionId", session.getSessionId());
            values.put("accountId", deposit.getAccountId());
            Calendar date = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // depositDate is today's date, formatted in the device's default zone as yyyy-MM-dd
            // text.
            values.put("depositDate", sdf.format(date.getTime()));
            long depositId = _db.insert("Deposits", null, values);
            if (depositId != -1) {
                // The commit comes first, and then the deposit's id is replaced with the insert
                // row id as text.
                _db.setTransactionSuccessful();
                deposit.setDepositId(Long.toString(depositId));
                depRet = deposit;
                ServerHandler.Log_v(TAG(), deposit.toString());
            } else{
                ServerHandler.Log_e(TAG(), "Erro ao inserir os dados do deposito no banco de dados local");
                depRet = null;
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newDeposit() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newDeposit() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }
        return depRet;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //newDepositExt create a new deposit from an external deposit.
    //Deposit     Deposit data object.
    //return      Deposit data object plus the Id assigned to this new object (internal identification).
    public Deposit newDepositExt(Deposit deposit) {
        Deposit depRet = null;
        if (deposit == null) {
            ServerHandler.Log_e(TAG(), "Deposito nulo");
            return depRet;
        }
        try {
            // The barcode goes to the audit controller before anything is stored, so it is set
            // even if the insert fails.
            AuditController.setBarcode(deposit.getBarcode());
            _db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("accountId", deposit.getAccountId());
            values.put("amount", deposit.getAmount());
            values.put("barcode", deposit.getBarcode());
            // The incoming deposit's id is stored as the external id. A new local key replaces it
            // on the object after the insert.
            values.put("depositIdExt", deposit.getDepositId());
            // The state is stored as the lower-cased constant name, for example CREATED becomes
            // "created". A null state throws, the generic branch logs it, and the method returns
            // null with nothing stored.
            values.put("state", deposit.getState().name().toLowerCase());
            values.put("depositId", getGUID());
            long depositId = _db.insert("Deposits", null, values);
            if (depositId != -1) {
                _db.setTransactionSuccessful();
                deposit.setDepositId(Long.toString(depositId));
                depRet = deposit;
            } else{
                ServerHandler.Log_e(TAG(), "Erro ao inserir os dados do deposito no banco de dados local");
                depRet = null;
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newDepositExt() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newDepositExt() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }
        return depRet;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // newCheck create a new check reported on the last session.
    // On Error, this method will return null.
    // Deposit  Deposit data object.
    // Check    Check data object, the fields amount and cmc7 is optional.
    // Image    Front and back image for the check. If compression shall be
    //          needed, use encodeImage to format the image correctly for API base64.
    // return   Check data object plus the internal identification (check and image).
    public Check newCheck(Deposit depositSession, Check check, Image imageFront, Image imageBack) {
        // The check, front image and back image rows go in within one transaction. If any insert
        // returns -1, the commit is skipped, all three rows are rolled back and null is returned.
        Check checkRet = null;
        try {
            _db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("checkId", getGUID() );
            // depositSession must not be null. Only SQLException is caught below, so a
            // NullPointerException here reaches the caller after endTransaction runs.
            values.put("checkDepositId", depositSession.getDepositId());
            values.put("state", check.getState().toString());
            String cmc7 = check.getCmc7();
            if(cmc7 != null && !cmc7.isEmpty())   //Se o cmc7 foi obtido, inclui no deposito.
                values.put("cmc7", cmc7);

            long checkInsertedId = _db.insert("Checks", null, values);
            // The id is set from the insert row id before success is known, so after a failed
            // insert the passed check holds "-1".
            check.setCheckId(Long.toString(checkInsertedId));
            if(checkInsertedId != -1) {
                // encodeImage reads the file at the image's localFilePath and fills the image data
                // and fileSize. Only path, type and size go into the row; the base64 text stays on
                // the object.
                imageFront = encodeImage(imageFront);
                values = new ContentValues();

                values.put("imageId", getGUID());
                values.put("imageCheckId", check.getCheckId());
                values.put("localFilePath", imageFront.getLocalFilePath());
                values.put("imageType", imageFront.getImageType().toString());
                // getFileSize() must be non-null here. encodeImage sets it whenever it obtained a
                // temporary file.
                values.put("fileSize", imageFront.getFileSize().toString());

                long imageInsertedId = _db.insert("Images", null, values);
                imageFront.setImageId(Long.toString(imageInsertedId));
                if(imageInsertedId != -1) {
                    imageBack = encodeImage(imageBack);
                    values = new ContentValues();
                    values.put("imageId", getGUID());
                    values.put("imageCheckId", check.getCheckId());
                    values.put("localFilePath", imageBack.getLocalFilePath());
                    values.put("imageType", imageBack.getImageType().toString());
                    values.put("fileSize", imageBack.getFileSize().toString());
                    long imageBackInsertedId = _db.insert("Images", null, values);
                    imageBack.setImageId(Long.toString(imageBackInsertedId));
                    if(imageBackInsertedId != -1) {
                        // The commit happens only after the back image row is in, so a check row
                        // never persists with just one image.
                        _db.setTransactionSuccessful();
                        checkRet = check;
                    }
                    else {
                        ServerHandler.Log_e(TAG(),"Erro ao inserir os dados da imagem verso no banco de dados local");
                        checkRet = null;
                    }
                }
                else {
                    ServerHandler.Log_e(TAG(),"Erro ao inserir os dados da imagem frente no banco de dados local");
                    checkRet = null;
                }
            }
            else{
                ServerHandler.Log_e(TAG(),"Erro ao inserir os dados do cheque no banco de dados local");
                checkRet = null;
            }

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newCheck() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }
        // The images are appended to the check's existing list after the transaction ends.
        // getImages() must therefore return a non-null, modifiable list.
        if(checkRet!= null) {
            checkRet.getImages().add(imageFront);
            checkRet.getImages().add(imageBack);
        }
        return checkRet;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // newCheckExt create a new check reported on the last session from the external (ext) API.
    // On Error, this method will return null.
    // Deposit  Deposit data object.
    // Check    Check data object, all fields shall be informed, images included.
    // return   Check data object plus the internal identification (check and image).
    public Check newCheckExt(Deposit depositSession, Check check) {
        Check checkRet = null;
        try {
            _db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("checkId", getGUID());
            values.put("checkDepositId", depositSession.getDepositId());
            values.put("state", check.getState().toString());
            String cmc7 = check.getCmc7();
            if(cmc7 != null && !cmc7.isEmpty())   //Se o cmc7 foi obtido, inclui no deposito.
                values.put("cmc7", cmc7);
            if(check.getAmount() != null && !check.getAmount().isEmpty())   //Se o valor foi obtido, inclui no deposito.
                values.put("amount", check.getAmount());

            long checkInsertedId = _db.insert("Checks", null, values);
            check.setCheckId(Long.toString(checkInsertedId));
            if(checkInsertedId != -1) {

                // Each image is stored inline: its base64 text gets the data URI prefix and no
                // localFilePath is written, which is the case getImages reads back from the image
                // column.
                for (Image imageObj : check.getImages() ) {
                    // values is reused, so clear removes the check columns before each image row
                    // is built.
                    values.clear();
                    values.put("imageId", getGUID());
                    values.put("imageCheckId", check.getCheckId());
                    values.put("image", "data:image/jpeg;base64," +imageObj.getImage());

                    long imageInsertedId = _db.insert("Images", null, values);
                    imageObj.setImageId(Long.toString(imageInsertedId));
                    // A failed image insert is only logged and leaves that image's id as "-1". The
                    // loop goes on, and the transaction still commits the check and the images
                    // that were stored.
                    if(imageInsertedId == -1)
                        ServerHandler.Log_e(TAG(),"Erro ao inserir os dados da imagem no banco de dados local");
                }
                _db.setTransactionSuccessful();
                checkRet = check;
            }
            else{
                ServerHandler.Log_e(TAG(),"Erro ao inserir os dados do cheque no banco de dados local");
                checkRet = null;
            }
        } catch (SQLException e) {
            // Only SQLException is handled. Other exceptions reach the caller after endTransaction
            // rolls back.
            ServerHandler.Log_e(TAG(),"SdkmrdcDB :: newCheckExt() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }

        return checkRet;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // newImage create a new image to be insert at database (on deferred operation)
    // image    Image object
    // return   The image parameter, unchanged.
    public Image newImage(Image image) {
        //TODO: Implementacao do metodo newImage
        return image;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // newConfiguration create a new configuration into database.
    // On Error, this method will return null.
    // SDKConfiguration    Configuration object
    // return              Configuration object.
    public SDKConfiguration newConfiguration(SDKConfiguration sdkConfiguration) {
        // A null configuration returns null before any transaction starts.
        if (sdkConfiguration == null) {
            ServerHandler.Log_e(TAG(), "SDKConfiguration :: newConfiguration() :: Erro: Configuracao nula");
            return null;
        }
        try {
            // SQLite runs DDL inside transactions. If the insert below fails, the drop and create
            // are rolled back along with it and the previous table and rows come back.
            _db.beginTransaction();

            // Recria a tabela Configuration com a estrutura atual
            try {
                // Dropping and recreating the table removes every stored configuration row before
                // the new one goes in. Errors from either statement are only logged, for example
                // when the table does not exist yet.
                String dropCmd = "DROP TABLE Configuration";
                _db.execSQL(dropCmd);
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newConfiguration() Error: " + e.getMessage());
            }

            try {
                String createCmd = "CREATE TABLE IF NOT EXISTS Configuration (" +
                        "configurationId INTEGER PRIMARY KEY," +
                        "configurationName TEXT," +
                        "captureMode TEXT," +
                        "maximumChecks INTEGER," +
                        "maximumAge INTEGER," +
                        "imageFormat TEXT," +
                        "cmc7Recognition TEXT," +
                        "imageQualityAssurance TEXT," +
                        "minConfidence TEXT," +
                        "minFrameConfidence TEXT," +
                        "maxBlurinessFactor TEXT," +
                        "maxCannyBlurinessFactor TEXT," +
                        "auditLog INTEGER " +
                        ")";
                _db.execSQL(createCmd);
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newConfiguration() Error: " + e.getMessage());
            }

            ContentValues values = new ContentValues();

            // The key is a new getGUID value. Sessions stored earlier keep their old
            // configurationId, which getDepositCheckLimits joins on.
            values.put("configurationId", getGUID());
            // Each missing field falls back to a default: the device name, AUTOMATIC, the
            // ConfigurationsController limits, JPG, ENABLED, the Capture defaults, and false for
            // auditLog. Numeric values are written as text.
            values.put("configurationName", sdkConfiguration.getConfigurationName() != null
                    ? sdkConfiguration.getConfigurationName() : ConfigurationsController.getDeviceName());
            values.put("captureMode", sdkConfiguration.getCaptureMode() != null
                    ? sdkConfiguration.getCaptureMode().toString() : SDKConfiguration.CaptureModeEnum.AUTOMATIC.toString());
            values.put("maximumChecks", String.valueOf((sdkConfiguration.getMaximumChecks() != null
                    ? sdkConfiguration.getMaximumChecks()
                    : ConfigurationsController.MAXIMUM_CHECKS)));
            values.put("maximumAge", String.valueOf((sdkConfiguration.getMaximumAge() != null
                    ? sdkConfiguration.getMaximumAge()
                    : ConfigurationsController.MAXIMUM_AGE)));
            values.put("imageFormat", (sdkConfiguration.getImageFormat() != null
                    ? sdkConfiguration.getImageFormat().toString()
                    : SDKConfiguration.ImageFormatEnum.JPG.toString()));
            values.put("cmc7Recognition", (sdkConfiguration.getCmc7Recognition() != null
                    ? sdkConfiguration.getCmc7Recognition()
                    : SDKConfiguration.Cmc7RecognitionEnum.ENABLED).toString());
            values.put("imageQualityAssurance", sdkConfiguration.getImageQualityAssurance() != null
                    ? sdkConfiguration.getImageQualityAssurance().toString() :
                    SDKConfiguration.ImageQualityAssuranceEnum.ENABLED.toString());
            values.put("minConfidence", (sdkConfiguration.getMinConfidence() != null
                    ? sdkConfiguration.getMinConfidence().toString()
                    : String.valueOf(Capture.getDefaultMinConfidence())));
            values.put("minFrameConfidence", sdkConfiguration.getMinFrameConfidence() != null
                    ? sdkConfiguration.getMinFrameConfidence().toString()
                    : String.valueOf(Capture.getDefaultMinFrameConfidence()));
            values.put("maxBlurinessFactor", sdkConfiguration.getMaxBlurinessFactor() != null
                    ? sdkConfiguration.getMaxBlurinessFactor().toString()
                    : String.valueOf(Capture.getDefaultMaxBlurinessFactor()));
            values.put("maxCannyBlurinessFactor", sdkConfiguration.getMaxCannyBlurinessFactor() != null
                    ? sdkConfiguration.getMaxCannyBlurinessFactor().toString()
                    : String.valueOf(Capture.getDefaultMaxCannyBlurinessFactor()));
            // The Boolean is stored as 1 or 0, which getConfiguration reads back with getInt and a
            // non-zero test.
            values.put("auditLog", (sdkConfiguration.isAuditLog() != null ? sdkConfiguration.isAuditLog() : false));

            long conf = _db.insert("Configuration", null, values);

            ServerHandler.Log_v(TAG(), sdkConfiguration.toString());

            // On a failed insert the method returns null. The drop and create are then undone as
            // well, because the transaction does not commit.
            if (conf != -1) {
                _db.setTransactionSuccessful();
            } else{
                ServerHandler.Log_e(TAG(), "Erro ao inserir os valores de Configuracao no banco de dados SQLite");
                sdkConfiguration = null;
            }
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: newConfiguration() Error: " + e.getMessage());
            sdkConfiguration = null;
        } finally {
            _db.endTransaction();
        }
        return sdkConfiguration;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // putConfiguration put a new configuration into database
    // SDKConfiguration    Configuration object
    // return         Positive value for the number of records updated, -1 on error.
    public int putConfiguration(SDKConfiguration configuration) {
        int numUpd = -1;
        try {
            _db.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("captureMode", configuration.getCaptureMode() != null
                    ? configuration.getCaptureMode().toString() : SDKConfiguration.CaptureModeEnum.AUTOMATIC.toString());
            // Missing limits default to the literals 5 and 2 here.
            values.put("maximumChecks", configuration.getMaximumChecks() != null
                    ? String.valueOf(configuration.getMaximumChecks()) : "5");
            values.put("maximumAge", configuration.getMaximumAge() != null
                    ? String.valueOf(configuration.getMaximumAge()) : "2");
            values.put("imageFormat", (configuration.getImageFormat() != null
                    ? configuration.getImageFormat().toString()
                    : SDKConfiguration.ImageFormatEnum.JPG.toString()));
            values.put("cmc7Recognition", (configuration.getCmc7Recognition() != null
                    ? configuration.getCmc7Recognition()
                    : SDKConfiguration.Cmc7RecognitionEnum.ENABLED).toString());
            values.put("imageQualityAssurance", configuration.getImageQualityAssurance() != null
                    ? configuration.getImageQualityAssurance().toString() :
                    SDKConfiguration.ImageQualityAssuranceEnum.ENABLED.toString());
            values.put("minConfidence", (configuration.getMinConfidence() != null
                    ? configuration.getMinConfidence().toString()
                    : String.valueOf(Capture.getDefaultMinConfidence())));
            values.put("minFrameConfidence", configuration.getMinFrameConfidence() != null
                    ? configuration.getMinFrameConfidence().toString()
                    : String.valueOf(Capture.getDefaultMinFrameConfidence()));
            values.put("maxBlurinessFactor", configuration.getMaxBlurinessFactor() != null
                    ? configuration.getMaxBlurinessFactor().toString()
                    : String.valueOf(Capture.getDefaultMaxBlurinessFactor()));
            values.put("maxCannyBlurinessFactor", configuration.getMaxCannyBlurinessFactor() != null
                    ? configuration.getMaxCannyBlurinessFactor().toString()
                    : String.valueOf(Capture.getDefaultMaxCannyBlurinessFactor()));
            // auditLog is taken from the audit controller's current state, not from the
            // configuration argument.
            values.put("auditLog", AuditController.isAuditLogEnabled());

            ServerHandler.Log_d(TAG(), "update Configuration set ... where configurationName = " + configuration.getConfigurationName());

            // Rows are matched by configurationName. When no row has that name, 0 is returned and
            // the empty change still commits, for example right after cleanConfigurations.
            numUpd = _db.update("Configuration", values,
                    "configurationName = ? ",new String[]{configuration.getConfigurationName()});
            _db.setTransactionSuccessful();
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: putConfiguration() Error: " + e.getMessage());
            numUpd = -1;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: putConfiguration() Error: " + e.getMessage());
            numUpd = -1;
        } finally {
            _db.endTransaction();
        }
        return numUpd;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // cleanConfigurations deletes all the configurations from database.
    // return         Number of records deleted, -1 on error.
    public int cleanConfigurations() {
        int numDel = -1;
        try {
            _db.beginTransaction();
            ServerHandler.Log_d(TAG(), "SdkmrdcDB :: cleanConfigurations()");
            // A where clause of "1" matches every row and makes delete return how many rows it
            // removed.
            numDel = _db.delete("Configuration", "1", null);
            _db.setTransactionSuccessful();
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: cleanConfigurations() Error: " + e.getMessage());
            numDel = -1;
        } finally {
            _db.endTransaction();
        }
        return numDel;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getConfigurationId return the identification of a configuration.
    // On Error or if not found, this method will return -1.
    // configurationName    The configuration name
    // return       configurationId.
    public long getConfigurationId(String configurationName) {
        long configId = -1;

        // Only the key column is read, because the caller needs nothing else.
        String sql = "select configurationId" +
                " from Configuration" +
                " where configurationName = ? ";
        try (Cursor configInfo =
                     _db.rawQuery(sql, new String[]{
                             configurationName
                     })
        ) {
            // Only the first match is used. The result is -1 when no row has the name or when the
            // query fails.
            if (configInfo.moveToFirst()) {
                configId = configInfo.getLong(0);
            }
            else
                ServerHandler.Log_i(TAG(), "configuration [" + configurationName + "] not found");

        } catch (SQLException e) {
            // Only SQLException is handled here; other runtime errors reach the caller.
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getConfigurationId() Error: " + e.getMessage());
        }
        return configId;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // getConfiguration return the configuration requested.
    // On Error, this method will return null.
    // return       SDKConfiguration data object.
    public SDKConfiguration getConfiguration(String configurationName) {
        SDKConfiguration configurations = null;
        String sql = "SELECT * FROM Configuration WHERE configurationName = ?";
        try (Cursor config =
                     _db.rawQuery(sql, new String[]{
                             configurationName
                     })
        ) {

            if (config.moveToFirst()) {
                configurations = new SDKConfiguration();
                configurations.setConfigurationName(config.getString(config.getColumnIndexOrThrow("configurationName")));
                // Enum columns are stored as text and upper-cased before valueOf. A value with no
                // matching constant throws IllegalArgumentException, which the generic branch
                // below logs.
                configurations.setCaptureMode(SDKConfiguration.CaptureModeEnum.valueOf(config.getString(config.getColumnIndexOrThrow("captureMode")).toUpperCase()));
                // newConfiguration and putConfiguration write these limits as text; the INTEGER
                // columns store them as numbers for getInt.
                configurations.setMaximumChecks(config.getInt(config.getColumnIndexOrThrow("maximumChecks")));
                configurations.setMaximumAge(config.getInt(config.getColumnIndexOrThrow("maximumAge")));
                configurations.setImageFormat(SDKConfiguration.ImageFormatEnum.valueOf(config.getString(config.getColumnIndexOrThrow("imageFormat")).toUpperCase()));
                configurations.setCmc7Recognition(SDKConfiguration.Cmc7RecognitionEnum.valueOf(config.getString(config.getColumnIndexOrThrow("cmc7Recognition")).toUpperCase()));
                configurations.setImageQualityAssurance(SDKConfiguration.ImageQualityAssuranceEnum.valueOf(config.getString(config.getColumnIndexOrThrow("imageQualityAssurance")).toUpperCase()));
                // These four columns are probed with getColumnIndex, so a table without them
                // yields the Capture defaults. When a column is present, its text is parsed with
                // Double.valueOf.
                configurations.setMinConfidence(config.getColumnIndex("minConfidence") != -1 ? Double.valueOf(config.getString(config.getColumnIndex("minConfidence"))) : Capture.getDefaultMinConfidence());
                configurations.setMinFrameConfidence(config.getColumnIndex("minFrameConfidence") != -1 ? Double.valueOf(config.getString(config.getColumnIndex("minFrameConfidence"))) : Capture.getDefaultMinFrameConfidence());
                configurations.setMaxBlurinessFactor(config.getColumnIndex("maxBlurinessFactor") != -1 ? Double.valueOf(config.getString(config.getColumnIndex("maxBlurinessFactor"))) : Capture.getDefaultMaxBlurinessFactor());
                configurations.setMaxCannyBlurinessFactor(config.getColumnIndex("maxCannyBlurinessFactor") != -1 ? Double.valueOf(config.getString(config.getColumnIndex("maxCannyBlurinessFactor"))) : Capture.getDefaultMaxCannyBlurinessFactor());
                // auditLog is true only when the column exists and holds a non-zero integer.
                configurations.setAuditLog(config.getColumnIndex("auditLog") != -1 && config.getInt(config.getColumnIndex("auditLog")) != 0);

                ServerHandler.Log_i(TAG(), "configuration [" + configurationName + "] was found");
                ServerHandler.Log_v(TAG(), configurations.toString());
            }
            else
                ServerHandler.Log_e(TAG(), "configuration [" + configurationName + "] not found");

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getConfiguration() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: getConfiguration() Error: " + e.getMessage());
        }

        return configurations;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // setRequestDepositTransmission shall set the transmission state of a deposit, on setRequestDeposit.
    // deposit  Deposit data object (state)
    // return   Valor positivo para o numero de registros alterados.
    //          0 : Deposit match deposId failed.
    //          n>0: setRequestDepositTransmission executed. Deposit ID state was changed.
    //          -1 : Deposit is null, or the update failed.
    public int setRequestDepositTransmission(Deposit deposit) {

        // 0 is returned when no row matched, -1 when an exception occurred. The transaction commits
        // even with 0 rows.
        int numUpd = 0;
        // A null deposit returns -1 before any transaction or audit call.
        if(deposit == null) {
            ServerHandler.Log_e(TAG(), "Deposito nulo");
            return -1;
        }
        try {
            // The barcode reaches the audit controller before the update, even if the update later
            // fails.
            AuditController.setBarcode(deposit.getBarcode());
            _db.beginTransaction();
            ContentValues values = new ContentValues();
            // The state is written through getValue(), the amount and barcode replace the stored
            // ones, and the row is found by its local depositId.
            values.put("state", deposit.getState().getValue());
            values.put("amount", deposit.getAmount());
            values.put("barcode", deposit.getBarcode());
            numUpd = _db.update("Deposits", values, "depositId = ? ", new String[]{deposit.getDepositId()});
            if (numUpd < 1)
                ServerHandler.Log_w(TAG(), "Deposito [" + deposit.getDepositId() + "] nao encontrado");
            _db.setTransactionSuccessful();

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: setRequestDepositTransmission() Error: " + e.getMessage());
            numUpd = -1;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: setRequestDepositTransmission() Error: " + e.getMessage());
            numUpd = -1;
        } finally {
            _db.endTransaction();
        }
        return numUpd;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // setDepositTransmission shall set the transmission state of a deposit, on setDeposit.
    // deposit  Deposit data object (state)
    // return   Valor positivo para o numero de registros alterados.
    //          0 : Deposit match deposId failed.
    //          n>0: setDepositTransmission executed. Deposit ID state was changed.
    //          -1 : Deposit is null.
    public int setDepositTransmission(Deposit deposit, String depositUUID) {

        // The catch blocks do not reset numUpd. An exception therefore reports 0 when it came
        // before the update, and the row count when it came after.
        int numUpd = 0;
        if(deposit == null) {
            ServerHandler.Log_e(TAG(), "Deposito nulo");
            return -1;
        }
        try {
            _db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("state", deposit.getState().getValue());
            // Once depositIdExt is set, deleteDeposit no longer selects this deposit, and
            // updateDepositData can find it by this value.
            values.put("depositIdExt", depositUUID);
            numUpd = _db.update("Deposits", values, "depositId = ? ", new String[]{deposit.getDepositId()});
            if (numUpd < 1)
                ServerHandler.Log_w(TAG(), "Deposito [" + deposit.getDepositId() + "] nao encontrado");
            // The commit happens even when no row matched.
            _db.setTransactionSuccessful();

        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: setDepositTransmission() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: setDepositTransmission() Error: " + e.getMessage());
        } finally {
            _db.endTransaction();
        }
        return numUpd;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // updateDepositData shall update local data from a deposit, with the current parameter data.
    // On Error, this method will return null.
    // deposit  Deposit data object (just state, but whole deposit must be informed).
    // return   Deposit data object.
    public Deposit updateDepositData(Deposit deposit) {

        if(deposit == null) {
            ServerHandler.Log_e(TAG(), "Deposito nulo");
            return null;
        }
        try {
            _db.beginTransaction();
            // One ContentValues is cleared and reused for every update, so each statement sets
            // only the state column.
            ContentValues values = new ContentValues();

            // Updates run bottom-up: each check's images, then the check, then the deposit. A
            // missing row is only logged. A null list of checks or images is skipped.
            List<Check> checks = deposit.getChecks();
            if(checks != null) {
                for (Check checkObj : checks) {
                    List<Image> images = checkObj.getImages();
                    if (images != null) {
                        for (Image imageObj : images) {
                            values.clear();
                            // getState() must be non-null for each image, each check and the
                            // deposit. A null throws, every update of this call is rolled back,
                            // and null is returned.
                            values.put("state", imageObj.getState().getValue());
                            int numUpd = _db.update("Images", values, "imageId = ?", new String[]{imageObj.getImageId()});
                            if(numUpd < 1)
                                ServerHandler.Log_w(TAG(), "Imagem [" + imageObj.getImageId() + "] nao encontrada");
                        }
                    }
                    values.clear();
                    values.put("state", checkObj.getState().getValue());
                    int numUpd = _db.update("Checks", values, "checkId = ?", new String[]{checkObj.getCheckId()});
                    if(numUpd < 1)
                        ServerHandler.Log_w(TAG(), "Cheque [" + checkObj.getCheckId() + "] nao encontrado");
                }
            }
            values.clear();
            values.put("state", deposit.getState().getValue());
            // The deposit is matched on depositIdExt using the object's depositId, so the object
            // must carry the external id, the value setDepositTransmission stores. Images and
            // checks are matched on their local ids.
            int numUpd = _db.update("Deposits", values, "depositIdExt = ?", new String[]{deposit.getDepositId()});
            if(numUpd < 1)
                ServerHandler.Log_w(TAG(), "Deposito [" + deposit.getDepositId() + "] nao encontrado");
            _db.setTransactionSuccessful();
        } catch (SQLException e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: updateDepositData() Error: " + e.getMessage());
            deposit = null;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "SdkmrdcDB :: updateDepositData() Error: " + e.getMessage());
            deposit = null;
        } finally {
            _db.endTransaction();
        }
        return deposit;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //encode the image to transacional or data base use.
    //Image
    //returnImage decoded to base64 formate.
    protected Image encodeImage(Image image) {
        File file = null;
        Bitmap bitmap = null;

        String stringBase64 = null;
        try {
            // The file at localFilePath is passed to EncrypterUtil.decryptImage together with the
            // fixed name tempD.png, and the result is a temporary file. Any failure while
            // producing or decoding it lands in the catch and leaves the image data null.
            file = EncrypterUtil.decryptImage(image.getLocalFilePath(), "tempD.png");
            bitmap = BitmapFactory.decodeFile(file.getAbsoluteFile().toString());

            // decodeFile returns null when the bytes are not a decodable image. That case is
            // logged and the image data is set to null.
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 80 whatever the source format.
                // Base64.DEFAULT inserts line breaks in the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // The data URI prefix matches the one newCheckExt stores, so getImages returns the
                // same form for rows with a path and rows with inline data.
                stringBase64 = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                ServerHandler.Log_e(TAG(), "Erro ao ler imagem[" + image.getLocalFilePath() + "]");
                stringBase64 = null;
            }
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), e.getMessage());
            stringBase64 = null;
        }

        // The image is changed in place and also returned, so callers may use either reference.
        image.setImage(stringBase64);
        if (file != null) {
            // fileSize becomes the length of the temporary file, which is then deleted. When no
            // file was returned, fileSize keeps its old value.
            image.setFileSize((int) file.length());
            if (!file.delete())
                ServerHandler.Log_e(TAG(), "Erro ao remover arquivo: " + file.getName());
        }
        return image;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // private methods needed to accomplish methods
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private int getGUID() {
        // An int taken from a random UUID's hashCode and passed through Math.abs. It is the key
        // for every new Session, Deposits, Checks, Images and Configuration row written here.
        return Math.abs(java.util.UUID.randomUUID().hashCode());
    }

    /* Returns the calculated date once subtract the days desired */
    public String getDate(int days, String patternDate) {
        // An empty pattern falls back to yyyy-MM-dd.
        if(patternDate.isEmpty())
            patternDate = "yyyy-MM-dd";
        String date;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(patternDate);

        // days is subtracted from today. getDate(1, "yyyy-MM-dd") gives yesterday, a negative
        // value gives a future date, and 0 leaves today.
        if (days != 0)
            calendar.add(Calendar.DAY_OF_MONTH, days * (-1));

        // Formatted with the device's default time zone and locale, as Calendar.getInstance and
        // SimpleDateFormat use them.
        date = sdf.format(calendar.getTime());
        return date;
    }

    /**
     * Worker that deleteDeposit and deleteSessions start to delete files off the calling thread.
     * As an inner class it can use TAG for its log lines.
     */
    class EraseFilesThread extends Thread{

        /**
         * The list is kept as given, not copied; both callers stop changing it once the thread
         * starts.
         */
        List<File> files = null;
        EraseFilesThread(List<File> filesToExclude) {
            this.files = filesToExclude;
        }
        public void run() {
            try
            {
                for(File fileToExclude : files) {
                    try
                    {
                        // File.delete returns false when nothing was deleted. The path is then
                        // retried with every occurrence of .jpg replaced by .png, so img.jpg falls
                        // back to img.png. A path without .jpg is retried unchanged.
                        if(!fileToExclude.delete())
                        {
                            File pngFile = new File(fileToExclude.getAbsolutePath().replace(".jpg",".png"));
                            if(pngFile.delete())
                                ServerHandler.Log_w(TAG(), "Deleting " + pngFile.getName() + "... Ok");
                        }
                        else
                            ServerHandler.Log_w(TAG(), "Deleting " + fileToExclude.getName() + "... Ok");
                    }
                    catch(Exception e) {
                        // A failure on one file is logged, and the loop goes on to the next file.
                        ServerHandler.Log_e(TAG(), "SdkmrdcDB :: EraseFilesThread :: Error: " + e.getMessage());
                    }
                }
            }
            catch(Exception e)
            {
                // Catches anything thrown outside the per-file handling, such as a null list, so
                // the thread ends with a log line instead of an uncaught exception.
                ServerHandler.Log_e(TAG(), "SdkmrdcDB :: EraseFilesThread :: Error: " + e.getMessage());
            }
        }

    }
}
