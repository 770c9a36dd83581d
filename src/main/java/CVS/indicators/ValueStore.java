/*
 * Stores and reads computed double values per item and component.
 */
package CVS.indicators;

public interface ValueStore {
    public void setValue(Object itemKey, String component, double value);

    public double getValue(Object itemKey, String component);
}
