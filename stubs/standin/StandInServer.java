package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game's two servers, run on this machine, so that no run calls the addresses the
 * code names:
 * - the backend (BackendClient's handshake; its address is the setting "backend.url"): each posted
 *   body is stored as a line of STORE/backend-posts.txt, and the answer is the JSON BackendClient
 *   reads: "config" (the remote config values, DATA/config.json), "remote_asset" (each bundle's
 *   MD5 under "NAME.zip") and the keys of DATA/orders.json if there (the ad orders: "dialog", "notification").
 * - the asset-bundle server (AssetBundleCache.downloadBundle; its address is the setting
 *   "bundle.url"): a post holding "bundleName=NAME.zip" gets {"url", "checksum" (the zip's MD5),
 *   "filesize"}, or 404 when there is no such bundle; the url serves the zip, with the byte range
 *   DownloadPart asks for. A bundle is DATA/bundles/NAME.zip, or the folder DATA/bundles/NAME
 *   zipped (its files under their paths inside it).
 * The code turns bundle addresses into https ones, so the server speaks HTTPS with a certificate
 * for 127.0.0.1 that the JDK's keytool makes (STORE/standin.p12, password "standin").
 * By command: java stubs/standin/StandInServer.java [PORT [DATA [STORE]]] (prints the settings
 * that point a run at it). In-process: start(port) (0 takes a free port) returns its address and
 * makes this JVM trust its certificate; its DATA is the setting "standin.data" (default stubs/standin).
 */
public class StandInServer {
    public static final String BACKEND_PATH = "/BackendManager/BackendManager.php";
    public static final String BUNDLE_PATH = "/RemoteAssets/getAssetBundle.php";

    final File data, store, keystore;
    KeyStore loaded;
    final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    HttpsServer server;
    String address;

    StandInServer(File data, File store) {
        this.data = data;
        this.store = store;
        this.keystore = new File(store, "standin.p12");
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File(args.length > 1 ? args[1] : "stubs/standin"), new File(args.length > 2 ? args[2] : "target/standin"));
        s.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in server at " + s.address + "; point a run at it with:");
        System.out.println("-Dbackend.url=" + s.address + BACKEND_PATH + " -Dbundle.url=" + s.address + BUNDLE_PATH
                + " -Djavax.net.ssl.trustStore=" + s.keystore.getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=standin");
    }

    /** Starts the server in this JVM, with the data under stubs/standin (or "standin.data"), and trusts its certificate. */
    public static String start(int port) throws Exception {
        StandInServer s = new StandInServer(new File(System.getProperty("standin.data", "stubs/standin")), new File("target/standin"));
        s.listen(port);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(s.loaded);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return s.address;
    }

    void listen(int port) throws Exception {
        store.mkdirs();
        if (!keystore.exists()) {
            // made beside it and moved in whole, so servers started at once (test forks) never read half a file
            File made = new File(store, "standin-" + ProcessHandle.current().pid() + ".p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", made.getPath(), "-storepass", "standin").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            Files.move(made.toPath(), keystore.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        loaded = keys();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(loaded, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext(BACKEND_PATH, this::backend);
        server.createContext(BUNDLE_PATH, this::bundleInfo);
        server.createContext("/bundles/", this::bundleFile);
        server.start();
        address = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    KeyStore keys() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "standin".toCharArray());
        }
        return ks;
    }

    /** Stores the posted handshake and answers with the remote config and the bundles' checksums. */
    void backend(HttpExchange x) throws java.io.IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Files.writeString(new File(store, "backend-posts.txt").toPath(), body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        File config = new File(data, "config.json");
        String assets = "";
        for (String name : bundleNames()) {
            byte[] zip = zip(name);
            assets += (assets.isEmpty() ? "" : ",") + "\"" + name + ".zip\":\"" + md5(zip) + "\"";
        }
        // DATA/orders.json (if there) adds its keys to the answer: the ad orders, e.g. a "dialog" or "notification"
        File orders = new File(data, "orders.json");
        String extra = orders.exists() ? Files.readString(orders.toPath()).trim().replaceAll("^\\{|\\}$", "").trim() : "";
        answer(x, 200, "{" + (extra.isEmpty() ? "" : extra + ",") + "\"config\":" + (config.exists() ? Files.readString(config.toPath()).trim() : "{}") + ",\"remote_asset\":{" + assets + "}}");
    }

    /** Answers where a bundle's zip is, with its MD5 and size. */
    void bundleInfo(HttpExchange x) throws java.io.IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String name = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("bundleName=")) name = URLDecoder.decode(pair.substring(11), StandardCharsets.UTF_8).replace(".zip", "");
        }
        byte[] zip = name == null ? null : zip(name);
        if (zip == null) {
            answer(x, 404, "bundle not found");
            return;
        }
        answer(x, 200, "{\"url\":\"" + address + "/bundles/" + name + ".zip\",\"checksum\":\"" + md5(zip) + "\",\"filesize\":" + zip.length + "}");
    }

    /** Serves a zip, or the byte range the request's Range header names. */
    void bundleFile(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        byte[] zip = zip(path.substring(path.lastIndexOf('/') + 1).replace(".zip", ""));
        if (zip == null) {
            answer(x, 404, "bundle not found");
            return;
        }
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("(?i)bytes=(\\d+)-(\\d*)").matcher(range);
        int from = 0, to = zip.length - 1;
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
        }
        x.sendResponseHeaders(m != null && m.matches() ? 206 : 200, to - from + 1);
        try (OutputStream out = x.getResponseBody()) {
            out.write(zip, from, to - from + 1);
        }
    }

    List<String> bundleNames() {
        File[] files = new File(data, "bundles").listFiles();
        if (files == null) return List.of();
        return java.util.Arrays.stream(files).map(f -> f.getName().replace(".zip", "")).distinct().sorted().collect(Collectors.toList());
    }

    /** The bundle's zip: a zip file as it is, or a folder zipped with fixed entry times (so its MD5 stays the same). */
    byte[] zip(String name) throws java.io.IOException {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        byte[] cached = zips.get(name);
        if (cached != null) return cached;
        File file = new File(data, "bundles/" + name + ".zip"), dir = new File(data, "bundles/" + name);
        byte[] zip = null;
        if (file.isFile()) {
            zip = Files.readAllBytes(file.toPath());
        } else if (dir.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                for (Path p : Files.walk(dir.toPath()).filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    ZipEntry entry = new ZipEntry(dir.toPath().relativize(p).toString().replace('\\', '/'));
                    entry.setTime(0);
                    out.putNextEntry(entry);
                    out.write(Files.readAllBytes(p));
                    out.closeEntry();
                }
            }
            zip = bytes.toByteArray();
        }
        if (zip != null) zips.put(name, zip);
        return zip;
    }

    static String md5(byte[] bytes) {
        try {
            String hex = new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
            while (hex.length() < 32) hex = "0" + hex;
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(HttpExchange x, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }
}
