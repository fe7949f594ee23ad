/*
 * Rebuilds an AddressBean from the untyped map. Each non-null entry is copied into a JsonObject as
 * a string, and Gson then binds that object to the bean's fields.
 */
package com.example.shopcode.utils;

import com.example.shopcode.beans.AddressBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

/**
 * Turns the map Gson makes of an Object-typed address into an AddressBean. Whole numbers come
 * back without the ".0" Gson gives them as Double (id 12 stays "12").
 */
public class CastClassUtil {

    public static AddressBean getAddress(LinkedTreeMap map) {
        JsonObject json = new JsonObject();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // value % 1 == 0 picks out whole doubles. For example, 12.0 becomes 12L, so
            // String.valueOf gives "12", while 3.5 stays "3.5".
            if (value instanceof Double && (Double) value % 1 == 0) value = ((Double) value).longValue();
            // Null entries are skipped, so those bean fields keep whatever Gson leaves for absent
            // keys.
            if (value != null) json.addProperty(String.valueOf(key), String.valueOf(value));
        }
        return new Gson().fromJson(json, AddressBean.class);
    }
}
