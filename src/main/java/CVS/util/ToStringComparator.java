package CVS.util;

/**
 * A comparator that uses toString() on the compared object.
 */
public class ToStringComparator implements ObjectComparator {

    /** Compare two objects.
     *
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        // A null operand throws NullPointerException. The order is String.compareTo, so it is
        // case-sensitive and by UTF-16 code unit.
        return o1.toString().compareTo(o2.toString());
    }

}
