package CVS.dom;

import CVS.quotes.DataSource2;
import CVS.quotes.ExtendedPriceParser;
import CVS.quotes.ServerTime;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

class DomV3Book extends DomBook2
{
	private UpdateBatch batch;
	
	private char pfi;
	private ExtendedPriceParser calculator;

	public DomV3Book
		(DomQuoteMode provider, Contract ct, DataSource2 proc)
	{
		super(provider, ct, proc);

		//cached values
		pfi = ct.getPriceSymbol();
		calculator = new ExtendedPriceParser();

		batch = new UpdateBatch(this);
	}

	public DomV3Book(DomV3Book src)
	{
		//delegate to superclass
		super(src.mode(), src.getContract(), src.getSource());

		//cached values
		pfi = src.pfi;
		
		calculator = new ExtendedPriceParser();
		batch = new UpdateBatch(this);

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

		batch.release();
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
			
			//store all levels in the book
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
						logAsk(level, price, volume);
					else
						logBid(level, price, volume);
				}
			}
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(), "init DoM-CVS-DS v3.0");
		}
	}
	
	public void update(XmlNode record)
	{
		if (record == null)
			return;

		//get timestamp
		String timestamp = record.getAttribute("T");
		if (timestamp != null)
		{
			try
			{
				long gmt = Long.parseLong(timestamp);
				setTimestamp("ts", ServerTime.getInstance().toGmtMillis(gmt));
			}
			catch (Throwable err)
			{
				ErrorReporter.report(err,
					getClass(), "update timestamp DoM-CVS-DS v3.0");
			}
		}

		//process the command field separately
		String command = record.getAttribute("CMD");
		if (command != null)
		{
			try
			{
				//reset the book and notify the listeners
				if (command.equals("RESET"))
				{
					truncate(0);
					notifyListeners();
					return;
				}
			}
			catch (Throwable err)
			{
				ErrorReporter.report(err, getClass(),
					"update command DoM-CVS-DS v3.0");
			}
		}
		
		try
		{
			XmlAttributes attr = record.getAttributes();
			synchronized(attr)
			{
				for (int i = 0; i < attr.size(); ++i)
				{
					XmlAttribute att = attr.getAttribute(i);
					String name = att.getName();
					boolean isBid = false;
					
					//locate the bid side
					char ch = name.charAt(0);
					if (ch == 'B')
						isBid = true;
					else if (ch == 'A')
						isBid = false;
					else
						continue;
					
					//if the level isn't numerical skip it
					ch = name.charAt(1);
					if (!Character.isDigit(ch))
						continue;
					
					//locate the level number
					int level = -1;
					int putPos = -1;
					try
					{
						//extract the level position
						int j = 1;
						for (; j < name.length(); ++j)
						{
							ch = name.charAt(j);
							if (!Character.isDigit(ch))
							{
								putPos = j;
								break;
							}
						}

						String stLevel = name.substring(1, putPos);
						level = Integer.parseInt(stLevel) - 1;
					}
					catch (Throwable err)
					{
						//this is an invalid level indication
						continue;
					}
					
					//obtain the operation
					char op = name.charAt(putPos);
					
					//obtain the edit position
					int opPos = -1;
					try
					{
						//extract the edit position
						String strPos = name.substring(putPos + 1);
						opPos = Integer.parseInt(strPos) - 1;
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

					//pushback the information to the batch
					batch.add(opPos, isBid, level, op, price, volume);
				}
			}

			//rearrange the items serially and issue the updates
			//in the correct order otherwise
			batch.getState();
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(),
				"update DoM-CVS-DS v3.0");
		}
		
		//send out a message to other readers
		notifyListeners();
	}

	//these are the methods called by the batch monitor after
	//rearranging the positions
	final void applyEntry(boolean isBid, int level, char action,
		double price, long volume)
	{
		if (action == 'I')
		{
			if (isBid)
				insertAsk(level, price, volume);
			else
				insertBid(level, price, volume);
		}
		else if (action == 'D')
		{
			if (isBid)
				removeAsk(level);
			else
				removeBid(level);
		}
		else if (action == 'R')
		{
			if (isBid)
				logAsk(level, price, volume);
			else
				logBid(level, price, volume);
		}
	}
}
