package upload;

import com.sun.net.httpserver.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/** Stands in for Qiniu's upload server, a cloud service. */
public class UploadServer {
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static Mac mac;
    private static HttpsServer server;

    public static synchronized void start(String secretKey) throws Exception {
        mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(), "HmacSHA1"));
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", UploadServer::upload);
            server.start();
        }
    }

    private static void upload(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        for (String part : body.split("\r\n--" + exchange.getRequestHeaders().getFirst("Content-Type").split("=")[1])) {
            String[] head = part.split("\r\n\r\n", 2);
            if (head.length == 2) {
                form.put(head[0].replaceAll("(?s).*?name=\"(.*?)\".*", "$1"), head[1]);
            }
        }
        String key = form.get("key");
        String[] token = form.get("token").split(":");
        // Only the signature is checked; access key, scope and deadline are ignored, unlike Qiniu,
        // which also rejects unknown keys and expired tokens.
        boolean ok = token[1].equals(sign(token[2]));
        if (ok) {
            files.put(key, form.get("file").getBytes("ISO-8859-1"));
        }
        // The hash is a Java array hash, not Qiniu's etag.
        byte[] out = (ok ? "{\"key\":\"" + key + "\",\"hash\":" + Arrays.hashCode(files.get(key)) + "}" : "{\"error\":\"bad token\"}").getBytes();
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(ok ? 200 : 401, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    public static String token() {
        String encoded = Base64.getUrlEncoder().encodeToString("{\"scope\":\"bucket\",\"deadline\":2000000000}".getBytes());
        return "access:" + sign(encoded) + ":" + encoded;
    }

    private static synchronized String sign(String encoded) { return Base64.getUrlEncoder().encodeToString(mac.doFinal(encoded.getBytes())); }
}
