/*
 * Parses JSON text with a stringtree JSONReader and provides static helpers that narrow the
 * resulting untyped values. Each as… helper returns the object cast to the requested type, or null
 * when the object is null or of another type, so callers can test a value without risking
 * ClassCastException.
 */
package com.selnolix.multiscreen.mobile.BesTV.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.stringtree.json.JSONReader;

public class JsonParser {
    /**
     * A single reader per JsonParser instance, used by both parse overloads.
     */
    private JSONReader reader = new JSONReader();

    public Object parse(InputStream is) throws UnsupportedEncodingException {
        // Reads the whole stream into a String with Utils.getContent, then parses it just as the
        // String overload does.
        Object result = reader.read(Utils.getContent(is));
        return result;
    }

    public Object parse(String json) {
        Object result = reader.read(json);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> asMap(Object obj) {
        // Matching uses instanceof on concrete classes, so a Map that is not a HashMap, or a List
        // that is not an ArrayList in asArrayList, gives null.
        if (!(obj instanceof HashMap)) return null;
        return (HashMap<String, Object>) obj;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Object> asArrayList(Object obj) {
        if (!(obj instanceof ArrayList)) return null;
        return (ArrayList<Object>) obj;
    }

    public static Long asLong(Object obj) {
        if (!(obj instanceof Long)) return null;
        return (Long) obj;
    }

    public static BigInteger asBigInteger(Object obj) {
        if (!(obj instanceof BigInteger)) return null;
        return (BigInteger) obj;
    }

    public static Double asDouble(Object obj) {
        if (!(obj instanceof Double)) return null;
        return (Double) obj;
    }

    public static BigDecimal asBigDecimal(Object obj) {
        if (!(obj instanceof BigDecimal)) return null;
        return (BigDecimal) obj;
    }

    public static String asString(Object obj) {
        if (!(obj instanceof String)) return null;
        // For a String, String.valueOf returns the same text; any other type, including a number,
        // gives null rather than its text form.
        return String.valueOf(obj);
    }

    public static Boolean asBoolean(Object obj) {
        if (!(obj instanceof Boolean)) return null;
        return (Boolean) obj;
    }

    public static InputStream asInputStream(Object obj) {
        if (!(obj instanceof InputStream)) return null;
        return (InputStream) obj;
    }

}
