package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Icepick (not served here): runs the $$Icicle class of the target, found by name
 * ("Target$$Icicle", else that of the nearest superclass that has one), to save or restore the
 * target's fields.
 */
public class Icepick {

    private static final Injector.Object<Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        getInjector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        getInjector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> getInjector(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            String name = cls.getName();
            if (name.startsWith("android") || name.startsWith("java.")) {
                injector = NONE;
            } else {
                try {
                    injector = (Injector.Object<Object>) Class.forName(name + "$$Icicle", true,
                            cls.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    injector = getInjector(cls.getSuperclass());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to create " + name + "$$Icicle", e);
                }
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
