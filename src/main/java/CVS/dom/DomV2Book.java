package CVS.dom;

import CVS.quotes.DataSource2;
import CVS.quotes.ExtendedPriceParser;
import CVS.quotes.ServerTime;
import CVS.contract.Contract;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

public class DomV2Book extends DomBook2
{
	private char pfi;
	private ExtendedPriceParser calculator;

	public DomV2Book
		(DomQuoteMode provider, Contract ct, DataSource2 proc)
	{
		super(provider, ct, proc);

		//cached values
		pfi = ct.getPriceSymbol();
		
		calculator = new ExtendedPriceParser(); 
	}

	public DomV2Book(DomV2Book src)
	{
		super(src.mode(), src.getContract(), src.getSource());

		//cached values
		pfi = src.pfi;
		
		calculator = new ExtendedPriceParser();

		//copy the cached values
		copyFrom(src);

		//leave the logs empty
		resetLogs();

		//copy the quote related properties
		setMode(src.depth());
		setSize(src.getCount());
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		super.release();
	}
	
	public void load(XmlNode record)
	{
		try
		{
			if (record == null)
				return;

			//clear both sides of the book
			clearSides();

			//extract the price symbol
			String pfiStr = record.getAttribute("PFI");
			if (pfiStr != null)
				this.pfi = pfiStr.charAt(0);

			//extract the limiting factor
			String strMD = record.getAttribute("MD");
			if (strMD != null)
			{
				int limit = Integer.parseInt(strMD);
				setMode(limit);
			}
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(), "init DoM-CVS-DS");
		}
		
		//forward the other data to the standard update method
		update(record);
	}
	
	public void update(XmlNode record)
	{
		try
		{
			if (record == null)
				return;

			int maxAsk = -1;
			int maxBid = -1;
			XmlAttributes attr = record.getAttributes();
			synchronized(attr)
			{
				for (int i = 0; i < attr.size(); ++i)
				{
					XmlAttribute att = attr.getAttribute(i);
					String name = att.getName();
					boolean isBid = false;
					
					//locate price symbol
					if (name.startsWith("B"))
					{
						isBid = true;
					}
					else if (!name.startsWith("A"))
					{
						if (name.equals("T"))
						{
							try
							{
								long gmt = Long.parseLong(att.getValue());
								setTimestamp("ts", ServerTime.getInstance().toGmtMillis(gmt));
							}
							catch (Throwable err)
							{}
						}
						continue;
					}
					
					//if the level isn't numerical skip it
					char ch = name.charAt(name.length() - 1);
					if (!Character.isDigit(ch))
						continue;
					
					//locate the level number
					int level = -1;
					try
					{
						String stLevel = name.substring(1);
						level = Integer.parseInt(stLevel) - 1;
					}
					catch (Throwable err)
					{
						//this is an invalid level indication
						continue;
					}
					
					//convert the volume and the price
					String value = att.getValue();
					calculator.parse(pfi, value);
					long volume = calculator.getQuantity();
					double price = calculator.getPrice();
					if (volume == 0)
						price = Double.NaN;
					
					//store the data in the book
					if (isBid)
					{
						logAsk(level, price, volume);
						maxAsk = Math.max(maxAsk, level);
					}
					else
					{
						logBid(level, price, volume);
						maxBid = Math.max(maxBid, level);
					}
				}
			}

			//verify the update positions in the book
			verifyPositions(maxAsk, maxBid);
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(), "update DoM-CVS-DS");
		}
		
		//send out a message to other readers
		notifyListeners();
	}
	
	private void verifyPositions(int minAsk, int minBid)
	{
		try
		{
			if (minAsk < 0 && minBid < 0)
				return;
			if (minAsk < 0)
				minAsk = 0;
			else if (minBid < 0)
				minBid = 0;
			
			//locate the anomalies in the update
			int asksOk = -1;
			int bidsOk = -1;
			DomLevel ks = null;
			DomLevel ds = null;
			DomSide bids = bids();
			int bidSize = bids.size();
			if (bidSize > 0)
			{
				ds = bids.levelAt(minAsk);
				if (ds != null && !Double.isNaN(ds.price()))
					for (int i = minAsk + 1; i < bidSize; ++i)
					{
						//we only check for a position anomaly in a continous series
						//for the "empty" positions only the quantity should be null,
						//not the rate.
						
						DomLevel nd = bids.levelAt(i);
						if (Double.isNaN(nd.price()))
							break;
						
						if (Double.compare(ds.price(), nd.price()) <= 0)
						{
							bidsOk = i;
							break;
						}
					}
			}
			
			DomSide asks = offers();
			int askSize = asks.size();
			if (askSize > 0)
			{
				ks = asks.levelAt(minBid);
				if (ks != null && !Double.isNaN(ks.price()))
					for (int i = minBid + 1; i < askSize; ++i)
					{
						//the anomaly check resumes until the first "empty"
						//position is encountered
						DomLevel nk = asks.levelAt(i);
						if (Double.isNaN(nk.price()))
							break;
						if (Double.compare(ks.price(), nk.price()) >= 0)
						{
							asksOk = i;
							break;
						}
					}
			}
			
			//cleanup the positions in the book
			if (bidsOk < 0 && asksOk < 0)
				return;

			//report the problem
			DebugLogger.archiveLog(
				"-------------------------------------------");

			//log the current status of the book in the log file
			printBook();
			DebugLogger.archiveLog("Anomaly detected at position bid[" +
				bidsOk + "], ask[" + asksOk + "]:");

			//locate the first anomalous position
			int skingPos = 0;
			if (bidsOk < 0)
				skingPos = asksOk;
			else if (asksOk < 0)
				skingPos = bidsOk;
			else
				skingPos = Math.min(bidsOk, asksOk);
			
			//reset both sides from that position on
			for (int i = skingPos; i < bidSize; ++i)
				logAsk(i, Double.NaN, 0);
			for (int i = skingPos; i < askSize; ++i)
				logBid(i, Double.NaN, 0);
			
			//store in the log file information about the cleanup step
			DebugLogger.archiveLog("Cleanup positions" +
				" starting with: " + skingPos);	
			DebugLogger.flushLog();

			//log the current status of the book in the log file
			printBook();
			DebugLogger.archiveLog(
				"-------------------------------------------");
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(),
				"DoM DS V2: verify positions data");
		}
	}
	
	private void printBook()
	{
		try
		{
			//log the current status of the book in the log file
			DebugLogger.archiveLog("DoM book (" + getContract() + "):");
			DomSide asks = offers();
			for (int i = asks.size() - 1; i >= 0; --i)
			{
				DomLevel nk = asks.levelAt(i);
				DebugLogger.archiveLog("AK[" + i + "] = "
					+ nk.price() + " ( " + nk.timestamp() + " )");
			}
			
			DomSide bids = bids();
			int bidSize = bids.size();
			for (int i = 0; i < bidSize; ++i)
			{
				DomLevel nd = bids.levelAt(i);
				DebugLogger.archiveLog("BD[" + i + "] = "
					+ nd.price() + " ( " + nd.timestamp() + " )");
			}
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(),
				"DoM DS V2: print book for " + getContract());
		}
	}

}
