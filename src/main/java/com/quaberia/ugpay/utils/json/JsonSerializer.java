/*
 * Serializes an object's own declared instance fields into a JSON object string by reflection,
 * keyed by field name. ArrayList fields become arrays: String items are kept as they are and other
 * items are serialized recursively. Other values go to JSONObject.put unchanged. Any exception is
 * caught and the method returns null.
 */
package com.quaberia.ugpay.utils.json;

import com.quaberia.ugpay.utils.DebugConfig;
import com.quaberia.ugpay.utils.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializer {

    private static final String TAG = JsonSerializer.class.getName();
    private static final boolean DEBUG_ENABLED = DebugConfig.debug;

    public static String toJson(Object obj) {
        String ret = null;
        try {
            // Only fields declared on the runtime class are read, so superclass fields are left
            // out; a null obj throws here, and the method then returns null.
            Field[] fileds = Class.forName(obj.getClass().getName()).getDeclaredFields();
            JSONObject jsonObject = new JSONObject();
            JSONArray childArray = null;
            for (int i = 0; i < fileds.length; i++) {
                Field f = fileds[i];
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                String name = f.getName();
                Object value = f.get(obj);
                // Matches only fields declared exactly as ArrayList, not List or its other
                // subclasses; a null list still yields an empty array.
                if (f.getType().equals(ArrayList.class)) {
                    childArray = new JSONArray();
                    ArrayList list = (ArrayList) value;
                    if(list != null){
                        for(int n=0;n<list.size();n++){
                            Object item = list.get(n);
                            childArray.put(item instanceof String ? item : new JSONObject(JsonSerializer.toJson(item)));
                        }
                    }
                    jsonObject.put(name, childArray);
                    continue;
                }
                // A null value removes the key, so null fields are absent from the output.
                jsonObject.put(name, value);
            }
            ret = jsonObject.toString();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage(), DEBUG_ENABLED);
        }
        return ret;
    }
}
