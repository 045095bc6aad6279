/*
 * Holds the cloud service request method names, the endpoint addresses built once when BaseUrl is
 * first loaded, and two string helpers.
 */
package com.selnolix.multiscreen.mobile.BesTV.http;

import com.selnolix.multiscreen.mobile.update.NetworkTool;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request methods, service addresses and small string helpers shared by the cloud service calls.
 */
public class Utils {

    /**
     * Request methods; HttpUtils passes name() to setRequestMethod.
     */
    public enum HttpMethod {
        GET,
        POST,
    }

    /**
     * Service addresses. The scheme and host come from the setting multiscreen.bestv.host; the
     * favorite calls use the same host over plain http.
     */
    public static class BaseUrl {
        /**
         * Read once when the class loads. Assigning HOST later leaves the addresses below
         * unchanged, because they were built from it at that point.
         */
        public static String HOST = System.getProperty("multiscreen.bestv.host", "https://api.example");
        /**
         * Only a leading "https:" becomes "http:"; a host given with http: or with no scheme stays
         * as it is.
         */
        public static String HTTP_HOST = HOST.replaceFirst("^https:", "http:");

        public static String get_category_baseurl = HOST + "/CloudService/category/GetCategory";
        public static String get_programee_baseurl = HOST + "/CloudService/program/GetProgramee";
        public static String get_detail_baseurl = HOST + "/CloudService/program/GetDetail";
        public static String search_programs_baseurl = HOST + "/CloudService/program/SearchPrograms";
        public static String favoriteList_baseurl = HTTP_HOST + "/CloudService/favorite/FavoriteList";
        public static String addFavorite_baseurl = HTTP_HOST + "/CloudService/favorite/AddFavorite";
        /**
         * Ends in "/" so a relative image path can be appended directly.
         */
        public static String IMG_HOST = HOST + "/";
    }

    /**
     * Reads the whole stream as UTF-8. A null stream (a connection without an error body) gives "".
     */
    public static String getContent(InputStream is) throws UnsupportedEncodingException {
        if (is == null) {
            return "";
        }
        // Any other stream is read to its end by NetworkTool.
        return NetworkTool.getContent(is);
    }

    public static boolean isEmptyOrBlank(String str) {
        // Whitespace counts as empty: " " gives true and " a " gives false.
        return str == null || str.trim().length() == 0;
    }
}
