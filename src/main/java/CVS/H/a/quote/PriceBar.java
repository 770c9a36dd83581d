package CVS.H.a.quote;

/**
 * Plain mutable record of one price point; builders fill every field directly.
 */
class PriceBar {

	public BarSource source;
	public BarType type;
	public double price;// bar price
	public long volume;// bar volume
	public long timestamp;// trade time - unix time
	public int tradeDate;// trade date

}
