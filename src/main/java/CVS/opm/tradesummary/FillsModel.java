package CVS.opm.tradesummary;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.quotes.ContractRegistry;
import CVS.quotes.ContractListener;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.LifecycleObject;
import CVS.contract.CurrencyCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The table model that is used to manage the information about the filled
 * contracts. The model encapsulates a collection of filters used to determine
 * the information that is to be selected for presentation, the list of fills,
 * and the quote source for the contracts.
 */
class FillsModel extends LifecycleObject implements ContractListener {

	private ModelListener listener;
	private SummaryFiltersManager builder;
	private AccountDescription account;
	private TradesSummaryData options;
	/**
	 * Holds the filtered, sorted rows that are shown. It is swapped under its own lock.
	 */
	private ObjectList fills;
	private QuoteSession quoteMode;
	/**
	 * Registry of the shown contracts. A contract change calls onContractChanged, which rebuilds
	 * the rows.
	 */
	private ContractRegistry sorter;
	private ObjectList listeners;
	private ColumnComparator sortOrder;
	private int sourceIndex;
	

	/**
	 * Constructor.
	 * 
	 * @param model The column model for the table.
	 */
	public FillsModel(SummaryColumnModel model) {
		super();
		this.fills = new ObjectList();
		this.builder = new SummaryFiltersManager(model);
		this.listener = new ModelListener(this);
		this.builder.getFilters().addListener(this.listener);
		this.quoteMode = new QuoteSession(BidAskMode.NO_BID_ASK);
		this.sorter = new ContractRegistry(this);
		this.listeners = new ObjectList(1);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		
		this.listeners.release();
		
		// The shown contracts are unregistered before the registry is released.
		ObjectList copy = copyFills(this.fills.getView());
		this.sorter.unregister(copy.getView());
		this.sorter.release();
		copy.release();
		this.quoteMode.release();
		this.builder.getFilters().removeListener(this.listener);
		this.builder.reset();
		
		this.listener = null;
		this.fills.release();
		this.account = null;
		this.options = null;
		
		super.release();
	}
	
	/**
	 * @return The filters manager instance.
	 */
	public SummaryFiltersManager getBuilder() {
		return this.builder;
	}
	
	/**
	 * @return The account used by the current data, or null if no account was set.
	 */
	public AccountDescription getAccount() {
		return this.account;
	}

	/**
	 * Updates the data used to keep the model updated. Changing the data source
	 * will update the table and the footer component.
	 * 
	 * @param account The account to use.
	 * @param options The new data.
	 */
	public void setData(AccountDescription account, TradesSummaryData options) {
		this.account = account;
		this.options = options;
		rebuild();
	}

	/**
	 * Rebuilds the data after a change in the filters.
	 */
	final void onFillsChanged() {
		rebuild();
	}

	/**
	 * @return The number of fills managed by the model.
	 */
	public int getFillCount() {
		synchronized (this.fills) {
			return this.fills.size();
		}
	}

	/**
	 * Retrieves the details about a fill managed by the model.
	 * 
	 * @param index The index of the fill whose details should be retrieved.
	 * @return The fill details.
	 */
	public RowData getFill(int index) {
		return (RowData)this.fills.get(index);
	}

