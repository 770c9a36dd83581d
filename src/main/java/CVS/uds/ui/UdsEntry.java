/*
 * Holds one build attempt: acceptance, the trade, the strategy built or found for it, a reject
 * reason and a millisecond timestamp. Nothing changes after construction, and getLegs reads the
 * legs straight from the trade.
 */
package CVS.uds.ui;

import CVS.contract.Strategy;

import java.util.Objects;

public class UdsEntry {
	
	private boolean accepted;
	private UdsTrade trade;
	private Strategy exchangeContract;    
	private String rejectReason;
	private long timestamp;   

	UdsEntry (UdsManager  manager, boolean accepted, UdsTrade trade, 
    	Strategy exchangeContract, String rejectReason, long timestamp) {
		// The manager is checked for null but not kept.
		Objects.requireNonNull(manager);
		this.accepted = accepted;
		this.trade = trade;
		this.exchangeContract = exchangeContract;
		this.rejectReason = rejectReason;
		this.timestamp = timestamp;
	}

	
	public boolean isAccepted () {
		return accepted;
	}
	
	
	public CVS.collections.ObjectListView getLegs()
	{
		return trade.getLegs();
	}
	
	
	public Strategy getExchangeContract () {
		return exchangeContract;
	}

	
	public String getRejectReason () {
		return rejectReason;
	}

	
	public long getTimestamp() {
		return timestamp;
	}


	public UdsTrade getTrade() {
		return trade;
	}
}
