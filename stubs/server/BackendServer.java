/** Stand-in for the app's backend servers (every *.example host the app calls): HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, answering by Host header and path. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    static final String API_HOST = "api2.app.example";
    static final String API_PATH = "/api/v1/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Api api = new Api();
    private final Files files = new Files();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private HttpsServer https;
    private HttpServer http;

    /**
     * Binds both listeners and starts them. HTTPS uses the default SSL context, so the key store
     * comes from the javax.net.ssl.keyStore properties. The listeners' dispatcher threads are made
     * on a daemon thread and so are daemons too: a running server never keeps the JVM alive.
     */
    public static BackendServer start() throws IOException {
        final BackendServer server = new BackendServer();
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        try {
            server.https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        for (HttpServer listener : new HttpServer[]{server.https, server.http}) {
            listener.createContext("/", server);
            listener.setExecutor(server.executor);
        }
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.https.start();
                server.http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * API calls (api2.app.example/api/v1/...) get the JSON envelope {ret, errmsg, serverABVid,
     * data}; the other hosts get files; anything unknown is 404.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = readBody(exchange);
            Files.Reply reply;
            if (host.equals(API_HOST) && path.startsWith(API_PATH)) {
                Map<?, ?> request = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                @SuppressWarnings("unchecked")
                Object data = api.answer(path.substring(API_PATH.length()),
                        request == null ? new HashMap<String, Object>() : (Map<String, Object>) request);
                // HttpScene reads serverABVid from every reply: empty, no server-side experiment runs
                reply = data == null ? null
                        : Files.json(gson.toJson(Api.map("ret", 0, "errmsg", "", "serverABVid", "", "data", data)));
            } else {
                reply = files.answer(host, exchange.getRequestMethod(), path,
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(200, reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The request body, unzipped when it was sent gzip-encoded.
     */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
