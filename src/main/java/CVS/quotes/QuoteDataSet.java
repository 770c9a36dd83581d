/*
 * Holds a server-sourced quote for one contract and fills its bid and ask prices, their timestamps
 * and its sizes from the attributes of an XmlNode. Each init, update or simulated tick writes into
 * the base class's pending change set and then hands that set to every registered DataSetListener,
 * in list order. The pending changes are cleared only after a non-empty batch has been delivered.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class QuoteDataSet extends QuoteBase implements ObservableDataSet
{
	/**
	 * Listeners are called in the order they were added; removal matches by identity, and release
	 * drops them before the base state.
	 */
	private ObjectList listeners;
	/**
	 * Each row pairs an internal field key with the upper-case attribute it is read from;
	 * sizeFields below adds trimmed whole-number parsing.
	 */
	private static final String sideFields[][] = {{"bd", "BD"}, {"ak", "AK"}};
	private static final String timestampFields[][] = {{"bdts", "BDTS"}, {"akts", "AKTS"}, {"ts", "TS"}};
	private static final String sizeFields[][] = {{"bdsz", "BZ"}, {"aksz", "AZ"}, {"imbdsz", "IBZ"}, {"imaksz", "IAZ"}};

	public QuoteDataSet(ComContract contract)
	{
		super(contract, DataSource2.SERVER);
		listeners = new ObjectList(1);
	}

	public QuoteDataSet(QuoteDataSet quote)
	{
		super(quote);
		listeners = new ObjectList(1);		
	}
	
	public void release()
	{
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}

	public Object clone()
	{
		return new QuoteDataSet(this);
	}

	public void addListener(DataSetListener l)
	{
		listeners.add(l);
	}

	public void removeListener(DataSetListener l)
	{
		listeners.removeIdentity(l);
	}

	private void notifyListeners()
	{
		// An empty batch returns before clearChanges, so nothing is sent and nothing is cleared;
		// clearing comes last so every listener sees the same set.
		DataSetFields change = getChange();
		boolean nonempty = (change.getFieldCount() > 0);
		if (!nonempty)
			return;
		for (int i = 0; i < listeners.size(); i++)
		{
			DataSetListener l = (DataSetListener)listeners.get(i);
			l.onDataSetUpdated(this, change);
		}
		clearChanges();
	}
	
	public void initFromQuote(XmlNode node)
	{
		// The earlier state is wiped first, so fields missing from this node do not survive from
		// an older quote.
		resetState();
		try
		{
			readQuotes(node);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "init quote ds");
		}
		notifyListeners();
	}
	
	public void updateFromQuote(XmlNode node)
	{
		try
		{
			readQuotes(node);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "update quote ds");
		}
		notifyListeners();
	}

	private void readQuotes(XmlNode node)
	{
		// sides
		for (int i = 0; i < sideFields.length; i++)
		{
			String val = node.getAttribute(sideFields[i][1]);
			if (val == null)
				continue;
			// A malformed value only skips its own field; later attributes in the same node are
			// still read.
			try
			{
				double p = PriceCodec.parsePrice(val);
				// update
				setPrice(sideFields[i][0], p);
			}
			catch (Throwable t) {}
		}
		ServerTime server = ServerTime.getInstance();
		// timestamps
		for (int i = 0; i < timestampFields.length; i++)
		{
			String val = node.getAttribute(timestampFields[i][1]);
			if (val == null)
				continue;
			try
			{
				// The raw attribute is a server-side time count that ServerTime turns into GMT
				// millis.
				long ts = server.toGmtMillis(Long.parseLong(val));
				setTimestamp(timestampFields[i][0], ts);
			}
			catch (Throwable t) {}
		}
		// sizes
		for (int i = 0; i < sizeFields.length; i++)
		{
			String val = node.getAttribute(sizeFields[i][1]);
			if (val == null)
				continue;	
			val = val.trim();
			try
			{
				long size = Long.parseLong(val);
				setLong(sizeFields[i][0], size);
			}
			catch (Throwable t) {}
		}
	}

	/**
	 * Moves each listed price field by tick steps and rounds it to the grid, e.g. 100.0 with tick
	 * size 0.25 and tick -2 gives 99.5; names without a number field are skipped.
	 */
	void simulateUpdate(String sim[], int tick)
	{
		try
		{
			Contract contract = getContract();
			for (int i = 0; i < sim.length; i++)
			{
				String f = sim[i];		
				NamedDouble2 nd = getFields().getNumberField(f);
				if (nd != null)
				{
					// The tick size is looked up from the field's current getWeight() value, so it
					// can vary with the price level.
					double tickSize = PriceTicks.getTickSize(contract, nd.getWeight());
					setPrice(f, PriceTicks.roundToTick(contract, nd.getWeight() + tickSize * tick));
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "simultate update");
		}
		notifyListeners();
	}

	public boolean checkFormatChanged()
	{
		return false;
	}
}
