/*
 * Holds process-wide, lazily created controllers and the database helper, along with the HTTP
 * plumbing for the IC. Each accessor is synchronized and static and builds its instance only on
 * first use. getToken logs in with a form POST and returns the Authorization header. newDefaultApi
 * keeps one DefaultApi and rebuilds it whenever the base path changes; each rebuilt client shares
 * a single connection pool from httpPool. The string checks are used for validating input.
 */
package net.drarimex.mrdc.controller;

import android.content.Context;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.swagger.client.ApiClient;
import io.swagger.client.api.DefaultApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.Capture;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.database.DatabaseMrdcHelper;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * Holds the shared controller instances and the HTTP helpers for the IC.
 */
public final class ControllersUtil {

    /**
     * Package-private; each instance here is created at most once, by its synchronized accessor
     * below.
     */
    static SessionsController sessionsController 		= null;
    static DepositsController depositsController 		= null;
    static ConfigurationsController configurationsController 		= null;
    static DatabaseMrdcHelper databaseHelper			= null;
    /**
     * Shared by every client that newHttpClient builds.
     */
    static ConnectionPool connectionPool = null;
    /**
     * The last DefaultApi built; it is replaced when a different base path is requested.
     */
    static DefaultApi defaultApi 						= null;

	/**
	 * The context and capture are used only on the first call. Later calls return the existing
	 * instance whatever arguments they pass.
	 */
	public synchronized static ConfigurationsController Configuration(Context context, Capture capture) { 
		if (configurationsController == null) { 
			ServerHandler.Log_v(TAG(), "new ConfigurationsController");
			configurationsController = new ConfigurationsController(context, capture); 
		} 
		return configurationsController; 
	}

    public synchronized static DatabaseMrdcHelper DbHelper(Context context) {
        if (databaseHelper == null) {
            ServerHandler.Log_v(TAG(), "new DatabaseMrdcHelper");
            databaseHelper = new DatabaseMrdcHelper(context);
        }
        return databaseHelper;
    }

    public synchronized static DepositsController Deposit(Context context) {
        if (depositsController == null) {
            ServerHandler.Log_v(TAG(), "new DepositsController");
            depositsController = new DepositsController(context);
        }
        return depositsController;
    }

    public synchronized static SessionsController Session(Context context) {
        if (sessionsController == null) {
            ServerHandler.Log_v(TAG(), "new SessionsController");
            sessionsController = new SessionsController(context);
        }
        return sessionsController;
    }

	private static String TAG(){
		return "SDKmRDC|" + SDKVersion.getVersion() + "|" + ControllersUtil.class.getName(); 
	}

    /**
     * Checks every entry without stopping early and is true if any entry is null or "". A
     * whitespace-only " " counts as not empty, and no arguments gives false.
     */
    static boolean isAnyEmpty(String... list) {
        boolean result = false;
        for (String s : list) {
            if (s == null || s.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike isAnyEmpty, whitespace-only strings count as blank, and it returns at the first
     * match.
     */
    static boolean isAnyBlank(String... list) {
        for (String s : list) {
            if (s == null || s.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Agency and account are digits only: anything else, or a blank one, is rejected. */
    static boolean isInvalidAgencyAccount(String agencia, String conta) {
        // The blank check comes first so that matches is never called on null. For example, "0123"
        // with "45a" is invalid because the account has a letter.
        return isAnyBlank(agencia, conta) || !agencia.matches("\\d+") || !conta.matches("\\d+");
    }

	/**
	 * Each call builds its own client with 2-second timeouts and redirects turned off. It posts
	 * the IC credentials, with empty agencia and conta, to basepath + "/login" and returns the
	 * Authorization response header, or null on any IOException.
	 */
	public static String getToken(String basepath) {
		ServerHandler.Log_v(TAG(), "getToken() begin: " + basepath);
		String token = null;
		
		String ic_user = ConfigUtil.getICusername();
		String ic_pass = ConfigUtil.getICpassword();
		Response resp = null;
        OkHttpClient client = new OkHttpClient();
        client.setFollowRedirects(false);
        client.setConnectTimeout(2000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(2000, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(2000, TimeUnit.MILLISECONDS);

		try {
			RequestBody formBody = new FormEncodingBuilder()
					.add("username", ic_user)
					.add("password", ic_pass)
					.add("agencia", "")
					.add("conta", "")
					.build();
			resp = client.newCall(new Request.Builder().addHeader("cache-control", "no-cache")
					.addHeader("Content-Type", "application/json")
					.addHeader("Accept", "application/json")
					.url(basepath + "/login")
					.post(formBody)
					.build()
			).execute();
			token = resp.header("Authorization");
			// The body is closed before the token is checked so that the connection is released on
			// both outcomes.
			resp.body().close();

			if (token == null || token.isEmpty()) {
				// A missing or empty header takes the same null-returning path as a network
				// failure.
				throw new IOException("Invalid response from the server");
			}
		} catch (IOException e) {
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				ServerHandler.Log_e(TAG(), "ControllersUtil :: getToken() Error: " + e.getMessage());
			}
			return null;
		}
        return token;
    }

    private synchronized static ConnectionPool httpPool() {
        if (connectionPool == null) {
            // Allows zero idle connections with a one-nanosecond keep-alive, so finished
            // connections are not kept for reuse.
            connectionPool = new ConnectionPool(0, 1, TimeUnit.NANOSECONDS);
            ServerHandler.Log_d(TAG(), "new HttpConnectionPool");
        }
        return connectionPool;
    }

	public synchronized static DefaultApi newDefaultApi(String baseURL) {
		try {
			// The same base path returns the cached object. An empty baseURL builds nothing and
			// returns the previous instance, which may be null or point elsewhere. A null baseURL
			// throws inside the try, is logged, and also returns the previous instance.
			if(defaultApi == null || !defaultApi.getApiClient().getBasePath().equals(baseURL)) {
				if (!baseURL.isEmpty()) {
					ServerHandler.Log_d(TAG(), "newDefaultApi() - baseURL = " + baseURL);
					// The new base path is also recorded in ConfigUtil.
					ConfigUtil.setICBasepath(baseURL);
					ApiClient apiClient = new ApiClient();
					apiClient.setHttpClient(newHttpClient());
					apiClient.setBasePath(baseURL);
					defaultApi = new DefaultApi(apiClient);
				} else {
					ServerHandler.Log_e(TAG(), "newDefaultApi() Error: baseURL is empty!");
				}
			}
		} catch(Exception e){
			ServerHandler.Log_e(TAG(), "newDefaultApi() Error: " + e.getMessage());
		}
		return defaultApi;
	}

    /**
     * Longer timeouts than the login client in getToken: 5 seconds to connect and 300 seconds to
     * read or write.
     */
    private synchronized static OkHttpClient newHttpClient() {
        OkHttpClient newClient = new OkHttpClient().setConnectionPool(httpPool());
        newClient.setConnectTimeout(5, TimeUnit.SECONDS);
        newClient.setReadTimeout(300, TimeUnit.SECONDS);
        newClient.setWriteTimeout(300, TimeUnit.SECONDS);
        ServerHandler.Log_d(TAG(), "new OkHttpClient()");
        return newClient;
    }
}
