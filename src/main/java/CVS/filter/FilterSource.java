/*
 * Supplies filter names as iterators, for one value or all.
 */
package CVS.filter;

import java.util.Iterator;

public interface FilterSource {

	Iterator namesFor(String value);

	Iterator allNames();

}
