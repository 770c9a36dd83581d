/*
 * Builds the rows the open positions table shows. rebuild groups the data source's open orders by
 * contract into one OpenPositionRow each, sorts them, filters them through the filters manager and
 * swaps the result into positions. It runs when the source is set, the sort order changes, the
 * filters reset through ModelChangeForwarder, or a registered contract changes. Each completed
 * rebuild ends by notifying the ModelChangeListeners. Rows are created anew each time, so their
 * last prices are re-read from the quote session.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.quotes.BidAskMode;
import CVS.quotes.ContractListener;
import CVS.quotes.ContractRegistry;
import CVS.quotes.QuoteSession;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OpenOrder;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class OpenPositionsModel
    extends LifecycleObject
    implements ContractListener
{

    private ModelChangeForwarder listener;

    private SummaryFiltersManager sourceModel;

    private AccountDescription source;

    private TradesSummaryData positionsSource;

    /**
     * Rows currently shown, after sorting and filtering; rebuild replaces them while synchronized
     * on this list.
     */
    private ObjectList positions = new ObjectList();

    /**
     * Quote session without bid/ask that each new row reads its last price from; released with the
     * model.
     */
    private QuoteSession priceFormat;

    /**
     * Registry of the contracts of the shown rows, created with this model as its
     * ContractListener.
     */
    private ContractRegistry rowSorter;

    private ObjectList listeners;

    /**
     * Null means rows are ordered by ContractComparator.
     */
    private ColumnComparator sortOrder;

    /**
     * Given to every row during rebuild; setDecimals does not rebuild by itself.
     */
    private int decimals;

    public OpenPositionsModel(SummaryColumnModel columnModel)
    {
        sourceModel = new SummaryFiltersManager(columnModel);

        listener = new ModelChangeForwarder(this);
        // Filter resets reach onSourceChanged through this forwarder; release removes it.
        sourceModel.getFilters().addListener(listener);
        priceFormat = new QuoteSession(BidAskMode.NO_BID_ASK);
        rowSorter = new ContractRegistry(this);
        listeners = new ObjectList(1);

    }

    @Override
    public void release()
    {
          if (isReleased2()) {
              return;
          }
        listeners.release();
        // The contracts of the rows still shown are unregistered before the registry is released.
        ObjectList contracts = snapshotRows(positions.getView());
        rowSorter.unregister(contracts.getView());
        rowSorter.release();
        contracts.release();
        priceFormat.release();
        sourceModel.getFilters().
            removeListener(listener);
        sourceModel.reset();
        this.listener = null;
        positions.release();
        source = null;
        positionsSource = null;
        super.release();

    }

    public SummaryFiltersManager getFiltersManager()
    {
        return sourceModel;
    }

    public AccountDescription getSource()
    {
        return source;
    }

    /**
     * Rebuilds at once; while positionsSource is null, rebuild leaves the rows as they are and
     * notifies no one.
     */
    public void setSource(AccountDescription source,
                          TradesSummaryData positionsSource)
    {
        this.source = source;
        this.positionsSource = positionsSource;
        rebuild();
    }

    final void onSourceChanged()
    {
        rebuild();
    }

    public int getRowCount()
    {
        return positions.size();

    }

    public RowData getPosition(int i)
    {
        return (RowData) (positions.get(i));
    }

    private void rebuild()
    {
        try {
            TradesSummaryData trades = this.positionsSource;
            if (trades == null) {
                return;
            }
            ObjectListView openPositions = trades.getOpenPositions();
            HashMap byContract = new HashMap(openPositions.size());

            // one row per contract, collecting all of its open orders
            synchronized (openPositions.getList()) {
                // Reads the orders while holding their underlying list's lock, keyed by the
                // contract from getPrice(). For example, three orders on two contracts give two
                // rows, one of them with two fills.
                for (int i = 0; i < openPositions.size(); i++) {
                    OpenOrder order = (OpenOrder) openPositions.get(i);

                    Contract contract = order.getPrice();
                    OpenPositionRow row = (OpenPositionRow) (byContract.get(contract));
                    if (row != null) {
                        row.addFill(order);
                    } else {
                        // The trades context becomes the row's currency for the profit text.
                        row = new OpenPositionRow(order, priceFormat, trades.
                            getContext());
                        byContract.put(contract, row);
                    }
                    // Applied for every order, so each row ends up with the current decimals.
                    row.setPrecision(decimals);
                }
            }
            ObjectList list = new ObjectList(byContract.size());
            Iterator i = ((Collection<OpenPositionRow>) (byContract.values())).iterator();
            while (i.hasNext()) {
                OpenPositionRow r = (OpenPositionRow) (i.next());
                list.add(r);
            }
            byContract.clear();
            // Sorting comes before filtering, so the filtered rows keep this order.
            if (sortOrder != null) {
                Sorter.sort(list, sortOrder);
            } else {
                Sorter.sort(list, new ContractComparator());
            }
            // The filters manager gets the full sorted list through setRootNode and addFilters,
            // while only the result of filter(list) is shown.
            sourceModel.setRootNode(list);
            ObjectList filtered = sourceModel.filter(list);
            sourceModel.addFilters(list);

            ObjectList before, after;
            synchronized (positions) {
                // Contracts before and after the swap are captured under the positions lock, so
                // the registry calls below match exactly the replaced and the new rows.
                before = snapshotRows(positions.getView());
                positions.clear();
                positions.addAll(filtered.getView());
                after = snapshotRows(positions.getView());
            }
            filtered.release();
            rowSorter.register(after.getView());
            rowSorter.unregister(before.getView());
            before.release();
            after.release();
            // Listeners run only after positions holds the new rows; an exception anywhere above
            // is reported and no notification is sent.
            notifyListeners();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "OPM - trades summary - update open positions data");
        }

    }

    /**
     * Null restores contract order; the new order is applied by an immediate rebuild.
     */
    public void setSortOrder(ColumnComparator sortOrder)
    {

        this.sortOrder = sortOrder;
        rebuild();

    }

    public void addListener(ModelChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ModelChangeListener listener)
    {
        listeners.removeIdentity(listener);
    }

    private void notifyListeners()
    {
        // Runs on the thread that called rebuild; an exception from a listener is reported and
        // ends the loop.
        try {
            for (int i = 0; i < listeners.size(); i++) {
                ((ModelChangeListener) (listeners.get(i))).onModelChanged();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "OPM - trades summary - notify listeners for open positions data");
        }
    }

    /**
     * Requires a data source set through setSource; it is the currency that rows and totals report
     * profit in.
     */
    public CurrencyCode getContractInfo()
    {
        return positionsSource.getContext();
    }

    public void setDecimals(int decimals)
    {
        this.decimals = decimals;
    }

    /**
     * Collects the contract of each row in view order for the registry; each element must be an
     * OpenPositionRow.
     */
    private ObjectList snapshotRows(ObjectListView view)
    {
        ObjectList rows = new ObjectList(view.size());
        for (RowData row : (Iterable<RowData>) view) {
            rows.add(((OpenPositionRow) row).getInstrument());

        }
        return rows;
    }

    /**
     * A change to any registered contract rebuilds all rows, which re-reads every last price.
     */
    @Override
    public void onContractChanged(Contract contract)
    {
        rebuild();
    }
}