	/**
	 * Rebuilds the fills collection based on the options, and then updates the
	 * table.
	 */
	private void rebuild() {
		try {
			TradesSummaryData options = this.options;
			// Without data nothing changes, and the previous rows stay.
			if (options == null)
				return;

			// Collect all fills into groups based on their contracts
			ObjectListView fills = options.getFills();
			Map<Contract, SummaryRow2> data = new HashMap<>(fills.size());
			// The source list is read under its own lock.
			synchronized (fills.getList()) {
				for (int i = 0; i < fills.size(); i++) {
					FilledOrder fill = (FilledOrder)fills.get(i);
					Contract c = fill.getPrice();
					// There is one row per contract. Later fills for the same contract are folded
					// into the existing row through setRecord.
					SummaryRow2 entry = data.get(c);
					if (entry != null) {
						entry.setRecord(fill);
					} else {
						entry = new SummaryRow2(fill, this.quoteMode, options.getContext());
						data.put(c, entry);
					}

					// Decimals are set on every pass, using the source index current at rebuild
					// time.
					entry.setDecimals(this.sourceIndex);
				}
			}

			ObjectList snapshot = new ObjectList(data.size());
			for (SummaryRow2 row : data.values()) {
				snapshot.add(row);
			}
			data.clear();
			
			// Sort the rows based on the current sort order, or using the
			// implicit logic, if none is available
			if (this.sortOrder != null) {
				// An explicit sort order replaces the default contract order.
				Sorter.sort(snapshot, this.sortOrder);
			} else {
				Sorter.sort(snapshot, new ContractComparator());
			}

			// Apply the filters
			SummaryFiltersManager filters = this.builder;
			// The filters receive the full unfiltered snapshot, but only their result is shown.
			filters.setRootNode(snapshot);
			ObjectList list = filters.filter(snapshot);
			filters.addFilters(snapshot);

			// Find out the contracts that were added and removed in order to
			// unregister and register them appropriately
			ObjectList before;
			ObjectList after;
			// The contract lists before and after are copied inside the lock, so registration
			// happens outside it.
			synchronized (this.fills) {
				before = copyFills(this.fills.getView());
				this.fills.clear();
				this.fills.addAll(list.getView());
				after = copyFills(this.fills.getView());
			}

			// Cleanup unused resources
			list.release();

			// Notify the quote provider about the contracts managed by the table
			this.sorter.register(after.getView());
			this.sorter.unregister(before.getView());
			
			// Clean resources used for flipping the notifications
			before.release();
			after.release();
			
			// Notify local listeners that the data changed
			notifyListeners();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - update intraday fills data");
		}
	}
	
	/**
	 * Updates the sorting order used by the model to structure the data.
	 * 
	 * @param order The new sort order, or null to reset the sort order.
	 */
	public void setSortOrder(ColumnComparator order) {
		this.sortOrder = order;
		// Changing the order rebuilds the rows immediately.
		rebuild();
	}
	
	/**
	 * Registers a new listener to receive notifications about changes in the fills
	 * collection.
	 * 
	 * @param listener The listener to register.
	 */
	public void addListener(FillsListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Removes an existing listener from the model.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeListener(FillsListener listener) {
		this.listeners.removeIdentity(listener);
	}
	
	/**
	 * Signals the registered listeners about a data change.
	 */
	private void notifyListeners() {
		try {
			for (int i = 0; i < this.listeners.size(); i++) {
				FillsListener listener = (FillsListener)this.listeners.get(i);
				listener.fillsChanged();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - notify listeners for intraday fills data");
		}
	}

	/**
	 * @return The currency code from the current data.
	 */
	public CurrencyCode getOptions() {
		// Throws until setData has supplied data.
		return this.options.getContext();
	}
	
	/**
	 * Sets the source precision to use for decimal numbers.
	 * 
	 * @param sourceIndex Index of the source precision.
	 */
	public void setSourceIndex(int sourceIndex) {
		// Takes effect at the next rebuild.
		this.sourceIndex = sourceIndex;		
	}
	
	/**
	 * Collects the contracts of the rows in the provided view.
	 * 
	 * @param view The source object view.
	 * @return The new copy containing the contracts used in the provided rows.
	 */
	private ObjectList copyFills(ObjectListView view) {
		ObjectList list = new ObjectList(view.size());
		// Every row in the view must be a SummaryRow2.
		for (RowData fill : (Iterable<RowData>) view) {
			list.add(((SummaryRow2) fill).getContract());
		}
		return list;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void onContractChanged(Contract contract) {
		// Any contract change rebuilds the whole list.
		rebuild();
	}
}
