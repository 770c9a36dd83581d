/*
 * Orders boxed doubles for the indexer's sorted lists. Equal values, including two nulls, compare
 * as 0, and a null sorts after any number. Other pairs use Double.compareTo. The owner is checked
 * for null but not kept.
 */
package CVS.q.j.price;

import CVS.util.ObjectComparator;

import java.util.Objects;

class DoubleComparator implements ObjectComparator {

    DoubleComparator(DerivativeIndexer owner) {

        Objects.requireNonNull(owner);
    }


    public int compareDoubles(Double source, Double value) {

        if (Objects.equals(source, value)) {
            return 0;
        } // End if.

        if (source == null) {
            return 1;
        }

        if (value == null) {
            return -1;
        }


        return source.compareTo(value);
    }


    @Override
    public int compare(Object source, Object value) {
        return compareDoubles((Double) source, (Double) value);
    }

}
