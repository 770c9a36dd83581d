/*
 * Keeps the ordered list of ticker items shown by a ScrollBanner and keeps it in step with quote
 * data. setContracts compares the wanted contracts with the current cells by their names, drops
 * the cells no longer wanted, fetches quotes and builds cells for the new contracts, and then
 * reorders everything to follow the requested list. The model listens to the QuoteModel of each
 * cell that has one, and to the price display mode, and refreshes the matching cells when either
 * reports a change. Contracts left without any cell are handed to an ItemLoader, which unregisters
 * their quotes on a worker thread. setView must be called before any method that stops, starts or
 * resizes the view.
 */
package CVS.ticker;

import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

class ScrollBannerModel implements PriceModeListener, SyntheticQuoteListener {
	/**
	 * Shared with ItemLoader, which reads it through its owner to reach the quote handler.
	 */
	ServerAPI service = ServerAPI.getInstance();
	/**
	 * Holds TickerItem elements in display order. getItems hands out this live Vector, and
	 * reconcileItems replaces it with a new one.
	 */
	private Vector items = new Vector();
	private TickerSettings theme;
	private ScrollBanner view;


	public ScrollBannerModel() {
		// Registers for price display mode changes; dispose removes the registration.
		PriceConverter.getState().addListener(this);
	}

