package android.utils;

import java.lang.reflect.Field;

/**
 * Reads a field by name, declared on the target's class or one of its superclasses.
 */
public class ReflectUtils {
    /**
     * @return the field's value, or null when the target is null or has no such field.
     */
    public static Object getField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        // The walk runs from the target's own class up to Object. The nearest declaration wins
        // when a subclass hides a field of the same name.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any failure other than a missing field, such as access, gives null like a
                // missing field does.
                return null;
            }
        }
        return null;
    }
}
