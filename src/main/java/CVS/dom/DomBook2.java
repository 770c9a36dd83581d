package CVS.dom;

import CVS.quotes.DataSource2;
import CVS.quotes.NamedTimestamp;
import CVS.quotes.QuoteBase;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class DomBook2 extends QuoteBase implements DomBook
{
	private DomQuoteMode source;
	private ObjectList listeners;
	private LevelCounter state;

	//IMPORTANT:
	//The ask side holds the data for the bids!
	//The bid side holds the data for the offers!
	private SampleCache askSide, bidSide;
	private QuoteBook askLog, bidLog;

	public DomBook2
		(DomQuoteMode source, Contract contract, DataSource2 dataSource)
	{
		super(contract, dataSource);
		this.source = source;
		
		listeners = new ObjectList(1);
		askSide = new SampleCache(this);
		bidSide = new SampleCache(this);
		askLog = new QuoteBook(this);
		bidLog = new QuoteBook(this);
		
		state = new LevelCounter();
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		state.release();
		askSide.release();
		bidSide.release();
		askLog.release();
		bidLog.release();
		listeners.release();
		super.release();
	}
	
	@Override
	public DomQuoteMode mode()
	{
		return source;
	}

	//these methods will be exposed to
	//all users of this class
	public int getCount()
	{
		return state.getFirstLevel();
	}

	public void setSize(int sz)
	{
		state.setFirstLevel(sz);
	}

	public void setLimit(int n)
	{
		state.increment(n);
	}

	public void setOffset(int n)
	{
		state.decrement(n);
	}

	public int getLimit()
	{
		return state.getBestLevel();
	}

	protected void setMode(int mode)
	{
		state.setLastLevel(mode);
	}
	
	@Override
	public int depth()
	{
		return state.getLastLevel();
	}

	public int getOffset()
	{
		return state.getTotal();
	}

	@Override
	public void addListener(DomBookListener list)
	{
		listeners.add(list);
	}

	@Override
	public void removeListener(DomBookListener list)
	{
		listeners.removeIdentity(list);
	}

	public void notifyListeners()
	{
		//go to all the listeners and send the message
		for (int i = 0; i < listeners.size(); ++i)
		{
			DomBookListener list = (DomBookListener)listeners.get(i);
			try
			{
				list.onBookChanged(this, getChange(), askLog, bidLog);
			}
			catch (Throwable err)
			{
				ErrorReporter.report(err, getClass(), "DOM-DS notify listeners");
			}
		}

		//reset the changes in the book
		resetLogs();
	}

	@Override
	public DomSide bids()
	{
		return askSide;
	}
	
	@Override
	public DomSide offers()
	{
		return bidSide;
	}
	
	//the following methods store only the changed
	//quotes in the logs
	
	private boolean isWithinDepth(int level)
	{
		int limit = depth();
		return limit <= 0 || level < limit;
	}
	
	private void fillAsk
		(SampleCache asks, int level, double nk, long vk, QuoteBook aux)
	{
		//levels beyond the depth of the book are ignored
		if (!isWithinDepth(level))
			return;

		//fill the gaps with empty levels
		for (int i = asks.size(); i < level; ++i)
			aux.addQuote(asks.upsertSample(i, Double.NaN, 0));
		
		//put the level in the book and log it as well
		aux.addQuote(asks.upsertSample(level, nk, vk));
	}
	
	protected void logAsk(int level, double price, long volume)
	{
		fillAsk(askSide, level, price, volume, askLog);
	}
	
	protected void logBid(int level, double price, long volume)
	{
		fillAsk(bidSide, level, price, volume, bidLog);
	}
	
	private void fillBid
		(SampleCache bids, int level, double nd, long vs, QuoteBook aux)
	{
		//levels beyond the depth of the book are ignored
		if (!isWithinDepth(level))
			return;

		//check for the kind of level we are inserting
		SeriesSample nt = (SeriesSample)bids.levelAt(bids.size() - 1);

		//the list is empty
		if (nt == null)
		{
			//fill the gaps with empty levels
			for (int i = bids.size(); i < level; ++i)
				aux.addQuote(bids.upsertSample(i, Double.NaN, 0));

			//add an element to the end of the list
			aux.addQuote(bids.upsertSample(level, nd, vs));

			return;
		}
		
		//the position goes to the end of the list
		if (nt.quantity() < level)
		{
			//fill the gaps with empty levels
			for (int i = bids.size(); i < level; ++i)
				aux.addQuote(bids.upsertSample(i, Double.NaN, 0));
			
			//add an element to the end of the list
			aux.addQuote(bids.upsertSample(level, nd, vs));
			
			return;
		}
		
		//see whether the level still exists in the book
		SeriesSample ei = (SeriesSample)bids.levelAt(level);
		if (ei != null)
		{
			if (ei.volume == 0 && Double.isNaN(ei.price))
			{
				//set the new price and volume and log the level
				ei.setPrice(nd);
				ei.setVolume(vs);
				aux.addQuote(ei);
				
				return;
			}
		}
		
		//we re-add the last element in the list
		aux.addQuote(bids.upsertSample(nt.quantity() + 1, nt.price(), nt.timestamp()));
		boolean isMiddle = false;
		for (int i = bids.size() - 2; i > 0; --i)
		{
			ei = (SeriesSample)bids.levelAt(i);
			SeriesSample di = (SeriesSample)bids.levelAt(i-1);
			if (di.quantity() >= level)
			{
				ei.setVolume(di.timestamp());
				ei.setPrice(di.price());
				aux.addQuote(ei);
			}
			else
			{
				//we set this level to the new one
				ei.setVolume(vs);
				ei.setPrice(nd);
				aux.addQuote(ei);
				isMiddle = true;
				break;
			}
		}
		
		if (!isMiddle)
		{
			//all levels were pushed down, the new level
			//is the first one in the list
			ei = (SeriesSample)bids.levelAt(0);
			ei.setVolume(vs);
			ei.setPrice(nd);
			aux.addQuote(ei);
		}
	}
	
	protected void insertAsk(int level, double price, long volume)
	{
		fillBid(askSide, level, price, volume, askLog);
	}
	
	protected void insertBid(int level, double price, long volume)
	{
		fillBid(bidSide, level, price, volume, bidLog);
	}

	private void removeFromSide(SampleCache asks, int level, QuoteBook aux)
	{
		//check for the kind of level we are removing
		SeriesSample asLast = (SeriesSample)asks.levelAt(asks.size() - 1);

		//the list is empty
		if (asLast == null)
			return;
		
		//last level was removed
		if (asLast.quantity() == level)
		{
			//remove the level and log the change
			asks.removeLast();
			asLast.setVolume(0);
			asLast.setPrice(Double.NaN);
			aux.addQuote(asLast);
			
			//check for other levels behind it which can be
			//removed from the book
			while (asks.size() > 0)
			{
				asLast = (SeriesSample)asks.levelAt(asks.size() - 1);
				if (!Double.isNaN(asLast.price()))
					break;
				asks.removeLast();
				asLast.setVolume(0);
				aux.addQuote(asLast);
			}
			
			//done here
			return;
		}
		
		//check whether this position is found some place inside of the range
		boolean removed = false;
		for (int i = 0; i < asks.size()-1; ++i)
		{
			SeriesSample asSmp = (SeriesSample)asks.levelAt(i);
			if (asSmp.quantity() >= level)
			{
				SeriesSample asSucc = (SeriesSample)asks.levelAt(i + 1);
				asSmp.setVolume(asSucc.timestamp());
				asSmp.setPrice(asSucc.price());
				aux.addQuote(asSmp);
				removed = true;
			}
		}
		
		//the level has been removed
		if (removed)
		{
			//clears the last level and removes it
			asLast = (SeriesSample)asks.levelAt(asks.size() - 1);
			asks.removeLast();
			asLast.setVolume(0);
			asLast.setPrice(Double.NaN);
			aux.addQuote(asLast);
		}
	}

	protected void removeAsk(int level)
	{
		removeFromSide(askSide, level, askLog);
	}

	protected void removeBid(int level)
	{
		removeFromSide(bidSide, level, bidLog);
	}

	protected void clearSides()
	{
		//clear the data on each side
		clearSide(askSide, askLog);
		clearSide(bidSide, bidLog);
	}

	protected void clearSide(SampleCache asks, QuoteBook aux)
	{
		//clears the data in the sample cache and store
		//each remaining element in the cache into the
		//log table and reset it

		try
		{
			//add all items to the log table
			for (int i = 0; i < asks.size(); ++i)
			{
				SeriesSample as = (SeriesSample)asks.levelAt(i);
				as.setVolume(0);
				aux.addQuote(as);
			}
			asks.clearSamples();
		}
		catch (Throwable err)
		{
			ErrorReporter.report(err, getClass(), "DoM - clear DS");
		}
	}
	
	//clears the change logs of both sides as well
	protected void resetLogs()
	{
		clearChanges();
		askLog.clearQuotes();
		bidLog.clearQuotes();
	}

	public void copyFrom(DomBook2 src)
	{
		if (src == null || src == this)
			return;

		//copy the book's fields (the DoM books hold timestamps only)
		for (Iterator it = src.getFields().timeFieldIterator(); it.hasNext(); )
		{
			NamedTimestamp field = (NamedTimestamp)it.next();
			setTimestamp(field.getName(), field.getTimestamp());
		}

		//copy the sample lists
		askSide.copyFrom(src.askSide);
		bidSide.copyFrom(src.bidSide);
		
		//store all copied elements in the log tables
		bidLog.loadQuotes(bidSide);
		askLog.loadQuotes(askSide);
	}

	public void truncate(int level)
	{
		if (level == -1)
			return;
		
		//all items from this position on must be removed
		//we leave them in the log table and reset them
		
		//iterate to the end of the sequence and clear them
		for (int i = level; i < askSide.size(); ++i)
		{
			//log the current level
			SeriesSample ask = (SeriesSample)askSide.levelAt(i);
			ask.setVolume(0);
			ask.setPrice(Double.NaN);
			askLog.addQuote(ask);
		}
		askSide.removeAt(level);

		for (int i = level; i < bidSide.size(); ++i)
		{
			//log the current level
			SeriesSample bid = (SeriesSample)bidSide.levelAt(i);
			bid.setVolume(0);
			bid.setPrice(Double.NaN);
			bidLog.addQuote(bid);
		}
		bidSide.removeAt(level);
	}
}
