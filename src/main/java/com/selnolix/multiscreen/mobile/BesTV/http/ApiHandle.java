/*
 * Builds the request parameters for each cloud-service call and hands them to HttpUtils, returning
 * its map of response code and body. Each call fills a TreeMap keyed by Parameters constant names,
 * so parameters go out sorted by key. Values are URL-encoded here because HttpUtils.formatParams
 * encodes only the names. Most calls start from getCommonParams, which adds the user group read
 * from the AuthInfo singleton, so that singleton must be populated before they run; login instead
 * takes its credentials from the AuthInfo passed in.
 */
package com.selnolix.multiscreen.mobile.BesTV.http;

import com.selnolix.multiscreen.mobile.BesTV.data.AuthInfo;
import com.selnolix.multiscreen.mobile.BesTV.util.UrlEncoderUtils;
import com.selnolix.multiscreen.mobile.Home.Debug;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ApiHandle {

    public static class ParamsValue {
        public static String client_auth = "client_auth";
        public static String server_auth = "server_auth";
        public static String oauth_signature_method = "HMAC-SHA1";
        public static String oauth_version = "1.0";
    }

    /**
     * Request parameter keys: each constant's name() is sent verbatim as the parameter name, so
     * renaming a constant changes what the server receives.
     */
    public enum Parameters {

        BizType,
        CategoryCode,
        ClientVersion,
        CurrTerminal,
        DaTerminal,
        DaUserID,
        DetailType,
        DPageIndex,
        DPageSize,
        ItemCode,
        ItemType,
        Keywords,
        PageIndex,
        PageSize,
        Param,
        PassWord,
        SearchMethod,
        SearchType,
        UserGroup,
        UserID,
        UserToken,
        Withdetail,
    }

    /**
     * Returns a fresh map on each call, so callers can add their own keys without affecting other
     * requests; only UserGroup is included.
     */
    protected TreeMap<String, String> getCommonParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(Parameters.UserGroup.name(), UrlEncoderUtils.encode(AuthInfo.getInstance().getUserGroup(), false));
        Debug.debug("getCommonParams", "UserGroup = " + AuthInfo.getInstance().getUserGroup());
        return params;
    }

    /**
     * Skips getCommonParams: only UserID and PassWord are posted, in that sorted order, to the
     * login path under HOST.
     */
    public Map<String, Object> login(AuthInfo authInfo) throws IOException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(Parameters.UserID.name(), UrlEncoderUtils.encode(authInfo.getUserID(), false));
        params.put(Parameters.PassWord.name(), UrlEncoderUtils.encode(authInfo.getPassWord(), false));
        Map<String, Object> resultMap = HttpUtils.doHttpsPost(Utils.BaseUrl.HOST + "/CloudService/Login", params);
        return resultMap;
    }

    public Map<String, Object> category(Map<String, Object> map) throws IOException {
        TreeMap<String, String> params = getCommonParams();
        params.put(Parameters.CategoryCode.name(), UrlEncoderUtils.encode((String) map.get(Parameters.CategoryCode.name()), false));
        // A missing PageIndex is sent as an empty value rather than left out, while PageSize below
        // has no such guard and throws NullPointerException when absent.
        if (map.get(Parameters.PageIndex.name()) == null) {
            params.put(Parameters.PageIndex.name(), "");
        } else {
            params.put(Parameters.PageIndex.name(), UrlEncoderUtils.encode(map.get(Parameters.PageIndex.name()).toString(), false));
        }
        params.put(Parameters.PageSize.name(), UrlEncoderUtils.encode(map.get(Parameters.PageSize.name()).toString(), false));
        // String.valueOf turns a missing Withdetail into the text "null" instead of failing.
        params.put(Parameters.Withdetail.name(), UrlEncoderUtils.encode(String.valueOf(map.get(Parameters.Withdetail.name())), false));

        // Because the keys are held in a TreeMap, the body reads
        // CategoryCode=…&PageIndex=…&PageSize=…&UserGroup=…&Withdetail=… whatever order the puts
        // ran in.
        Map<String, Object> resultMap = HttpUtils.doHttpsPost(Utils.BaseUrl.get_category_baseurl, params);
        return resultMap;
    }

    public Map<String, Object> programee(Map<String, Object> map) throws IOException {
        TreeMap<String, String> params = getCommonParams();
        params.put(Parameters.CategoryCode.name(), UrlEncoderUtils.encode((String) map.get(Parameters.CategoryCode.name()), false));

        // Every value read through toString() below must be present in the caller's map
        // (Withdetail, DetailType, DPageIndex, DPageSize, PageIndex, PageSize); a missing one
        // throws NullPointerException before any request is sent.
        params.put(Parameters.Withdetail.name(), UrlEncoderUtils.encode((map.get(Parameters.Withdetail.name())).toString(), false));
        params.put(Parameters.DetailType.name(), UrlEncoderUtils.encode((map.get(Parameters.DetailType.name())).toString(), false));
        params.put(Parameters.DPageIndex.name(), UrlEncoderUtils.encode((map.get(Parameters.DPageIndex.name())).toString(), false));
        params.put(Parameters.DPageSize.name(), UrlEncoderUtils.encode((map.get(Parameters.DPageSize.name())).toString(), false));

        params.put(Parameters.PageIndex.name(), UrlEncoderUtils.encode((map.get(Parameters.PageIndex.name())).toString(), false));
        params.put(Parameters.PageSize.name(), UrlEncoderUtils.encode((map.get(Parameters.PageSize.name())).toString(), false));
        Map<String, Object> resultMap = HttpUtils.doHttpsPost(Utils.BaseUrl.get_programee_baseurl, params);
        return resultMap;
    }

    public Map<String, Object> detail(String oauthToken, String oauthVerifier) throws IOException {

        TreeMap<String, String> params = new TreeMap<String, String>();
        Map<String, Object> resultMap = HttpUtils.doHttps(Utils.BaseUrl.get_detail_baseurl, params);
        return resultMap;
    }

    public Map<String, Object> searchPrograms(Map<String, Object> map) throws IOException {
        TreeMap<String, String> params = getCommonParams();
        // Keywords, SearchMethod, SearchType and CategoryCode are cast to String, so a non-String
        // value there throws ClassCastException; the paging and detail values may be any object
        // because toString() is used.
        params.put(Parameters.Keywords.name(), UrlEncoderUtils.encode((String) (map.get(Parameters.Keywords.name())), false));
        params.put(Parameters.SearchMethod.name(), UrlEncoderUtils.encode((String) (map.get(Parameters.SearchMethod.name())), false));

        params.put(Parameters.SearchType.name(), UrlEncoderUtils.encode((String) (map.get(Parameters.SearchType.name())), false));
        params.put(Parameters.CategoryCode.name(), UrlEncoderUtils.encode((String) (map.get(Parameters.CategoryCode.name())), false));

        params.put(Parameters.Withdetail.name(), UrlEncoderUtils.encode((map.get(Parameters.Withdetail.name())).toString(), false));
        params.put(Parameters.DetailType.name(), UrlEncoderUtils.encode((map.get(Parameters.DetailType.name())).toString(), false));
        params.put(Parameters.DPageIndex.name(), UrlEncoderUtils.encode((map.get(Parameters.DPageIndex.name())).toString(), false));
        params.put(Parameters.DPageSize.name(), UrlEncoderUtils.encode((map.get(Parameters.DPageSize.name())).toString(), false));

        params.put(Parameters.PageIndex.name(), UrlEncoderUtils.encode((map.get(Parameters.PageIndex.name())).toString(), false));
        params.put(Parameters.PageSize.name(), UrlEncoderUtils.encode((map.get(Parameters.PageSize.name())).toString(), false));

        Map<String, Object> resultMap = HttpUtils.doHttpsPost(Utils.BaseUrl.search_programs_baseurl, params);
        return resultMap;
    }

    public Map<String, Object> favoriteList() throws IOException {
        TreeMap<String, String> params = getCommonParams();
        // Sent as a GET with the user group in the query string rather than in a POST body.
        Map<String, Object> resultMap = HttpUtils.doGet(Utils.BaseUrl.favoriteList_baseurl, params);
        return resultMap;
    }

    /**
     * Sends the common parameters and fileId as ItemCode.
     */
    public Map<String, Object> addFavorite(String fileId) throws IOException {
        TreeMap<String, String> params = getCommonParams();
        params.put(Parameters.ItemCode.name(), UrlEncoderUtils.encode(fileId, false));
        Map<String, Object> resultMap = HttpUtils.doGet(Utils.BaseUrl.addFavorite_baseurl, params);
        return resultMap;
    }

    public Map<String, Object> delFavorite(String filterExt, String filterSize) throws IOException {

        TreeMap<String, String> params = getCommonParams();
        // Sends only the common parameters as a GET query to the DelFavorite path under HTTP_HOST.
        Map<String, Object> resultMap = HttpUtils.doGet(Utils.BaseUrl.HTTP_HOST + "/CloudService/favorite/DelFavorite", params);
        return resultMap;
    }

}
