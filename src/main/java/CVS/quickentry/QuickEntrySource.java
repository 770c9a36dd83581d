/*
 * Handed to OrderTicket when a QuickEntryField builds its model.
 */
package CVS.quickentry;

import CVS.orderentry2.AccountDescription;

public interface QuickEntrySource {
	public AccountDescription getEntryModel();
	
}
