// Stand-in for Firebase's Realtime Database (the Firebase SDK is not served and its server can't be had):
// one in-memory tree shared by every getInstance(). It starts empty, or from the JSON file that the system
// property "firebase.database" names. A write copies the maps along its path, so a snapshot never changes.
// Every event is posted to the main Looper, as the real service delivers them there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    final List<Query.Watch> watches = new ArrayList<>();
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database");
            if (file != null) {
                try {
                    byte[] json = Files.readAllBytes(Paths.get(file));
                    instance.root = tree(new JSONObject(new String(json, StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("Can't read " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** A new key that sorts after every earlier one. */
    synchronized String pushId() {
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return "-" + lastPushId;
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        root = with(root, keys(path), 0, tree(value));
        for (Query.Watch watch : new ArrayList<>(watches)) {
            watch.update();
        }
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A copy of node with value at keys[i..], or null when that leaves it empty. */
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * The stored form of a value: strings, numbers and booleans as they are, maps and JSON objects as
     * sorted maps, lists and JSON arrays as lists, any other object by its non-static fields; null is none.
     */
    static Object tree(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            value = list;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(tree(item));
            }
            return list;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(map, key, ((JSONObject) value).opt(key));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    try {
                        put(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object stored = tree(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
