/*
 * Performs the HTTP requests for the API layer and turns each response into a map holding the
 * status code as a string under RESP_CODE and the body under RESP_RETURN. Callers use doGet for a
 * query-string GET, doHttpsPost for a POST with the parameters in the body, or doHttps for a
 * query-string request over a fresh TLS context. All of these end in doWithConn, which reads the
 * response, follows a single 302 redirect by hand, and disconnects. formatParams turns a parameter
 * map into name=value pairs joined by &.
 */
package com.selnolix.multiscreen.mobile.BesTV.http;

import android.util.Log;

import com.selnolix.multiscreen.mobile.BesTV.util.UrlEncoderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtils {
    private final static String TAG = "HttpUtils";

    /**
     * Connect timeout in milliseconds: 30 * 1000 = 30 000 ms, or 30 seconds.
     */
    public final static int TIMEOUT = 30 * 1000;

    /**
     * Keys of the map that doWithConn returns; the code is stored as a string such as "200", so
     * compare it with RESP_OK_STR rather than RESP_OK.
     */
    public final static String RESP_RETURN = "return";
    public final static String RESP_CODE = "code";
    public final static int RESP_OK = 200;
    public final static String RESP_OK_STR = "200";
    public final static String RESUME_OK_STR = "206";

    public static final String BOUNDARY = "-----------------------------231245764376972408246823093532";

    public static final String M_SUCCESS = "success";

    public static Map<String, Object> doHttps(String baseurl, TreeMap<String, String> params) throws IOException {
        Map<String, Object> retMap = null;
        // The parameters go in the query string here, so values must already be URL-encoded,
        // because formatParams encodes only the names.
        String strUrl = baseurl + "?" + formatParams(params);
        Log.v(TAG, "URL = " + strUrl);
        URL url = new URL(strUrl);

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setRequestMethod(Utils.HttpMethod.POST.name());
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are validated
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            // The custom socket factory is applied only when the URL is https; an http URL keeps
            // the plain connection.
            if (con instanceof HttpsURLConnection) ((HttpsURLConnection) con).setSSLSocketFactory(ssf);

            con.setRequestMethod(Utils.HttpMethod.GET.name());
            retMap = doWithConn(con);
        }
        catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        catch (KeyManagementException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return retMap;
    }

    public static Map<String, Object> doGet(String baseurl, TreeMap<String, String> params) throws IOException {
        HttpURLConnection con = getHttpCon(baseurl, params);
        con.setRequestMethod(Utils.HttpMethod.GET.name());
        // Redirects are turned off so that doWithConn sees a 302 itself and can carry its cookie
        // to the new location.
        con.setInstanceFollowRedirects(false);
        return doWithConn(con);
    }

    public static Map<String, Object> doGet(String baseurl) throws IOException {
        URL url = new URL(baseurl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setRequestMethod("GET");
        con.setInstanceFollowRedirects(false);
        return doWithConn(con);
    }

    private static Map<String, Object> doWithConn(HttpURLConnection con) throws IOException {
        Map<String, Object> resultMap;
        // getResponseCode sends the request and waits for the status line. Only 302 is handled
        // here; other 3xx codes fall through and are returned as they are.
        if (con.getResponseCode() == 302) {
            String rloc = con.getHeaderField("location");
            String cookies = con.getHeaderField("set-cookie");
            Log.v(TAG, "redirection URL = " + rloc);
            Log.v(TAG, "cookies = " + cookies);
            // The two-argument URL constructor resolves a relative Location against the original
            // URL, so a Location of /next keeps the original scheme and host.
            URL url = new URL(con.getURL(), rloc);
            HttpURLConnection rcon = (HttpURLConnection) url.openConnection();
            if (cookies != null) {
                rcon.setRequestProperty("Cookie", cookies);
            }

            resultMap = new HashMap<String, Object>();
            InputStream is;
            // getInputStream throws IOException for error statuses such as 404 or 500; the error
            // stream then supplies the body, so the caller still gets the server's message.
            try {
                is = rcon.getInputStream();
            }
            catch (IOException e) {
                is = rcon.getErrorStream();
            }

            resultMap.put(RESP_CODE, String.valueOf(rcon.getResponseCode()));
            resultMap.put(RESP_RETURN, Utils.getContent(is));
            rcon.disconnect();
        }
        else {
            resultMap = new HashMap<String, Object>();
            InputStream is;
            try {
                is = con.getInputStream();
            }
            catch (IOException e) {
                is = con.getErrorStream();
            }

            resultMap.put(RESP_CODE, String.valueOf(con.getResponseCode()));
            resultMap.put(RESP_RETURN, Utils.getContent(is));
            con.disconnect();
        }
        return resultMap;
    }

    /**
     * Names are URL-encoded but values are appended verbatim, and a null value becomes the text
     * null. A TreeMap yields sorted pairs, so {b=2, a=1} becomes a=1&b=2, and a null or empty map
     * yields an empty string.
     */
    public static String formatParams(Map<String, String> parameters) {
        StringBuffer params = new StringBuffer();
        if (parameters != null) {
            Iterator<String> iter = parameters.keySet().iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                String value = parameters.get(name);
                params.append(UrlEncoderUtils.encode(name, true));
                params.append('=');
                params.append(value);
                if (iter.hasNext()) {
                    params.append('&');
                }
            }
        }
        return params.toString();
    }

    private static HttpURLConnection getHttpCon(String baseurl, TreeMap<String, String> params) throws IOException {
        String strUrl = baseurl + "?" + formatParams(params);
        Log.v(TAG, strUrl);
        URL url = new URL(strUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        return con;
    }

    public static Map<String, Object> doHttpsPost(String baseurl, TreeMap<String, String> params) throws IOException {


        // This URL carries no query string; the parameters travel only in the request body, which
        // is written after connect().
        String strUrl = baseurl;
        Log.v(TAG, strUrl);
        URL url = new URL(strUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setRequestMethod(Utils.HttpMethod.POST.name());
        con.setDoOutput(true);
        con.connect();

        OutputStream os = con.getOutputStream();
        // String.getBytes() encodes the body in the platform default charset.
        os.write(formatParams(params).getBytes());
        os.flush();
        // The stream is closed before doWithConn reads the response code, which completes the
        // request.
        os.close();
        return doWithConn(con);
    }

    public static class IgnoreVerfier implements HostnameVerifier {
        public boolean verify(String arg0, SSLSession arg1) {
            return true;
        }
    }

    public static class TrustAllCert implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {

        }

        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {

        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

}
