/*
 * Wraps an enum constant as a key whose equality is the identity of the wrapped constant and whose
 * text comes from OrderTextFormatter.describeAny.
 */
package CVS.accounts.combo;

import CVS.order.text.OrderTextFormatter;

import java.util.Objects;

public class EnumKey<E extends Enum<E>> {

    private E value;

    public EnumKey(E key) {
        value = key;
    }

    @Override
    public boolean equals(Object o) {
        try {
            // A null or non-EnumKey argument throws inside the try and yields false.
            return ((EnumKey)o).value == value;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null value hashes to 31.
        result = prime * result + Objects.hashCode(value);
        return result;
    }

    @Override
    public String toString() {
        return OrderTextFormatter.describeAny(getValue());
    }

    /** @return the Enum instance associated with this key */
    public E getValue() {
        return value;
    }

}
