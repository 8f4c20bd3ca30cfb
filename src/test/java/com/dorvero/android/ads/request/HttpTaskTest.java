/*
 * Tests HttpTask against two kinds of local server. raw() is a socket server that records each raw
 * request and sends prepared bytes, and AdServer serves a temporary folder. Each task reports to
 * onOk with the response body or to onErr with its error, such as a status code, and awaitOk waits
 * for either and fails if an error came. The tests cover headers, a POST body, redirects
 * (including an http to https hop served over a throwaway TLS context), gzip bodies, a charset
 * from Content-Type and error statuses.
 */
package com.dorvero.android.ads.request;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvero.android.ads.TestSupport;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final List<Object> ok = new ArrayList<>();
    final List<Object> err = new ArrayList<>();
    /**
     * Synchronized because the raw server thread and the HTTPS handler thread add entries while
     * the test thread reads them.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps only the body, and ignores the second argument.
     */
    final ResponseListener onOk = (r, h) -> ok.add(r);
    final ResultListener onErr = err::add;
    AdServer server;

    @After
    public void stop() {
        // Only the tests that use AdServer set this field, hence the null check.
        if (server != null) server.stop();
    }

    /** A raw socket server answering one request per reply, in turn; records each request. */
    private String raw(byte[]... replies) throws IOException {
        // Port 0 picks a free port; the server listens on loopback only and queues up to 5
        // connections.
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // try (ss) closes the listening socket after the last reply, so a request beyond the
            // prepared replies is refused.
            try (ss) {
                for (byte[] reply : replies) {
                    // Each reply serves exactly one accepted connection, so three replies answer
                    // three requests in turn.
                    try (Socket s = ss.accept()) {
                        InputStream in = s.getInputStream();
                        ByteArrayOutputStream req = new ByteArrayOutputStream();
                        // Reads one byte at a time until the blank line that ends the headers, so
                        // no body byte is consumed before its length is known.
                        for (int b; !req.toString(ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) != -1; ) req.write(b);
                        // Case-insensitive, so any spelling of the header name matches. For
                        // "Content-Length: 7", exactly 7 more bytes are read as the body.
                        Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(req.toString(ISO_8859_1));
                        if (m.find()) req.write(in.readNBytes(Integer.parseInt(m.group(1))));
                        requests.add(req.toString(ISO_8859_1));
                        OutputStream out = s.getOutputStream();
                        out.write(reply);
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
            }
        }).start();
        // The fixed path /p lets tests match the request line, such as "GET /p HTTP/1.1".
        return "http://127.0.0.1:" + ss.getLocalPort() + "/p";
    }

    private static byte[] reply(String status, String headers, byte[] body) {
        // The headers argument must end with its own CRLF. With Content-Length and Connection:
        // close the client knows where the body ends. For example, reply("200 OK", "", "fine")
        // gives "HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nfine".
        byte[] head = ("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    private void awaitOk() {
        waitFor(() -> !ok.isEmpty() || !err.isEmpty());
        // Comparing with an empty list puts any recorded errors into the failure message.
        assertEquals("errors", Collections.emptyList(), err);
    }

    @Test
    public void getSendsHeaders() throws Exception {
        String url = raw(reply("200 OK", "", "fine".getBytes(ISO_8859_1)));
        // Without a body argument the task sends a GET, and the map adds request headers.
        new HttpTask(new HttpUtils(), 0, url, onOk, onErr, Collections.singletonMap("X-Test", "yes"), 0).execute(new String[0]);
        awaitOk();
        assertEquals("fine", ok.get(0));
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /p HTTP/1.1") && requests.get(0).contains("X-Test: yes"));
    }

    @Test
    public void postSendsBody() throws Exception {
        String url = raw(reply("200 OK", "", "done".getBytes(ISO_8859_1)));
        // Passing a body string makes the task POST it.
        new HttpTask(new HttpUtils(), 0, url, "a=1&b=2", onOk, onErr, null, 0).execute(new String[0]);
        awaitOk();
        assertEquals("done", ok.get(0));
        // endsWith checks that the body follows the header terminator exactly, with nothing added.
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /p") && requests.get(0).endsWith("\r\n\r\na=1&b=2"));
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        Files.writeString(tmp.newFile("page.txt").toPath(), "landed");
        server = TestSupport.server(tmp.getRoot());
        // The raw server only redirects. hits("page.txt") == 1 shows that the task fetched the
        // target once.
        String url = raw(reply("302 Found", "Location: " + server.url("page.txt") + "\r\n", new byte[0]));
        new HttpTask(new HttpUtils(), 0, url, onOk, onErr, null, 0).execute(new String[0]);
        awaitOk();
        assertEquals("landed", ok.get(0));
        assertEquals(1, server.hits("page.txt"));
    }

    /** The connection's own redirects keep to one protocol: an http to https hop is the task's. */
    @Test
    public void postKeepsItsMethodHeadersAndBodyAcrossARedirectToHttps() throws Exception {
        File keys = new File(tmp.getRoot(), "keys.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-alias", "a", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance(keys, "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the client accepts the server's self-signed
        // certificate.
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            // Records the method, the X-Test header and the body, to show that all three survived
            // the redirect.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(ex.getRequestBody().readAllBytes(), ISO_8859_1));
            // 2 is the byte length of "ok".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(ISO_8859_1));
            ex.close();
        });
        https.start();
        // The default factory is process-wide, so it is swapped only for this test and restored in
        // finally.
        SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            String url = raw(reply("302 Found", "Location: https://127.0.0.1:" + https.getAddress().getPort() + "/t\r\n", new byte[0]));
            new HttpTask(new HttpUtils(), 1, url, "a=1", onOk, onErr, Collections.singletonMap("X-Test", "yes"), 0).execute(new String[0]);
            awaitOk();
            assertEquals("ok", ok.get(0));
            // Entry 0 is the raw server's record of the first POST, and entry 1 is the HTTPS
            // server's.
            assertEquals("POST yes a=1", requests.get(1));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(old);
            https.stop(0);
        }
    }

    @Test
    public void gzipBodyIsUnpacked() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("unpacked text".getBytes(ISO_8859_1));
        }
        Files.write(tmp.newFile("z").toPath(), gz.toByteArray());
        Files.writeString(tmp.newFile("z.headers").toPath(), "Content-Encoding: gzip\n");
        server = TestSupport.server(tmp.getRoot());
        // "unpacked text" comes back only if the task decompresses the gzip bytes written to z.
        new HttpTask(new HttpUtils(), 0, server.url("ad?zone=z"), onOk, onErr, null, 0).execute(new String[0]);
        awaitOk();
        assertEquals("unpacked text", ok.get(0));
    }

    @Test
    public void charsetComesFromContentType() throws Exception {
        String text = "h\u00e9llo \u20ac";
        // The text has non-ASCII characters, and UTF-16BE bytes decode correctly only when the
        // charset is taken from Content-Type.
        String url = raw(reply("200 OK", "Content-Type: text/plain; charset=UTF-16BE\r\n", text.getBytes("UTF-16BE")));
        new HttpTask(new HttpUtils(), 0, url, onOk, onErr, null, 0).execute(new String[0]);
        awaitOk();
        assertEquals(text, ok.get(0));
    }

    @Test
    public void errorStatusReachesErrorListener() throws Exception {
        server = TestSupport.server(tmp.getRoot());
        new HttpTask(new HttpUtils(), 0, server.url("missing.txt"), onOk, onErr, null, 0).execute(new String[0]);
        waitFor(() -> !err.isEmpty());
        // The error listener receives the HTTP status code, 404 for a file missing from the served
        // folder.
        assertEquals(404, err.get(0));
        assertTrue(ok.isEmpty());
    }
}
