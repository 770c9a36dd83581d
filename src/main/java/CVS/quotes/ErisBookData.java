/*
 * Keeps a depth-of-market book as two lists of BookLevel, one for bids and one for asks, fed from
 * XML attributes. initialize may replace the contract's price separator with the first character
 * of "PFI". update parses each "B<n>" or "A<n>" attribute with one ExtendedPriceParser into price,
 * quantity and count, and stores them at the zero-based level. It then gives every listener views
 * of the changed level indices and clears them. Trailing levels whose price is NaN are trimmed, so
 * the counts shrink when the deepest levels are cleared.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.contract.ErisGuiContract;
import CVS.util.ErrorReporter;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

public class ErisBookData
extends LifecycleObject
{
	private ObjectList bids, asks;
	private ObjectList listeners;
	private ExtendedPriceParser parser;
	/**
	 * Starts as the contract's price symbol and is passed to the parser for every level value.
	 */
	private char separator;
	/**
	 * Level indices touched during the current update; they are handed to listeners as views and
	 * cleared right after the callbacks.
	 */
	private IntList bidChanges, askChanges;

	public ErisBookData(ErisGuiContract contract)
	{
		this.parser = new ExtendedPriceParser();
		this.separator = contract.getPriceSymbol();
		this.bids = new ObjectList(5);
		this.asks = new ObjectList(5);
		this.bidChanges = new IntList(5);
		this.askChanges = new IntList(5);
		this.listeners = new ObjectList(1);
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		listeners.release();
		bids.release();
		asks.release();
		askChanges.close();
		bidChanges.close();
		super.release();
	}

	public void addListener(BookListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(BookListener listener)
	{
		listeners.removeIdentity(listener);
	}

	public void initialize(XmlNode node)
	{
		try {
			// PFI holds the price separator character
			String separator = node.getAttribute("PFI");
			if (separator != null && separator.length() > 0) {
				this.separator = separator.charAt(0);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "init book data");
		}
	}

	public void update(XmlNode node)
	{
		try {
			XmlAttributes attrs = node.getAttributes();
			// Iterates while holding the attributes' monitor, so code synchronizing on the same
			// object cannot interleave with these indexed reads.
			synchronized(attrs) {
			for(int i = 0; i < attrs.size(); i++) {
				XmlAttribute attr = attrs.getAttribute(i);
				String name = attr.getName();

				// see if bid/offer level
				boolean isBid = false;
				// Names beginning with "B" are bids and names beginning with "A" are asks; every
				// other attribute is skipped.
				if (name.startsWith("B")) {
					isBid = true;
				} else if (!name.startsWith("A")) {
					continue;
				}

				// see if name ends with a digit
				if (!Character.isDigit(name.charAt(name.length() - 1))) {
					continue;
				}

				// parse the level index
				int level = 0;
				try {
					// Attribute numbers are one-based: "A1" becomes level 0 and "B10" becomes
					// level 9.
					level = Integer.parseInt(name.substring(1)) - 1;
				} catch(Throwable t) {
					continue;
				}

				// parse must run before the three getters, which read the state it leaves in the
				// shared parser.
				parser.parse(separator, attr.getValue());
				long quantity = parser.getQuantity();
				double price = parser.getPrice();
				long count = parser.getSecondaryQuantity();

				if (isBid) {
					setBid(level, price, quantity, count);
					// The index is recorded even if the trim in setBid has just removed that
					// level.
					bidChanges.add(level);
				} else {
					setAsk(level, price, quantity, count);
					askChanges.add(level);
				}
			}
			}

			// Listeners are called only when something changed, and a side with no changes is
			// passed as null.
			if (bidChanges.size() > 0 || askChanges.size() > 0) {
				for(int i = 0; i < listeners.size(); i++) {
					BookListener listener = (BookListener) listeners.get(i);
					listener.onUpdate(
						(bidChanges.size() > 0) ? bidChanges.getView() : null,
						(askChanges.size() > 0) ? askChanges.getView() : null
					);
				}
				bidChanges.clear();
				askChanges.clear();
			}

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "update book data");
		}
	}

	/**
	 * The list grows with fresh levels up to the target, the values are stored, and then trailing
	 * NaN-priced levels are popped. For example, with 2 bids, B5 at NaN grows the list to 5 and
	 * pops level 4, then stops at level 3, whose default price is 0.0, leaving 4 levels.
	 */
	private void setBid(int level, double price, long quantity, long n)
	{
		if (level < 0) {
			return;
		}
		for(int i = bids.size(); i <= level; i++) {
			BookLevel data = new BookLevel(this);
			bids.add(data);
		}
		BookLevel data = (BookLevel) bids.get(level);
		data.price = price;
		data.quantity = quantity;
		data.count = n;

		while(bids.size() > 0) {
			data = (BookLevel) bids.last();
			if (Double.isNaN(data.price)) {
				bids.removeRange(bids.size() - 1, 1);
			} else {
				break;
			}
		}
	}

	/**
	 * Performs the same growth, store and trailing-NaN trim as setBid, for the ask side.
	 */
	private void setAsk(int level, double price, long quantity, long n)
	{
		for(int i = asks.size(); i <= level; i++) {
			BookLevel data = new BookLevel(this);
			asks.add(data);
		}
		BookLevel data = (BookLevel) asks.get(level);
		data.price = price;
		data.quantity = quantity;
		data.count = n;

		while(asks.size() > 0) {
			data = (BookLevel) asks.last();
			if (Double.isNaN(data.price)) {
				asks.removeRange(asks.size() - 1, 1);
			} else {
				break;
			}
		}
	}

	public int getBidCount()
	{
		return bids.size();
	}

	/**
	 * NaN or 0 is returned only when the stored entry is null.
	 */
	public double getBidPrice(int level)
	{
		BookLevel data = (BookLevel) bids.get(level);
		return (data != null) ? data.price : Double.NaN;
	}

	public long getBidSize(int level)
	{
		BookLevel data = (BookLevel) bids.get(level);
		return (data != null) ? data.quantity : 0L;
	}

	public int getAskCount()
	{
		return asks.size();
	}

	public double getAskPrice(int level)
	{
		BookLevel data = (BookLevel) asks.get(level);
		return (data != null) ? data.price : Double.NaN;
	}

	public long getAskSize(int level)
	{
		BookLevel data = (BookLevel) asks.get(level);
		return (data != null) ? data.quantity : 0L;
	}
}
