/*
 * Answers the app's forum and youku calls from local state instead of reaching either service. A
 * daemon thread accepts loopback connections and gives each one its own thread. There, serve reads
 * one request and answer routes it by method and path, and the reply is written as JSON or raw
 * bytes. Posted topics and upload records are kept in synchronized lists, and uploaded files are
 * kept under stub-files, so they can be read back through /stub/topics and /stub/files. Video
 * answers come only from the link's last path segment, for example /v_show/id_XMT23.html gives the
 * id XMT23.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/*
 * Stand-in for the forum server (http://www.forum-host.example) and the youku API
 * (https://openapi.youku.com), which can't be had here. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost/-Dhttps.proxyHost 127.0.0.1 with this port): https calls arrive through CONNECT
 * and are answered over TLS with a certificate that the server makes for itself at its first start
 * (<data dir>/stub-keys.p12); the app trusts it through -Djavax.net.ssl.trustStore=<data dir>/stub-trust.p12.
 *
 * Forum: POST /club/apiv1/me/upload stores the multipart "file" and answers {"url": its address};
 * GET /files/<name> gives a stored file back; POST /apiv1/forums/<id>/topics stores the topic's form;
 * GET /club/apiv1/me/video-url?type=sohu|tudou&url=<link>; GET /club/apiv1/forums/<id>/tags.
 * Youku: GET /v2/videos/show_basic.json?video_url=<link>. Video answers are computed from the link's
 * last path segment; a link without one is refused (404; tudou answers 200 with "ret" 1 and no "data"). Read back: GET /stub/topics, /stub/files.
 *
 * Usage: StubServer <port> <data dir> [tags file, default stubs/server/tags.json]
 */
public class StubServer {

    public static final String FORUM = "http://www.forum-host.example";

    private static final String PASSWORD = "changeit";

    private static final Pattern VIDEO_ID = Pattern.compile("(?:id_)?([^./]+)[^/]*$");

    private final Gson mGson = new Gson();

    private final ServerSocket mServerSocket;

    private final File mFilesDir;

    private final SSLContext mSslContext;

    private final Map<String, JsonArray> mTags;

    private final List<Object> mTopics = Collections.synchronizedList(new ArrayList<>());

    private final List<Object> mFiles = Collections.synchronizedList(new ArrayList<>());

