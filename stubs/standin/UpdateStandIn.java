/*
 * Stand-in for the version server (update/Update, update/NetworkTool) and the download host
 * (update/DownLoadActivity, org/videolan/vlc/ApkDownThd), written from what those classes read. It is
 * not those servers. GET /business/mall/getmultiscreenversion answers the version document with the
 * tags Update reads, built from the version and APK file it was given (successful "no" and nothing
 * else while it has none); GET /download/<name> serves a file it was given, with its length.
 * serveraddr is this server's own address as the request reached it. Pure JDK, loopback only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateStandIn {
    public static final String VERSION_PATH = "/business/mall/getmultiscreenversion";

    private final int port;
    private final Map<String, File> files = new ConcurrentHashMap<String, File>();
    private volatile String versionName;
    private volatile int versionCode;
    private volatile File apk;
    private HttpServer server;

    public UpdateStandIn(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The newest version: the version document names it and the APK is served under /download/. */
    public void setVersion(String versionName, int versionCode, File apk) {
        serve(apk);
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /** Serves the file as /download/<its name>. */
    public void serve(File file) {
        files.put(file.getName(), file);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("[update] " + ex.getRequestMethod() + " " + path);
        byte[] body;
        int status = 200;
        String type = "application/octet-stream";
        if (path.equals(VERSION_PATH)) {
            body = versionDocument("http://" + ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else if (path.startsWith("/download/") && files.containsKey(path.substring(10))) {
            body = Files.readAllBytes(files.get(path.substring(10)).toPath());
        } else {
            status = 404;
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        NlpStandIn.reply(ex, status, type, body);
    }

    private String versionDocument(String serveraddr) {
        File f = apk;
        if (f == null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><successful>no</successful></result>\n";
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified()));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n"
                + "  <successful>yes</successful>\n"
                + "  <serveraddr>" + serveraddr + "</serveraddr>\n"
                + "  <productid>multiscreen</productid>\n"
                + "  <productname>MultiScreen</productname>\n"
                + "  <apkname>" + f.getName() + "</apkname>\n"
                + "  <versionName>" + versionName + "</versionName>\n"
                + "  <versionCode>" + versionCode + "</versionCode>\n"
                + "  <downloadurl>/download/" + f.getName() + "</downloadurl>\n"
                + "  <filesize>" + f.length() + "</filesize>\n"
                + "  <updatecontent>Version " + versionName + "</updatecontent>\n"
                + "  <updatetime>" + date + "</updatetime>\n"
                + "</result>\n";
    }

    /** Runs alone: java standin.UpdateStandIn port [versionName versionCode apk] [file...] */
    public static void main(String[] args) throws Exception {
        UpdateStandIn s = new UpdateStandIn(Integer.parseInt(args[0]));
        int i = 1;
        if (args.length >= 4 && args[2].matches("\\d+")) {
            s.setVersion(args[1], Integer.parseInt(args[2]), new File(args[3]));
            i = 4;
        }
        for (; i < args.length; i++) {
            s.serve(new File(args[i]));
        }
        s.start();
        System.out.println("update stand-in on 127.0.0.1:" + args[0]);
    }
}
