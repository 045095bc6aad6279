/*
 * Stand-in for the video catalogue server (the cloud service that BesTV/http/ApiHandle talks to),
 * written from ApiHandle's requests. It is not that server: it serves the catalogue of a data file
 * (stubs/standin/catalogue.json by default: users, categories, programmes with their clips, and
 * favourites by user group) and answers in JSON of its own shape. Parameters come from the query
 * and from a form body alike; paging is 1-based (PageIndex/PageSize, DPageIndex/DPageSize for the
 * clips of each programme); Withdetail "1" adds every field (and the clips) of an entry.
 *   POST /CloudService/Login                 UserID, PassWord -> UserID, UserGroup, UserToken; 401
 *   POST /CloudService/category/GetCategory  CategoryCode (the parent; top level "root")
 *   POST /CloudService/program/GetProgramee  CategoryCode
 *   POST /CloudService/program/SearchPrograms Keywords (in name, keywords, actor or director),
 *                                            CategoryCode (empty: all)
 *   GET  /CloudService/program/GetDetail     ItemCode
 *   GET  /CloudService/favorite/FavoriteList, AddFavorite, DelFavorite  UserGroup (+ ItemCode)
 *   GET  /img/...                            a picture the catalogue names, from beside the data
 *                                            file, as application/octet-stream (which the test
 *                                            JVM's URL.getContent() leaves a stream)
 * Errors: 400 for a missing or bad parameter, 401 for an unknown user or group, 404 for an
 * unknown item or path; the body then holds "code" and "message". Pure JDK and org.json, loopback.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueStandIn {
    public static final String DEFAULT_DATA = "stubs/standin/catalogue.json";

    private final int port;
    private final JSONObject data;
    private final File dir;
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    private HttpServer server;

    public CatalogueStandIn(int port) throws IOException {
        this(port, new File(DEFAULT_DATA));
    }

    public CatalogueStandIn(int port, File dataFile) throws IOException {
        this.port = port;
        dir = dataFile.getAbsoluteFile().getParentFile();
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONObject fav = data.getJSONObject("favorites");
            for (java.util.Iterator<String> it = fav.keys(); it.hasNext(); ) {
                String group = it.next();
                Set<String> codes = new LinkedHashSet<String>();
                JSONArray list = fav.getJSONArray(group);
                for (int i = 0; i < list.length(); i++) {
                    codes.add(list.getString(i));
                }
                favorites.put(group, codes);
            }
        } catch (JSONException e) {
            throw new IOException("bad catalogue " + dataFile + ": " + e.getMessage());
        }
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

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject body;
        String path = ex.getRequestURI().getPath();
        File picture = new File(dir, path);
        if (path.startsWith("/img/") && picture.isFile()) {
            NlpStandIn.reply(ex, 200, "application/octet-stream", Files.readAllBytes(picture.toPath()));
            return;
        }
        try {
            Map<String, String> p = params(ex);
            System.out.println("[catalogue] " + ex.getRequestMethod() + " " + path + " " + p);
            switch (path) {
                case "/CloudService/Login": body = login(p); break;
                case "/CloudService/category/GetCategory": body = categories(p); break;
                case "/CloudService/program/GetProgramee": body = programs(p, false); break;
                case "/CloudService/program/SearchPrograms": body = programs(p, true); break;
                case "/CloudService/program/GetDetail": body = program(find(required(p, "ItemCode")), true, 1, Integer.MAX_VALUE); break;
                case "/CloudService/favorite/FavoriteList": body = favoriteList(p); break;
                case "/CloudService/favorite/AddFavorite": body = favorite(p, true); break;
                case "/CloudService/favorite/DelFavorite": body = favorite(p, false); break;
                default: throw new Failure(404, "no such path " + path);
            }
        } catch (Failure f) {
            status = f.status;
            body = error(f.status == 401 ? -1 : -9999, f.getMessage());
        } catch (JSONException e) {
            status = 500;
            body = error(-9999, e.getMessage());
        }
        NlpStandIn.reply(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject login(Map<String, String> p) throws JSONException, Failure {
        String id = required(p, "UserID");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("UserID").equals(id) && u.getString("PassWord").equals(p.get("PassWord"))) {
                return new JSONObject().put("UserID", id).put("UserGroup", u.getString("UserGroup"))
                        .put("UserToken", UUID.randomUUID().toString());
            }
        }
        throw new Failure(401, "unknown user or wrong password");
    }

    private JSONObject categories(Map<String, String> p) throws JSONException, Failure {
        String parent = required(p, "CategoryCode");
        boolean detail = "1".equals(p.get("Withdetail"));
        JSONArray all = data.getJSONArray("categories");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("parentcode").equals(parent)) {
                found.add(all.getJSONObject(i));
            }
        }
        int index = number(p, "PageIndex", 1), size = number(p, "PageSize", Integer.MAX_VALUE);
        JSONArray page = new JSONArray();
        for (JSONObject c : page(found, index, size)) {
            int children = 0;
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("parentcode").equals(c.getString("code"))) {
                    children++;
                }
            }
            JSONObject e = detail ? new JSONObject(c.toString()) : new JSONObject().put("code", c.getString("code")).put("name", c.getString("name"));
            page.put(e.put("childNumber", children));
        }
        return new JSONObject().put("total", found.size()).put("pageIndex", index).put("pageSize", page.length()).put("categories", page);
    }

    private JSONObject programs(Map<String, String> p, boolean search) throws JSONException, Failure {
        String category = search ? p.get("CategoryCode") : required(p, "CategoryCode");
        String words = search ? required(p, "Keywords").toLowerCase(Locale.ROOT) : null;
        boolean detail = "1".equals(p.get("Withdetail"));
        JSONArray all = data.getJSONArray("programs");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject prog = all.getJSONObject(i);
            if (category != null && category.length() > 0 && !prog.getString("categoryCode").equals(category)) {
                continue;
            }
            if (words != null) {
                String text = (prog.getString("name") + " " + prog.optString("keywords") + " " + prog.optString("actor") + " "
                        + prog.optString("director")).toLowerCase(Locale.ROOT);
                if (!text.contains(words)) {
                    continue;
                }
            }
            found.add(prog);
        }
        int index = number(p, "PageIndex", 1), size = number(p, "PageSize", Integer.MAX_VALUE);
        int dIndex = number(p, "DPageIndex", 1), dSize = number(p, "DPageSize", Integer.MAX_VALUE);
        JSONArray page = new JSONArray();
        for (JSONObject prog : page(found, index, size)) {
            page.put(program(prog, detail, dIndex, dSize));
        }
        return new JSONObject().put("total", found.size()).put("pageIndex", index).put("pageSize", page.length()).put("programs", page);
    }

    /** One programme: with detail every field and one page of its clips, else code, name, image, rating, length. */
    private JSONObject program(JSONObject prog, boolean detail, int clipIndex, int clipSize) throws JSONException {
        if (!detail) {
            JSONObject e = new JSONObject();
            for (String k : new String[] {"code", "name", "smallImage1", "ratingLevel", "length", "episodeNum"}) {
                e.put(k, prog.get(k));
            }
            return e;
        }
        JSONObject e = new JSONObject(prog.toString());
        JSONArray clips = prog.getJSONArray("clips");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < clips.length(); i++) {
            list.add(clips.getJSONObject(i));
        }
        return e.put("clipTotal", list.size()).put("clips", new JSONArray(page(list, clipIndex, clipSize)));
    }

    private synchronized JSONObject favoriteList(Map<String, String> p) throws JSONException, Failure {
        Set<String> codes = group(p);
        JSONArray list = new JSONArray();
        for (String code : codes) {
            list.put(program(find(code), false, 1, 0));
        }
        return new JSONObject().put("total", list.length()).put("programs", list);
    }

    private synchronized JSONObject favorite(Map<String, String> p, boolean add) throws JSONException, Failure {
        Set<String> codes = group(p);
        String code = required(p, "ItemCode");
        find(code);
        boolean changed = add ? codes.add(code) : codes.remove(code);
        return new JSONObject().put("code", 0).put("ItemCode", code).put("changed", changed).put("total", codes.size());
    }

    /** The favourites of the request's user group; a group no user has (or none) is refused. */
    private Set<String> group(Map<String, String> p) throws JSONException, Failure {
        String group = p.get("UserGroup");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("UserGroup").equals(group)) {
                Set<String> codes = favorites.get(group);
                if (codes == null) {
                    codes = new LinkedHashSet<String>();
                    favorites.put(group, codes);
                }
                return codes;
            }
        }
        throw new Failure(401, "unknown user group " + group);
    }

    private JSONObject find(String code) throws JSONException, Failure {
        JSONArray all = data.getJSONArray("programs");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        throw new Failure(404, "no programme " + code);
    }

    private static <T> List<T> page(List<T> list, int index, int size) {
        long from = (long) (index - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    private static String required(Map<String, String> p, String name) throws Failure {
        String v = p.get(name);
        if (v == null || v.length() == 0) {
            throw new Failure(400, name + " missing");
        }
        return v;
    }

    /** A positive number, or the default when the parameter is absent or empty. */
    private static int number(Map<String, String> p, String name, int absent) throws Failure {
        String v = p.get(name);
        if (v == null || v.length() == 0) {
            return absent;
        }
        try {
            int n = Integer.parseInt(v.trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Failure(400, name + " is not a positive number: " + v);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's and the form body's parameters, decoded as UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        decode(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Runs alone: java standin.CatalogueStandIn [port [data file]] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CatalogueStandIn s = args.length > 1 ? new CatalogueStandIn(port, new File(args[1])) : new CatalogueStandIn(port);
        s.start();
        System.out.println("catalogue stand-in on 127.0.0.1:" + port);
    }
}
