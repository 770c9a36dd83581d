/*
 * One price row of a depth snapshot: a price with a label, a size and a count, and for each of bid
 * and ask a size, a count and a label. A side's label is blanked when its size is zero, and the
 * has-label checks treat null, empty and whitespace-only labels alike. copyFrom overwrites every
 * field from another entry, and clone builds a fresh entry through the private constructor and
 * copyFrom.
 */
package CVS.depth.model;

class QuoteEntry
{
	private String label;
	private double price;
	private long size;
	private long count;
	private String bidLabel;
	private long bidSize;
	private long bidCount;
	private String askLabel;
	private long askSize;
	private long askCount;

	// ==========================================================================
	public QuoteEntry(double price, String label)
	{
		// Sizes and counts start at 0 and the side labels at null.
		this.setPriceAndLabel(price, label);
	}

	// ==========================================================================
	private QuoteEntry()
	{
	}

	// ==========================================================================
	public void setPriceAndLabel(double price, String label)
	{
		this.label = label;
		this.price = price;
	}

	// ==========================================================================
	public double getPrice()
	{
		return this.price;
	}

	// ==========================================================================
	public String getLabel()
	{
		return this.label;
	}

	// ==========================================================================
	public long getSize()
	{
		return this.size;
	}

	// ==========================================================================
	public long getCount()
	{
		return this.count;
	}

	// ==========================================================================
	public void setSize(long size)
	{
		this.size = size;
	}

	// ==========================================================================
	public void setCount(long count)
	{
		this.count = count;
	}

	// ==========================================================================
	public void setBid(long size, long count, String label)
	{
		this.bidSize = size;
		this.bidCount = count;
		// A zero size stores an empty label whatever was passed, so hasBidLabel reports false; for
		// example setBid(0, 3, "x") keeps count 3 but stores the label "".
		this.bidLabel = size == 0 ? "" : label;
	}

	// ==========================================================================
	public long getBidSize()
	{
		return this.bidSize;
	}

	// ==========================================================================
	public long getBidCount()
	{
		return this.bidCount;
	}

	// ==========================================================================
	public String getBidLabel()
	{
		return this.bidLabel;
	}

	// ==========================================================================
	public boolean hasBidLabel()
	{
		if (this.bidLabel == null)
			return false;
		// A whitespace-only label counts as absent.
		return this.bidLabel.trim().length() != 0;
	}

	// ==========================================================================
	public void setAsk(long size, long count, String label)
	{
		this.askSize = size;
		this.askCount = count;
		// Same blanking rule as setBid.
		this.askLabel = size == 0 ? "" : label;
	}

	// ==========================================================================
	public long getAskSize()
	{
		return this.askSize;
	}

	// ==========================================================================
	public long getAskCount()
	{
		return this.askCount;
	}

	// ==========================================================================
	public String getAskLabel()
	{
		return this.askLabel;
	}

	// ==========================================================================
	public boolean hasAskLabel()
	{
		if (this.askLabel == null)
			return false;
		return this.askLabel.trim().length() != 0;
	}

	// ==========================================================================
	public void copyFrom(QuoteEntry entry)
	{
		// All ten fields are overwritten; the argument must be non-null.
		this.askSize = entry.askSize;
		this.askCount = entry.askCount;
		this.askLabel = entry.askLabel;
		this.bidSize = entry.bidSize;
		this.bidCount = entry.bidCount;
		this.bidLabel = entry.bidLabel;
		this.price = entry.price;
		this.label = entry.label;
		this.size = entry.size;
		this.count = entry.count;
	}

	// ==========================================================================
	@Override
	public Object clone()
	{
		// Uses the private constructor, whose default fields copyFrom then overwrites;
		// Object.clone is not called, so the class does not need to implement Cloneable.
		QuoteEntry entry = new QuoteEntry();
		entry.copyFrom(this);

		return entry;
	}
}
