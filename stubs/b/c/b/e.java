package b.c.b;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stand-in for the obfuscated name of kotlin.jvm.internal.Intrinsics; each check hands on to kotlin-stdlib.
 */
public final class e {
    public static void b(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void b(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void a() {
        Intrinsics.throwNpe();
    }
}
