// Stand-in for Firebase's DataSnapshot (the Firebase SDK is not served): a key and a copy of the value
// stored under it, as the database stand-in keeps it (maps, lists, strings, numbers and booleans).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }

    /**
     * A new instance with each stored key set into the field of that name; keys with no field are skipped.
     * Numbers go into Long fields, the only numeric ones here.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    field = type.getDeclaredField((String) entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object v = entry.getValue();
                if (v instanceof Number && field.getType() == Long.class) {
                    v = ((Number) v).longValue();
                }
                field.setAccessible(true);
                field.set(item, v);
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
