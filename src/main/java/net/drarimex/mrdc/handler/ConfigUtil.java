/*
 * Holds the SDK's process-wide settings as static fields: the local port, the two IC base paths,
 * the IC login, REST path segments and query parameter names, and flags. Most fields are public
 * and non-final, so any assignment, direct or through the setters, is seen by every later caller
 * of the getters. getUUID reads the Android device identifier from the secure settings.
 */
package net.drarimex.mrdc.handler;

import android.content.ContentResolver;
import android.provider.Settings;

public final class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * PORTS holds one entry, so PORT starts at 9060; PORT is not final, and getCurrentPort returns
     * whatever value it holds at call time.
     */
    public static final int[] PORTS = {9060}; //default ports to search for instance
    public static int PORT = PORTS[0]; //default port
    /** The system property mrdc.ic.basepath, where it is set, takes the place of both IC addresses. */
    public static String BSUL_IC_BASEPATH = System.getProperty("mrdc.ic.basepath", "https://bank.example/api_d/v2");
    /**
     * setICBasepath replaces only this value later; BSUL_IC_BASEPATH keeps what it got when the
     * class was loaded.
     */
    public static String IC_BASEPATH = System.getProperty("mrdc.ic.basepath", "http://10.64.12.92:8080/v2");
    /**
     * These fields are reachable only from this package, and the getters return their current
     * values.
     */
    protected static String username = "IC_USERNAME_PLACEHOLDER";
    protected static String password = "IC_PASSWORD_PLACEHOLDER";
    public static String AUTH_KEY = "authorization";
	public static final String TOKEN_IC = "TOKEN_IC";
	public static String ENABLE_SERVER_EXT = "enable";
    public static String SERVER_EXT = "server-ext";
    public static String PORT_EXT = "port-ext";
    public static boolean isHttps = false;
    public static String KEY = "";

    public static String CAPTURE_MODE = "automatic"; //default mode of capture for deposits

    public static String REFERER = "";
    public static final String SERVER = "localhost";

    public static final int TIMEOUT = 300000;

    private static final String URL_RETURN_PARAM = "returnType";

    public static final String URL_AUTH_PARAM_1 = "agencia";
    public static final String URL_AUTH_PARAM_2 = "conta";
    public static final String URL_DEPOSITS_PARAM = "depositId";
    public static final String URL_DELETE_CHECKS_PARAM = "checkId";
    public static final String URL_DELETE_SESSIONS_PARAM = "session_age";
    public static final String URL_POST_SESSIONS_LOGONS_PARAM = "configurationName";
    public static final String URL_POST_SESSIONS_LOGOFFS_PARAM = "sessionId";
    /**
     * Four parameter constants share the name "sessionId", and PARAM_3 equals the private
     * URL_RETURN_PARAM, so changing one of these strings does not change the others.
     */
    public static final String URL_POST_SESSION_DEPOSITS_PARAM = "sessionId";
    public static final String URL_POST_SESSION_DEPOSITS_CHECKS_PARAM_1 = "sessionId";
    public static final String URL_POST_SESSION_DEPOSITS_CHECKS_PARAM_2 = "depositId";
    public static final String URL_POST_SESSION_DEPOSITS_CHECKS_PARAM_3 = "returnType";

    public static final String URL_STATE = "state/";
    public static final String URL_DEPOSITS = "deposits/";
    public static final String URL_DEPOSIT = "deposit/";
    public static final String URL_CHECK = "check/";

    public static final String URL_AUTH = "auth/";
    public static final String URL_SESSION = "session/";
    public static final String URL_SESSIONS = "sessions/";
    public static final String URL_OPTIONS = "OPTIONS/";
    /**
     * The delete paths repeat "session/" and "deposit/", and GET and PUT configurations share one
     * path, so requests are told apart by HTTP method.
     */
    public static final String URL_DELETE_SESSIONS = "session/";
    public static final String URL_DELETE_DEPOSIT = "deposit/";
    public static final String URL_GET_CONFIGURATIONS = "configurations/";
    public static final String URL_PUT_CONFIGURATIONS = "configurations/";
    public static final String URL_POST_SESSION_LOGON = "session/logon/";
    public static final String URL_POST_SESSION_LOGOFF = "session/logoff/";
    public static final String URL_POST_DEPOSIT_RESEND = "deposit/resend/";

    public static final String INTERNAL_BASE_PATH = "/v1";
    public static final String EXTERNAL_BASE_PATH = "/v2";

    public static boolean forceAuditLog = false;

    /**
     * Returns the ANDROID_ID secure setting read through the given resolver.
     */
    public static String getUUID(ContentResolver cResolver) {
        return Settings.Secure.getString(cResolver, Settings.Secure.ANDROID_ID);
    }

    public static int getCurrentPort() {
        return PORT;
    }

    /**
     * The argument is stored unchecked as the whole base path, not just a host.
     */
    public static void setICBasepath(String ip) {
        IC_BASEPATH = ip;
    }

    public static String getBsulICBasepath() {
        return BSUL_IC_BASEPATH;
    }

    public static String getICBasepath() {
        return IC_BASEPATH;
    }

    public static String getICusername() {
        return username;
    }

    public static String getICpassword() {
        return password;
    }

    public static void setForceAuditLog(boolean flag) {
        forceAuditLog = flag;
    }


}
