/*
 * Stand-in for the TV's voice service (part of the TV, a device), written from the phone's side in
 * com/iflytek/vaf/mobie (TVFinder, CommunicationUnit, RemoteVAF). It is not the TV's software: it
 * answers the "hi tv" probe on UDP 3402, takes the voice link on TCP 3402 (one JSON object a line,
 * UTF-8, both ways), answers "init" with its manifest, whose REC.NLP names the NLP service, answers
 * "start" by starting that talk on the phone, and records what the phone sends. Messages of a talk
 * that carry another talkid than the one the phone started are logged as stale. Pure JDK, loopback
 * only.
 */
package standin;

import static standin.TvStandIn.close;
import static standin.TvStandIn.daemon;
import static standin.TvStandIn.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TvVoice {
    public static final int PORT = 3402;
    static final String NAME = "TV stand-in";
    static final String DEVICE_ID = "TVSTANDIN1";
    static final String VERSION = "1.0.0";

    private final String nlpUrl;
    private DatagramSocket udp;
    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<Socket>();
    private final List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();
    /** The talk the phone started last; -1 before any. */
    private long talkid = -1;

    public TvVoice(String nlpUrl) {
        this.nlpUrl = nlpUrl;
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(new InetSocketAddress(lo, PORT));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(lo, PORT), 50);
        daemon("tv-voice-probe", this::probes);
        daemon("tv-voice-accept", this::accept);
        log("voice listening: UDP and TCP " + lo.getHostAddress() + ":" + PORT + ", NLP " + nlpUrl);
    }

    public synchronized void stop() {
        close(udp);
        close(server);
        TvStandIn.closeAll(clients);
    }

    /** The messages the phone sent, each as read from its JSON. */
    public List<Map<String, Object>> received() {
        synchronized (received) {
            return new ArrayList<Map<String, Object>>(received);
        }
    }

    /** Waits for the first message with this cmd; null on timeout. */
    public Map<String, Object> waitFor(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Map<String, Object> m : received) {
                    if (cmd.equals(m.get("cmd"))) {
                        return m;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** The TV's answer to the finder's probe: its name as JSON, to the sender. */
    private void probes() {
        DatagramSocket sock = udp;
        while (!sock.isClosed()) {
            try {
                DatagramPacket d = new DatagramPacket(new byte[2048], 2048);
                sock.receive(d);
                String probe = new String(d.getData(), 0, d.getLength(), StandardCharsets.US_ASCII);
                log(d.getSocketAddress() + " -> " + probe);
                if (!"hi tv".equals(probe)) {
                    continue;
                }
                byte[] reply = ("{\"info\":" + quote(NAME) + "}").getBytes(StandardCharsets.UTF_8);
                sock.send(new DatagramPacket(reply, reply.length, d.getSocketAddress()));
            } catch (IOException e) {
                if (!sock.isClosed()) {
                    log("voice probe: " + e);
                }
            }
        }
    }

    private void accept() {
        ServerSocket ss = server;
        while (!ss.isClosed()) {
            try {
                final Socket s = ss.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                log("voice link from " + s.getRemoteSocketAddress());
                daemon("tv-voice-link", () -> serve(s));
            } catch (IOException e) {
                if (!ss.isClosed()) {
                    log("voice accept: " + e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Map<String, Object> m;
                try {
                    m = (Map<String, Object>) parse(line);
                } catch (RuntimeException e) {
                    log("voice: unreadable " + line);
                    continue;
                }
                log("voice -> " + line);
                String reply = answer(m);
                synchronized (received) {
                    received.add(m);
                    received.notifyAll();
                }
                if (reply != null) {
                    synchronized (s) {
                        s.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                        s.getOutputStream().flush();
                    }
                    log("voice sent " + reply);
                }
            }
        } catch (IOException e) {
            log("voice link: " + e);
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
            close(s);
        }
    }

    private synchronized String answer(Map<String, Object> m) {
        String cmd = String.valueOf(m.get("cmd"));
        Object id = m.get("talkid");
        if ("init".equals(cmd)) {
            String manifest = "{\"Name\":" + quote(NAME) + ",\"REC\":{\"INIT\":\"\",\"NLP\":" + quote(nlpUrl)
                    + ",\"RATE\":16000,\"ENT\":\"sms16k\"}}";
            return "{\"cmd\":\"init\",\"manifest\":" + quote(manifest) + ",\"version\":" + quote(VERSION)
                    + ",\"deviceid\":" + quote(DEVICE_ID) + "}";
        }
        if ("start".equals(cmd)) {
            talkid = ((Number) id).longValue();
            return "{\"cmd\":\"start\",\"talkid\":" + talkid + ",\"recPara\":\"\",\"talkStates\":\"{}\"}";
        }
        if (id instanceof Number && ((Number) id).longValue() != talkid) {
            log("voice: stale talkid " + id + " (talk " + talkid + ") in " + cmd);
        }
        return null;
    }

    /** Reads one JSON text: objects as Maps, arrays as Lists, numbers as Long or Double. */
    static Object parse(String json) {
        int[] at = {0};
        Object v = value(json, at);
        skip(json, at);
        if (at[0] != json.length()) {
            throw new IllegalArgumentException("trailing text at " + at[0]);
        }
        return v;
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            List<Object> l = new ArrayList<Object>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == (obj ? '}' : ']')) {
                at[0]++;
            } else {
                do {
                    if (obj) {
                        String k = (String) value(s, at);
                        skip(s, at);
                        expect(s, at, ':');
                        m.put(k, value(s, at));
                    } else {
                        l.add(value(s, at));
                    }
                    skip(s, at);
                } while (s.charAt(at[0]++) == ',');
                if (s.charAt(at[0] - 1) != (obj ? '}' : ']')) {
                    throw new IllegalArgumentException("bad JSON at " + at[0]);
                }
            }
            return obj ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            at[0]++;
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(at[0]++);
                int i = "bfnrt".indexOf(c);
                if (i >= 0) {
                    b.append("\b\f\n\r\t".charAt(i));
                } else if (c == 'u') {
                    b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
            at[0]++;
        }
        String t = s.substring(start, at[0]);
        if (t.equals("true") || t.equals("false")) {
            return Boolean.valueOf(t);
        }
        if (t.equals("null")) {
            return null;
        }
        return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static void expect(String s, int[] at, char c) {
        if (s.charAt(at[0]++) != c) {
            throw new IllegalArgumentException("expected " + c + " at " + (at[0] - 1));
        }
    }

    /** A JSON string of s. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
