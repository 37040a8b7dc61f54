/*
 * Stand-in for the remote deposit backend (the "IC"), which cannot be had here. A small HTTP
 * server under <base>/v2 that keeps everything in memory and answers the paths of the app's
 * io.swagger.client.api.DefaultApi: it issues tokens at /login and refuses any other call without
 * one of them, gives the app version it was started with, keeps configurations and audits as they
 * come, takes deposits and assigns ids, image parts and part URLs, receives the parts and moves
 * each image, cheque and deposit to "transmited" once all its parts arrived, and names the bank and
 * agency of a CMC-7 from a small table.
 *
 * Start: java icstub.IcBackend PORT [APP_VERSION]   (see README.md)
 */
package icstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class IcBackend {
    /** Bytes of one image part. */
    static final int PART_SIZE = 4096;

    private static final String[][] BANKS = {{"001", "Banco do Brasil S.A."}, {"041", "Banco do Estado do Rio Grande do Sul S.A."},
            {"104", "Caixa Econômica Federal"}, {"237", "Banco Bradesco S.A."}, {"341", "Itaú Unibanco S.A."}};
    private static final String[][] AGENCIES = {{"0100", "Centro - Porto Alegre"}, {"0835", "Moinhos de Vento - Porto Alegre"},
            {"2020", "Cidade Baixa - Porto Alegre"}};

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String appVersion;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JsonObject> configurations = new HashMap<>();
    private final Map<String, JsonObject> deposits = new LinkedHashMap<>();
    /** The parts received, by "depositId/checkId/imageId/sequence". */
    private final Map<String, byte[]> parts = new HashMap<>();
    public final List<JsonObject> audits = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger(1000);
    private volatile boolean refuseParts = false;

    public IcBackend(int port, String appVersion) throws IOException {
        this.appVersion = appVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new IcBackend(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "3.21.3");
        System.out.println("IC stand-in on http://localhost:" + args[0] + "/v2");
    }

    public String basePath() {
        return "http://localhost:" + server.getAddress().getPort() + "/v2";
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, image parts are refused with 503, as a backend that is down for them. */
    public void refuseParts(boolean refuse) {
        refuseParts = refuse;
    }

    public synchronized JsonObject configuration(String name) {
        return configurations.get(name);
    }

    public synchronized byte[] part(String depositId, String checkId, String imageId, int sequence) {
        return parts.get(depositId + "/" + checkId + "/" + imageId + "/" + sequence);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring("/v2/".length()).split("/");
            byte[] body = readAll(exchange.getRequestBody());
            if (method.equals("POST") && path[0].equals("login")) {
                login(exchange, new String(body, StandardCharsets.UTF_8));
                return;
            }
            if (!isIssued(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"message\":\"token invalido\"}");
                return;
            }
            Object answer = route(exchange, method, path, body);
            if (answer == null) {
                send(exchange, 404, "{\"message\":\"nao encontrado\"}");
            } else if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "");
            } else {
                send(exchange, 200, gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(e.toString()));
        }
    }

    private synchronized Object route(HttpExchange exchange, String method, String[] path, byte[] body) {
        String first = path[0];
        if (method.equals("POST") && first.equals("app")) {
            return appVersion;
        } else if (first.equals("configurations")) {
            if (method.equals("POST")) {
                JsonObject configuration = parse(body);
                configurations.put(configuration.get("configurationName").getAsString(), configuration);
                return configuration;
            }
            return configurations.containsKey(path[1]) ? configurations.get(path[1]) : (Object) 204;
        } else if (method.equals("POST") && first.equals("audit")) {
            JsonObject audit = parse(body);
            audits.add(audit);
            return audit;
        } else if (first.equals("caf")) {
            return agency(path[1], path[2]);
        } else if (first.equals("deposits")) {
            if (method.equals("POST") && path.length == 1) {
                return newDeposit(parse(body));
            } else if (method.equals("POST") && path.length == 7) {
                return receivePart(path[1], path[3], path[5], Integer.parseInt(path[6]), body, exchange);
            } else if (path.length == 2) {
                return listDeposits(path[1]);
            }
            JsonObject deposit = deposits.get(path[2]);
            if (deposit == null || !path[1].equals(deposit.get("accountId").getAsString())) {
                return null;
            }
            return path.length == 4 ? sendingState(deposit) : withoutImages(deposit);
        }
        return null;
    }

    private void login(HttpExchange exchange, String form) throws IOException {
        if (!form.matches("(.*&)?username=[^&]+.*")) {
            send(exchange, 401, "");
            return;
        }
        String token = "Bearer " + UUID.randomUUID();
        synchronized (this) {
            tokens.add(token);
        }
        exchange.getResponseHeaders().set("Authorization", token);
        send(exchange, 200, "");
    }

    private synchronized boolean isIssued(String token) {
        return token != null && tokens.contains(token);
    }

    private JsonObject agency(String bank, String agency) {
        JsonObject banco = null;
        for (String[] row : BANKS) {
            if (row[0].equals(bank)) {
                banco = new JsonObject();
                banco.addProperty("codigo", row[0]);
                banco.addProperty("nome", row[1]);
            }
        }
        for (String[] row : AGENCIES) {
            if (banco != null && row[0].equals(agency)) {
                JsonObject agencia = new JsonObject();
                agencia.addProperty("codigo", row[0]);
                agencia.addProperty("nome", row[1]);
                agencia.add("banco", banco);
                return agencia;
            }
        }
        return null;
    }

    /** Keeps the deposit with new ids for it, its cheques and images, and the URLs of each part. */
    private JsonObject newDeposit(JsonObject deposit) {
        String depositId = "D" + ids.incrementAndGet();
        deposit.addProperty("depositId", depositId);
        deposit.addProperty("state", "transmiting");
        int totalParts = 0;
        for (JsonElement c : array(deposit, "checks")) {
            JsonObject check = c.getAsJsonObject();
            String checkId = "C" + ids.incrementAndGet();
            check.addProperty("checkId", checkId);
            check.addProperty("state", "captured");
            for (JsonElement i : array(check, "images")) {
                JsonObject image = i.getAsJsonObject();
                String imageId = "I" + ids.incrementAndGet();
                image.addProperty("imageId", imageId);
                image.addProperty("state", "transmiting");
                image.remove("image");
                int size = image.has("fileSize") ? image.get("fileSize").getAsInt() : 0;
                JsonArray urls = new JsonArray();
                for (int offset = 0, sequence = 1; offset < size; offset += PART_SIZE, sequence++) {
                    JsonObject url = new JsonObject();
                    url.addProperty("imageId", imageId);
                    url.addProperty("offSet", offset);
                    url.addProperty("size", Math.min(PART_SIZE, size - offset));
                    url.addProperty("sequence", sequence);
                    url.addProperty("url", basePath() + "/deposits/" + depositId + "/checks/" + checkId + "/images/" + imageId + "/" + sequence);
                    urls.add(url);
                    totalParts++;
                }
                JsonObject imageUrls = new JsonObject();
                imageUrls.add("urls", urls);
                image.add("imageUrls", imageUrls);
            }
        }
        deposit.addProperty("totalParts", totalParts);
        deposits.put(depositId, deposit);
        updateStates(deposit);
        return deposit;
    }

    private Object receivePart(String depositId, String checkId, String imageId, int sequence, byte[] body, HttpExchange exchange) {
        if (refuseParts) {
            return 503;
        }
        JsonObject deposit = deposits.get(depositId);
        if (deposit == null) {
            return null;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        parts.put(depositId + "/" + checkId + "/" + imageId + "/" + sequence, multipartContent(body, type));
        updateStates(deposit);
        return 200;
    }

    /** An image is sent once all its parts arrived, a cheque once all its images, the deposit once all its cheques. */
    private void updateStates(JsonObject deposit) {
        boolean depositDone = true;
        for (JsonElement c : array(deposit, "checks")) {
            boolean checkDone = true;
            for (JsonElement i : array(c.getAsJsonObject(), "images")) {
                JsonObject image = i.getAsJsonObject();
                boolean imageDone = pending(deposit, c.getAsJsonObject(), image).size() == 0;
                image.addProperty("state", imageDone ? "transmited" : "transmiting");
                checkDone &= imageDone;
            }
            c.getAsJsonObject().addProperty("state", checkDone ? "transmited" : "captured");
            depositDone &= checkDone;
        }
        deposit.addProperty("state", depositDone ? "transmited" : "transmiting");
    }

    /** The part URLs of an image that have not arrived yet. */
    private JsonArray pending(JsonObject deposit, JsonObject check, JsonObject image) {
        JsonArray left = new JsonArray();
        for (JsonElement u : image.getAsJsonObject("imageUrls").getAsJsonArray("urls")) {
            String key = deposit.get("depositId").getAsString() + "/" + check.get("checkId").getAsString() + "/"
                    + image.get("imageId").getAsString() + "/" + u.getAsJsonObject().get("sequence").getAsInt();
            if (!parts.containsKey(key)) {
                left.add(u);
            }
        }
        return left;
    }

    /** The deposit with only the parts still to come in each image's URLs. */
    private JsonObject sendingState(JsonObject deposit) {
        JsonObject state = deposit.deepCopy();
        JsonArray checks = array(deposit, "checks");
        JsonArray stateChecks = array(state, "checks");
        for (int c = 0; c < checks.size(); c++) {
            JsonArray images = array(checks.get(c).getAsJsonObject(), "images");
            JsonArray stateImages = array(stateChecks.get(c).getAsJsonObject(), "images");
            for (int i = 0; i < images.size(); i++) {
                stateImages.get(i).getAsJsonObject().getAsJsonObject("imageUrls")
                        .add("urls", pending(deposit, checks.get(c).getAsJsonObject(), images.get(i).getAsJsonObject()));
            }
        }
        return state;
    }

    private JsonObject withoutImages(JsonObject deposit) {
        JsonObject copy = deposit.deepCopy();
        for (JsonElement c : array(copy, "checks")) {
            for (JsonElement i : array(c.getAsJsonObject(), "images")) {
                i.getAsJsonObject().remove("imageUrls");
            }
        }
        return copy;
    }

    private List<JsonObject> listDeposits(String accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject deposit : deposits.values()) {
            if (accountId.equals(deposit.get("accountId").getAsString())) {
                list.add(withoutImages(deposit));
            }
        }
        return list;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private JsonObject parse(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The content of the single part of a multipart/form-data body. */
    static byte[] multipartContent(byte[] body, String contentType) {
        String boundary = "--" + URLDecoder.decode(contentType.replaceAll(".*boundary=", ""), StandardCharsets.UTF_8);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
