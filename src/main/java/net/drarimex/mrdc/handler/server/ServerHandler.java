/*
 * Runs the SDK's local HTTP or HTTPS server as one eagerly built singleton and keeps the state
 * around it: a JWT signing secret, a list of busy callers with an idle timer, capture flags and a
 * cached IC version. Start-up needs setVersionParameters to have stored a version first.
 * startServer or startServerSecure then listens on ConfigUtil.PORT, which findFreePort can choose,
 * and loads the secret through getKey, which depends on initializeKey reading the bundled
 * properties. generateToken signs with that secret and validateToken verifies with it. execute
 * sends a method and path to a per-verb strategy, and most other members delegate to
 * AuditController, TestCapture or ValidaCafController.
 */
package net.drarimex.mrdc.handler.server;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.PermissionActivity;
import net.drarimex.mrdc.camera.java.TestCapture;
import net.drarimex.mrdc.controller.AuditController;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.controller.ValidaCafController;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.DepositUploader;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.StringUtil;
import net.drarimex.mrdc.model.Token;

@SuppressLint("HardwareIds") @SuppressWarnings({
        "BooleanMethodIsAlwaysInverted",
        "FieldCanBeLocal"
}) public class ServerHandler extends AsyncHttpServer implements Serializable {

    // Status flags stored at index 0 of the list built by getCAFdataIC; cafSuccess compares
    // against CAF_SUCCESS.
    public static final String CAF_FAIL = "fail";
    public static final String CAF_SUCCESS = "success";
    // Response texts whose names pair them with the HTTP status numbers below.
    public static final String CODE_201 = "Servidor sendo iniciado.";
    public static final String CODE_204 = "Captura Cancelada pelo usuario.";
    public static final String CODE_400 = "Request Inválido, favor verificar.";
    public static final String CODE_401 = "Acesso não autorizado.";
    public static final String CODE_412 = "Versão do servidor desatualizada.";
    public static final int COD_400 = 400;
    public static final int COD_401 = 401;
    // Idle window in seconds used by isBusy(); a value of zero or less turns the window off, so
    // only registered callers count.
    private static int backgroundTimeout = 600;
    // Static and initialised at class load, so isBusy() reports busy for the first
    // backgroundTimeout seconds after loading; setBusy and resetTimeStarted move it forward.
    private static long timeStarted = System.currentTimeMillis();
    // Caller names currently marked busy; setBusy keeps each name at most once.
    private List<String> busyCallers = new ArrayList<>();
    private String lastCommand = "";
    // JWT secret in the Base64 form that getKey returns, mirrored into ConfigUtil.KEY; the same
    // value both signs and verifies tokens.
    public static String key;
    private boolean isRunning;
    // Filled from the bundled properties by initializeKey and read by getKey: keystore seed for
    // the store password, entry alias, and Base64 key password.
    public static String mKeystore;
    public static String mAlias;
    public static String mKey;
    // Cache for getICversion; it stays empty until a remote call succeeds, so failed lookups are
    // retried on the next call.
    private String IC_VERSION = "";
    private boolean isForeground = false;
    private boolean wasCapturing = false;

    // Built eagerly, and the constructor is package-private; the static Log_ helpers and the
    // server-start code work on this instance.
    private static ServerHandler mInstance = new ServerHandler();

    ServerHandler() { }

    // Static logging shortcuts: each overload forwards tag, message and optional extra to the
    // matching AuditController level through the singleton.
    public static void Log_d (String TAG, String Message) {
        mInstance.logAuditDebug(TAG, Message);
    }
    public static void Log_e (String TAG, String Message) {
        mInstance.logAuditError(TAG, Message);
    }
    public static void Log_i (String TAG, String Message) {
        mInstance.logAuditInfo(TAG, Message);
    }
    public static void Log_v (String TAG, String Message) {
        mInstance.logAuditVerbose(TAG, Message);
    }
    public static void Log_w (String TAG, String Message) {
        mInstance.logAuditWarning(TAG, Message);
    }
    public static void Log_d (String TAG, String Message, String Extra) {
        mInstance.logAuditDebug(TAG, Message, Extra);
    }
    public static void Log_e (String TAG, String Message, String Extra) {
        mInstance.logAuditError(TAG, Message, Extra);
    }
    public static void Log_i (String TAG, String Message, String Extra) {
        mInstance.logAuditInfo(TAG, Message, Extra);
    }
    public static void Log_v (String TAG, String Message, String Extra) {
        mInstance.logAuditVerbose(TAG, Message, Extra);
    }
    public static void Log_w (String TAG, String Message, String Extra) {
        mInstance.logAuditWarning(TAG, Message, Extra);
    }
    // Rebuilt on every call, so the tag always carries the SDK version current at that moment.
    private static String TAG () {
        return ("SDKmRDC|" + SDKVersion.getVersion() + "|" + ServerHandler.class.getName());
    }

    // A null intent is logged as an error and nothing is started.
    private static void activityStart (android.content.Context context, Intent intent) {
        if (intent != null) {
            Log_d(TAG(), "ServerHandler :: activityStart() for package = " + (intent.getPackage()));
            context.startActivity(intent);
        } else {
            mInstance.logAuditError(TAG(), "ServerHandler :: activityStart() Error: \"intent\" is null!");
        }
    }
    public static ServerHandler getInstance () {
        return mInstance;
    }

    // Derives the JWT secret from the certificate of a private-key entry in the bundled "mrdc"
    // keystore. The store password is the MD5 hex of mKeystore and the entry password is mKey
    // decoded from Base64 as UTF-8. The secret is the subject DN text after its first '=': for
    // "CN=abc" the split gives ["CN","abc"], so "abc" is Base64-encoded. A non-private-key entry,
    // or a DN with no '=', raises "Key Not Found".
    private String getKey (android.content.Context context) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // Loads mKeystore, mAlias and mKey before they are read below.
        initializeKey(context);

        //Get key in keyStore
        InputStream is = getResource(context, "mrdc");
        String keystorePwt = md5(mKeystore);
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        keystore.load(is, keystorePwt.toCharArray());
        String alias = mAlias;
        byte[] decoded = Base64.decode(mKey, Base64.DEFAULT);
        String keyPwt = new String(decoded, "UTF-8");
        Key key = keystore.getKey(alias, keyPwt.toCharArray());
        if (key instanceof PrivateKey) {
            Certificate cert = keystore.getCertificate(alias);
            X509Certificate x509Cert = ((X509Certificate) cert);
            String[] certLines = x509Cert.getSubjectDN().getName().split("=");
            String decodedKey;
            if (certLines.length > 1) {
                decodedKey = certLines[1];
            } else {
                throw new IOException("Key Not Found");
            }
            // The DEFAULT flag ends the output with a newline; sign and verify both use this exact
            // string, so it must not be reformatted on only one side.
            return Base64.encodeToString(decodedKey.getBytes("UTF-8"), Base64.DEFAULT);
        } else {
            throw new IOException("Key Not Found");
        }
    }

    // Maps a case-insensitive name to a raw resource stream; any other name returns null.
    private InputStream getResource (android.content.Context context, String resource) {
        InputStream is = null;
        if (resource.equalsIgnoreCase("local")) {
            is = context.getResources().openRawResource(R.raw.local);
        } else if (resource.equalsIgnoreCase("mrdc")) {
            is = context.getResources().openRawResource(R.raw.mrdc);
        } else if (resource.equalsIgnoreCase("key")) {
            is = context.getResources().openRawResource(R.raw.key);
        }
        return is;
    }

    private void logAuditDebug (String TAG, String Message) {
        AuditController.logDebug(TAG, Message);
    }

    private void logAuditError (String TAG, String Message) {
        AuditController.logError(TAG, Message);
    }

    private void logAuditInfo (String TAG, String Message) {
        AuditController.logInfo(TAG, Message);
    }

    private void logAuditVerbose (String TAG, String Message) {
        AuditController.logVerbose(TAG, Message);
    }

    private void logAuditWarning (String TAG, String Message) {
        AuditController.logWarning(TAG, Message);
    }

    private void logAuditDebug (String TAG, String Message, String Extra) {
        AuditController.logDebug(TAG, Message, Extra);
    }

    private void logAuditError (String TAG, String Message, String Extra) {
        AuditController.logError(TAG, Message, Extra);
    }

    private void logAuditInfo (String TAG, String Message, String Extra) {
        AuditController.logInfo(TAG, Message, Extra);
    }

    private void logAuditVerbose (String TAG, String Message, String Extra) {
        AuditController.logVerbose(TAG, Message, Extra);
    }

    private void logAuditWarning (String TAG, String Message, String Extra) {
        AuditController.logWarning(TAG, Message, Extra);
    }

    // Returns lowercase hex with two digits per byte, 32 characters for the 16-byte digest; a byte
    // of 0x0A gives "a", which the loop pads to "0a".
    private String md5 (String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            String h = Integer.toHexString(0xFF & aMessageDigest);
            while (h.length() < 2) {
                h = "0" + h;
            }
            hexString.append(h);
        }
        return hexString.toString();
    }

    // Plain HTTP start: it needs a version set by setVersionParameters and listens on
    // ConfigUtil.PORT, which findFreePort may have chosen.
    void startServer (android.content.Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log_i(TAG(), "SDK built as DEBUG");
        } else {
            Log_i(TAG(), "SDK built as RELEASE");
        }
        if (!SDKVersion.getVersion().equals(SDKVersion.NO_VERSION)) {
            try {
                mInstance.listen(ConfigUtil.PORT);
                mInstance.logAuditInfo(TAG(), "Server MRDC iniciado na porta " + ConfigUtil.PORT);
                Log_i(TAG(), "Alfa");
                Log_i(TAG(), "|" + SDKVersion.getVersion() + "|");
                // isRunning is set before the key is loaded; any exception from listen or getKey
                // is caught and marks the server as not running.
                isRunning = true;
                ConfigUtil.KEY = key = getKey(context);
            } catch (Exception e) {
                isRunning = false;
                mInstance.logAuditError(TAG(),
                        "ServerHandler :: startServer() Error: " + e.getMessage());
            }
        } else {
            isRunning = false;
            mInstance.logAuditError(TAG(),
                    "ServerHandler :: startServer() Error: " + "Server version not set");
        }
    }

    // TLS start: the bundled "local" keystore is the server identity and also the base of the
    // trust store, and system CAs are added to that trust store.
    void startServerSecure (android.content.Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log_i(TAG(), "SDK built as DEBUG");
        } else {
            Log_i(TAG(), "SDK built as RELEASE");
        }
        if (!SDKVersion.getVersion().equals(SDKVersion.NO_VERSION)) {
            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                char[] password = "mrdcsdk".toCharArray();
                ks.load(context.getResources().openRawResource(R.raw.local), password);
                kmf.init(ks, password);
                TrustManagerFactory tmf =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                KeyStore tks = KeyStore.getInstance(KeyStore.getDefaultType());
                tks.load(context.getResources().openRawResource(R.raw.local), password);
                // the app's outbound HTTPS calls keep the system's trust beside the local certificate
                TrustManagerFactory systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                systemTmf.init((KeyStore) null);
                for (X509Certificate ca : ((X509TrustManager) systemTmf.getTrustManagers()[0]).getAcceptedIssuers()) {
                    // Each system CA is stored under its subject name, so CAs that share a subject
                    // name end up as one entry.
                    tks.setCertificateEntry(ca.getSubjectX500Principal().getName(), ca);
                }
                tmf.init(tks);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                mInstance.listenSecure(ConfigUtil.PORT, sslContext);
                // Registers GET "/" to answer with a fixed text so a client can confirm the TLS
                // connection.
                mInstance.get("/", new HttpServerRequestCallback() {
                    @Override
                    public void onRequest (AsyncHttpServerRequest request,
                                           AsyncHttpServerResponse response) {
                        response.send("Conexão via SSL");
                    }
                });
                // Installs the same TLS context as the process-wide HttpsURLConnection default and
                // in the shared AsyncHttpClient, so every outbound HTTPS call in the app uses this
                // trust store.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(
                        sslContext);
                AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setTrustManagers(
                        tmf.getTrustManagers());
                mInstance.logAuditInfo(TAG(), "Server MRDC iniciado na porta " + ConfigUtil.PORT);
                isRunning = true;
                ConfigUtil.KEY = key = getKey(context);
            } catch (CertificateException
                    | IOException
                    | KeyStoreException
                    | KeyManagementException
                    | NoSuchAlgorithmException
                    | UnrecoverableKeyException e) {
                // Only the listed checked exceptions are caught here; a runtime exception from
                // listenSecure or getKey propagates to the caller.
                isRunning = false;
                mInstance.logAuditError(TAG(),
                        "ServerHandler :: startServerSecure() Error: " + e.getMessage());
            }
        } else {
            isRunning = false;
            mInstance.logAuditError(TAG(),
                    "ServerHandler :: startServerSecure() Error: " + "Server version not set");
        }
    }

    // Returns true only when the first element equals CAF_SUCCESS; a null list, an empty list or a
    // null first element throws inside the try and gives false.
    public boolean cafSuccess (ArrayList<String> cafData) {
        try {
            return cafData.get(0).equals(CAF_SUCCESS);
        } catch (Exception e) {
            return false;
        }
    }

    // Marks the caller busy, picks a strategy by comparing the upper-cased method with each HTTP
    // value, and lets the Context wrapper handle the path. A null method or path is logged; an
    // empty or unknown method dispatches nothing, and in every case the busy mark is cleared
    // afterwards.
    public void execute (android.content.Context context, String method, String path) {
        setBusy(true, "ServerHandler :: execute()");
        Context mContext = null;
        String value = null;
        if (method == null || path == null) {
            mInstance.logAuditError(TAG(),
                    "ServerHandler :: execute() Error: " + "Value or path is/are null");
        } else if (!method.isEmpty()) {
            if (HTTP.GET.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new GetMethod(), context);
                value = HTTP.GET.getValue();
            } else if (HTTP.POST.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new PostMethod(), context);
                value = HTTP.POST.getValue();
            } else if (HTTP.PUT.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new PutMethod(), context);
                value = HTTP.PUT.getValue();
            } else if (HTTP.DELETE.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new DeleteMethod(), context);
                value = HTTP.DELETE.getValue();
            } else if (HTTP.OPTIONS.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new OptionsMethod(), context);
                value = HTTP.OPTIONS.getValue();
            } else if (HTTP.PROXY.getValue().equals(method.toUpperCase())) {
                mContext = new Context(new ProxyMethod(), context);
                value = HTTP.PROXY.getValue();
            }
        }
        if (mContext != null) {
            mContext.handle(path, value);
        }
        setBusy(false, "ServerHandler :: execute()");
    }

    public void forcePurgeAuditQueue () {
        AuditController.purgeQueue(true);
    }

    // Keeps the segments after the last "v1" and puts "/v1" in front and "/" at the end. For
    // "/api/v1/foo/bar" the loop prepends "bar", then "foo", stops at "v1", and returns
    // "/v1/foo/bar/".
    public String formatForProxy (String path) {
        StringBuilder proxyPath = new StringBuilder();
        String[] pathArr = path.split("/");
        for (int i = pathArr.length - 1; i >= 0; i--) {
            if (pathArr[i].equals("v1")) {
                break;
            }
            proxyPath.insert(0, "/" + pathArr[i]);
        }
        return proxyPath.insert(0, "/v1").append("/").toString();
    }

    // Returns null for a null token or when encryption fails, and "" when no secret is loaded;
    // otherwise an HS512 JWT with encrypted agency and account, the uuid and the IC token.
    public String generateToken (Token token) {
        Claims claims = Jwts.claims();
        if (token == null) {
            return null;
        }
        // the routes read agency and account back decrypted, and the IC's token as "token"
        try {
            claims.put("agencia", EncrypterUtil.encryptData(token.getAgencia()));
            claims.put("conta", EncrypterUtil.encryptData(token.getConta()));
        } catch (IOException e) {
            return null;
        }
        claims.put("uuid", token.getUuid());
        claims.put("token", ControllersUtil.getToken(ConfigUtil.getICBasepath()));

        // Check if key is not null or empty
        if (key == null || key.isEmpty()) {
            return "";
        }

        // jjwt reads a String signing key as Base64, which is why getKey returns its secret
        // Base64-encoded.
        return Jwts.builder()
                .setClaims(claims)
                .signWith(SignatureAlgorithm.HS512, ServerHandler.key)
                .compact();
    }

    // Produces a list in a fixed order: index 0 is the success flag, 1 the bank name and 2 the
    // agency name; cafSuccess reads index 0.
    public ArrayList<String> getCAFdataIC (String CMC7) {
        ArrayList<String> cafData = new ArrayList<>();
        ValidaCafController.CafResult result = ValidaCafController.getCAF(CMC7);
        cafData.add(0, result.isSuccess() ? CAF_SUCCESS : CAF_FAIL);
        cafData.add(1, result.getNomeBanco());
        cafData.add(2, result.getNomeAgencia());
        return cafData;
    }

    public String getCMC7agency (String CMC7) {
        return ValidaCafController.getAgencyNumberCMC7(CMC7);
    }

    public String getCMC7bank (String CMC7) {
        return ValidaCafController.getBankNumberCMC7(CMC7);
    }

    public int getCaptureStatus () {
        return TestCapture.getInstance().getCaptureStatus();
    }

    public String getCapturedCmc7 () {
        return TestCapture.getInstance().getCapturedCmc7();
    }

    // Asks the IC service for the Android app version once and caches it; errors are logged as
    // Gson-serialised exceptions and leave the cache empty.
    public String getICversion () {
        if (IC_VERSION.isEmpty()) {
            try {
                String basePath = ConfigUtil.getBsulICBasepath();
                String token = ControllersUtil.getToken(basePath);
                DefaultApi api = ControllersUtil.newDefaultApi(basePath);
                Log_d(TAG(), "ServerHandler :: getICversion() Basepath = " + basePath);
                IC_VERSION = api.getAppVersionUsingPOST(token, "Android", "");
            } catch (ApiException e) {
                Gson gsonResult = new GsonBuilder().disableHtmlEscaping().create();
                Log_e(TAG(), "ServerHandler :: getICversion() ApiException: " + gsonResult.toJson(e));
            } catch (Exception e) {
                Gson gsonResult = new GsonBuilder().disableHtmlEscaping().create();
                Log_e(TAG(), "ServerHandler :: getICversion() Error: " + gsonResult.toJson(e));
            }
        }
        return IC_VERSION;
    }

    public String getLastCommand () {
        return lastCommand;
    }

    // Truncates to whole seconds: 1,999 ms since timeStarted gives 1.
    public long getSecondsPassed () {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - timeStarted);
    }

    public long getTimeStarted () {
        return timeStarted;
    }

    // Runs only while EncrypterUtil.encPrivateKey is null. It reads keystore, alias and key from
    // the bundled properties, then takes the dev or prod private key depending on whether the
    // BuildType string is "debug" (case-insensitive). A failure puts encPrivateKey back to null so
    // the next call retries, and so does a missing property, because getProperty returns null.
    public void initializeKey (android.content.Context context) {
        if (EncrypterUtil.encPrivateKey == null) {
            try {
                Properties properties = new Properties();
                InputStream stream = getResource(context, "key");
                properties.load(stream);
                mKeystore = properties.getProperty("keystore");
                mAlias = properties.getProperty("alias");
                mKey = properties.getProperty("key");
                String buildType = context.getResources().getString(R.string.BuildType);
                if (buildType.equalsIgnoreCase("debug")) {
                    EncrypterUtil.encPrivateKey = properties.getProperty("encPrivateKeyDev");
                } else {
                    EncrypterUtil.encPrivateKey = properties.getProperty("encPrivateKeyProd");
                }
            } catch (Exception e) {
                EncrypterUtil.encPrivateKey = null;
                Log_e(TAG(), "initializeKey failed! " + e.getLocalizedMessage());
            }
        }
    }

    public boolean isAuditLogEnabled () {
        return AuditController.isAuditLogEnabled();
    }

    // Busy while fewer than backgroundTimeout seconds have passed since timeStarted, whatever the
    // callers are; after that, busy only while a caller is registered. With the 600 s default, a
    // setBusy at t=0 keeps this true at 599 s, and at 600 s it is true only if busyCallers is
    // non-empty.
    public boolean isBusy () {
        if (backgroundTimeout > 0) {
            if (getSecondsPassed() < backgroundTimeout) {
                return true;
            }
        }
        return !busyCallers.isEmpty();
    }

    // An empty caller always gives false, and the caller must not be null.
    public boolean isBusy (String caller) {
        if (!caller.isEmpty() && !busyCallers.isEmpty()) {
            return busyCallers.contains(caller);
        }
        return false;
    }

    public boolean isCapturing () {
        return TestCapture.getInstance().isCapturing();
    }

    public boolean isForeground () {
        return isForeground;
    }

    public boolean isReturningFromCapture () {
        return wasCapturing;
    }

    public boolean isRunning () {
        return isRunning;
    }

    boolean validateToken (String token, android.content.Context context, AsyncHttpServerRequest request) {
        try {
            boolean validClaims = false;
            boolean validUUID = false;
            // revalidate key if it's empty
            if (key.isEmpty()) ConfigUtil.KEY = key = getKey(context);
            String userAgent = request.getHeaders().get("User-Agent");
            String host = request.getHeaders().get("Host");
            if (!token.isEmpty()) {
                Claims claims = Jwts.parser()
                        .setSigningKey(key)
                        .parseClaimsJws(token)
                        .getBody();
                if (!claims.entrySet().isEmpty()) {
                    validClaims = true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (userAgent.contains("Android") && host.equals("localhost:" + ConfigUtil.PORT)) {
                        validUUID = true;
                    }
                } else {
                    String UUID = Jwts.parser()
                            .setSigningKey(key)
                            .parseClaimsJws(token)
                            .getBody().get("uuid", String.class);
                    if (ConfigUtil.getUUID(context.getContentResolver()).equals(UUID)) {
                        validUUID = true;
                    }
                }
            }
            return (validClaims && validUUID);
        } catch (Exception e) {
            mInstance.logAuditError(TAG(),
                    "validateToken() Error: " + e.getMessage());
            return false;
        }
    }

    // Joins the "/v1" prefix and the given path through StringUtil.join with "/" as separator.
    String buildPath (String path) {
        List<String> pathArr = new ArrayList<>();
        pathArr.add("/v1");
        pathArr.add(path);
        return StringUtil.join(pathArr.toArray(new String[0]), "/");
    }

    // Counts RequestType entries that occur anywhere in the path as substrings, without regard to
    // order. It matches only when the "/"-split segment count equals both that count and
    // RequestType.length. A leading slash adds an empty first segment, and an empty entry is
    // contained in every path, so {"", "v1", "x"} lines up with "/v1/x".
    boolean matchesPath (String path, String[] RequestType) {
        boolean isSameCall = true;
        int counter = 0;

        for (String aRequestType : RequestType) {
            if (path.contains(aRequestType)) {
                counter++;
            }
        }

        String[] endPointMethods = path.split("/");

        if (endPointMethods.length != counter || endPointMethods.length != RequestType.length) {
            isSameCall = false;
        }
        return isSameCall;
    }

    // Tests each port in ConfigUtil.PORTS in order by binding and closing a ServerSocket; the
    // first port that binds is stored in ConfigUtil.PORT and returned.
    int findFreePort () throws Exception {
        for (int port : ConfigUtil.PORTS) {
            try {
                ServerSocket socket = new ServerSocket(port);
                socket.close();
                ConfigUtil.PORT = port;
                return port;
            } catch (Exception e) {
                // port in use, try the next one
            }
        }
        // Reached only when every candidate failed to bind.
        throw new Exception("Todas as portas estão ocupadas.");
    }

    public void resetReturningFromCapture () {
        wasCapturing = false;
    }

    public void resetTimeStarted () {
        timeStarted = System.currentTimeMillis();
    }

    public void setAuditContext (android.content.Context context) {
        AuditController.setContext(context);
    }

    // Every call, whether marking busy or idle, restarts the isBusy idle window; adding a name
    // already present or removing an absent one changes nothing in the list.
    public void setBusy (boolean boolBusy, String caller) {
        resetTimeStarted();
        if (boolBusy) {
            if (!busyCallers.contains(caller)) {
                busyCallers.add(caller);
            }
        } else {
            if (busyCallers.contains(caller)) {
                busyCallers.remove(caller);
            }
        }
    }

    // Records "CAPTURE_END" as the last command after marking the capture finished in TestCapture.
    public void setCaptureFinished () {
        TestCapture.getInstance().setCaptureFinished();
        getInstance().setLastCommand("CAPTURE_END");
    }

    public void setCaptureStatus (int status) {
        TestCapture.getInstance().setCaptureStatus(status);
    }

    public void setForceAuditLog (boolean shouldLog) {
        ConfigUtil.setForceAuditLog(shouldLog);
    }

    public void setForeground (boolean isForeground) {
        this.isForeground = isForeground;
    }

    public void setIsCapturing () {
        TestCapture.getInstance().setCaptureStarted();
    }

    public void setLastCommand (String command) {
        this.lastCommand = command;
    }

    public void setReturningFromCapture () {
        wasCapturing = true;
    }

    // versionChanged is computed before the new text is stored, so it compares against the
    // previous version. Storing a version other than NO_VERSION is what lets startServer and
    // startServerSecure listen.
    public void setVersionParameters (String versionText,
                                      int outdatedStatus,
                                      boolean error,
                                      boolean isAtosDev) {
        boolean versionChanged = !SDKVersion.getVersion().equals(versionText);
        SDKVersion.setVersion(versionText);
        SDKVersion.setOutdatedStatus(outdatedStatus);
        SDKVersion.setError(error);
        SDKVersion.setIsAtosDev(isAtosDev);
        switch (SDKVersion.getOutdatedStatus()) {
            case SDKVersion.SAME_VERSION:
                // The "same Play Store" message appears only without an error and after a change
                // of version; otherwise the default-version message is logged.
                if ((!SDKVersion.hasError()) && (versionChanged)) {
                    mInstance.logAuditDebug(TAG(), "-> Server running at the same Play Store "
                            + "version [" + SDKVersion.getVersion() + "]");
                } else {
                    mInstance.logAuditDebug(TAG(), "-> Server running at default version ["
                            + SDKVersion.getVersion() + "]");
                }
                break;
            case SDKVersion.NEWER_PLAY_VERSION:
                mInstance.logAuditDebug(TAG(), "-> Server running at a newer version than the "
                        + "Play Store [" + SDKVersion.getVersion() + "]");
                break;
            case SDKVersion.MUST_UPDATE_APP:
                mInstance.logAuditError(TAG(), "-> Server must be updated to the Play Store version!");
                break;
            case SDKVersion.DEVELOPMENT_VERSION:
                mInstance.logAuditDebug(TAG(), "-> Server running at a development version ["
                        + SDKVersion.getVersion() + "]");
                break;
        }
        /* Update audit log file parameters */
        AuditController.setAppVersion(versionText);
    }

    // From API 23 the camera and both storage permissions must all be granted before capture
    // starts; otherwise the request flag in "perm_request" is cleared and PermissionActivity opens
    // with testCapture set. Below API 23 permissions are granted at install, so capture starts
    // directly.
    public void startTestCapture (android.content.Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check camera and storage permissions on Android 6.0+
            int cameraPermission = context.checkSelfPermission(Manifest.permission.CAMERA);
            int readExternalStoragePermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalStoragePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permissionCamera = (cameraPermission == PackageManager.PERMISSION_GRANTED);
            boolean permissionReadExternalStorage = (readExternalStoragePermission == PackageManager.PERMISSION_GRANTED);
            boolean permissionWriteExternalStorage = (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED);
            if (permissionCamera && permissionReadExternalStorage && permissionWriteExternalStorage) {
                TestCapture.getInstance().startTestCapture(context);
            } else {
                // Reset permissions requesting state
                SharedPreferences.Editor editor = context.getSharedPreferences("perm_request", android.content.Context.MODE_PRIVATE).edit();
                editor.putBoolean("bPermRequested", false);
                editor.apply();
                Intent intent = new Intent(context, PermissionActivity.class);
                // A new task is needed because the context passed in may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("testCapture", true);
                context.startActivity(intent);
            }
        } else {
            TestCapture.getInstance().startTestCapture(context);
        }
    }

    @Override
    public void stop () {
        // Stops the listener first, then drops the DepositUploader instance and clears isRunning.
        super.stop();
        DepositUploader.destroyInstance();
        isRunning = false;
        mInstance.logAuditDebug(TAG(), "Servidor MRDC parado.");
    }

    public void stopAuditProcess () {
        AuditController.end();
    }

    public void terminate () {
        // Kills the app's own process, so nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean validateCMC7 (String cmc7) {
        return ValidaCafController.validateCMC7(cmc7);
    }
}
