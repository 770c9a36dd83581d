package CVS.charts.cache;

import CVS.chart.ValueFunction;

/**
 * Interface for storing contexted values.
 * <p/>
 */
public interface ValueStore {

   /**
    * Store a double-typed value of the {@link ValueFunction} for the specified key.
    *
    * @param key   an arbitrary key object.
    * @param param a {@link ValueFunction} whose value is stored.
    * @param val   the value.
    */
   void put(Object key, ValueFunction param, double val);

   /**
    * Get the double-typed value of the {@link ValueFunction} stored for
    * the specified key.
    *
    * @param key   the key object.
    * @param param a {@link ValueFunction} whose value is required.
    * @return a double value of NaN if not stored.
    */
   double get(Object key, ValueFunction param);
}
