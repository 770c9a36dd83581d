/*
 * Contract for reducing a list of result rows to a filtered ObjectList.
 */
package CVS.stocks.search;

import CVS.collections.ObjectList;

import java.util.List;

public interface ResultFilter {

    public ObjectList filter(List rows);

}
