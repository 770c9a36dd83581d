package CVS.filter;

import java.util.Objects;

/**
 * This is a simple struct which holds a name/value pair.
 * It is used for the Value list.
 */

class NameValue {
    public String key;
    public String value;

    /**
     * The list must be non-null but is not kept.
     */
    NameValue(ValueList vl, String name, String start) {
        Objects.requireNonNull(vl);
        this.key = name;
        this.value = start;
    }

}
