// Stand-in for the water utility's server, which cannot be had here: it answers the app's
// POST {host}/api_water/app/xBillings.jsp (bills_status, download_accounts, upload_accounts) and
// app/xLogin.jsp (update), and serves the update package, from its own data file
// (utility-data.json beside it); the readings uploaded to it are kept in memory.
// Run: see README.md. It listens on 127.0.0.1 only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilityServer {
    static final String PACKAGE_NAME = "water-reading.apk";

    private final HttpServer http;
    private final byte[] dataFile;
    private final JSONObject data;

    public UtilityServer(int port, String dataPath) throws Exception {
        dataFile = Files.readAllBytes(Paths.get(dataPath));
        data = new JSONObject(new String(dataFile, StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api_water/app/", this::Handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        UtilityServer server = new UtilityServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/utility-data.json");
        System.out.println("Utility server stand-in listening on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void Handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String packageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api_water/app/" + PACKAGE_NAME;
        byte[] body;
        int code = 200;
        try {
            if (path.endsWith("/" + PACKAGE_NAME)) {
                body = dataFile;
            } else {
                Map<String, String> form = ParseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String action = Decrypt(form.get("x"));
                double appVersion = Double.parseDouble(form.get("appversion"));
                JSONObject answer;
                if (path.endsWith("/xLogin.jsp")) {
                    answer = Login(action, appVersion, packageUrl);
                } else if (path.endsWith("/xBillings.jsp")) {
                    answer = Billings(action, appVersion, form, packageUrl);
                } else {
                    answer = Error("Unknown page " + path);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 400;
            body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject Login(String action, double appVersion, String packageUrl) throws Exception {
        if (!action.equals("update")) {
            return Error("Unknown request.");
        }
        if (appVersion < data.getDouble("latestversion")) {
            return new JSONObject().put("status", "OK").put("apkupdateurl", packageUrl);
        }
        return new JSONObject().put("status", "LATEST").put("message", "You already have the latest version of the app.");
    }

    private JSONObject Billings(String action, double appVersion, Map<String, String> form, String packageUrl) throws Exception {
        if (appVersion < data.getDouble("minversion")) {
            return new JSONObject().put("status", "UPDATE").put("apkupdateurl", packageUrl);
        }
        String device = form.get("deviceid");
        if (!data.getJSONArray("devices").toString().contains("\"" + device + "\"")) {
            return Error("Device " + device + " is not registered for meter reading.");
        }
        JSONArray accounts = data.getJSONArray("accounts");
        switch (action) {
            case "bills_status":
                return new JSONObject().put("status", "OK").put("settings", Settings()).put("advisory", data.getJSONArray("advisory"));
            case "download_accounts":
                return new JSONObject().put("status", "OK")
                        .put("message", accounts.length() + " accounts downloaded for " + data.getJSONObject("settings").getString("monthname"))
                        .put("rates", data.getJSONArray("rates")).put("accounts", accounts).put("advisory", data.getJSONArray("advisory"));
            case "upload_accounts":
                JSONArray readings = new JSONObject(form.get("accounts")).getJSONArray("accounts");
                if (readings.length() == 0) {
                    return Error("No readings to upload.");
                }
                for (int i = 0; i < readings.length(); i++) {
                    JSONObject reading = readings.getJSONObject(i);
                    JSONObject account = FindAccount(accounts, reading.getString("accountno"));
                    for (Iterator<String> keys = reading.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        account.put(key, reading.get(key));
                    }
                }
                return new JSONObject().put("status", "OK").put("message", readings.length() + " readings uploaded").put("settings", Settings());
            default:
                return Error("Unknown request.");
        }
    }

    // One settings row: the bill month from the data file, the counts from the accounts as they stand.
    private JSONArray Settings() throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        int updated = 0;
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getBoolean("reading_updated")) {
                updated++;
            }
        }
        JSONObject row = new JSONObject(data.getJSONObject("settings").toString())
                .put("accounts", String.valueOf(accounts.length()))
                .put("updated", String.valueOf(updated))
                .put("outdated", String.valueOf(accounts.length() - updated));
        return new JSONArray().put(row);
    }

    private static JSONObject FindAccount(JSONArray accounts, String accountno) throws Exception {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("accountno").equals(accountno)) {
                return accounts.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("unknown account " + accountno);
    }

    private static JSONObject Error(String message) throws Exception {
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    // x is the action name encrypted as the app's MainModule.Encrypt does: AES/CBC/PKCS5Padding, key
    // and IV the first 16 bytes of the shared key, Base64.
    private String Decrypt(String x) throws Exception {
        byte[] key = Arrays.copyOf(data.getString("encryptionkey").getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(x)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> ParseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
