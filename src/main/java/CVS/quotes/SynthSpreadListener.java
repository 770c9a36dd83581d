/*
 * Callbacks told which synthetic contracts were registered or unregistered at a level.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface SynthSpreadListener {
	
	public void onRegister(ObjectListView contracts, BidAskMode level);
	
	public void onUnregister(ObjectListView contracts, BidAskMode level);

}
