package CVS.chart;

import java.util.Hashtable;

/**
 * Holds a double value per key; keys without a value read as negative infinity.
 */
class ValueStore {

    @SuppressWarnings("unchecked")
    private Hashtable values = new Hashtable();

    public ValueStore() {
    }

    public void put(Object object, double value) {
        values.put(object, Double.valueOf(value));
    }

    /**
     * Hashtable rejects null keys, so get, put and remove throw NullPointerException for null. put
     * replaces an earlier value for the same key.
     */
    public double get(Object object) {
        Double value = (Double) values.get(object);
        if (value == null)
            return Double.NEGATIVE_INFINITY;
        return value;
    }

    public void remove(Object object) {
        values.remove(object);
    }

    public void clear() {
        values.clear();
    }
}
