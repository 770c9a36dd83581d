/*
 * Adapter for plain text: the converter returns the string as it is, and the comparator ranks by
 * edit distance to the target.
 */
package CVS.ComponentsV2.matching;

import CVS.util.TextUtils;

import java.util.Comparator;
import java.util.function.Function;

public final class TextStrategy implements ValueAdapter {

    private final Function converter = (Function<String, Object>) String::toString;

    @Override
    public Function stringConverter() {
        return converter;
    }

    @Override
    public Comparator comparatorFor(Object value) {
        // Both sides go through toString at compare time, so a null item or a null target throws
        // NullPointerException.
        return Comparator.comparing((Object text) -> TextUtils.levenshteinDistance(text.toString(), value.toString()));
    }
}
