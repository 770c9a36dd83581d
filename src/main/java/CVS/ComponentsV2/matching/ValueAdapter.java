/*
 * Lets the range components parse text into values and choose a comparator for matching a value to
 * the nearest list entry.
 */
package CVS.ComponentsV2.matching;

import java.util.Comparator;
import java.util.function.Function;

public interface ValueAdapter{
    
    Function stringConverter();
    
    Comparator comparatorFor(Object value);
}
