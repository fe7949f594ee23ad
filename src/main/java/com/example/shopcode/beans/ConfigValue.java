/*
 * Holds the session token in one static field, shared across the whole process.
 */
package com.example.shopcode.beans;

public class ConfigValue {
    /** Set at login; "" until then, since it goes into request maps as it is. */
    public static String token = "";
}
