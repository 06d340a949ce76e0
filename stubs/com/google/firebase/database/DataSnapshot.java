package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.FirebaseData;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: the data at a location (or the children a
 * query kept, in the query's order) as it was when taken. getValue maps it to a bean the way
 * Firebase does (see standin.FirebaseData).
 */
public class DataSnapshot {

    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseData.fromPlain(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        ParameterizedType type = (ParameterizedType) typeIndicator.getClass().getGenericSuperclass();
        return FirebaseData.fromPlain(value, type.getActualTypeArguments()[0]);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.cast(value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
