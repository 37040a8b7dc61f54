package net.drarimex.mrdcserver;

import android.app.AlertDialog;
import android.content.DialogInterface;

import camerastub.CameraStandIn;

import icstub.IcBackend;

import io.swagger.client.model.Check;
import io.swagger.client.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import launcher.Launcher;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.CameraActivity;
import net.drarimex.mrdc.camera.java.ConfirmActivity;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the client app in the tests: starts the app as Launcher does (once for all tests), gets a
 * token and calls the routes on localhost:9060 with encrypted values, as a client app does.
 */
final class Client {
    static IcBackend backend;
    static final String SERVER_EXT = "http://localhost:9070";

    private Client() {
    }

    /** Starts the backend stand-in and the app, over HTTPS or plain HTTP, unless already started. */
    static void start(boolean https) throws Exception {
        startBackend();
        if (!ServerHandler.getInstance().isRunning()) {
            Launcher.launch("atos", String.valueOf(https));
        }
        waitFor(() -> ServerHandler.getInstance().isRunning() && !SDKVersion.versionNotLoaded());
    }

    static void startBackend() throws Exception {
        if (backend == null) {
            backend = new IcBackend(URI.create(System.getProperty("mrdc.ic.basepath")).getPort(), BuildConfig.VERSION_NAME);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Launcher.pump();
            Thread.sleep(20);
        }
    }

    /** Logs on, starts a deposit and returns its session and deposit ids. */
    static String[] deposit(String token) throws Exception {
        JSONObject logon = call("POST", "session/logon/", token, Map.of(), new JSONObject().put("configurationName", "Robolectric"));
        String sessionId = logon.getJSONObject("response_data").getString("sessionId");
        JSONObject deposit = call("POST", "session/deposit/", token, Map.of(), new JSONObject().put("sessionId", sessionId));
        return new String[] {sessionId, deposit.getJSONObject("response_data").getString("depositId")};
    }

    /** Stores a cheque with both sides in the deposit, as a capture leaves it; returns the sides' folder. */
    static File storedCheck(String depositId) throws Exception {
        SdkmrdcDB db = SdkmrdcDB.getInstance(RuntimeEnvironment.getApplication());
        File folder = Files.createTempDirectory("cheque").toFile();
        Check check = new Check();
        check.setCmc7("041083500180000123340000123451");
        check.setState(Check.StateEnum.CAPTURED);
        check.setImages(new ArrayList<>());
        Image[] sides = new Image[2];
        for (int i = 0; i < 2; i++) {
            File side = File.createTempFile("side", ".jpg", folder);
            Files.copy(Paths.get(System.getProperty("mrdc.camera.picture")), side.toPath(), StandardCopyOption.REPLACE_EXISTING);
            EncrypterUtil.encryptImage(side.getPath());
            sides[i] = new Image().localFilePath(side.getPath()).imageType(Image.ImageTypeEnum.JPG);
        }
        db.newCheck(db.getDeposit(depositId), check, sides[0], sides[1]);
        return folder;
    }

    /**
     * Captures a cheque into the deposit as a user does: the client's request brings up the camera,
     * the camera sees the stand-in's picture on each side and the user confirms each through the
     * screens and dialogs. Returns the route's answer.
     */
    static JSONObject capture(String token, String sessionId, String depositId) throws Exception {
        Future<JSONObject> answer = inBackground(() -> call("POST", "session/deposit/check/", token, Map.of(),
                new JSONObject().put("sessionId", sessionId), new JSONObject().put("depositId", depositId), new JSONObject().put("returnType", "base64")));
        confirmBothSides();
        waitFor(answer::isDone);
        return answer.get(1, TimeUnit.SECONDS);
    }

    /** Shows the camera each side of the cheque and confirms it, through the screens and dialogs. */
    static void confirmBothSides() throws Exception {
        for (int side = 0; side < 2; side++) {
            waitFor(() -> Launcher.top() instanceof CameraActivity && latestDialog() != null);
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launcher.pump();
            CameraStandIn.showPicture();
            waitFor(() -> Launcher.top() instanceof ConfirmActivity);
            Launcher.top().findViewById(R.id.btnUsar).performClick();
        }
        waitFor(() -> Launcher.top() instanceof CameraActivity && latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs a call on another thread, so that this one can run the main looper meanwhile. */
    static <T> Future<T> inBackground(Callable<T> call) {
        return Executors.newSingleThreadExecutor().submit(call);
    }

    /** The dialog on screen, or null; a click dismisses it. */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A token from GET /v1/auth/ for that agency and account. */
    static String token(String agencia, String conta) throws Exception {
        return call("GET", "auth/", null, Map.of("agencia", EncrypterUtil.encryptData(agencia),
                "conta", EncrypterUtil.encryptData(conta))).getString("text");
    }

    /** The decrypted answer of a route, with its HTTP code as http_code; body, when given, goes as the app's encrypted JSON array. */
    static JSONObject call(String method, String route, String token, Map<String, String> headers, JSONObject... body) throws Exception {
        return send(method, route, token, headers, body.length > 0 ? new JSONArray(body).toString() : null);
    }

    /** The decrypted answer of a route, for a plain body that goes encrypted as the app's "value". */
    static JSONObject send(String method, String route, String token, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL((ConfigUtil.isHttps ? "https" : "http") + "://localhost:9060/v1/" + route).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent", "Android client");
        connection.setRequestProperty("server-ext", EncrypterUtil.encryptData(SERVER_EXT));
        if (token != null) {
            connection.setRequestProperty("authorization", EncrypterUtil.encryptData(token));
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject value = new JSONObject().put("value", EncrypterUtil.encryptData(body));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(value.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString("UTF-8");
        // the token comes as plain text, every other answer as {"value": encrypted JSON}
        JSONObject answer = text.startsWith("{") ? new JSONObject(EncrypterUtil.decryptData(new JSONObject(text).getString("value")))
                : new JSONObject().put("text", text);
        return answer.put("http_code", code);
    }
}
