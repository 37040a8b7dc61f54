/*
 * Holds process-wide version state in static fields: the version string reported by the server, an
 * outdated status code from 0 to 4, and an error flag. Its setters filter their input. setVersion
 * stores only strings that isValid accepts, and setOutdatedStatus stores only codes in range. The
 * predicate methods compare the stored code with the named constants.
 */
package net.drarimex.mrdc;

import java.util.regex.Pattern;

import net.drarimex.mrdc.handler.server.ServerHandler;

public final class SDKVersion {
    public static final String g_TAG = "SDKmRDC";
    public static final String g_type = "Alfa";
    public static final String g_id = " $Id: SDKVersion.java 37738 2018-11-19 17:39:40Z camargo-a $ ";
    public static final String g_revision = " $Rev: 37738 $ ";
    /**
     * setVersion replaces this only with a string that passes isValid. The value also feeds the
     * log tags built by TAG() here and in the other classes.
     */
    public static String SERVER_VERSION = "3.21";

    // 0: the version given by the server is the same as the SDK version
    // 1: a newer version is available
    // 2: the app must be updated
    // 3: development version
    // 4: the version has not been loaded yet
    public static int SERVER_OUTDATED;

    private static boolean error = false;

    private static boolean isAtosDev = false;

    public final static String NO_VERSION = "0.0.0";

    /**
     * The tag is rebuilt on each call rather than cached, so it picks up a version set later
     * through setVersion.
     */
    private static String TAG() { return g_TAG + "|" + getVersion() + "|" + SDKVersion.class.getName(); }

    public static final String KNOWN_VERSION = "3.21";

    public final static int SAME_VERSION = 0;
    public final static int NEWER_PLAY_VERSION = 1;
    public final static int MUST_UPDATE_APP = 2;
    public final static int DEVELOPMENT_VERSION = 3;
    public final static int VERSION_NOT_LOADED = 4;

    public static String getVersion()
    {
        return SERVER_VERSION;
    }

    public static int getOutdatedStatus()
    {
        return SERVER_OUTDATED;
    }

    public static String getOutdatedStatusString()
    {
        return String.valueOf(SERVER_OUTDATED);
    }

    public static boolean hasError()
    {
        return SDKVersion.error;
    }

    public static void setVersion(String versionString)
    {
        if (isValid(versionString)) SERVER_VERSION = versionString;
    }

    public static void setError(boolean hasError)
    {
        SDKVersion.error = hasError;
    }

    public static boolean getIsAtosDev()
    {
        return false;
    }

    public static void setIsAtosDev(boolean on_off)
    {
        SDKVersion.isAtosDev = on_off;
    }

    public static void setOutdatedStatus(int status)
    {
        // Codes outside 0..4 are dropped silently and the previous status stays, so
        // setOutdatedStatus(7) changes nothing. Until a valid call is made, the field holds the
        // int default 0, which isSameVersion reads as SAME_VERSION.
        if(status >= 0 && status <= 4) SERVER_OUTDATED = status;
    }

    public static boolean isValid(String versionString) {
        try {
            if (versionString.isEmpty()) return false;
            // Pattern.quote makes the dot literal, because split takes a regex and a bare dot
            // matches any character. split also drops trailing empty parts, so "1.2." yields two
            // parts and fails the next check.
            String[] multiVersion = versionString.split(Pattern.quote("."));
            if (multiVersion.length != 3) return false;
            // Integer.valueOf throws NumberFormatException on non-digits or overflow, and the
            // catch below turns that into false, so "1.x.0" is invalid.
            int major = Integer.valueOf(multiVersion[0]);
            int minor = Integer.valueOf(multiVersion[1]);
            int patch = Integer.valueOf(multiVersion[2]);
            // The parser accepts a leading minus sign, so "-1.0.0" parses and is rejected here
            // instead.
            if (major < 0 || minor < 0 || patch < 0) return false;
        }
        catch(Exception e) {
            // A null input ends up here too, through the NullPointerException from isEmpty, and is
            // reported as invalid rather than rethrown.
            ServerHandler.Log_e(TAG(), "SDKVersion :: isValid() Error: "+e.getMessage());
            return false;
        }
        return true;
    }

    public static boolean versionNotLoaded()
    {
        return (SERVER_OUTDATED == VERSION_NOT_LOADED);
    }

    public static boolean isDevelopmentVersion()
    {
        return (SERVER_OUTDATED == DEVELOPMENT_VERSION);
    }

    public static boolean isSameVersion()
    {
        return (SERVER_OUTDATED == SAME_VERSION);
    }

    public static boolean isOutdated()
    {
        return (SERVER_OUTDATED == NEWER_PLAY_VERSION);
    }

    public static boolean mustUpdateApp()
    {
        return (SERVER_OUTDATED == MUST_UPDATE_APP);
    }
}
