// Stand-in for Paper's org.bukkit.configuration.serialization.ConfigurationSerialization: alias registry and deserializer.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

public final class ConfigurationSerialization {
    private static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new ConcurrentHashMap<>();

    static { registerClass(ItemStack.class); }

    private ConfigurationSerialization() {}

    // Registered under its alias and, as in Bukkit, under its class name too.
    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        aliases.put(getAlias(clazz), clazz);
        aliases.put(clazz.getName(), clazz);
    }

    public static String getAlias(Class<?> clazz) {
        SerializableAs as = clazz.getAnnotation(SerializableAs.class);
        // Bukkit first follows a DelegateDeserialization annotation; that annotation is not
        // checked here.
        return as != null ? as.value() : clazz.getName();
    }

    // Unknown alias: IllegalArgumentException. A deserialize method that throws or returns null is logged
    // and gives null, as in Bukkit.
    public static ConfigurationSerializable deserializeObject(Map<String, ?> map) {
        Object alias = map.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Cannot have null alias");
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        Method method;
        try {
            // Only a static deserialize(Map) is tried; Bukkit falls back to a static valueOf(Map)
            // and then to a constructor taking a Map.
            method = clazz.getMethod("deserialize", Map.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Could not deserialize " + clazz + ": no static deserialize(Map)");
        }
        if (!Modifier.isStatic(method.getModifiers()) || !ConfigurationSerializable.class.isAssignableFrom(method.getReturnType()))
            throw new IllegalArgumentException("Could not deserialize " + clazz + ": no static deserialize(Map)");
        try {
            ConfigurationSerializable result = (ConfigurationSerializable) method.invoke(null, map);
            if (result == null) log(method, clazz, "method returned null", null);
            return result;
        } catch (InvocationTargetException e) {
            log(method, clazz, "", e.getCause());
        } catch (IllegalAccessException e) {
            log(method, clazz, "", e);
        }
        return null;
    }

    private static void log(Method method, Class<?> clazz, String why, Throwable t) {
        Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                "Could not call method '" + method + "' of " + clazz + " for deserialization" + (why.isEmpty() ? "" : ": " + why), t);
    }
}
