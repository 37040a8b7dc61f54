/*
 * Decides whether the installed app version is behind, equal to or ahead of the latest published
 * one. doInBackground runs as an AsyncTask: it probes the base host with a socket, then reads the
 * latest version either from the Play Store page with Jsoup or from ServerHandler.getICversion().
 * On failure it falls back to the installed version and sets error. The query methods compare the
 * two versions: versionDifference turns major.minor of each into a two-decimal number and caches
 * it, and shouldAlert, userMustUpdate and isDevelopment test its sign and size. ServerHandler is
 * marked busy for the length of the lookup.
 */
package net.drarimex.mrdcserver;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionChecker extends AsyncTask<String, String, String> {

    private static String TAG() { return "SDKmRDC|" + SDKVersion.getVersion() + "|" + VersionChecker.class.getName(); }

    public static final int NEWER_PLAY_VERSION = 1, MUST_UPDATE_APP = 2, SAME_VERSION = 0, DEVELOPMENT_VERSION = 3,
            VERSION_NOT_LOADED = 4;

    private static boolean usePlayStoreVersion = false;
    /**
     * Fixed at class load. With usePlayStoreVersion false, the base path comes from the
     * mrdc.ic.basepath system property, falling back to a built-in default.
     */
    private static String basePath = usePlayStoreVersion ? "https://play.google.com/store/apps" : System.getProperty("mrdc.ic.basepath", "https://ic.example/mrdc/v2");
    private String currentVersion = BuildConfig.VERSION_NAME, latestVersion = "";
    public static final String NO_VERSION = "0.0.0";

    /**
     * userMustUpdate fires only when the online major.minor is more than 0.20 ahead; for example,
     * 3.21 to 3.42 qualifies, but 3.21 to 3.41 gives exactly 0.20 and does not.
     */
    private float maximumDifference = 0.2f;
    private float difference = 0;

    private boolean changedVersion = false;
    /**
     * Jsoup timeout for the Play Store page, in milliseconds.
     */
    private int timeout = 5000;
    /**
     * hasLoaded is set as soon as doInBackground starts, so it means a lookup was attempted, not
     * that it succeeded; error tells the two apart.
     */
    private boolean hasLoaded = false, hasCalculated = false, error = false;

    private String userAgent = "",
                   packageName = BuildConfig.APPLICATION_ID;

    /**
     * Captures the WebView user agent for the Play Store request; if creating the WebView throws,
     * the agent stays empty and getUserAgent supplies a fixed one.
     */
    public VersionChecker(Context context) {
        try {
            WebView myWebView = new WebView(context);
            WebSettings settings = myWebView.getSettings();
            userAgent = settings.getUserAgentString();
        } catch (Exception e) {
            userAgent = "";
        }
    }

    /**
     * Returns information about the url in the following format:
     * [true/false, host, port]
     * Port will be -1 if url is malformed
     */
    private static ArrayList<Object> getUrlData(String url) {
        // The defaults mean unusable: no host and port -1, which is also what an empty url gets.
        ArrayList<Object> data = new ArrayList<>();
        data.add(0, false);
        data.add(1, null);
        data.add(2, -1);

        if (url.isEmpty()) { return data; }

        boolean isHttps = (url.substring(0, Math.min(url.length(), 5)).equals("https"));

        try {
            URI uri = new URI(url);

            data.set(0, (uri.getHost() != null));
            data.set(1, uri.getHost());
            data.set(2, (uri.getPort() > 0 ? uri.getPort() : (isHttps ? 443 : 80)));
        } catch (Exception e) {
            data.set(0, false);
        }

        return data;
    }

    private String getUserAgent() {
        return (!userAgent.isEmpty() ? userAgent : "Mozilla/5.0 (Linux; Android 7.0; SM-G930VC Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36");
    }

    /**
     * Counts the server as reachable only if a TCP connect to the base path host succeeds within
     * 1500 ms; any exception, including one from a malformed path, counts as offline.
     */
    private static boolean isConnected() {
        try {
            ArrayList<Object> data = getUrlData(basePath);
            if (!(boolean)data.get(0)) { return false; }

            String host = (String)data.get(1);
            int port = (int)data.get(2);

            Socket mySocket = new Socket();
            mySocket.connect(new InetSocketAddress(host, port), 1500);
            mySocket.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getInstalledVersion() {
        return currentVersion;
    }

    /**
     * Falls back to the installed version unless a lookup finished with a different, valid
     * version.
     */
    public String getPlayStoreVersion() {
        if (hasLoaded() && hasChanged()) {
            return (!isValid(latestVersion) ? currentVersion : latestVersion);
        } else {
            return currentVersion;
        }
    }

    public boolean hasChanged() {
        return changedVersion;
    }

    public boolean hasError() {
        return error;
    }

    public boolean hasLoaded() {
        return hasLoaded;
    }

    /**
     * True when the installed major.minor is ahead of the published one; for example, installed
     * 3.21 against online 3.9 gives -0.12.
     */
    public boolean isDevelopment() {
        return (hasLoaded() && hasChanged() && !hasError() && versionDifference() < 0);
    }

    /**
     * The installed version passes as is; any other version needs exactly three non-negative
     * integer parts. "3.21.3" passes, while "3.21", "3.x.1" and "-1.0.0" fail, and the non-numeric
     * case is logged.
     */
    public boolean isValid(String version) {
        try {
            if (version.isEmpty()) { return false; }
            if (version.equals(currentVersion)) { return true; }

            String[] array = version.split(Pattern.quote("."));
            if (array.length != 3) { return false; }

            int major = Integer.valueOf(array[0]),
                minor = Integer.valueOf(array[1]),
                patch = Integer.valueOf(array[2]);

            return (major >= 0 && minor >= 0 && patch >= 0);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Any positive difference alerts, even 0.01, while a change in the patch part alone gives 0
     * and never alerts.
     */
    public boolean shouldAlert() {
        return (hasLoaded() && hasChanged() && !hasError() && versionDifference() > 0);
    }

    public boolean userMustUpdate() {
        return (hasLoaded() && hasChanged() && !hasError() && versionDifference() > maximumDifference);
    }

    /**
     * Only major and minor are compared; the patch part plays no role.
     */
    public float versionDifference() {
        if (!hasCalculated) {
            difference = 0;
            // This early exit leaves hasCalculated unset, so a call made before loading does not
            // fix the cached result at zero.
            if (!hasLoaded() || !hasChanged() || latestVersion.equals(currentVersion)) { return difference; }

            try {
                String[] localVer = currentVersion.split(Pattern.quote(".")),
                          onlineVer = latestVersion.split(Pattern.quote("."));

                // Integer.valueOf throws on a non-numeric part, and the catch then leaves
                // difference at 0.
                int mainValLocal = Integer.valueOf(localVer[0]),
                    secondaryValLocal = Integer.valueOf(localVer[1]),
                    mainValOnline = Integer.valueOf(onlineVer[0]),
                    secondaryValOnline = Integer.valueOf(onlineVer[1]);

                // The minor counts in hundredths, so 3.9 reads 3.09 and stays below 3.10
                String localStr = String.format(Locale.US, "%d.%02d", mainValLocal, secondaryValLocal),
                       onlineStr = String.format(Locale.US, "%d.%02d", mainValOnline, secondaryValOnline);

                float localValue = Float.valueOf(localStr).floatValue(),
                      onlineValue = Float.valueOf(onlineStr).floatValue();

                // Rounded to two decimals to drop float noise; for example, installed 3.21 against
                // online 4.0 gives 4.00 - 3.21 = 0.79, above maximumDifference.
                difference = Float.valueOf(String.format(Locale.US, "%.2f", (onlineValue - localValue)));
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "Error: " + e.getMessage());
            } finally {
                // Cached from here on, even after an exception, so later calls return the stored
                // value.
                hasCalculated = true;
            }
        }

        return difference;
    }

    @Override
    protected String doInBackground(String... urlString) {
        ServerHandler.Log_d(TAG(), (usePlayStoreVersion ? "Loading Play Store app version..." : "Loading IC app version..."));
        // Each return path clears the busy flag set here.
        ServerHandler.getInstance().setBusy(true, "VersionChecker :: doInBackground()");
        hasLoaded = true;

        // When offline, changedVersion stays false, so every query method reports no update.
        if (!isConnected()) {
            latestVersion = currentVersion;
            error = true;
            ServerHandler.Log_e(TAG(), (usePlayStoreVersion ? "Could not connect to the Play Store. Device is offline!" : "Could not connect to the IC. Device is offline!"));
            ServerHandler.Log_d(TAG(), "App Version: " + currentVersion);

            ServerHandler.getInstance().setBusy(false, "VersionChecker :: doInBackground()");
            return latestVersion;
        }

        try {
            if (usePlayStoreVersion) {
                ServerHandler.Log_d(TAG(), "User Agent: " + getUserAgent());
                Document doc = Jsoup.connect(basePath + "/details?id=" + packageName)
                        .timeout(timeout)
                        .userAgent(getUserAgent())
                        .referrer("https://www.google.com.br/search?q=examplebank+deposito+cheque+play+store&oq=examplebank+deposito+cheque+play+store")
                        .get();

                if (doc != null) {
                    // Keeps the text of the last sibling of the last element whose own text
                    // contains "Current Version"; if nothing matches, latestVersion stays empty
                    // and isValid rejects it.
                    Elements versionElements = doc.getElementsContainingOwnText("Current Version");
                    for (Element element : versionElements) {
                        if (element.siblingElements() != null) {
                            Elements siblings = element.siblingElements();
                            for (Element sibling : siblings) {
                                latestVersion = sibling.text();
                            }
                        }
                    }

                    if (isValid(latestVersion)) {
                        if (!latestVersion.equals(currentVersion)) {
                            changedVersion = true;
                        }
                        error = false;
                        ServerHandler.Log_d(TAG(), "App Version: " + currentVersion + " | Play Store Version: " + latestVersion);
                    } else {
                        latestVersion = currentVersion;
                        error = true;
                        ServerHandler.Log_e(TAG(), "Got an invalid Play Store version!");
                        ServerHandler.Log_d(TAG(), "App Version: " + currentVersion);
                    }
                } else {
                    latestVersion = currentVersion;
                    error = true;
                    ServerHandler.Log_e(TAG(), "Got an invalid Play Store version!");
                    ServerHandler.Log_d(TAG(), "App Version: " + currentVersion);
                }
            } else {
                latestVersion = (ServerHandler.getInstance().getICversion());
                // A valid version equal to the installed one leaves changedVersion false, so no
                // update is reported.
                if (isValid(latestVersion)) {
                    if (!latestVersion.equals(currentVersion)) {
                        changedVersion = true;
                    }
                    error = false;
                    ServerHandler.Log_d(TAG(), "App Version: " + currentVersion + " | IC Version: " + latestVersion);
                } else {
                    latestVersion = currentVersion;
                    error = true;
                    ServerHandler.Log_e(TAG(), "Got an invalid IC version!");
                    ServerHandler.Log_d(TAG(), "App Version: " + currentVersion);
                }
            }
        } catch (Exception e) {
            // Any exception falls back to the installed version, as in the offline case.
            latestVersion = currentVersion;
            error = true;
            ServerHandler.Log_e(TAG(), "Error: " + e.getMessage());
            ServerHandler.Log_d(TAG(), "App Version: " + currentVersion);
        }

        ServerHandler.getInstance().setBusy(false, "VersionChecker :: doInBackground()");
        return latestVersion;
    }

}
