// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

import java.util.Arrays;
import java.util.Objects;

/** A typed parameter value. Two values are equal when type and content are equal; toString gives the text shown for it. */
public abstract class Value {
    private final EParamType type;

    protected Value(EParamType type) {
        this.type = type;
    }

    public EParamType type() {
        return type;
    }

    /** The content compared by equals. */
    protected abstract Object content();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Value)) return false;
        Value v = (Value) o;
        return type == v.type && Objects.deepEquals(content(), v.content());
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + Arrays.deepHashCode(new Object[] {content()});
    }

    @Override
    public String toString() {
        return String.valueOf(content());
    }
}
