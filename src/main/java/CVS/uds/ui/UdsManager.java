/*
 * Keeps the history of UDS build attempts as an ordered list of entries, saves it to an XML file
 * and notifies registered listeners. One instance is cached by the holder; creating it queues a
 * history load on the "UDS" context, and adding or discarding entries is also queued there as
 * tasks. addEntry appends, notifies and saves; loadHistory rebuilds entries from the file and
 * trims old ones; saveHistory rewrites the whole file.
 */
package CVS.uds.ui;

import CVS.quotes.LoadKey;
import CVS.contract.Strategy;
import CVS.xml.XmlNode;

import java.util.Vector;

public class UdsManager {

    /**
     * Shared holder from which getInstance takes the cached instance; disposing the held value
     * calls reset.
     */
    private static UdsManagerHolder holder = new UdsManagerHolder ();

 	/**
 	 * Package-visible so RemoveEntriesTask can edit it; oldest first, since new entries are
 	 * appended and loading keeps file order.
 	 */
 	CVS.collections.ObjectList entries; 
	private CVS.collections.ObjectList listeners; 
	
	
    UdsManager () {
		entries = new CVS.collections.ObjectList ();
        listeners = new CVS.collections.ObjectList (1);
        
		CVS.util.ContextRegistry registry = CVS.util.ContextRegistry.getOrCreateInstance ();
		registry.getContext ("UDS").submit (new LoadHistoryTask (this));
    }

    
    /**
     * Releases both lists; the holder calls this when it disposes the instance.
     */
    final void reset () {
		entries.release ();
		listeners.release ();
    }
    

	public static UdsManager getInstance() {
		return (UdsManager)holder.getOrCreate();
	}

	
	void addAccepted (UdsTrade trade, Strategy contract) {
    	if (contract == null) {
    		// When no strategy is given, one is built from the trade's legs.
    		contract = UdsFactory.createStrategy (trade);
    	}

    	UdsEntry entry = new UdsEntry (this, true, trade, contract, null, System.currentTimeMillis());

		CVS.util.ContextRegistry registry = CVS.util.ContextRegistry.getOrCreateInstance ();
		registry.getContext ("UDS").submit (new AddTradeEntryTask (this, entry));
    }


	void addRejected (UdsTrade trade, String rejectMessage) {
		// Rejected entries always get a strategy built from the legs.
		CVS.contract.Strategy contract = UdsFactory.createStrategy (trade);
    	UdsEntry entry = new UdsEntry (this, false, trade, contract, rejectMessage, System.currentTimeMillis());

		CVS.util.ContextRegistry registry = CVS.util.ContextRegistry.getOrCreateInstance ();
		registry.getContext ("UDS").submit (new AddTradeEntryTask (this, entry));
    }
    
    
    public CVS.collections.ObjectListView getLegs () {
    	return entries.getView();
    }

    
	public UdsEntry getSelectedEntry ()
	{
		// The last entry is the newest one, by the append order.
		return (UdsEntry)entries.last();
	}
	

