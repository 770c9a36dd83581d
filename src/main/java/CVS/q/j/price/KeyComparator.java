/*
 * Orders SettlementDate keys by year, then month, then day, with null placed after every date.
 * DerivativeIndexer.getOptions uses it to sort settlement dates from earliest to latest. The owner
 * is checked for null but not stored.
 */
package CVS.q.j.price;

import CVS.derivatives2.SettlementDate;
import CVS.util.ObjectComparator;

import java.util.Objects;

class KeyComparator implements ObjectComparator {

    KeyComparator(DerivativeIndexer owner) {

        Objects.requireNonNull(owner);
    }


    public int compareKeys(SettlementDate source, SettlementDate value) {

        // This is an identity check only. Two distinct objects with the same year, month and day
        // still go through the field comparisons and return 0 at the end.
        if (source == value) {
            return 0;
        } // End if.

        if (source == null) {
            return 1;
        }

        if (value == null) {
            return -1;
        }


        if (source.getYear() > value.getYear()) {
            return 1;
        }

        if (source.getYear() < value.getYear()) {
            return -1;
        }


        if (source.getMonth() > value.getMonth()) {
            return 1;
        }

        if (source.getMonth() < value.getMonth()) {
            return -1;
        }


        if (source.getDay() > value.getDay()) {
            return 1;
        }

        if (source.getDay() < value.getDay()) {
            return -1;
        }


        return 0;
    }


    @Override
    public int compare(Object source, Object value) {
        return compareKeys((SettlementDate) source, (SettlementDate) value);
    }

}
