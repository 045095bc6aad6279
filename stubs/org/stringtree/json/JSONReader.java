/*
 * Stand-in for org.stringtree.json.JSONReader (the stringtree JSON library, which no registry serves).
 * Parses JSON text with the platform's org.json and hands back plain Java values: objects as HashMap,
 * arrays as ArrayList, integers as Long (BigInteger when too large for a long), fractions as Double,
 * true/false as Boolean, strings as String and null as null. Text that is not JSON gives null.
 */
package org.stringtree.json;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONReader {

    public JSONReader() {
    }

    public Object read(String string) {
        try {
            return convert(new NumberTokener(string).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    private Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        if (value instanceof Integer) {
            return Long.valueOf(((Integer) value).longValue());
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * Reads number literals itself so that integers keep every digit (org.json turns an integer too
     * large for a long into a Double). Everything else is left to org.json.
     */
    private static class NumberTokener extends JSONTokener {

        NumberTokener(String in) {
            super(in);
        }

        @Override
        public Object nextValue() throws JSONException {
            char c = nextClean();
            if (c == '-' || (c >= '0' && c <= '9')) {
                back();
                String literal = nextTo("{}[]/\\:,=;# \t\f");
                try {
                    if (literal.indexOf('.') == -1 && literal.indexOf('e') == -1 && literal.indexOf('E') == -1) {
                        BigInteger integer = new BigInteger(literal);
                        return integer.bitLength() < 64 ? (Object) Long.valueOf(integer.longValue()) : integer;
                    }
                    return Double.valueOf(literal);
                } catch (NumberFormatException e) {
                    throw syntaxError("Bad number " + literal);
                }
            }
            if (c != '\0') {
                back();
            }
            return super.nextValue();
        }
    }
}
