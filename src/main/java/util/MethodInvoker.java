/*
 * Calls a method through reflection, looking the class up by name on every call and invoking the
 * method on the target field, which subclasses set. A failure at any step, whether lookup, access,
 * invocation or cast, is swallowed and shows up as a null result.
 */
package util;

/**
 * Calls a method by name on a target object of the named class, for members the platform does
 * not expose. Any failure gives null.
 */
public class MethodInvoker {

    private final String className;
    /**
     * While this is null, only static methods can succeed; an instance method fails inside invoke
     * and the call returns null.
     */
    protected Object target;

    public MethodInvoker(String className) {
        this.className = className;
    }

    public <T> T invoke(String methodName, Class<?>[] paramTypes, Class<T> returnType,
            Object... args) {
        try {
            // getDeclaredMethod finds only methods that the named class declares itself, not
            // inherited ones, and the parameter types must match exactly.
            java.lang.reflect.Method method = Class.forName(className)
                    .getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            // A primitive result comes back boxed, so returnType should be the wrapper class, such
            // as Integer.class; int.class would fail the cast and give null.
            return returnType.cast(method.invoke(target, args));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
