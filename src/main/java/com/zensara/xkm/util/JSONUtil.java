/*
 * Converts objects to and from JSON with one shared Jackson ObjectMapper, and writes maps by hand
 * as JSON objects whose values are all strings. Conversion errors are printed and turn into a null
 * result instead of an exception.
 */
package com.zensara.xkm.util;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;
import java.util.Map;

public class JSONUtil {

    final static ObjectMapper mapper = new ObjectMapper();

    /**
     * Returns null when the JSON cannot be read into classOfT, after printing the stack trace;
     * callers must check for null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT){
        T result = null;
        try{
            result = mapper.readValue(json, classOfT);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when Jackson cannot serialise src.
     */
    public static String toJson(Object src) {
        String jsonStr = null;
        try {
            jsonStr = mapper.writeValueAsString(src);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return jsonStr;
    }
    
    /**
     * Every value is written as a quoted, escaped string, so {a=1} gives {"a":"1"} and a null value
     * becomes "null".
     */
    public static String hashMapToJson(Map map){
        String string = "{";
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            string += "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(e.getKey()))) + "\":";
            string += "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(e.getValue()))) + "\",";
        }
        // an empty map leaves no trailing comma to strip
        int lastComma = string.lastIndexOf(",");
        if (lastComma >= 0) {
            string = string.substring(0, lastComma);
        }
        string += "}";
        return string;
    }
}
