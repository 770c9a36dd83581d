/*
 * Orders strings with plain String.compareTo after casting each compared object to String; the
 * panel passed in is only checked for null and is not kept.
 */
package CVS.test;

import CVS.util.ObjectComparator;

import java.util.Objects;

/**
* Default comparator for the test sorting
 *
 */
class LexicalComparator implements ObjectComparator
{

    LexicalComparator(SortingTestPanel panel)
    {
        super();
        Objects.requireNonNull(panel);
    }

    public int compareLexically(String s1, String s2)
    {
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareLexically((String)o1,(String)o2);
    }
}
