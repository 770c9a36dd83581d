/*
 * Copies a quote's values out of a QuoteModel once, at construction, so later changes to the model
 * do not alter the snapshot. No setters exist, so the fields keep the values read in the
 * constructor, and equals compares snapshots field by field.
 */
package CVS.blotter;

import CVS.contract.TimeBasis;
import CVS.quotes.QuoteModel;
import CVS.quotes.RoundMode;

/**
 * QuoteSnapshot.java
 * 
 * Purpose: Represents a snapshot of a quote
 */
class QuoteSnapshot
{
	private QuoteModel contract;
	private double lastPrice;
	private double ncPrice;
	private long volume;
	private long lastSize;
	private boolean trading;
	private long timestamp;
	private RoundMode trend;

	/**
	 * Default constructor 
	 */
	public QuoteSnapshot(QuoteModel contract, TimeBasis basis)
	{
		this.contract = contract;
		trading = contract.isTrading();
		// The price is read from "ls" only while the contract is trading; otherwise it is read
		// from "st". The trading flag is kept so equals can tell the two cases apart.
		if(trading) {
			lastPrice = contract.getValueFor("ls");
		} else {
			lastPrice = contract.getValueFor("st");
		}
		lastSize = contract.getRoundedLong("lssz");
		ncPrice = contract.getValueFor("nc");
		volume = contract.getRoundedLong("vl");
		// The timestamp is read through the given time basis, so snapshots built with different
		// bases may hold different values for the same quote.
		timestamp = contract.getTimestampIn("lsts", basis);
		trend = contract.getCellFormat();
	}


	/**
	 * Gets the last price
	 */
	public double getLastPrice()
	{
		return(lastPrice);
	}
	
	/**
	 * Gets the net change price
	 */
	public double getNcPrice()
	{
		return(ncPrice);
	}
	
	/**
	 * Gets the contract
	 */
	public QuoteModel getContract()
	{
		return(contract);
	}
	
	/**
	 * Gets the volume
	 */
	public long getVolume()
	{
		return(volume);
	}
	

	
	/**
	 * Gets the timestamp
	 */
	public long getTimestamp()
	{
		return(timestamp);
	}
	
	/**
	 * Gets the trend
	 */
	public RoundMode getTrend()
	{
		return(trend);
	}
	
	/**
	 * Gets the last size
	 */
	public long getLastSize()
	{
		return(lastSize);
	}	
	
	/**
	 * Overrides Object.equals()
	 */
	@Override
	public boolean equals(Object toCompare)
	{
		boolean B = true;
		QuoteSnapshot S;
		
		if(toCompare == this)
			return(true);
		
		// A null argument fails at the first field access, and a non-snapshot argument fails at
		// the cast; either exception is caught and yields false.
		try
		{
			S = (QuoteSnapshot)toCompare;
			if(S.trading != trading)
				return(false);
			// The contract is compared with its own equals, while the prices, volume and timestamp
			// are compared as exact primitive values.
			if(S.contract.equals(contract) == false)
				return(false);
			if(S.lastPrice != lastPrice)
				return(false);			
			if(S.volume != volume)
				return(false);
			if(S.ncPrice != ncPrice)
				return(false);
			if(S.timestamp!= timestamp)
				return(false);
			if(S.trend != trend)
				return(false);
		}
		catch(Exception e)
		{
			B = false;
		}
		return(B);
	}
	
	/**
	 * Prints this quote snapshot
	 */
	@Override
	public String toString()
	{
		StringBuffer S;
		
		S = new StringBuffer();
		S.append("contract = " + contract.getUnderlying() + ", ");
		S.append("lastPrice = " + lastPrice + ", ");
		S.append("ncPrice = " + ncPrice + ", ");
		S.append("volume = " + volume + ", ");
		S.append("isTrading = " + trading + ", ");
		S.append("timestamp = " + timestamp + ", ");
		S.append("trend = " + trend);
		return(S.toString());
	}
}
