// Replacement for the app's web service, which can't be had here: a small HTTP (127.0.0.1:80) and
// HTTPS (127.0.0.1:443) server that answers the app's calls from the data in stubs/data.json and
// the files under stubs/www. stubs/hosts points the app's hosts at it. It reads requests itself:
// the notice-count request line holds raw <, > and ' characters.
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

    private static final Pattern FA_ID = Pattern.compile("<Item name='fa_id'>(.*?)</Item>");
    private static WebService running;

    private final JSONObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> pushSettings = new ConcurrentHashMap<>();
    private final Map<String, String> schemes = new ConcurrentHashMap<>();

    private WebService(JSONObject data) {
        this.data = data;
    }

    /** Starts the replacement once per JVM; the HTTPS certificate goes into the JVM's trust store. */
    public static synchronized void start() throws Exception {
        if (running != null || System.getProperty("webservice.running") != null) {
            return;
        }
        running = new WebService(new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8)));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        running.serve(new ServerSocket(80, 50, loopback));
        running.serve(httpsContext().getServerSocketFactory().createServerSocket(443, 50, loopback));
        System.setProperty("webservice.running", "true");
    }

    /** The push setting ("at") that the app last sent for a device token. */
    public static String pushSetting(String token) {
        return running.pushSettings.get(token);
    }

    /** "https" or "http": how the app last called a host's path, e.g. "m.service.example/mobile/mlogin.ashx". */
    public static String scheme(String hostAndPath) {
        return running.schemes.get(hostAndPath);
    }

    /** Makes a certificate for the HTTPS hosts with the JDK's keytool, trusted by this JVM only. */
    private static SSLContext httpsContext() throws Exception {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        File keyStore = new File(trustStore.getParentFile(), "stub-server.p12");
        File certificate = new File(trustStore.getParentFile(), "stub-server.cer");
        if (!trustStore.exists()) {
            keyStore.delete();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=m.login-service.example", "-ext", "SAN=dns:m.login-service.example,dns:ws.service.example,dns:m.appserver.example,dns:m.service.example",
                    "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", password);
            keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storepass", password, "-file", certificate.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certificate.getPath(),
                    "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", password);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void serve(ServerSocket server) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread handler = new Thread(() -> handle(socket));
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            String host = "";
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (header.toLowerCase().startsWith("host:")) {
                    host = header.substring(5).trim();
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = requestLine[1];
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            schemes.put(host + path, s instanceof SSLSocket ? "https" : "http");
            answer(s.getOutputStream(), path, query < 0 ? "" : target.substring(query + 1), form(body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private void answer(OutputStream out, String path, String query, Map<String, String> form) throws Exception {
        if (path.endsWith("/mobile/mlogin.ashx")) {
            send(out, login(form.get("ud"), form.get("up")));
        } else if (path.endsWith("/mobile/mlogout.ashx")) {
            boolean known = form.get("key") != null && sessions.remove(form.get("key")) != null;
            send(out, result(known ? "OK" : "FAIL"));
        } else if (path.endsWith("/mobile/mpush.ashx")) {
            pushSettings.put(String.valueOf(form.get("tn")), String.valueOf(form.get("at")));
            send(out, result("OK"));
        } else if (path.equals("/data/json/shake.json")) {
            send(out, new JSONArray().put(new JSONObject().put("min", data.getJSONObject("shake").getInt("min"))));
        } else if (path.endsWith("/webservice.asmx/ExecOpenCmd")) {
            send(out, 200, "text/xml; charset=utf-8", noticeCount(query).getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File("stubs/www", path);
            boolean found = !path.contains("..") && file.isFile();
            String type = found ? URLConnection.guessContentTypeFromName(file.getName()) : null;
            send(out, found ? 200 : 404, type == null ? "application/octet-stream" : type,
                    found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "1": ud or up missing; "2": unknown id or wrong password; "3": not allowed; "0": a new session. */
    private JSONObject login(String id, String passwordHash) throws Exception {
        if (id == null || id.isEmpty() || passwordHash == null || passwordHash.isEmpty()) {
            return result("1");
        }
        JSONObject user = user(id);
        if (user == null || !(passwordHash.equalsIgnoreCase(hex("SHA-256", user.getString("password")))
                || passwordHash.equalsIgnoreCase(hex("MD5", user.getString("password"))))) {
            return result("2");
        }
        if (!user.getBoolean("allowed")) {
            return result("3");
        }
        String key = UUID.randomUUID().toString();
        sessions.put(key, id);
        return result("0").put("KEY", key).put("MENU", data.getJSONArray("menu"));
    }

    /** The user's unread alarms, in the XML-escaped response that the web service wraps in a string. */
    private String noticeCount(String query) throws Exception {
        Matcher matcher = FA_ID.matcher(URLDecoder.decode(query, StandardCharsets.UTF_8));
        String sReqMsg = matcher.find() ? matcher.group(1) : "";
        String id = sReqMsg.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&");
        JSONObject user = user(id);
        int count = user == null ? 0 : user.getInt("alarms");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + "&lt;Response&gt;&lt;Item name=\"cnt\"&gt;" + count + "&lt;/Item&gt;&lt;/Response&gt;</string>";
    }

    private JSONObject user(String id) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(String code) throws Exception {
        return new JSONObject().put("RESULT", code);
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(OutputStream out, Object json) throws IOException {
        send(out, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
