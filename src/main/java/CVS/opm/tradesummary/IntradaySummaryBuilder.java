package CVS.opm.tradesummary;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.order.entry3.ContractUtil;
import CVS.order.text.QuantityScaling;
import CVS.contract.Money;

/**
 * The builder that creates the summary for the trades found in the fills model.
 */
class IntradaySummaryBuilder extends LifecycleObject implements FillsListener {

	private ObjectList listeners;
	private FillsModel fills;
	/**
	 * Cached totals. Null means stale; getSummary rebuilds them on demand.
	 */
	private TradeTotals summary;

	/**
	 * Constructor.
	 * 
	 * @param fills The source fills.
	 */
	public IntradaySummaryBuilder(FillsModel fills) {
		super();

		this.fills = fills;
		this.listeners = new ObjectList(1);

		// Attach
		this.fills.addListener(this);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		
		this.fills.removeListener(this);
		this.listeners.release();
		this.fills = null;
		
		super.release();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void fillsChanged() {
		// Signal the summary changed
		this.summary = null;
		// The cache is cleared before notifying, so a listener calling getSummary gets fresh
		// totals.
		notifyListeners();		
	}
	
	/**
	 * Registers a new summary listener.
	 * 
	 * @param listener The listener to register.
	 */
	public void addListener(SummaryListener2 listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Removes an existing summary listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeListener(SummaryListener2 listener) {
		this.listeners.removeIdentity(listener);
	}
	
	/**
	 * Signals the registered listeners about a changed summary.
	 */
	private void notifyListeners() {
		try {
			// The try encloses the whole loop, so a listener that throws stops the remaining
			// listeners from being notified.
			for (int i = 0; i < this.listeners.size(); i++) {
				SummaryListener2 listener = (SummaryListener2)this.listeners.get(i);
				listener.onSummaryChanged();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - notify listeners that summary has changed");
		}
	}
	
	/**
	 * Retrieves the summary of the trades data.
	 * 
	 * @return The computed trades summary.
	 */
	public TradeTotals getSummary() {
		// buildSummary may return null when there is no data, no totals or an error. The cache
		// then stays null and the next call builds again.
		if (this.summary == null) {
			this.summary = buildSummary();
		}
		
		return this.summary;
	}
	
	/**
	 * Computes the summary for the fills managed by this class.
	 * 
	 * @return A new instance containing the summary totals.
	 */
	private TradeTotals buildSummary() {
		TradeTotals summary = null;
		
		try {
			FillsModel fills = this.fills;
			if (fills == null)
				return null;
			
			// Accumulate the totals
			double totalBuyQuantity = 0;
			double totalSellQuantity = 0;
			// NaN means no profit seen yet, which differs from a total of zero. It turns into 0 at
			// the first fill with a known currency.
			double totalNetProfit = Double.NaN;
			
			// getOptions reads the current data. Before any data is set this throws, the catch
			// reports it and the summary is null.
			Money baseAmount = new Money(fills.getOptions());
			int precision = 0;
			boolean hasFraction = false;
			
			// Check if the decimal points should be reduced
			boolean useAmericanFormat = QuantityScaling.getInstance()
					.isEnabled();
			
			for (int i = 0; i < fills.getFillCount(); i++) {
				
				RowData fill = fills.getFill(i);
				if (fill == null)
					continue;
				// Every fill in the model is expected to be a SummaryRow2.
				Contract contract = ((SummaryRow2) fill).getContract();
				
				// A single rate contract is enough to switch the quantities to two decimals, but
				// only when quantity scaling is enabled.
				if (ContractFactory.getInstance().isRate(contract) && !hasFraction) {
					hasFraction = true;
				}
				
				// Update total quantities
				double valueBuy = fill.getDoubleValue("Buys");
				if (!Double.isNaN(valueBuy)) {
					totalBuyQuantity += valueBuy;
				}
				double valueSell = fill.getDoubleValue("Sells");
				if (!Double.isNaN(valueSell)) {
					totalSellQuantity += valueSell;
				}
				
				// Update total profit
				double tpl = fill.getDoubleValue("Profit");
				if (!Double.isNaN(tpl)) {
					Money currency = contract.getCurrency();
					if (ContractFactory.getInstance().isTasContract(contract)) {
						// The currency is taken from the underlying for TAS contracts
						currency = ContractUtil.getUnderlying(contract);
					}

					// Only the profit is skipped here; this fill's quantities were already added
					// above.
					if (currency == null) {
						// Unknown currency - cannot compute the profit
						continue;
					}
					
					if (Double.isNaN(totalNetProfit)) {
						totalNetProfit = 0;
					}
					
					double profit = tpl;
					// Profit in another currency is converted to the base currency, through the
					// account when one is set.
					if (baseAmount.getCurrency() != currency.getCurrency()) {
						if (fills.getAccount() != null) {
							profit = ContractUtil.profitValue(contract, tpl,
									fills.getAccount().getDescriptor(), baseAmount.getCurrency());
						} else {
							// No account specified
							profit = ContractUtil.profitValue(contract, tpl, baseAmount.getCurrency());
						}
						
					} else {
						// Same currency
						profit = ContractUtil.profitLossValue(contract, tpl);
					}
					
					totalNetProfit += profit;
				}
			}

			// Get the final values
			if (useAmericanFormat && hasFraction) {
				precision = 2;
			}
			
			// The totals are rounded to the chosen number of decimals by formatting them and
			// parsing them back.
			totalBuyQuantity = DoubleStrings.parseMixedNumber(DoubleStrings.formatDecimal(
					totalBuyQuantity, precision));
			totalSellQuantity = DoubleStrings.parseMixedNumber(DoubleStrings.formatDecimal(
					totalSellQuantity, precision));
			
			// No summary is produced when neither quantity is positive and no profit could be
			// computed.
			if (totalBuyQuantity > 0 || totalSellQuantity > 0 || !Double.isNaN(totalNetProfit)) {
				Money summaryPL = new Money(baseAmount.getCurrency(), totalNetProfit);
				summary = new TradeTotals(totalBuyQuantity, totalSellQuantity,
						precision, summaryPL);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - build the summary for intraday fills");
		}
		
		return summary;
	}
}