	void addEntry (UdsEntry entry) {
		entries.add (entry);

		notifyEntryAdded(entry);
		saveHistory ();
	}

	
	final void loadHistory () {
		try 
		{
			CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance ();
	    	CVS.quotes.ServiceLocator locator = CVS.quotes.ServiceLocator.getInstance ();
	    	XmlNode node = locator.load ("UDS_history.xml", false);
	    	if (node != null) {
    			Vector<?> nodes = node.getChildren ();
    			for (int i = 0; i < nodes.size (); i++) {
    				node = (XmlNode)nodes.elementAt (i);
    				
    				if (! node.getCode ().equals ("UDS"))
    					continue;
    				
    				String timeStr = node.getAttribute ("ts");
    				if (timeStr == null)
    					continue;

    				// A malformed timestamp throws here and ends the whole load in the catch
    				// below, keeping entries read so far.
    				long timeStamp = Long.parseLong (timeStr);
    				UdsTrade trade = new UdsTrade ();
    				Vector<?> contracts = node.getChildren ();
    				for (int j = 0; j < contracts.size (); j++) {
    					XmlNode contractNode = (XmlNode)contracts.elementAt (j);
    					String str = contractNode.getAttribute ("side");
    					if (str == null)
    						continue;
    					// Any side other than "S" reads as buy, matching the B/S values
    					// saveHistory writes.
    					LegSide side = str.equals ("S") ? LegSide.SELL : LegSide.BUY; 
    						
    					str = contractNode.getAttribute ("ratio");
    					if (str == null)
    						continue;
    					int orderQty = Integer.parseInt (str);

    					str = contractNode.getAttribute ("contract");
            			CVS.contract.Contract contract = factory.findContractByName (str);
            			
            			// Legs whose contract name no longer resolves are dropped.
            			if (contract == null)
            				continue;
            			
        				trade.addLeg (new StrategyLeg (side, orderQty, contract));
    				}
    				
    				// Entries left with fewer than two legs are skipped, e.g. a two-leg entry
    				// where one contract was not found.
    				if (trade.getLegs().size () < 2)
    					continue;
					
    				String status = node.getAttribute ("status");
    				if (status == null)
    					continue;
    				// Any status other than "ACCEPTED", such as "REJECTED", marks the entry
    				// rejected.
    				boolean accepted = status.equals("ACCEPTED");
        			CVS.contract.Strategy contract = null;

        			String str = node.getAttribute ("exchangeContract");
        			if (str != null) {
        				CVS.contract.Contract exchangeContract = factory.findContractByName (str);
        				// The saved exchange contract is used only if it resolves to a strategy;
        				// otherwise the strategy is rebuilt from the legs, and the entry is
        				// skipped if that also yields null.
        				if (exchangeContract != null && factory.isStrategy (exchangeContract)) {
        					contract = factory.asStrategy (exchangeContract);
        				}
        			}

        			if (contract == null) {
        				contract = UdsFactory.createStrategy (trade);
        			}
        			
        			if (contract == null)
        				continue;

        			String rejectMessage = node.getAttribute ("rejectReason");
        			if (rejectMessage == null)
        				rejectMessage = "";
        			UdsEntry entry = new UdsEntry (this, accepted, trade, contract, rejectMessage, timeStamp);
        			entries.add (entry);
        		}
    		}

    		// Past 1000 entries the oldest are cut toward 900 and the file is rewritten; with 1005
    		// entries, count is 1005 − 900 = 105, passed as the end of the range from index 0.
    		if (entries.size() > 1000) {
    			int count = entries.size() - 900;
    			entries.removeRange (0, count);
    			saveHistory ();
    		}
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report (t, getClass(), "UDS history - load entries");
		}
	    // Runs after the try, so listeners are told even when loading failed part way.
	    notifyLegsChanged(entries.getView());
	}
	
	
    /**
     * Builds the full document from all entries each time, so every save writes the current list
     * in full.
     */
    final void saveHistory() {
		try {
			XmlNode root = new XmlNode("history");
	    	for (int i = 0; i < entries.size (); i++) {
	    		UdsEntry instance = (UdsEntry)entries.get(i);  
	   			XmlNode node = new XmlNode("UDS");
	   			node.setAttribute ("status", instance.isAccepted() ? "ACCEPTED" : "REJECTED");
	   			node.setAttribute ("ts", String.valueOf(instance.getTimestamp()));
	   			// A reject reason is written only for rejected entries.
	   			if (! instance.isAccepted())
	   				node.setAttribute ("rejectReason", instance.getRejectReason ());
	   			// The exchange contract is null when the strategy build failed; then no attribute
	   			// is written and loadHistory rebuilds the strategy from the legs.
	   			String str = null;
	   			if (instance.getExchangeContract () != null) {
	   				str = instance.getExchangeContract ().getDisplayName (); 
	   				node.setAttribute("exchangeContract", str);
	   			}
	   			CVS.collections.ObjectListView legs = instance.getLegs();
	   			for (int j = 0; j < legs.size(); j++) {
	   				StrategyLeg leg =(StrategyLeg)legs.get(j);
					XmlNode cNode = new XmlNode("leg");
					// Each leg is stored by contract display name, quantity as ratio, and B or S
					// side, which loadHistory reads back.
					cNode.setAttribute("contract", leg.getContract().getDisplayName());
					
					str = String.valueOf (leg.getQuantity ());
					cNode.setAttribute("ratio", str);
					str = leg.getSide() == LegSide.BUY ? "B" : "S";  
					cNode.setAttribute("side", str);
					node.addChild (cNode);
				}
				
			    root.addChild (node);
	    	}


			LoadKey key = new LoadKey ("UDS_history.xml", false);	
			CVS.quotes.ServiceLocator locator = CVS.quotes.ServiceLocator.getInstance ();
			locator.save (key, root);
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report (t, getClass(), "UDS history - save entries");
		}
	}
	
	
    public void addListener(UdsListener listener) {
        listeners.add(listener);
    }

    
    public void removeListener(UdsListener listener) {
        listeners.removeIdentity(listener);
	}
	
	
    private void notifyLegsChanged(CVS.collections.ObjectListView legs) {
        for (int i = 0; i < listeners.size(); i++) {
            UdsListener listener = (UdsListener)listeners.get(i);
            listener.onLegsChanged(legs);
        }
    }

    
    private void notifyEntryAdded(UdsEntry entry) {
        for (int i = 0; i < listeners.size(); i++) {
            UdsListener listener = (UdsListener)listeners.get(i);
            listener.onEntryAdded(entry);
        }
    }

    
    final void notifyChanged (CVS.collections.ObjectListView legs) {
        for (int i = 0; i < listeners.size(); i++) {
            UdsListener listener = (UdsListener)listeners.get(i);
            listener.onDataChanged ();
        }
    }

    
    public void discard(CVS.collections.ObjectListView legs) {
		CVS.util.ContextRegistry registry = CVS.util.ContextRegistry.getOrCreateInstance ();
		registry.getContext ("UDS").submit (new RemoveEntriesTask (this, legs));
    }
}
