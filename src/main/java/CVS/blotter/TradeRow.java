package CVS.blotter;

import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.RoundMode;
import CVS.test.InstanceMonitor;
import CVS.util.DateTime;

import javax.swing.ImageIcon;

/**
 * One blotter row, computed once from a quote snapshot. Only the timestamp and price texts change
 * afterwards.
 */
class TradeRow {
	private String symbol;
	private String lastPriceText;
	private String netChangeText;
	private String netChangePercText;

	private Contract q;
	private QuoteModel position;

	private long timestamp;

	private double lastPrice;
	private double netChange;
	private double netChangePerc;

	private long quantity;
	private long size;

	private RoundMode order;

	private ImageIcon changeIcon;

	/**
	 * Create an instance for the specified quote.
	 * @param q the quotation to use
	 */
	public TradeRow(QuoteSnapshot q) {
		// Paired with onInstanceReleased in finalize, so each row reports both its creation and
		// its release.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		populate(q);
	}

	/**
	 * Fill this row from the quote.
	 * @param q the quotation to display
	 */
	private void populate(QuoteSnapshot q) {
		position = q.getContract();
		this.q = position.getUnderlying();

		String name = this.q.getInstrument().getName();
		String electronic = Messages.getMessage("General", "Electronic");
		// Removes the localized electronic marker, including its parentheses, from the instrument
		// name.
		if (name.contains("(" + electronic + ")")) {
			name = name.replace("(" + electronic + ")", "");
		}
		symbol = name;

		lastPrice = q.getLastPrice();
		lastPriceText = PriceConverter.formatPrice(this.q, lastPrice);

		netChange = q.getNcPrice();
		netChangeText = PriceConverter.formatPrice(this.q, netChange);

		netChangePercText = String.valueOf((float) Math.round(netChangePerc * 100) / 100) + "% ";
		
		timestamp = q.getTimestamp();
		
		quantity = q.getVolume();
		
		order = q.getTrend();

		size = q.getLastSize();
		// Every branch replaces symbol. Strategies read "Category: leg1, leg2", with no prefix if
		// there is no category.
		if (this.q instanceof Strategy) {
			symbol = "";
			// construct combo name

			Strategy s = (Strategy) this.q;
			ObjectListView items = s.getLegs();

			if (s.getCategory() != null) {
				symbol = s.getCategory().getDescription() + ": ";
			}

			for (int i = 0; i < items.size(); i++) {
				Contract leg = (Contract) items.get(i);
				if (i != 0) {
					symbol += ", ";
				}
				symbol += leg.getInstrument().getName();
			}
		}
		else if (this.q instanceof ContractDetails) {
			symbol = "Option: " + name;
		}
		else {
			symbol = "Future: " + name;
		}
		boolean isDowntick = false;
		// NaN counts as neither down nor up, so it gets the blank prefix.
		if (!Double.isNaN(netChange) && netChange < 0) {
			isDowntick = true;
		}
		if (isDowntick) {
			netChangeText = "-" + netChangeText.substring(1);
		}
		else if (!Double.isNaN(netChange) && netChange > 0) {
			netChangeText = "+" + netChangeText;
		}
		else {
			netChangeText = "  " + netChangeText;
		}

		if (!Double.isNaN(netChange)) {
			// Percent change is measured against the previous price, last minus change. Example:
			// last 102 and change 2 give 2*100/100 = 2.0, shown as "+2.0% ".
			netChangePerc = netChange * 100 / (lastPrice - netChange);
			// Rounds to two decimals using float division: 1.23456 becomes 123, then 1.23.
			netChangePercText = String.valueOf((float) Math.round(netChangePerc * 100) / 100) + "% ";
		}
		else {
			// A NaN change shows "N/A" and the percent shows " N/A" after the blank prefix below.
			netChangeText = "N/A";
			netChangePercText = "N/A";
		}
		if (isDowntick) {
			netChangePercText = "-" + netChangePercText.substring(1);
		}
		else if (!Double.isNaN(netChange) && netChange > 0) {
			netChangePercText = "+" + netChangePercText;
		}
		else {
			netChangePercText = " " + netChangePercText;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	/**
	 * Returns the position.
	 * @return QuoteModel
	 */
	QuoteModel getPosition() {
		return position;
	}

	/**
	 * Returns the quote.
	 * @return Contract
	 */
	public Contract getSecurity() {
		return q;
	}

	/**
	 * Returns the security as a string.
	 * @return String
	 */
	public String getSecurityString() {
		if (q == null) {
			return null;
		}
		else {
			return q.toString();
		}
	}

	/**
	 * Returns the size as a string.
	 * @return String
	 */
	public String getSizeText() {
		// A zero size is shown as blank.
		if (size == 0) {
			return "";
		}
		else {
			return String.valueOf(size);
		}
	}

	/**
	 * Returns the lastPrice.
	 * @return Double
	 */
	public Double getLastPrice() {
		return lastPrice;
	}

	/**
	 * Returns the lastPrice as a string.
	 * @return String
	 */
	public String getLastPriceText() {
		return lastPriceText;
	}

	/**
	 * Returns the netChange as a string.
	 * @return String
	 */
	public String getNetChangeText() {
		return netChangeText;
	}

	/**
	 * Returns the netChange.
	 * @return double
	 */
	public double getNetChange() {
		return netChange;
	}

	/**
	 * Returns the netChangePerc as a string.
	 * @return String
	 */
	public String getNetChangePercText() {
		return netChangePercText;
	}

	/**
	 * Returns the symbol.
	 * @return String
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Returns the timestamp.
	 * @return DateTime
	 */
	public DateTime getTimestamp() {
		// Returns a new DateTime on every call.
		return new DateTime(timestamp);
	}

	/**
	 * Returns the order.
	 * @return RoundMode
	 */
	public RoundMode getOrder() {
		return order;
	}

	/**
	 * Returns the changeIcon.
	 * @return ImageIcon
	 */
	public ImageIcon getChangeIcon() {

		// With a zero or NaN change, the last loaded icon is returned, or null if none was loaded.
		if (!Double.isNaN(netChange) && netChange < 0) {
			changeIcon = IconLoader.loadIcon("Net Change Down");
		}
		else if (!Double.isNaN(netChange) && netChange > 0) {
			changeIcon = IconLoader.loadIcon("Net Change Up");
		}

		return changeIcon;
	}

	/**
	 * Select one of the timestamp fields for display.
	 * @param domain the time basis
	 */
	public void updateTimestamp(TimeBasis domain) {
		// The timestamp is read from the position for the given time basis.
		timestamp = position.getTimestampIn("lsts", domain);
	}

	/**
	 * Refresh the text fields.
	 */
	void refreshTexts() {
		// Texts come straight from the formatter here, without the sign prefixes added in
		// populate.
		lastPriceText = PriceConverter.formatPrice(q, lastPrice);
		netChangeText = PriceConverter.formatPrice(q, netChange);
	}
}
