/*
 * Holds a string key and two Money values that never change after construction. Equality and
 * hashing both use all three fields, null-safely.
 */
package CVS.r.order;

import java.io.Serializable;
import java.util.Objects;

/** Holds a key together with a first and second Money value.
 *
 */
public class OrderPair implements Serializable {
    public OrderPair(OrderPair src) {
        // The copy shares the same key and Money references as the source pair rather than copying
        // them.
        this(src.key, src.first, src.second);
    }
    public OrderPair(String key, Money first, Money second) {
        this.key = key;
        this.first = first;
        this.second = second;
    }
    public String getKey() { return key; }
    public Money getFirst() { return first; }
    public Money getSecond() { return second; }

    @Override
    public boolean equals(Object obj) {
        try {
            // Null fields compare equal to null fields; any exception makes the pair unequal instead of propagating.
            if (!(obj instanceof OrderPair)) return false;
            OrderPair other = (OrderPair) obj;
            if (!Objects.equals(key, other.key)) return false;
            if (!Objects.equals(first, other.first)) return false;
            if (!Objects.equals(second, other.second)) return false;
            return true;
        } catch (Throwable t) {}
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(key);
        // The second value is mixed in before the first, so swapping first and second normally
        // gives a different hash.
        result = prime * result + Objects.hashCode(second);
        result = prime * result + Objects.hashCode(first);
        return result;
    }

    private String key;
    private Money first;
    private Money second;
}
