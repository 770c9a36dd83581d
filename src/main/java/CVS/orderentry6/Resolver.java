/*
 * Contract for a source of contract matches keyed by typed text.
 */
package CVS.orderentry6;

import CVS.collections.ObjectListView;

public interface Resolver {

	ObjectListView lookup(String input);
	
	boolean isEnabled();
	
    int count();
}
