/*
 * Keeps one slot per ValueFunction, matched by identity, in three parallel arrays; each slot holds
 * the last key object and value written for that function. put overwrites the slot, and get
 * returns the value only when the stored key is that very object, otherwise NaN.
 */
package CVS.charts.cache;

import CVS.chart.ValueFunction;

class ValueStoreImpl implements ValueStore {

   private Object[] objects;
   private ValueFunction[] keys;
   private double[] values;

   /**
    * Starts with one empty slot whose function is null, which indexFor hands to a null param.
    */
   public ValueStoreImpl() {
      this.objects = new Object[1];
      this.keys = new ValueFunction[1];
      this.values = new double[1];
   }

   @Override
   public void put(Object key, ValueFunction param, double val) {
      int i = indexFor(param);
      objects[i] = key;
      values[i] = val;
   }

   @Override
   public double get(Object key, ValueFunction param) {
      for (int i = 0; i < keys.length; i++) {
         if (param == keys[i]) {
            // Example: put(a, f, 2.0) then get(b, f) returns NaN, because the slot now belongs to
            // a.
            return objects[i] == key ? values[i] : Double.NaN;
         }
      }
      return Double.NaN;
   }

   private int indexFor(ValueFunction key) {
      for (int i = 0; i < keys.length; i++) {
         if (key == keys[i]) {
            return i;
         }
      }
      // Grows by exactly one slot per new function, copying all three arrays each time.
      int newSize = keys.length + 1;
      Object[] newObjects = new Object[newSize];
      ValueFunction[] newKeys = new ValueFunction[newSize];
      double[] newValues = new double[newSize];
      System.arraycopy(objects, 0, newObjects, 0, objects.length);
      System.arraycopy(keys, 0, newKeys, 0, keys.length);
      System.arraycopy(values, 0, newValues, 0, values.length);
      int pos = keys.length;
      objects = newObjects;
      keys = newKeys;
      values = newValues;
      keys[pos] = key;
      return pos;
   }
}
