/*
 * Runs the server on a background HandlerThread so start and stop requests execute one at a time,
 * in the order they were sent. A client binds and gets the service through ServiceBinder, then
 * calls start(ctx). startActionServerStart copies its arguments into the static ServerData fields
 * and queues a START message. The handler syncs the referer with shared preferences, writes port,
 * version and outdated status into ConfigUtil and SDKVersion, then starts HTTPS with a fallback to
 * HTTP, or plain HTTP. startActionServerEnd queues a STOP, which waits on its own thread until the
 * server is idle and then stops it.
 */
package net.drarimex.mrdc.handler.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.AuditController;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.proxy.StandardResponse;

import org.json.JSONException;

public class ServerService
extends Service
{
  /**
   * Command codes travel in Message.arg2, and the start id travels in arg1.
   */
  private static final int SERVER_SERVICE_BEGIN = 0;
  private static final int SERVER_SERVICE_START = 1;
  private static final int SERVER_SERVICE_STOP = 2;
  private IBinder mBinder = new ServiceBinder();
  /**
   * The context used for preferences and for starting the server; START messages are skipped while
   * it is null.
   */
  @SuppressLint({"StaticFieldLeak"})
  private Context ctx = null;
  /**
   * These are volatile so the handler that startThread writes is visible to any thread that later
   * posts a message.
   */
  private volatile ServiceHandler mServiceHandler;
  private volatile Looper mServiceLooper;
  /**
   * The most recent start id from onStartCommand; -1 means none has been received, so stop() does
   * nothing.
   */
  private int serviceID = -1;
  private ServerData serverData = null;
  private HandlerThread thread = null;
  /**
   * Used in the HandlerThread name; start(ctx) sets it to the same value.
   */
  private String mName = "ServerService";
  
  /**
   * The tag is rebuilt on every call, so log lines pick up a version set later through
   * SDKVersion.setVersion.
   */
  private String TAG()
  {
    return "SDKmRDC|" + SDKVersion.getVersion() + "|" + ServerService.class.getName();
  }
  
  /**
   * An exception from startActivity is logged and swallowed, not passed to the caller.
   */
  private void activityStart(Intent intent)
  {
    try
    {
      startActivity(intent);
      Log.d(TAG(), "ServerService :: activityStart() for package = " + intent.getPackage());
    }
    catch (Exception e)
    {
      ServerHandler.Log_e(TAG(), "ServerService :: activityStart() Error: " + e.getMessage());
    }
  }
  
  /**
   * Does nothing if the server is already running. Each non-null argument is parsed and stored in
   * global configuration, and a parse failure is logged and rethrown, which skips every later
   * step. For example, port "8080" sets ConfigUtil.PORT to 8080, while "80a" throws
   * NumberFormatException before the version is touched.
   */
  private void handleActionServerStart(String port, String version, String outdated)
    throws Exception
  {
    if (ServerHandler.getInstance().isRunning()) {
      return;
    }
    if (port != null) {
      try
      {
        ConfigUtil.PORT = Integer.parseInt(port);
      }
      catch (Exception e)
      {
        ServerHandler.Log_e(TAG(), "ServerHandler :: handleActionServerStart() Error: " + e.getMessage());
        throw e;
      }
    }
    if (version != null) {
      try
      {
        SDKVersion.setVersion(version);
      }
      catch (Exception e)
      {
        ServerHandler.Log_e(TAG(), "ServerHandler :: handleActionServerStart() Error: " + e.getMessage());
        throw e;
      }
    }
    if (outdated != null) {
      try
      {
        // The outdated status must be an integer string, for example "1" becomes 1.
        SDKVersion.setOutdatedStatus(Integer.parseInt(outdated));
      }
      catch (Exception e)
      {
        ServerHandler.Log_e(TAG(), "ServerHandler :: handleActionServerStart() Error: " + e.getMessage());
        throw e;
      }
    }
    try
    {
      // This runs before the version check, so it happens even when no server ends up being
      // started.
      ServerHandler.getInstance().findFreePort();
    }
    catch (Exception e)
    {
      ServerHandler.Log_e(TAG(), "ServerHandler :: handleActionServerStart() Error: " + e.getMessage());
      throw e;
    }
    // While the version is still NO_VERSION nothing is started and only an error is logged. The
    // "Server Started" line is logged either way.
    if (!SDKVersion.getVersion().equals(SDKVersion.NO_VERSION))
    {
      if (ConfigUtil.isHttps)
      {
        ServerHandler.getInstance().startServerSecure(this.ctx);
        // Fall back to plain HTTP when the HTTPS server did not come up
        if (!ServerHandler.getInstance().isRunning())
        {
          ConfigUtil.isHttps = false;
          // EncrypterUtil gets the context before each plain startServer call, in this branch and
          // in the else branch.
          EncrypterUtil.setContext(this.ctx);
          ServerHandler.getInstance().startServer(this.ctx);
        }
      }
      else
      {
        EncrypterUtil.setContext(this.ctx);
        ServerHandler.getInstance().startServer(this.ctx);
      }
    }
    else
    {
      ServerHandler.Log_e(TAG(), "handleActionServerStart() :: Error: Server version not set, server not started");
    }
    ServerHandler.Log_d(TAG(), "handleActionServerStart() :: Server Started");
  }
  
  /**
   * Returns at once, and the wait and the shutdown run on a new thread so the caller's thread is
   * not held while the server finishes its work.
   */
  private void handleActionServerStop(boolean force)
  {
    if (!ServerHandler.getInstance().isRunning()) {
      return;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (ServerHandler.getInstance().isBusy())
          {
            ServerHandler.Log_w(ServerService.this.TAG(), "Warning: The server is busy, waiting for the tasks before stopping...");
            // Checks isBusy every 500 ms until it reports false.
            while (ServerHandler.getInstance().isBusy()) {
              Thread.sleep(500L);
            }
          }
        }
        catch (Exception e)
        {
          ServerHandler.Log_e(ServerService.this.TAG(), "ServerHandler :: handleActionServerStop() Error: " + e.getMessage());
          return;
        }
        finally
        {
          // This finally block also runs after the catch's return, so AuditController.end and stop
          // happen on every path, including an interrupted sleep.
          ServerHandler.Log_w(ServerService.this.TAG(), "Warning: The server is stopping...");
          AuditController.end();
          ServerHandler.getInstance().stop();
        }
      }
    }).start();
  }
  
  /**
   * Creates the thread only once, so the repeated calls from onCreate, onStartCommand and start()
   * are harmless.
   */
  private void startThread()
  {
    if (this.thread == null)
    {
      // The thread runs at background priority.
      this.thread = new HandlerThread("Service[" + this.mName + "]", Process.THREAD_PRIORITY_BACKGROUND);
      this.thread.start();
      // HandlerThread.getLooper blocks until the new thread's looper is ready, so the handler can
      // be built right away.
      this.mServiceLooper = this.thread.getLooper();
      this.mServiceHandler = new ServiceHandler(this.mServiceLooper);
    }
  }
  
  @Nullable
  public IBinder onBind(Intent intent)
  {
    // Every bind gets the same binder instance.
    return this.mBinder;
  }
  
  public void onCreate()
  {
    super.onCreate();
    startThread();
  }
  
  public void onDestroy()
  {
    // The server is stopped asynchronously, then the service is stopped with the last start id,
    // and then the looper quits; Looper.quit drops any messages still queued.
    super.onDestroy();
    handleActionServerStop(false);
    stop();
    this.thread.quit();
  }
  
  /**
   * Keeps the latest start id for stopSelf and queues SERVER_SERVICE_BEGIN. Returning START_STICKY
   * asks the system to recreate the service after it is killed.
   */
  public int onStartCommand(Intent intent, int flags, int serviceID)
  {
    super.onStartCommand(intent, flags, serviceID);
    this.serviceID = serviceID;
    startThread();
    Message message = this.mServiceHandler.obtainMessage();
    message.arg1 = this.serviceID;
    message.arg2 = SERVER_SERVICE_BEGIN;
    message.obj = null;
    this.mServiceHandler.sendMessage(message);
    return START_STICKY;
  }
  
  public void setPlayStoreLoadError(boolean error)
  {
    SDKVersion.setError(error);
  }
  
  public void setServerOutdatedStatus(int status)
  {
    SDKVersion.setOutdatedStatus(status);
  }
  
  /**
   * An empty version is ignored; a null version throws NullPointerException from isEmpty.
   */
  public void setServerVersion(String version)
  {
    if (version.isEmpty()) {
      return;
    }
    SDKVersion.setVersion(version);
  }
  
  /**
   * Only sets the context and makes sure the handler thread exists; it does not start the server.
   */
  public void start(Context ctx)
  {
    this.mName = "ServerService";
    this.ctx = ctx;
    startThread();
  }
  
  /**
   * mServiceHandler is null until startThread has run, so onCreate or start(ctx) must come first.
   */
  public void startActionServerEnd()
  {
    Message message = this.mServiceHandler.obtainMessage();
    message.arg1 = this.serviceID;
    message.arg2 = SERVER_SERVICE_STOP;
    message.obj = null;
    this.mServiceHandler.sendMessage(message);
  }
  
  /**
   * All five arguments must be non-null, but empty strings are accepted; an empty referer means
   * the stored one is restored. The ServerData fields are static, so the object sent in the
   * message only marks the request, and the handler reads the static values.
   */
  public void startActionServerStart(Context ctx, String port, String version, String outdated, String referer)
  {
    if ((ctx == null) || (port == null) || (version == null) || (outdated == null) || (referer == null))
    {
      ServerHandler.Log_e(TAG(), "ServerService :: startActionServerStart() Error: Parameters must not be null!");
      return;
    }
    this.ctx = ctx;
    // The holder is created once and reused by later calls.
    if (this.serverData == null) {
      this.serverData = new ServerData();
    }
    ServerData.port = port;
    ServerData.version = version;
    ServerData.outdated = outdated;
    ServerData.referer = referer;
    Message message = this.mServiceHandler.obtainMessage();
    message.arg1 = this.serviceID;
    message.arg2 = SERVER_SERVICE_START;
    message.obj = this.serverData;
    this.mServiceHandler.sendMessage(message);
  }
  
  public void stop()
  {
    if (this.serviceID != -1) {
      // stopSelf(int) stops the service only if this id is still the most recent start id.
      stopSelf(this.serviceID);
    }
  }
  
  /**
   * Bound to the HandlerThread's looper, so commands from every caller run one at a time on that
   * thread.
   */
  private final class ServiceHandler
  extends Handler
  {
    public ServiceHandler(Looper looper)
    {
      super(looper);
    }
    
    /**
     * SERVER_SERVICE_START is ignored while ctx is null. Any unknown code clears the last command.
     */
    public void handleMessage(Message message)
    {
      // Only arg2 is read here; arg1 and obj are not used for dispatch.
      int command = message.arg2;
      if (command == SERVER_SERVICE_BEGIN)
      {
        // The handler already runs on the thread, so startThread does nothing here.
        ServerService.this.startThread();
      }
      else if ((command == SERVER_SERVICE_START) && (ServerService.this.ctx != null))
      {
        try
        {
          // Referer cases: if both the global and the given referer are "", the stored value
          // (default "") is loaded into both. If a referer "abc" is given, it is saved and becomes
          // the global one. If the global is "x" and the given one is "", nothing changes.
          SharedPreferences sharedPreferences = ServerService.this.ctx.getSharedPreferences("mRDCclientReferer", Context.MODE_PRIVATE);
          // Restore the stored referer when none is known, otherwise persist the given one
          if ((ConfigUtil.REFERER.equals("")) && (ServerData.referer.equals("")))
          {
            ConfigUtil.REFERER = sharedPreferences.getString("clientReferer", "");
            ServerData.referer = ConfigUtil.REFERER;
          }
          else if (!ServerData.referer.equals(""))
          {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("clientReferer", ServerData.referer);
            editor.apply();
            ConfigUtil.REFERER = ServerData.referer;
          }
          // Checked again because the server may have started since the message was queued.
          if (!ServerHandler.getInstance().isRunning()) {
            ServerService.this.handleActionServerStart(ServerData.port, ServerData.version, ServerData.outdated);
          }
        }
        catch (Exception e)
        {
          // Any failure above, including a rethrown parse error, is logged and a 400 result is
          // encoded through JsonUtils; IO or JSON errors from that step are logged too.
          try
          {
            ServerHandler.Log_e(ServerService.this.TAG(), "handleMessage() :: Error: " + e.getMessage());
            JsonUtils.getInstance().encodeResult(400, "Sem comunicação com o Server mRDC.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
          }
          catch (IOException ioException)
          {
            ServerHandler.Log_e(ServerService.this.TAG(), "handleMessage() :: Error: " + ioException.getMessage());
          }
          catch (JSONException jsonException)
          {
            ServerHandler.Log_e(ServerService.this.TAG(), "handleMessage() :: Error: " + jsonException.getMessage());
          }
        }
      }
      else if (command == SERVER_SERVICE_STOP)
      {
        // The last command is recorded before the asynchronous shutdown begins.
        ServerHandler.getInstance().setLastCommand("SERVER_SERVICE_STOP");
        ServerService.this.handleActionServerStop(true);
        ServerService.this.stop();
      }
      else
      {
        ServerHandler.getInstance().setLastCommand("");
      }
    }
  }
  
  /**
   * Lets a bound client in the same process get the service object and call its start and action
   * methods directly.
   */
  public class ServiceBinder
  extends Binder
  {
    public ServiceBinder() {}
    
    public ServerService getServerInstance()
    {
      return ServerService.this;
    }
  }
  
  /**
   * The static fields are shared by every instance and every service, each starting as "" until
   * startActionServerStart sets them.
   */
  public static class ServerData
  {
    public static String outdated = "";
    public static String port = "";
    public static String referer = "";
    public static String version = "";
  }
}
