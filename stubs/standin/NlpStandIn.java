/*
 * Stand-in for the speech service's NLP server (outside, a server), written from RemoteVAF's side:
 * it reads the request RemoteVAF sends (the manifest's REC.NLP + "?id=<talkid>", Content-Type
 * text/vaf, body {"state":{...},"nlp":"<recognised text>"}) and answers the XML RemoteVAF reads:
 * a root with status "0", a Summary whose Display and Speak give back what was understood, and
 * one Action that searches for it. A request without text is not understood: status "4". It does
 * no language processing. JDK HTTP server (com.sun.net.httpserver), loopback only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NlpStandIn {
    /** The status RemoteVAF passes on as its "not understood" error. */
    static final String NOT_UNDERSTOOD = "4";

    private HttpServer server;
    private final List<String> texts = new ArrayList<String>();

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/nlp", this::serve);
        server.start();
        log("NLP listening: " + url());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The address to name as REC.NLP. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/nlp";
    }

    /** The texts asked about, in order. */
    public List<String> texts() {
        synchronized (texts) {
            return new ArrayList<String>(texts);
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        log("NLP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        String text = "";
        try {
            Object nlp = ((Map<String, Object>) TvVoice.parse(body)).get("nlp");
            text = nlp == null ? "" : nlp.toString();
        } catch (RuntimeException e) {
            text = body.trim();
        }
        synchronized (texts) {
            texts.add(text);
        }
        String xml = answer(text);
        reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers a request with a status and a body of a type (the stand-ins' HTTP servers). */
    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static String answer(String text) {
        if (text.trim().isEmpty()) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NLP status=\"" + NOT_UNDERSTOOD + "\">nothing to understand</NLP>";
        }
        String t = escape(text.trim());
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NLP status=\"0\">"
                + "<Summary><Display type=\"text\">" + t + "</Display><Speak type=\"tts\">" + t + "</Speak></Summary>"
                + "<Action quiet=\"false\" close=\"false\"><Display type=\"text\">" + t + "</Display>"
                + "<Intent type=\"search\">" + t + "</Intent></Action></NLP>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void log(String s) {
        System.out.println("[nlp] " + s);
    }
}