    public StubServer(int port, File dataDir, File tagsFile) throws Exception {
        mFilesDir = new File(dataDir, "stub-files");
        mFilesDir.mkdirs();
        mSslContext = makeSslContext(dataDir);
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(tagsFile), StandardCharsets.UTF_8)) {
            mTags = mGson.fromJson(reader, new TypeToken<Map<String, JsonArray>>() { }.getType());
        }
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        File tags = new File(args.length > 2 ? args[2] : "stubs/server/tags.json");
        new StubServer(Integer.parseInt(args[0]), new File(args[1]), tags);
        System.out.println("stub server on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    public void stop() throws IOException {
        mServerSocket.close();
    }

    /**
     * The key pair for openapi.youku.com, made with the JDK's keytool when missing, and beside it a
     * trust store holding its certificate.
     */
    private static SSLContext makeSslContext(File dataDir) throws Exception {
        File keys = new File(dataDir, "stub-keys.p12");
        File trust = new File(dataDir, "stub-trust.p12");
        if (!keys.exists() || !trust.exists()) {
            keys.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=openapi.youku.com", "-ext", "SAN=dns:openapi.youku.com", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stub", loadKeyStore(keys).getCertificate("stub"));
            try (OutputStream out = new FileOutputStream(trust)) {
                trustStore.store(out, PASSWORD.toCharArray());
            }
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(loadKeyStore(keys), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore loadKeyStore(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(socket);
                        } catch (Exception e) {
                            System.err.println("stub server: " + e);
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                                // closing anyway
                            }
                        }
                    }
                }).start();
            } catch (IOException e) {
                // stopped
            }
        }
    }

    /**
     * One request a connection; a CONNECT turns the connection into TLS and serves the request
     * that comes through it.
     */
    private void serve(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        if ("CONNECT".equals(requestLine[0])) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // Unlike a real HTTP proxy, this ignores the CONNECT target and forwards nothing. The
            // TLS side always presents the one certificate made for openapi.youku.com, so a client
            // that checks host names accepts it only for that host.
            SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
            tls.setUseClientMode(false);
            serve(tls);
            return;
        }
        String length = headers.get("content-length");
        // The body is read only by Content-Length. A chunked body, which HTTP/1.1 allows through
        // Transfer-Encoding, is not decoded here and is taken as empty.
        byte[] body = readFully(in, length == null ? 0 : Integer.parseInt(length));
        String target = requestLine[1];
        URI uri = URI.create(target.startsWith("/") ? "http://" + headers.get("host") + target : target);
        Object[] answer = answer(requestLine[0], uri, headers, body);
        byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1]
                : mGson.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
        // Each connection carries exactly one answer and is then closed, unlike HTTP/1.1's default
        // persistent connections, so a client must open a new connection for every request.
        out.write(("HTTP/1.1 " + answer[0] + " stub\r\nContent-Type: "
                + (answer[1] instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8")
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /**
     * The status and the answer (an object sent as JSON, or bytes) for one request.
     */
    private Object[] answer(String method, URI uri, Map<String, String> headers, byte[] body) throws IOException {
        String path = uri.getRawPath();
        Map<String, List<String>> query = parseForm(uri.getRawQuery());
        String[] segments = path.split("/");
        if ("POST".equals(method) && path.equals("/club/apiv1/me/upload")) {
            return upload(headers.get("content-type"), body);
        } else if ("POST".equals(method) && path.matches("/apiv1/forums/[^/]+/topics")) {
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("community_id", segments[3]);
            topic.put("cookie", headers.get("cookie"));
            topic.put("user_agent", headers.get("user-agent"));
            topic.put("fields", parseForm(new String(body, StandardCharsets.UTF_8)));
            mTopics.add(topic);
            return new Object[]{200, Collections.singletonMap("topic_id", mTopics.size())};
        } else if (path.matches("/club/apiv1/forums/[^/]+/tags")) {
            JsonArray tags = mTags.get(segments[4]);
            return new Object[]{200, tags == null ? new JsonArray() : tags};
        } else if (path.startsWith("/files/")) {
            File file = new File(mFilesDir, segments[2]);
            return file.isFile() ? new Object[]{200, Files.readAllBytes(file.toPath())} : notFound();
        } else if (path.equals("/stub/topics")) {
            return new Object[]{200, mTopics};
        } else if (path.equals("/stub/files")) {
            return new Object[]{200, mFiles};
        }
        String link = first(query, "url");
        if (path.equals("/v2/videos/show_basic.json")) {
            link = first(query, "video_url");
        }
        String id = link == null ? null : videoId(link);
        if (id == null && "tudou".equals(first(query, "type"))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ret", 1);
            result.put("msg", "no video");
            return new Object[]{200, result};
        } else if (id == null) {
            return notFound();
        } else if (path.equals("/v2/videos/show_basic.json")) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("id", id);
            video.put("thumbnail_v2", "https://openapi.youku.com/covers/" + id + ".jpg");
            return new Object[]{200, video};
        } else if (path.equals("/club/apiv1/me/video-url") && "sohu".equals(first(query, "type"))) {
            return new Object[]{200, videoInfo("http://tv.sohu.com/player/" + id, "sohu-" + id)};
        } else if (path.equals("/club/apiv1/me/video-url") && "tudou".equals(first(query, "type"))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ret", 0);
            result.put("msg", "ok");
            result.put("data", videoInfo("http://www.tudou.com/player/" + id, "tudou-" + id));
            return new Object[]{200, result};
        }
        return notFound();
    }

    private static Object[] notFound() {
        return new Object[]{404, Collections.singletonMap("msg", "not found")};
    }

    private static Map<String, Object> videoInfo(String playUrl, String cover) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("play_url", playUrl);
        info.put("image", FORUM + "/covers/" + cover + ".jpg");
        return info;
    }

    /**
     * The link's last path segment without its extension (and youku's "id_" prefix), or null when
     * the link names no video.
     */
    private static String videoId(String link) {
        URI uri = URI.create(link.contains("://") ? link : "http://" + link);
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        Matcher matcher = VIDEO_ID.matcher(path);
        return matcher.find() ? matcher.group(1) : null;
    }

    private Object[] upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + boundary, headersEnd);
        boolean whole = start >= 0 && headersEnd >= 0 && end >= 0;
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(whole ? text.substring(start, headersEnd) : "");
        if (!name.find()) {
            return new Object[]{400, Collections.singletonMap("msg", "no file")};
        }
        String stored = (mFiles.size() + 1) + "-" + name.group(1).replaceAll("[^\\w.-]", "_");
        try (OutputStream out = new FileOutputStream(new File(mFilesDir, stored))) {
            out.write(body, headersEnd + 4, end - headersEnd - 4);
        }
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("url", FORUM + "/files/" + stored);
        file.put("name", name.group(1));
        file.put("size", end - headersEnd - 4);
        mFiles.add(file);
        return new Object[]{200, Collections.singletonMap("url", file.get("url"))};
    }

    private static Map<String, List<String>> parseForm(String form) throws IOException {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                String key = URLDecoder.decode(parts[0], "UTF-8");
                if (!fields.containsKey(key)) {
                    fields.put(key, new ArrayList<String>());
                }
                fields.get(key).add(parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String key) {
        return fields.containsKey(key) ? fields.get(key).get(0) : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(bytes, read, length - read);
            if (n < 0) {
                throw new IOException("connection closed");
            }
            read += n;
        }
        return bytes;
    }
}
