package standin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper of the in-process Firebase stand-ins (stubs/com/google/firebase/database, .firestore,
 * .storage); not a library class. It maps app beans to plain values and back the way Firebase does
 * (write: public getters getX/isX and public fields; read: setters and public fields, no-arg
 * constructor; a property is named by dropping get/is/set and lower-casing the leading upper-case
 * run, so isDiamondUSer is "diamondUSer" and getUser_id is "user_id"; enums by name), makes
 * time-ordered unique keys, completes Tasks and posts callbacks to the main looper.
 *
 * Plain values are String, Long, Double, Boolean, List and Map (String keys); null map entries are
 * left out.
 */
public final class FirebaseData {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastKeyTime;
    private static long keySequence;

    private FirebaseData() {
    }

    /** A 20-character key: 8 characters of the time, 12 of a sequence, so keys sort by creation. */
    public static synchronized String newKey() {
        long now = Math.max(System.currentTimeMillis(), lastKeyTime);
        keySequence = now == lastKeyTime ? keySequence + 1 : 0;
        lastKeyTime = now;
        return encode(now, 8) + encode(keySequence, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = KEY_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    /** Runs r on the main looper, as the SDKs deliver their callbacks. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A finished Task; the real play-services Task delivers its listeners on the main looper. */
    public static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    /** Java value (bean, enum, list, map, boxed primitive) to a plain value. */
    public static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(toPlain(o));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return map;
        }
        try {
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    put(map, f.getName(), toPlain(f.get(value)));
                }
            }
            for (Method m : value.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) {
                    put(map, name, toPlain(m.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())
                || m.getParameterCount() != 0 || m.getReturnType() == void.class) {
            return null;
        }
        if (n.startsWith("get") && n.length() > 3) {
            return property(n, 3);
        }
        if (n.startsWith("is") && n.length() > 2) {
            return property(n, 2);
        }
        return null;
    }

    private static String property(String methodName, int prefix) {
        char[] c = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    /**
     * Plain value to the given type. A Map read as a List gives its values in the map's order (the
     * Realtime Database keeps arrays as maps keyed 0, 1, ...).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T fromPlain(Object plain, Type type) {
        if (plain == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw == Object.class) {
            return (T) plain;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> source = plain instanceof Map ? ((Map<String, Object>) plain).values()
                    : plain instanceof Collection ? (Collection<Object>) plain : null;
            if (source == null) {
                throw mismatch(plain, raw);
            }
            List<Object> list = new ArrayList<>();
            for (Object o : source) {
                list.add(fromPlain(o, args != null ? args[0] : Object.class));
            }
            return (T) list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(plain instanceof Map)) {
                throw mismatch(plain, raw);
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) plain).entrySet()) {
                map.put(e.getKey(), fromPlain(e.getValue(), args != null ? args[1] : Object.class));
            }
            return (T) map;
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (raw == String.class ? !(plain instanceof String) : !(plain instanceof Boolean)) {
                throw mismatch(plain, raw);
            }
            return (T) plain;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(plain instanceof Number)) {
                throw mismatch(plain, raw);
            }
            Number n = (Number) plain;
            if (raw == int.class || raw == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (raw == long.class || raw == Long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (raw == float.class || raw == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
            return (T) Double.valueOf(n.doubleValue());
        }
        if (raw.isEnum()) {
            return (T) Enum.valueOf((Class) raw, (String) plain);
        }
        if (!(plain instanceof Map)) {
            throw mismatch(plain, raw);
        }
        return (T) toBean((Map<String, Object>) plain, raw);
    }

    private static Object toBean(Map<String, Object> plain, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method m : cls.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.putIfAbsent(property(m.getName(), 3), m);
                }
            }
            for (Map.Entry<String, Object> e : plain.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    Object v = fromPlain(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, v);
                    }
                    continue;
                }
                Field f;
                try {
                    f = cls.getField(e.getKey());
                } catch (NoSuchFieldException missing) {
                    continue;
                }
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.set(bean, fromPlain(e.getValue(), f.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize " + cls.getName(), e);
        }
    }

    private static IllegalArgumentException mismatch(Object plain, Class<?> target) {
        return new IllegalArgumentException("Failed to convert a value of type "
                + plain.getClass().getName() + " to " + target.getName());
    }
}
