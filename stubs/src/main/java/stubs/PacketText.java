/*
 * Part of the stand-in host: renders a packet, and whatever it holds, as one readable line from its
 * fields, so the examples can print what a player got and the tests can read it. Strings longer than
 * 64 characters, such as skin values, are cut to their first 32.
 */
package stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.stream.Collectors;

public final class PacketText {
    private PacketText() {
    }

    public static String of(Object o) {
        if (o == null || o instanceof CharSequence || o instanceof Number || o instanceof Enum || o instanceof UUID) {
            String s = String.valueOf(o);
            return s.length() > 64 ? s.substring(0, 32) + "..." : s;
        }
        if (o instanceof Collection)
            return ((Collection<?>) o).stream().map(PacketText::of).collect(Collectors.joining(", ", "[", "]"));
        if (o instanceof Map)
            return of(((Map<?, ?>) o).values());
        StringJoiner out = new StringJoiner(", ", o.getClass().getSimpleName() + "{", "}");
        for (Field f : o.getClass().getDeclaredFields())
            if (!f.isSynthetic() && !Modifier.isStatic(f.getModifiers()))
                try {
                    f.setAccessible(true);
                    out.add(f.getName() + "=" + of(f.get(o)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        return out.toString();
    }
}
