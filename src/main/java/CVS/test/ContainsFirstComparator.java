package CVS.test;

import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Compares 2 strings by checking if 1 contains the search string
 *
 */
class ContainsFirstComparator implements ObjectComparator
{

    //string we search for
    private String needle;

    public ContainsFirstComparator(SortingTestPanel panel, String needle)
    {
        super();
        Objects.requireNonNull(panel);

        //keep
        this.needle=needle;
    }

    /**
     * Strings containing the needle sort before all others and compare equal to each other; the
     * rest compare lexically. With needle "ab", "xaby" sorts before "a", and "aba" equals "zab".
     */
    public int compareStrings(String s1, String s2)
    {
        boolean match1=s1.contains(needle);
        boolean match2=s2.contains(needle);

        //check if both match
        if (match1 && match2)
            return 0;

        //check if 1 is match
        if (match1)
            return -1;
        if (match2)
            return 1;

        //normal compare
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Elements must be Strings; any other type throws ClassCastException.
        return compareStrings((String)o1,(String)o2);
    }
}
