// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A message: text values and arrays of messages, each under a key. */
public class WSData {
    /** Messages in order. */
    public static class Array {
        private final List<WSData> items = new ArrayList<>();

        public void add(WSData data) {
            items.add(data);
        }

        public int size() {
            return items.size();
        }

        public WSData dataAt(int index) {
            return items.get(index);
        }

        @Override
        public String toString() {
            return items.toString();
        }
    }

    private final Map<String, Object> fields = new LinkedHashMap<>();

    /** A null value removes the key. */
    public void setValue(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    /** The text under the key, or null. */
    public String getValue(String key) {
        Object v = fields.get(key);
        return v instanceof String ? (String) v : null;
    }

    /** A new empty array, put under the key. */
    public Array createArray(String key) {
        Array array = new Array();
        fields.put(key, array);
        return array;
    }

    /** The array under the key, or null. */
    public Array getArray(String key) {
        Object v = fields.get(key);
        return v instanceof Array ? (Array) v : null;
    }

    /** The values and arrays by key, in the order set. */
    Map<String, Object> fields() {
        return fields;
    }

    public void release() {
        fields.clear();
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
