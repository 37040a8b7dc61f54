/*
 * Forwards log entries from a native queue into ServerHandler logging. startListener creates the
 * native object and starts one background thread that polls the queue every 500 ms. The thread
 * drains entries as string arrays of level, tag, message and exception, and dispatches each by
 * level. The loop ends when stopListener clears the flag or objPtr is 0. Its finally block always
 * calls stopListener, so the native object is deleted and a later startListener can start again.
 */
package net.drarimex.mrdc.controller;

import android.util.Log;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class CppAuditController {

    // Loads the native 'LogWrapper' library when the class is initialized.
    static {
        // Runs when the class is initialized, before any native method can be called.
        System.loadLibrary("LogWrapper");
    }
    /**
     * The polling loop runs only while this is non-zero.
     */
    public long objPtr = 0;

    /**
     * Volatile so that the polling thread sees the false written by stopListener.
     */
    private volatile boolean cppQueueListenerRunning = false;
    private final int sleepTime = 500;

    public native void createCppObject();
    public native void deleteCppObject();
	private static String TAG(){ return "SDKmRDC|" + SDKVersion.getVersion() + "|" + CppAuditController.class.getName();  }
    public native boolean isCppQueueEmpty();
    public native Object[] getCppQueueFirst();


	/**
	 * While the flag is set, further calls return without starting another thread.
	 */
	public void startListener(){

		if(!cppQueueListenerRunning){
			cppQueueListenerRunning = true;

			createCppObject();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try{

						while(cppQueueListenerRunning && objPtr != 0){

							if(!isCppQueueEmpty()){

								Object[] log = getCppQueueFirst();

								String level 		= (String)log[0];
								String tag 			= (String)log[1];
								String msg 			= (String)log[2];
								String exception 	= (String)log[3];

								// Entries with an empty level, tag or message are skipped without
								// sleeping, and the next entry is read at once. A null element
								// throws, which ends the loop through the catch.
								if(level.isEmpty() || tag.isEmpty() || msg.isEmpty()){
									continue;
								}

								// Any level other than the four named ones is logged as debug.
								switch(level){
									case "ERROR":
										ServerHandler.Log_e(tag, msg, exception);
										break;
									case "WARNING":
										ServerHandler.Log_w(tag, msg, exception);
										break;
									case "VERBOSE":
										ServerHandler.Log_v(tag, msg, exception);
										break;
									case "INFO":
										ServerHandler.Log_i(tag, msg, exception);
										break;
									default:
										ServerHandler.Log_d(tag, msg, exception);
										break;
								}

							} else {

								// Sleeps only when the queue is empty, so a busy queue is drained
								// without delay.
								Thread.sleep(sleepTime);
							}
						}
					} catch(Exception e){
						if(e.getMessage() != null) {
							// Logged straight through Android's Log rather than ServerHandler.
							Log.e(TAG(), "CppAuditController :: startListener() Error: " + e.getMessage());  
						}
					} finally {
						// Whatever ends the loop, the flag is cleared and the native object is
						// deleted.
						stopListener();
					}
				}
			}).start();
		
			Log.i(TAG(), "CppAuditController :: startListener() :: Thread started!");
		}
	}

	/**
	 * Clears the flag first, so the polling loop exits at its next check.
	 */
	public void stopListener(){
		cppQueueListenerRunning = false;
		deleteCppObject();}
	
	
}
