package com.dallalor.android.source.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's feed servers. GET/POST/HEAD http(s)://HOST/PATH?QUERY answers the bytes of
 * ROOT/HOST/PATH. A folder answers with its file NAME=VALUE for the first query parameter that has one
 * (the station's lookup by zip, id or path: ROOT/HOST/PATH/zip=43215), else with its index file. Request
 * body ignored; HOST from the Host header, port dropped, lower-cased; 404 when there is no such file.
 * Except: POST data.newsapp.example/AppMessages/receiveMessage.php, answered from the form it is sent
 * (SupportMessages), and Arc's headline search (SEARCH?body=...headlines.basic:"WORDS"...), answered with
 * the stories of ROOT/STORIES whose headlines.basic holds the words. Plain JDK only (jdk.httpserver), so it also runs as
 * {@code java -cp <the compiled handler classes, e.g. target/test-classes> stubs/server/com/dallalor/android/source/stubs/StubServer.java}.
 * System properties: stub.root (stubs/feeds), stub.keystore (target/stub-tls/server.p12),
 * stub.password (changeit), stub.bind (127.0.0.1), stub.httpPort (80), stub.httpsPort (443).
 */
public final class StubServer implements AutoCloseable {
    private static final Map<String, String> TYPES = Map.of("json", "application/json; charset=utf-8",
            "txt", "text/plain; charset=utf-8", "xml", "text/xml; charset=utf-8",
            "html", "text/html; charset=utf-8", "png", "image/png", "jpg", "image/jpeg", "gif", "image/gif");
    private static final String SEARCH = "site-wdlr-prod.cdn.example/arc/outboundfeeds/ans-simple-query/";
    private static final String STORIES = "www.wdlr.example/arc/outboundfeeds/collection/news/index";
    private final Path root;
    private final HttpServer http;
    private final HttpsServer https;
    /**
     * Daemon threads, so a JVM that never calls close can still exit; the cached pool grows with
     * the number of concurrent requests.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer(Path root, String bind, int httpPort, int httpsPort, Path keystore, char[] pass)
            throws Exception {
        this.root = root.toAbsolutePath().normalize();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        // SunJSSE, pinned, and its static tables (NamedGroup, SignatureScheme) initialised now: once a
        // Robolectric test has put Conscrypt first in the JVM-wide provider list, that first-time
        // initialisation throws ("unhandled field class java.security.spec.ECFieldF2m") and every
        // later TLS connection to this server hangs.
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine();
        http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        try {
            https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
        } catch (IOException e) {
            // Without this, a failed https bind would leave the http port bound with no server
            // object left to stop it.
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Both servers share the contexts and the pool; requests under /graphql go to the
        // "/graphql" context, not to "/".
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            // Syncbak's GraphQL API, answered from what the app sends (other hosts' /graphql: as files)
            s.createContext("/graphql", ex -> { if (SyncbakGraphQL.handles(ex, this.root)) ex.close(); else handle(ex); });
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Starts on the ports/paths given by the stub.* system properties (defaults above). */
    public static StubServer start() throws Exception {
        return new StubServer(Paths.get(System.getProperty("stub.root", "stubs/feeds")),
                System.getProperty("stub.bind", "127.0.0.1"),
                Integer.getInteger("stub.httpPort", 80), Integer.getInteger("stub.httpsPort", 443),
                Paths.get(System.getProperty("stub.keystore", "target/stub-tls/server.p12")),
                System.getProperty("stub.password", "changeit").toCharArray());
    }

    /**
     * With a port of 0 the system picks a free one; these return the port actually bound.
     */
    public int httpPort() { return http.getAddress().getPort(); }

    public int httpsPort() { return https.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] request = ex.getRequestBody().readAllBytes();
            // A missing Host header becomes the text "null", which then looks up ROOT/null.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                    .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, String> query = new LinkedHashMap<>();
            // A URI without a query gives "null", which has no '=' and adds nothing; pairs without
            // a name or '=' are skipped, and a repeated name keeps its first value.
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String target = host + ex.getRequestURI().getPath();
            String answer = null;
            // The host is already lower-cased here; the path is compared as sent, case included.
            if (target.equals("data.newsapp.example/AppMessages/receiveMessage.php")) {
                answer = SupportMessages.answer(new String(request, StandardCharsets.UTF_8));
            } else if (target.equals(SEARCH)) {
                // With no body parameter there are no words, so every story matches.
                answer = search(query.getOrDefault("body", ""));
            }
            if (answer != null) {
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", TYPES.get("json"));
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                return;
            }
            // Leading slashes are stripped so resolve stays under ROOT/HOST instead of starting
            // from the filesystem root; a bare "/" gives the host folder itself.
            Path file = root.resolve(host).resolve(ex.getRequestURI().getPath().replaceFirst("^/+", ""))
                    .normalize();
            if (Files.isDirectory(file)) {
                Path folder = file;
                file = folder.resolve("index"); // a path ending in "/" answers with the folder's index file
                // Parameters are tried in URI order: with ?a=1&zip=43215 and no file a=1, the
                // answer is ROOT/HOST/PATH/zip=43215.
                for (Map.Entry<String, String> q : query.entrySet()) {
                    Path value = folder.resolve(q.getKey() + "=" + q.getValue()).normalize();
                    if (Files.isRegularFile(value)) {
                        file = value; // the data kept for the value the query names
                        break;
                    }
                }
            }
            // Hosts with other characters, and paths whose ".." segments normalise to outside
            // ROOT/HOST, answer 404 even when the file exists.
            if (!host.matches("[a-z0-9-]+(\\.[a-z0-9-]+)*") || !file.startsWith(root.resolve(host))
                    || !Files.isRegularFile(file)) {
                System.err.println("[stub-server] 404 " + ex.getRequestMethod() + " " + host + ex.getRequestURI());
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            // With no dot the whole name is the extension: "zip=43215" stays "zip=43215", which
            // TYPES lacks, so the first byte decides; "report.JSON" gives "json".
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            // Only the first byte counts: whitespace before '{' gives application/octet-stream.
            boolean looksJson = body.length > 0 && (body[0] == '{' || body[0] == '[');
            ex.getResponseHeaders().set("Content-Type",
                    TYPES.getOrDefault(ext, looksJson ? TYPES.get("json") : "application/octet-stream"));
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // -1 sends no body; a GET of an empty file passes 0, which the JDK server sends as a
            // chunked body of no bytes.
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                ex.getResponseBody().write(body);
            }
        }
    }

    // The JSON array of ROOT/STORIES' items of type story whose headlines.basic holds every word quoted
    // after headlines.basic: in the search's body (case ignored); [] when none does
    private String search(String body) throws IOException {
        // Only the first quoted term counts. Without one, words is {""}, which every headline
        // contains. Example: headlines.basic:"Fire  Downtown " gives {"fire", "downtown"}.
        Matcher quoted = Pattern.compile("headlines\\.basic:\"([^\"]*)\"").matcher(body);
        String[] words = (quoted.find() ? quoted.group(1) : "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        // The headline must be the first member of "headlines"; its text is compared with its JSON
        // escapes still in it.
        Pattern headline = Pattern.compile("\"headlines\"\\s*:\\s*\\{\\s*\"basic\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
        String stories = Files.readString(root.resolve(STORIES));
        List<String> found = new ArrayList<>();
        // Braces inside strings are skipped, and a backslash there skips the next character, so
        // "a\"}" closes no item; start marks where depth went from 0 to 1.
        boolean inString = false;
        for (int i = 0, depth = 0, start = 0; i < stories.length(); i++) { // each top-level {...} of the array
            char c = stories.charAt(i);
            if (inString) {
                i += c == '\\' ? 1 : 0;
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                String item = stories.substring(start, i + 1);
                Matcher m = headline.matcher(item);
                // The "type":"story" pair may sit anywhere in the item, nested objects included.
                if (item.matches("(?s).*\"type\"\\s*:\\s*\"story\".*") && m.find()
                        && Arrays.stream(words).allMatch(m.group(1).toLowerCase(Locale.ROOT)::contains)) {
                    found.add(item);
                }
            }
        }
        // Items are copied as written in the file, in file order.
        return "[" + String.join(",\n", found) + "]";
    }

    @Override
    public void close() {
        // stop(0) closes at once without waiting for exchanges in progress; shutdownNow then
        // interrupts the pool threads.
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Background use: java [-Dstub.root=... -Dstub.keystore=...] StubServer.java ; stops when killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stub-server: http " + s.httpPort() + ", https " + s.httpsPort() + ", root " + s.root);
        // Joining the current thread never returns, so the servers run until the process is
        // killed.
        Thread.currentThread().join();
    }
}
