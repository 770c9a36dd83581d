// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values keyed by their parameter's name, so a parameter read back from storage finds its value. */
public class ValuesSet {
    private final Map<String, Value> values = new LinkedHashMap<>();

    public synchronized void put(Param param, Value value) {
        if (value == null) values.remove(param.name());
        else values.put(param.name(), value);
    }

    /** The value of the parameter, or null when none is set. */
    public synchronized Value get(Param param) {
        return param == null ? null : values.get(param.name());
    }

    synchronized Value get(String name) {
        return values.get(name);
    }

    public synchronized void release() {
        values.clear();
    }
}