	/**
	 * Clears the items before loading prices, so the loader gets every contract the ticker showed.
	 */
	public synchronized void dispose() {
		// The contracts are collected before the cells are cleared, because after clearing nothing
		// is left to read them from.
		view.stopScrolling();
		Vector names = getNames();
		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteModel data = ((QuoteTickerCell) item).getStockData();
				if (data != null) data.removeListener(this);
			}
		}
		items.removeAllElements();
		loadPrices(names);

		PriceConverter.getState().removeListener(this);
	}


	/** <b>Description.</b>
	 *      Add the specified ticker cells and order the ticker
	 *	items following the given list of contracts.
	 *
	 *  @param vItems cells to insert
	 *  @param symbols list of contracts that are in the ticker
	 */
	private void reconcileItems(Vector vItems, Vector symbols) {
		// Scrolling stays stopped while the list is rebuilt. It restarts only if at least one item
		// remains.
		view.stopScrolling();
		view.repaint();

		// insert the specified new items in the list
		for (Object vItem : vItems) {
			QuoteTickerCell obj = (QuoteTickerCell) vItem;
			items.add(obj);
		}

		// compute the ordered selection of result items
		Vector result = new Vector();

		// Builds the list in the order of symbols, matching on names. With symbols [B, A] and
		// cells [A, B, C], the result is [B, A], and C is dropped because no symbol names it.
		for (Object symbol : symbols) {
			Contract contract = (Contract) symbol;
			for (TickerItem item : (Vector<TickerItem>) items) {
				if (item instanceof QuoteTickerCell) {
					String name = item.toString();
					if ((name != null) && (contract != null)) {
						if (name.equals(contract.toString()))
							result.add(item);
					}
				}
			}
		}

		// replace the old selection with the new one
		items.removeAllElements();
		// The old Vector has just been emptied, so a reference obtained earlier from getItems now
		// sees no items.
		items = result;

		if (items.size() > 0) view.startScrolling();
	}


	public void setContracts(Vector contracts) {
		// A null list leaves the ticker unchanged. An empty list, by contrast, removes every item.
		if (contracts == null) return;

		Vector symbols = new Vector(contracts);

		// normalize contracts
		ContractFactory factory = ContractFactory.getInstance();

		for (int ii = 0; ii < symbols.size(); ii++) {
			Contract contract = (Contract)symbols.elementAt(ii);
			// A contract is normalized only when the factory can resolve it. If normalization
			// returns null, the original contract is kept.
			if (factory.canResolve(contract)) {
				contract = factory.normalize(contract);
				if (contract == null) contract = (Contract)symbols.elementAt(ii);
				symbols.setElementAt(contract, ii);
			}
		}

		// remove all items that are present multiple times
		for (int ii = 0; ii < symbols.size(); ) {
			// Keeps only the last occurrence of each contract, using equals. For example, [A, B,
			// A] becomes [B, A].
			if (symbols.lastIndexOf(symbols.elementAt(ii)) != ii)
				symbols.removeElementAt(ii);
			else
				ii++;
		}

		// make name list of all symbols to be selected
		Vector newItems = new Vector();

		for (Object symbol : symbols) {
			Contract contract = (Contract) symbol;
			if (contract != null) newItems.add(contract.toString());
		}

		// make the name list of all currently selected items
		Vector oldItems = new Vector();

		// Current items are identified by their toString names, the same form as newItems, so the
		// two lists can be compared directly.
		for (TickerItem item : (Vector<TickerItem>) items) {
			oldItems.add(item.toString());
		}

		// compute which symbols have to be removed...
		Vector removeItems = new Vector();

		// Names that are no longer wanted are turned back into contracts through the factory, for
		// removeItems.
		for (Object oldItem : oldItems) {
			String old = (String) oldItem;
			if (!newItems.contains(old))
				removeItems.add(ContractFactory.getInstance().findContract(old));
		}

		// and remove them
		if (removeItems.size() > 0) {
			// Removals run before the new cells exist, so the counts in loadPrices see only the
			// cells that are staying.
			removeItems(removeItems);
		}

		// then compute which items need to be added
		ObjectList addItems = new ObjectList();

		for (Object newItem : newItems) {
			String added = (String) newItem;
			if (!oldItems.contains(added))
				addItems.add(factory.findContract(added));
		}

		// create new cells for all the added contracts in a vector...
		Vector vItems = new Vector();
		// Quotes are requested only for contracts that are new to the ticker.
		ObjectListView quotes = service.getQuoteHandler().fetchQuotes(addItems.getView(), BidAskMode.NO_BID_ASK);

		// build a hashtable for more efficient quote lookup
		Hashtable qmap = new Hashtable(quotes.size());

		for (int ii = 0; ii < quotes.size(); ii++) {
			QuoteModel quote = (QuoteModel)quotes.get(ii);
			// The quotes are keyed by their underlying contract, so the lookup below depends on
			// Contract equality and hashing.
			qmap.put(quote.getUnderlying(), quote);
		}

		// add the new items
		for (int ii = 0; ii < addItems.size(); ii++) {
			Contract contract = (Contract)addItems.get(ii);
			QuoteModel quote = (QuoteModel)qmap.get(contract);

			// A contract with no fetched quote still gets a cell, built from the contract alone.
			// Only cells with a quote register this model as a listener.
			if (quote != null) {
				quote.addListener(this);
				vItems.addElement(new QuoteTickerCell(this, quote));
			} else {
				vItems.addElement(new QuoteTickerCell(this, contract));
			}
		}

		addItems.release();

		// insert all new items at once and replace the existing selection
		reconcileItems(vItems, symbols);

		// update the ticker component
		view.updateSize();
		view.updateUI();
	}

	/**
	 * Counts the cells whose described security has the same text as the contract.
	 */
	private int countMatching(Contract contract) {
		int result = 0;

		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell)item;
				String name = cell.describeSecurity();

				if (name.equals(contract.toString()))
					result++;
			}
		}

		return result;
	}


	/**
	 * Removes every cell whose name matches one of the contracts, stops listening to its quote,
	 * and then passes the contracts on for release.
	 */
	private void removeItems(Vector negatives) {
		view.stopScrolling();

		for (Object negative : negatives) {
			Contract contract = (Contract) negative;

			for (int ii = 0; ii < items.size(); ii++) {

				if (items.elementAt(ii) instanceof QuoteTickerCell) {
					QuoteTickerCell cell = (QuoteTickerCell) (items.elementAt(ii));
					if (cell.toString().equals(contract.toString())) {
						items.removeElementAt(ii);

						QuoteModel data = cell.getStockData();
						if (data != null) data.removeListener(this);
					}
				}
			}

		}

		// Called after the cells are gone, so only contracts that no other cell still shows are
		// released.
		loadPrices(negatives);

		if (items.size() > 0) {
			view.startScrolling();
		} else {
			view.repaint();
		}
	}

	/**
	 * Builds the list of contracts that no remaining cell shows and hands it to an ItemLoader
	 * thread. If A is removed while another A cell remains, A is left out of the list.
	 */
	private void loadPrices(Vector negatives) {
		ObjectList requestList = new ObjectList(negatives.size());

		for (Object negative : negatives) {
			Contract contract = (Contract) negative;
			int othersLeft = countMatching(contract);

			// if no more contracts of its type, add token
			if (othersLeft == 0)
				requestList.add(contract);
		}

		new ItemLoader(this, requestList).start();
	}

	/**
	 * Swaps every cell showing oldContract for a new cell on newContract's quote, at the same
	 * position.
	 */
	public void replaceContract(Contract oldContract, Contract newContract) {
		view.stopScrolling();

		Vector vPositions = new Vector();

		for (int ii = 0; ii < items.size(); ii++) {
			if (items.elementAt(ii) instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell)(items.elementAt(ii));

				if (cell.describeSecurity().equals(oldContract.toString())) {
					vPositions.addElement(ii);
				}
			}
		}

		// When no quote is found for the new contract, the items are left untouched and only
		// scrolling resumes.
		QuoteModel data = service.getQuoteHandler().findQuote(newContract, BidAskMode.NO_BID_ASK);

		if (data != null) {
			service.getQuoteHandler().loadQuote(oldContract, BidAskMode.NO_BID_ASK);

			for (Object position : vPositions) {
				QuoteModel oldData = ((QuoteTickerCell) items.elementAt((Integer) position)).getStockData();
				if (oldData != null) oldData.removeListener(this);
			}

			// One listener registration covers all the replacement cells, since they share the
			// same quote.
			data.addListener(this);

			for (int ii = 0; ii < vPositions.size(); ii++) {
				Integer oldPosition = (Integer)vPositions.elementAt(ii);
				QuoteTickerCell cell = new QuoteTickerCell(this, data);

				try {
					// Inserting at the old position pushes the old cell to the next index, which
					// is then removed, so the order is kept.
					items.insertElementAt(cell, oldPosition);
					items.removeElementAt(oldPosition + 1);
				} catch (ArrayIndexOutOfBoundsException error) {
					items.removeElementAt(oldPosition);
					items.addElement(cell);
				}
			}

		}

		if (items.size() > 0)
			view.startScrolling();
		else
			view.repaint();
	}


	/**
	 * Resolves each cell's described security back to a contract through the factory, in display
	 * order.
	 */
	public ObjectListView getQuotes() {
		ObjectList result = new ObjectList();

		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell)item;
				result.add(ContractFactory.getInstance().findContract(cell.describeSecurity()));
			}
		}

		return result.getView();
	}

	/**
	 * Unlike getQuotes, this returns the cells' own contract objects.
	 */
	public Vector getNames() {
		Vector result = new Vector();

		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell) item;
				result.addElement(cell.getContract());
			}
		}

		return result;
	}

	public int getMaxItemHeight() {
		int result = 0;

		for (TickerItem item : (Vector<TickerItem>) items) {
			int height = getItemSize(item).height;
			if (height > result) result = height;
		}

		// An empty ticker, or one whose items are all zero high, still reports 10, so the banner
		// never collapses to zero height.
		return (result == 0) ? 10 : result;
	}

	/**
	 * Stores the theme as is, without refreshing the background, the cell styles or the size.
	 * applyTheme does all three.
	 */
	public void setTheme(TickerSettings theme) {
		this.theme = theme;
	}

	/**
	 * Keeps a clone of the given theme, then updates the background and each cell's style before
	 * resizing, because the new styles can change item heights.
	 */
	public synchronized void applyTheme(TickerSettings theme) {
		this.theme = (TickerSettings)theme.clone();
		this.view.refreshBackground();

		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell) item;
				cell.reloadStyle();
			}
		}

		// find component size
		view.updateSize();
		view.updateUI();
	}

	public TickerSettings getTheme() {
		return theme;
	}

	public void setView(ScrollBanner view) {
		this.view = view;
	}

	public int getItemCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.elementAt(index);
	}

	public Vector getItems() {
		return items;
	}


	public Dimension getItemSize(Object item) {
		return((TickerItem)item).getSize();
	}

	public Image getItemImage(Object item, Component component) {
		return((TickerItem)item).getImage(component);
	}


	/////////////////////
	// SyntheticQuoteListener
	@Override
	public void onUnderlyingUpdated(QuoteModel update, ObjectListView fields) {
		// Refreshes only when the update lists the "ls" or "st" field. Other underlying updates
		// are ignored.
		if ((fields.indexOf("ls") >= 0) || (fields.indexOf("st") >= 0)) {
			refreshItem(update);
		}
	}

	@Override
	public void onFieldDeleted(QuoteModel data, String field, double amount, long time, int type) {
		refreshItem(data);
	}

	@Override
	public void onFieldInserted(QuoteModel data, String field, double amount, long time, int type) {
		refreshItem(data);
	}

	@Override
	public void onFieldReplaced(QuoteModel data, String field, double oldValue, double newValue, long time, int type) {
		refreshItem(data);
	}

	/**
	 * Refreshes every cell whose contract equals the update's underlying contract.
	 */
	private void refreshItem(QuoteModel update) {
		for (int i = 0; i < items.size(); i++) {
			TickerItem item = (TickerItem)items.elementAt(i);

			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell)item;
				if (cell.getContract().equals(update.getUnderlying())) {
					// A cell built without a quote is replaced by one built on the quote, once the
					// handler can find it. Listening then starts for that quote.
					if (cell.getStockData() == null) {
						QuoteModel data = service.getQuoteHandler().findQuote(cell.getContract(), BidAskMode.NO_BID_ASK);
						if (data != null) {
							data.addListener(this);
							cell = new QuoteTickerCell(this, data);
							items.setElementAt(cell, i);
						}
					}

					cell.refresh();
				}
			}
		}
	}

	////////////////
	// other updates
	public void refresh() {
		// Fonts can change item sizes, so the banner is resized after the refresh.
		for (TickerItem item : (Vector<TickerItem>) items) {
			if (item instanceof QuoteTickerCell) {
				QuoteTickerCell cell = (QuoteTickerCell)item;
				cell.refreshFonts();
			}
		}

		view.updateSize();
		view.updateUI();
	}


	//////////////////////
	// PriceModeListener
	@Override
	public void modeChanged(boolean showFraction) {
		// Redraws every cell so its prices use the new display mode. Errors are reported, not
		// thrown back to the notifier.
		try {
			for (TickerItem item : (Vector<TickerItem>) items)
				if (item instanceof QuoteTickerCell) {
					QuoteTickerCell cell = (QuoteTickerCell) item;
					cell.refresh();
				}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Scroll Banner Model - Update price representation");
		}
	}
}
