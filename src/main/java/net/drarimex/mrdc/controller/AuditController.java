/*
 * Collects log lines, echoes them to Logcat and, when audit logging is enabled, queues them for
 * sending to the audit web service. A single worker thread checks every second that the server's
 * host and port accept a TCP connection. Once at least ten messages are queued, it sends them in
 * batches of ten and removes each batch only after a non-null reply. The queue is mirrored into
 * TinyDB: setContext merges the stored list back in, and later syncs overwrite it. Shared static
 * state is guarded by synchronized methods plus a fair lock. Call setConfiguration before
 * setContext so that the startup reload sees auditing enabled.
 */
package net.drarimex.mrdc.controller;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.Audit;
import io.swagger.client.model.Message;
import io.swagger.client.model.SDKConfiguration;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.Capture;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.database.TinyDB;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class AuditController {

    /**
     * The tag is rebuilt on each call from the SDK version and this class's name.
     */
    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + AuditController.class.getName();
    }



    // -- ATTRIBUTES --------------------------------------
    private static final boolean debugMode = false;
    /**
     * Pause between rounds of the worker loop; it is also the wait before a failed batch is tried
     * again.
     */
    private static final int threadDelay = 1000;        // 1 sec
    /**
     * This value is both the threshold that starts a drain and the batch size. With 9 queued
     * messages nothing is sent; with 23 queued, batches of 10, 10 and 3 are sent, because
     * getFirstNFromQueue takes at most what is present.
     */
    private static final int minQueueSize = 10;         // Minimum items to collect messages in queue before sending to web service
    private static final int queueSendDelay = 50;       // ms to sleep between each message sending operation
    /**
     * purgeQueue drops entries from index 0 until at most this many remain.
     */
    private static final int maxQueueSize = 5000;

    /**
     * This lock is held by the worker during a drain and by the background reload, so the two
     * never interleave on the queue or TinyDB. Fairness grants it in request order.
     */
    private static final Lock mutex = new ReentrantLock(true);
    /**
     * It is volatile so that the worker loop sees end() clearing it from another thread. While it
     * is set, begin() will not start a second worker.
     */
    private static volatile boolean threadBegun = false;

    // Handle C++ msgs:
    private static CppAuditController cppAuditController = new CppAuditController();
    private static String DB_key = "auditControllerQueue";      // Identification of this queue for TinyDB

    /**
     * The list is ordered oldest first: index 0 is sent first and purged first.
     */
    private static ArrayList<MsgObj> queue = new ArrayList<MsgObj>();
    /**
     * The database is created lazily in refreshPersistentQueue, and only once a context exists.
     */
    private static TinyDB tinyDB = null;
    /**
     * The application context is set at most once by setContext.
     */
    private static Context context = null;

    private static String osVersion = "Android " + Build.VERSION.RELEASE;
    /**
     * This value is sent with every batch, in the form "<version> [Android <release>]".
     * setAppVersion replaces only the part before the bracket.
     */
    private static String appVersion = SDKVersion.KNOWN_VERSION + " ["+osVersion+"]";

    /**
     * The field stays null until setConfiguration or refreshConfiguration fills it. While it is
     * null, auditing counts as disabled unless ConfigUtil.forceAuditLog is set.
     */
    private static SDKConfiguration configuration = null;
    /**
     * Sent as the device id of every batch. It is taken from the configuration name in
     * setConfiguration.
     */
    private static String deviceName = "";
    /**
     * Sent with every batch; it stays empty until setBarcode is called.
     */
    private static String barcode = "";
    //----------------------------------------------------



    // -- PUBLIC VARIABLES --------------------------------
    public static final String DEBUG = "DEBUG";
    public static final String VERBOSE = "VERBOSE";
    public static final String ERROR = "ERROR";
    public static final String WARNING = "WARNING";
    public static final String INFO = "INFO";
    //----------------------------------------------------



    // -- INTERNAL CLASSES --------------------------------
    private static class MsgObj {

        public String level = DEBUG;
        public String tag = "";
        public String msg = "";
        /**
         * The timestamp is captured when the object is built, so the two-argument log methods
         * stamp the creation time.
         */
        public String timestamp = timestampNow();

        /**
         * The result is UTC in ISO-8601 form with milliseconds and a literal Z suffix. A new
         * SimpleDateFormat is made per call because instances of that class are not thread-safe to
         * share.
         */
        private static String timestampNow() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(Calendar.getInstance().getTime());
        }


        public void setLevel(String newLevel) {
            // An empty or unknown level falls back to DEBUG; for example, "TRACE" becomes DEBUG. A
            // null argument throws a NullPointerException from isEmpty.
            level = (newLevel.isEmpty() || !(newLevel.equals(DEBUG) || newLevel.equals(VERBOSE) || newLevel.equals(ERROR) || newLevel.equals(WARNING) || newLevel.equals(INFO)) ? DEBUG : newLevel);
        }

        public String getLevel() {
            return level;
        }

        public void setTag(String newTag) {
            tag = newTag;
        }

        public String getTag() {
            return tag;
        }

        public void setMessage(String newMsg) {
            msg = newMsg;
        }

        public String getMessage() {
            return msg;
        }

        public void setTimestamp(String novoTimestamp) {
            // An empty string keeps the creation-time stamp, so callers may pass "" to mean "now".
            if (!novoTimestamp.isEmpty())
                timestamp = novoTimestamp;
        }

        public String getTimestamp() {
            return timestamp;
        }

    }
    //----------------------------------------------------



    // -- SETTERS -----------------------------------------
    public static void setContext(Context newContext) {
        // A null argument is ignored and does not use up the single allowed set. Any call after
        // the first successful one is ignored, even with a different context.
        if (newContext == null || context != null)      // Can only set context once!!!
            return;

        // Keeping the application context ties the static field to the app's lifetime instead of
        // the caller's.
        context = newContext.getApplicationContext();
        startCppQueueListener();
        // The reload runs on its own thread. It returns at once if auditing is not yet enabled, so
        // in that case stored messages are not restored.
        refreshPersistentQueueBackground(true);
        // begin() is a no-op while auditing is disabled; each later addToQueue call tries it
        // again.
        begin();
    }


    public static void setAppVersion(String newVersion) {
        String appMask = newVersion;
        // Both the NO_VERSION marker and an empty string fall back to KNOWN_VERSION.
        if(newVersion.equals(SDKVersion.NO_VERSION) || newVersion.isEmpty())
            appMask = SDKVersion.KNOWN_VERSION;

        appVersion = appMask +" ["+osVersion+"]";
    }


    public static void setConfiguration(SDKConfiguration newConfig) {
        // A null argument keeps the previous configuration and device name.
        if(newConfig == null)
            return;

        configuration = newConfig;
        deviceName = configuration.getConfigurationName();
    }


    public static void setBarcode(String newBarcode) {
    	barcode = newBarcode;
    }
    //----------------------------------------------------



    // -- LOG -------------------------------------------

    // ---- C++ CALLS ----
    private static void startCppQueueListener() {
    	cppAuditController.startListener();
    }


    private static void stopCppListener() {
        cppAuditController.stopListener();
    }
    //---------------------

    // ---- VERBOSE ----
    public static void logVerbose(String tag, String msg, String timestamp) {
    	// Nothing is logged when the tag or message is empty, not even to Logcat. A null tag or
    	// message throws.
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	// With auditing off, the line goes only to Logcat and nothing is queued.
    	if(!isAuditLogEnabled()) {
            Log.v(tag, msg);
            return;
        }
        // The "~ " prefix marks Logcat lines that were also queued for audit.
        Log.v(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(VERBOSE);
        novo.setTag(tag);
        novo.setMessage(msg);
        // An empty timestamp keeps the creation time (see setTimestamp).
        novo.setTimestamp(timestamp);

        addToQueue(novo);
    }
    /**
     * Same as the overload above, except that the message keeps its creation-time stamp.
     */
    public static void logVerbose(String tag, String msg) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.v(tag, msg);
            return;
        }

    	Log.v(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(VERBOSE);
        novo.setTag(tag);
        novo.setMessage(msg);

        addToQueue(novo);
    }


    // ---- DEBUG ----
    public static void logDebug(String tag, String msg, String timestamp) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.d(tag, msg);
            return;
        }
        Log.d(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(DEBUG);
        novo.setTag(tag);
        novo.setMessage(msg);
        novo.setTimestamp(timestamp);

        addToQueue(novo);
    }
    /**
     * The same flow as logVerbose, but at DEBUG level.
     */
    public static void logDebug(String tag, String msg) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.d(tag, msg);
            return;
        }

        Log.d(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(DEBUG);
        novo.setTag(tag);
        novo.setMessage(msg);

        addToQueue(novo);
    }


    // ---- ERROR ----
    public static void logError(String tag, String msg, String timestamp) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.e(tag, msg);
            return;
        }
        Log.e(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(ERROR);
        novo.setTag(tag);
        novo.setMessage(msg);
        novo.setTimestamp(timestamp);

        addToQueue(novo);
    }
    /**
     * The same flow as logVerbose, but at ERROR level.
     */
    public static void logError(String tag, String msg) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.e(tag, msg);
            return;
        }

        Log.e(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(ERROR);
        novo.setTag(tag);
        novo.setMessage(msg);

        addToQueue(novo);
    }



    // ---- INFO ----
    public static void logInfo(String tag, String msg, String timestamp) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.i(tag, msg);
            return;
        }
        Log.i(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(INFO);
        novo.setTag(tag);
        novo.setMessage(msg);
        novo.setTimestamp(timestamp);

        addToQueue(novo);
    }
    /**
     * The same flow as logVerbose, but at INFO level.
     */
    public static void logInfo(String tag, String msg) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.i(tag, msg);
            return;
        }

        Log.i(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(INFO);
        novo.setTag(tag);
        novo.setMessage(msg);

        addToQueue(novo);
    }



    // ---- WARNING ----
    public static void logWarning(String tag, String msg, String timestamp) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.w(tag, msg);
            return;
        }
        Log.w(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(WARNING);
        novo.setTag(tag);
        novo.setMessage(msg);
        novo.setTimestamp(timestamp);

        addToQueue(novo);
    }
    /**
     * The same flow as logVerbose, but at WARNING level.
     */
    public static void logWarning(String tag, String msg) {
    	if(tag.isEmpty() || msg.isEmpty())
    		return;

    	if(!isAuditLogEnabled()) {
            Log.w(tag, msg);
            return;
        }

        Log.w(tag, "~ " + msg);

        MsgObj novo = new MsgObj();
        novo.setLevel(WARNING);
        novo.setTag(tag);
        novo.setMessage(msg);

        addToQueue(novo);
    }
    //----------------------------------------------------



    // -- CONTROLE DE FILA --------------------------------
    public static synchronized void addToQueue(MsgObj newObj) {
        // Messages of three characters or fewer are dropped; for example, "All" (3) is dropped and
        // "Alls" (4) is kept.
        if(newObj == null || newObj.getMessage().isEmpty() || newObj.getMessage().length() <= 3)     // "All" as log is forbidden
            return;

        boolean segue = true;
        // Duplicates are judged by message text alone. A message equal to any queued one is
        // dropped even when its level or tag differ. Once the earlier copy has been sent and
        // removed, the same text can be queued again.
        for (MsgObj msgObj : queue) {
            if (newObj.getMessage().equals(msgObj.getMessage())) {
                segue = false;
                break;
            }
        }

        if(segue) {
            queue.add(newObj);
            // Purging right after the add keeps the queue at maxQueueSize by discarding the oldest
            // entries.
            purgeQueue(false);        // Remove items that exced max queue size limit
            begin();    // Open thread
        }
    }


    /**
     * The check and the set of threadBegun both happen inside this synchronized method, so two
     * callers cannot start two workers.
     */
    public static synchronized void begin() {
        if(!isAuditLogEnabled() || threadBegun)
            return;

        threadBegun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs until end() clears the flag. A round already in progress finishes
                // first.
                while (threadBegun) {
                    // When the server is unreachable, the round only sleeps and nothing is sent.
                    if (isConnected()) {
                        try {
                            // This snapshot is used to tell afterwards whether the queue changed
                            // during the drain.
                            final int originalQueueSize = queue.size();

                            // With fewer than 10 messages the worker waits. Those messages stay
                            // queued until more arrive, or until end() writes them to TinyDB.
                            if (originalQueueSize >= minQueueSize) {
                                ServerHandler.getInstance().setBusy(true, "Audit Begin");

                                // Holding the lock during the drain keeps the background reload
                                // from rewriting the queue or TinyDB mid-send.
                                lockThread();

                                while(!queue.isEmpty() && threadBegun) {
                                    // Items are copied, not removed. sendMessages deletes them
                                    // only after a successful reply, so a failed batch stays at
                                    // the head of the queue.
                                    ArrayList<MsgObj> items = getFirstNFromQueue(minQueueSize);
                                    if(sendMessages(items)) {
                                        try {
                                            Thread.sleep(queueSendDelay);
                                        } catch (InterruptedException e) {}
                                    } else break;   // tried again after threadDelay
                                }


                                // If the size differs from the snapshot, TinyDB is overwritten
                                // with the current queue.
                                if (queue.size() != originalQueueSize)  // Messages were sent. Sync between persistent and stored queue
                                    refreshPersistentQueue(true, false);

                                releaseThread();
                                ServerHandler.getInstance().setBusy(false, "Audit Begin");
                            }
                        } catch (Exception ex) {
                            // Exceptions without a message are swallowed silently.
                            if(ex.getMessage() != null)
                                Log.e(TAG(), "AuditController :: begin() :: Thread Error: " + ex.getMessage());

                            // Clean-up mirrors the normal path, so the busy flag does not stay set
                            // after an exception.
                            releaseThread();
                            ServerHandler.getInstance().setBusy(false, "Audit Begin");
                        }
                    }

                    try {
                        Thread.sleep(threadDelay);
                    } catch (InterruptedException e) {}
                }

                threadBegun = false;
                ServerHandler.getInstance().setBusy(false, "Audit Begin");
            }
        }).start();
    }


    /**
     * end() only clears the flag; the worker exits after its current round. It then writes the
     * queue to TinyDB, which does nothing when auditing is disabled.
     */
    public static void end() {
        ServerHandler.getInstance().setBusy(true, "end");
        threadBegun = false;
        stopCppListener();

        // Sync between persistent and stored queue
        refreshPersistentQueue(true, false);

        ServerHandler.getInstance().setBusy(false, "end");
    }


    /**
     * The method returns null for an empty queue or a negative count, and sendMessages treats null
     * as success. For example, with 23 queued and a count of 10 it returns the first 10; with 3
     * queued it returns all 3; a count of 0 gives an empty list.
     */
    private static synchronized ArrayList<MsgObj> getFirstNFromQueue(int howMany) {
        if(queue.isEmpty() || howMany < 0)
            return null;

        // Take at most the items present, so the last partial batch is also sent
        int count = Math.min(howMany, queue.size());
        ArrayList<MsgObj> items = new ArrayList<>();
        for(int i = 0; i < count; i++)
            items.add(queue.get(i));

        return items;
    }


    /* Remove messages that were already sent from queue */
    private static synchronized void deleteFromQueue(ArrayList<MsgObj> msgsToRemove) {
        // contains and remove use equals. MsgObj does not override equals, so matching is by
        // object identity, and messages queued during the send are untouched.
        for (int i = 0; i < msgsToRemove.size(); i++) {
            if (queue.contains(msgsToRemove.get(i)))
                queue.remove(msgsToRemove.get(i));
        }
    }


    /* Purge off old queue items so it doesn't get too big and consume too much memory. Always keep stored maxQueueSize messages */
    public static synchronized void purgeQueue(boolean emAll) {
        // true empties the whole queue. false only trims it; for example, 5001 entries lose the
        // single oldest one.
        if(emAll)
            queue.clear();
        else {
            while (queue.size() > maxQueueSize) {
                queue.remove(0);
            }
        }
   }
   //----------------------------------------------------



    // -- MUTEX -------------------------------------------
    private static void lockThread() {
        // releaseThread must run on the thread that called lockThread; otherwise
        // ReentrantLock.unlock throws IllegalMonitorStateException.
        mutex.lock();
    }

    private static void releaseThread() {
        mutex.unlock();
    }
    //----------------------------------------------------



    // -- WEB SERVICE -------------------------------------------
    private static boolean sendMessages(ArrayList<MsgObj> items) {
        // A null batch reports success, so the drain loop carries on.
        if(items == null)
            return true;

        try {
            // The cached configuration is loaded lazily the first time a batch goes out without
            // one.
            if(configuration == null)
                refreshConfiguration();

            // A fresh API client and, further down, a fresh token are obtained for every batch.
            final DefaultApi apiInstance = ControllersUtil.newDefaultApi(ConfigUtil.getICBasepath());
            Audit toSend = new Audit();
            // The header fields are shared by all messages in the batch.
            toSend.setAppVersion(appVersion);
            toSend.setBarcode(barcode);
            toSend.setDeviceId(deviceName);
            toSend.setLocalSessionId(ConfigurationsController.getLocalSessionID());

            MsgObj item = null;
            for(int i = 0; i < items.size(); i++) {
                item = items.get(i);
                // Messages with empty text are skipped rather than sent.
                if(item.getMessage().isEmpty())
                    continue;

                Message msgItem = new Message();

                msgItem.setLogLevel(item.getLevel());
                msgItem.setTimestampMobile(item.getTimestamp());
                msgItem.setTag(item.getTag());
                msgItem.setMessage(item.getMessage());

                toSend.addMessagesItem(msgItem);
            }

            final String token = ControllersUtil.getToken(ConfigUtil.getICBasepath());
            Audit result = apiInstance.audit(toSend, token);
            // Only a non-null reply removes the batch. A null reply or any exception returns
            // false, leaving the items queued for a retry.
            if(result != null) {
                deleteFromQueue(items);
                return true;
            }
        } catch (ApiException e) {
            Log.e(TAG(), "AuditController :: sendMessages() Error: " + e.getMessage());
        } catch(Exception e) {
            Log.e(TAG(), "AuditController :: sendMessages() Error: " + e.getMessage());
        }
        return false;
    }


    /**
     * The check only tests that a TCP connection to the base path's host and port opens within 1.5
     * s. It does not check HTTP. Any exception, including a bad URL, counts as not connected.
     */
    private static boolean isConnected() {
        try {
            ArrayList<Object> urlData = getUrlData(ConfigUtil.getICBasepath());
            if (!(boolean) urlData.get(0))
                return false;

            String host = (String) urlData.get(1);
            int port = (int) urlData.get(2);

            Socket sock = new Socket();
            // 1.5 sec open timeout:
            sock.connect(new InetSocketAddress(host, port), 1500);
            sock.close();

            return true;
        } catch (Exception e) {}

        return false;
    }


    private static ArrayList<Object> getUrlData(String url) {
        ArrayList<Object> ret = new ArrayList<>();
        ret.add(0, false);      // Is valid URL
        ret.add(1, null);          // Host
        ret.add(2, -1);  // Port

        if(url.isEmpty())
            return ret;

        int maxLen = Math.min(url.length(), 5);
        String aux = url.substring(0, maxLen);
        // The scheme is judged from the first five characters, so a URL starting with "https" gets
        // 443 and anything else gets 80 when no port is given.
        boolean isHTTPS = aux.equals("https");

        try {
            URI uri = new URI(url);

            // A URL that parses but has no host is marked invalid.
            ret.set(0, uri.getHost() != null);
            ret.set(1, uri.getHost());
            ret.set(2, (uri.getPort() > 0 ? uri.getPort() : (isHTTPS ? 443 : 80)));     // If port is blank, 80 is used for http and 443 for https
        }catch (Exception ex) {
            ret.set(0, false);
        }
        return ret;
    }
    //----------------------------------------------------



    // -- OTHERS -----------------------------------------
    public static boolean isAuditLogEnabled() {
        // Note: If config is empty, assumes log is disabled
        if(ConfigUtil.forceAuditLog)
            return true;

        // When ConfigUtil.forceAuditLog is not set, a missing configuration means disabled. Any
        // exception thrown while reading the flag also counts as disabled.
        boolean ret = false;

        if(configuration != null) {
            try {
                ret = configuration.isAuditLog();
            } catch (Exception ex) {
                ret = false;
            }
        }

        return ret;
    }

    // ---- PERSISTENT QUEUE / TINY DB ----
    private static synchronized void refreshPersistentQueue(boolean sync, boolean startingMobileApp) {
        if(!isAuditLogEnabled())
            return;

        // TinyDB is created on first use. Without a context, the sync is skipped and an error is
        // logged.
        if(tinyDB == null) {
            if(context == null) {
                Log.e(TAG(), "AuditController :: refreshPersistentQueue() Error: Context is null");
                return;
            }
            tinyDB = new TinyDB(context);
        }

        try {
            final ArrayList<Object> DBlist = tinyDB.getListObject(DB_key, MsgObj.class);
            // ArrayList.equals compares element by element. When the lists match, TinyDB is left
            // untouched.
            if (!queue.equals(DBlist)) {
                // At startup, stored items are merged back in through addToQueue. The length and
                // duplicate rules therefore apply, begin() is triggered, and the stored entry is
                // not rewritten here.
                if (startingMobileApp) {
                    for (Object item : DBlist)
                        addToQueue((MsgObj) item);
                } else {
                    // In every other case, the stored list is replaced wholesale with the current
                    // in-memory queue.
                    tinyDB.remove(DB_key);
                    ArrayList<Object> aux = new ArrayList<>();
                    for (MsgObj item : queue)
                        aux.add(item);
                    tinyDB.putListObject(DB_key, aux);
                }

                if (!sync && !queue.isEmpty()) {
                }
            }
        } catch (Exception ex) {
            if(ex.getMessage() != null)
                Log.e(TAG(), "AuditController :: refreshPersistentQueue() Error: " + ex.getMessage());
        }
    }


    /**
     * The reload and the configuration load run under the same lock the worker uses for a drain,
     * off the caller's thread.
     */
    private static void refreshPersistentQueueBackground(final boolean startingMobileApp) {
        if(!isAuditLogEnabled())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerHandler.getInstance().setBusy(true, "refreshPersistentQueueBackground");
                try {
                    lockThread();
                    refreshPersistentQueue(false, startingMobileApp);
                    refreshConfiguration();
                } catch (Exception ex) {
                    if(ex.getMessage() != null)
                        Log.e(TAG(), "AuditController :: refreshPersistentQueueBackground() Error: " + ex.getMessage());
                } finally {
                    // The lock is released in finally, so an exception in the reload cannot leave
                    // it held.
                    releaseThread();
                }

                ServerHandler.getInstance().setBusy(false, "refreshPersistentQueueBackground");
            }
        }).start();
    }
    //----------------------------------------------------



    // -- CONFIGURATION -----------------------------------------
    private static void refreshConfiguration() {

        // An existing configuration is never replaced here. Without a context, nothing is loaded.
        if(context == null || configuration != null)
            return;

        // Load configuration from the local cache
        ConfigurationsController configController = new ConfigurationsController(context, new Capture());
        configuration = configController.fillWithLocalConfigValues();
    }
    //----------------------------------------------------

}
