/*
 * A stand-in for the score server that ScoreForm posts to (host scores.example), which is another
 * program and can't be had here. It runs on the JDK's own HTTP server and keeps what is uploaded in
 * memory. The emulator reaches it through the JVM's proxy setting:
 *   java stubs/scoreserver/ScoreServer.java 8090
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090 ... org.microemu.app.Main target/beach.jar
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer {
    /** The fields of every upload, in the order they came. */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Whether replies go chunked, with no Content-Length, as a server may send them. */
    public volatile boolean chunked;

    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mgpp/UploadScore", exchange -> {
            uploads.add(fields(exchange));
            reply(exchange, "OK");
        });
        server.createContext("/mgpp/RetrieveScore", exchange -> reply(exchange, ranking(fields(exchange))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The best recordnum uploads of the gameid asked for, highest score first, one "userid score" line each. */
    private String ranking(Map<String, String> query) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (uploads) {
            for (Map<String, String> upload : uploads)
                if (upload.get("gameid").equals(query.get("gameid")))
                    rows.add(upload);
        }
        rows.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.size() && i < Integer.parseInt(query.get("recordnum")); i++)
            text.append(rows.get(i).get("userid")).append(' ').append(rows.get(i).get("score")).append('\n');
        return text.toString();
    }

    /** The form-encoded fields of a POST body. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b; (b = in.read()) != -1; )
            body.write(b);
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** With a Content-Length unless chunked is set: a length of 0 makes the JDK server send the reply chunked. */
    private void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, chunked ? 0 : bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on 127.0.0.1:" + server.port());
    }
}
