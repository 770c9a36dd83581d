/*
 * Orders contracts by their toString text and puts null before any contract; a TreeMap using it
 * treats contracts with equal text as the same key.
 */
package CVS.openpositions;

import CVS.contract.Contract;

import java.util.Comparator;

class PositionKeyComparator implements Comparator {

    public int compareKeys(Contract left, Contract right) {
        if (left == right) {
            return 0;
        }

        if (left == null) {
            return -1;
        }
        else if (right == null) {
            return 1;
        }

        return left.toString().compareTo(right.toString());
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareKeys((Contract) o, (Contract) o1);
    }
}
