/*
 * Shows one table row of quote fields for a single underlying contract, read from a QuoteModel
 * snapshot and laid out by ItemRef headers in a DefaultTableColumnModel. onUnderlyingUpdated
 * records changed keys and a dirty flag under lock; refreshTick, run every 500 ms by RefreshTask,
 * turns them into cell highlights, ages all highlights every tenth tick and repaints the row.
 * Selection changes pass through updateSelection or setContracts to setUnderlying, which moves the
 * listener to the new snapshot and notifies SimpleListeners. With an active account, refreshGreeks
 * rebuilds the order, position and profit-loss graphics that lookup gives every cell; dispose
 * cancels timers and removes listeners.
 */
package CVS.options.chain;

import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.ui.options.ContractCellEditor;
import CVS.ui.options.ContractRegistry;
import CVS.ui.options.ItemRef;
import CVS.ui.options.OptionColumn;
import CVS.ui.options.PriceProvider;
import CVS.ui.options.StrikesSource;
import CVS.ui.options.TableProperties;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.QuoteFormatter;
import CVS.contract.TimeBasis;
import CVS.contract.UnderlyingResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * As a CellSource the model returns the same GraphicalItemCollection for every cell, and as a
 * StrikesSource it exposes the current snapshot.
 */
public class FuturesTableModel extends TableModelBase implements SyntheticQuoteListener, StrikesSource, CellSource {
    private DefaultTableColumnModel columnModel = null;
    /**
     * Current quote source for the row; while it is null every cell reads as null. Only
     * setUnderlying and clearSnapshot assign it.
     */
    private QuoteModel snapshot = null;
    private char lastAskChar;
    /**
     * Per-cell highlight states, one row high; created while the column model is still empty and
     * resized whenever the columns change.
     */
    private StateGrid highlights;
    /**
     * Quote keys changed since the last refresh tick; highlightCells consumes them and they are
     * then cleared. Every access happens under lock.
     */
    private HashSet pendingKeys = new HashSet(0);
    private ScheduledTask refreshTimer;
    /**
     * Ticks counted since highlights were last aged; see refreshTick.
     */
    private short tickCount;
    /**
     * Set when updates or a time-format change are waiting for the next tick; guarded by lock.
     */
    private boolean dirty = false;
    /**
     * Monitor taken by the methods that rebuild columns, swap the snapshot in setUnderlying, or
     * touch pendingKeys, dirty and tickCount.
     */
    private Object lock = new Object();
    private OrderEntryAPI underlyingService;
    private GraphicalItemCollection selectionContent;
    private NetPosition futuresQuote;
    /**
     * Unit and profit-loss amount are kept between refreshGreeks calls, so a price-only change can
     * reprice without a full rebuild.
     */
    private Money underlyingUnit;
    private Money currencyAmount;
    private OptionsSettings owner;
    private TimeBasis timeFormat;
    private ObjectList listeners;
    private ContractRegistry snapshotCache;
    private ContractCellEditor symbolSubscriptions;
    private ColorSettings rowFormatter;
    private TooltipSettings cellRenderer;
    private UnderlyingProvider underlyingProvider;
    private ForwardingListener fineListener;
    /**
     * Set only when an account was active at construction; setUnderlying, onUnderlyingUpdated and
     * dispose use its nullness to know whether the account-related fields exist.
     */
    ChangeBatcher coarseListener;
    private SelectionTask loader;
    /**
     * Bid/ask level used when registering and unregistering underlyings with snapshotCache;
     * setBidAskMode hands both the old and the new value to ResetLevelTask.
     */
    private BidAskMode timer;
    /**
     * View role; table events from refreshTick and refreshGreeks fire only while it is FORE.
     */
    private ColorRole refresh;

    /**
     * The refresh timer starts here at once, so dispose is needed to stop it even if no contract
     * is ever shown.
     */
    public FuturesTableModel(OptionsSettings owner) {
        this.timeFormat = GeneralSettings.getInstance().getTimestampMode();
        this.refresh = ColorRole.FORE;
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        this.rowFormatter = new ColorSettings();
        this.cellRenderer = new TooltipSettings();
        this.owner = owner;
        this.columnModel = new DefaultTableColumnModel();
        this.snapshotCache = new ContractRegistry();
        this.timer = BidAskMode.TOP_BID_ASK;
        this.listeners = new ObjectList(1);
        this.underlyingProvider = new UnderlyingProvider(this);
        this.symbolSubscriptions = new ContractCellEditor();
        // getColumnCount is still zero at this point because no columns exist yet; setColumns and
        // updateSelection resize the grid later.
        this.highlights = new StateGrid(this.getRowCount(), this.getColumnCount());
        TimerGroup timerGroup = TimerRegistry.getInstance().getGroup("OPT");
        this.tickCount = 0;
        this.refreshTimer = new RefreshTask(this);
        timerGroup.scheduleRepeating(this.refreshTimer, 500L, 500L);
        // dispose checks whether coarseListener was set, because the fields set here exist only in this branch.
        if (FeatureGate.hasActiveAccount()) {
            this.fineListener = new ForwardingListener(this);
            this.underlyingService = OrderEntryAPI.getInstance();
            this.underlyingService.addEventListener(this.fineListener);
            OrderEntryController.getInstance().addListener(this.fineListener);
            this.coarseListener = new ChangeBatcher(this);
            TimerRegistry.getInstance().getGroup("OPT").scheduleRepeating(this.coarseListener, 500L, 500L);
            this.selectionContent = new GraphicalItemCollection();
        }
    }

    /**
     * Reports the release to InstanceMonitor, pairing with the creation report in the constructor.
     */
    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    @Override
    public int getColumnCount() {
        return this.columnModel.getColumnCount();
    }

    /**
     * The row argument is ignored because there is only one row. The column's ItemRef header picks
     * the OptionColumn, and any Throwable during formatting is reported and shown as an empty
     * cell.
     */
    @Override
    public Object getValueAt(int row, int column) {
        if (this.snapshot == null) {
            return null;
        } else {
            try {
                TableProperties properties = this.owner.getOptionsStore();
                OptionColumn optionColumn = ((ItemRef)this.columnModel.getColumn(column).getHeaderValue()).getParent();
                String text;
                if (optionColumn == OptionColumn.UNDERLYING_COLUMN) {
                    Contract underlying = null;
                    if (this.snapshot != null) {
                        underlying = this.snapshot.getUnderlying();
                    }

                    return underlying;
                } else if (optionColumn == OptionColumn.ASK_COLUMN) {
                    text = PriceConverter.formatQuotePrice("ak", this.snapshot);
                    long askSize = this.snapshot.getRoundedLong("aksz");
                    // The size is appended only when it is positive, the price text is not empty
                    // and trading sizes are enabled, so a 1.25 ask with size 10 shows "1.25 ( 10
                    // )".
                    if (askSize != 0L && properties.isTradingSizeVisible() && text.length() > 0 && askSize > 0L) {
                        text = text + " ( " + Long.toString(askSize) + " )";
                    }

                    return text;
                } else if (optionColumn == OptionColumn.BID_COLUMN) {
                    text = PriceConverter.formatQuotePrice("bd", this.snapshot);
                    long bidSize = this.snapshot.getRoundedLong("bdsz");
                    if (bidSize != 0L && properties.isTradingSizeVisible() && text.length() > 0 && bidSize > 0L) {
                        text = text + " ( " + Long.toString(bidSize) + " )";
                    }

                    return text;
                } else if (optionColumn == OptionColumn.TIMESTAMP_COLUMN) {
                    return this.snapshot.getFormattedTimestampIn("lsts", this.timeFormat);
                } else {
                    String suffix;
                    // Uses the last trade "ls" while trading and "st" otherwise, appends any
                    // nonzero size, and adds " D" for perpetual underlyings unless the text
                    // already contains "S": 101.5 with size 3 on a perpetual gives "101.5 ( 3 )
                    // D".
                    if (optionColumn == OptionColumn.LAST_COLUMN) {
                        text = "";
                        suffix = "";
                        if (this.snapshot.getUnderlying().isPerpetual()) {
                            suffix = " D";
                        }

                        if (this.snapshot.isTrading()) {
                            text = PriceConverter.formatQuotePrice("ls", this.snapshot);
                        } else {
                            text = PriceConverter.formatQuotePrice("st", this.snapshot);
                        }

                        long lastSize = this.snapshot.getRoundedLong("lssz");
                        if (text.length() > 0 && lastSize != 0L && properties.isTradingSizeVisible()) {
                            text = text + " ( " + String.valueOf(lastSize) + " )";
                        }

                        if (text.indexOf("S") == -1) {
                            text = text + suffix;
                        }

                        return text;
                    } else if (optionColumn == OptionColumn.PREV_SETTLEMENT_COLUMN) {
                        text = PriceConverter.formatQuotePrice("ps", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.MONETARY_VALUE_COLUMN) {
                        // Falls back from "ls" to "st" when the last price is NaN, then multiplies
                        // by the amount of the underlying's currency: an amount of 50 and a price
                        // of 4000 format 200000.
                        double price = this.snapshot.getValueFor("ls");
                        if (Double.isNaN(price)) {
                            price = this.snapshot.getValueFor("st");
                        }

                        if (!Double.isNaN(price)) {
                            Money currency = this.snapshot.getUnderlying().getCurrency();
                            return currency.format(currency.getAmount() * price);
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.NET_CHANGE_COLUMN) {
                        text = PriceConverter.formatQuotePrice("nc", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.NET_CHANGE_PERCENT_COLUMN) {
                        // Rounds half away from zero by adding or subtracting 0.005, then keeps
                        // two decimals: 1.234 gives "1.23 %", -1.234 gives "-1.23 %", 12.345
                        // gives "12.35 %". NaN and zero show nothing.
                        double percent = this.snapshot.getNumber("pnc");
                        if (!Double.isNaN(percent) && percent != 0.0D) {
                            if (percent > 0.0D) {
                                text = Double.toString(percent + 0.005D);
                            } else {
                                text = Double.toString(percent - 0.005D);
                            }
                            text = text.substring(0, Math.min(text.length(), text.indexOf('.') + 3));

                            return text + " %";
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.HIGH_COLUMN) {
                        text = PriceConverter.formatQuotePrice("hg", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.LOW_COLUMN) {
                        text = PriceConverter.formatQuotePrice("lw", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.OPEN_COLUMN) {
                        text = PriceConverter.formatQuotePrice("op", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.CLOSE_COLUMN) {
                        text = PriceConverter.formatQuotePrice("cl", this.snapshot);
                        if (text != null && text.length() != 0) {
                            return text;
                        } else {
                            return null;
                        }
                    } else if (optionColumn == OptionColumn.VOLUME_COLUMN) {
                        // Zero volume or open interest shows as an empty cell rather than "0".
                        long volume = this.snapshot.getRoundedLong("vl");
                        return volume == 0L ? null : Long.toString(volume);
                    } else if (optionColumn == OptionColumn.OPEN_INTEREST_COLUMN) {
                        long openInterest = this.snapshot.getRoundedLong("oi");
                        return openInterest == 0L ? null : Long.toString(openInterest);
                    } else if (optionColumn == OptionColumn.QUOTED_INSTRUMENT_COLUMN) {
                        return QuoteFormatter.quoteText(this.snapshot.getUnderlying());
                    } else {
                        // Any column not handled above, other than the contract month, reads as
                        // null.
                        return optionColumn != OptionColumn.CONTRACT_MONTH_COLUMN ? null : ContractFactory.describeExpiry(this.snapshot.getUnderlying());
                    }
                }
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass());
                return null;
            }
        }
    }

    /**
     * Only the underlying column is handled here: the chosen contract starts a SelectionTask, kept
     * in loader until setUnderlying clears it. Other columns go to the base class.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            OptionColumn optionColumn = ((ItemRef)this.columnModel.getColumn(column).getHeaderValue()).getParent();
            if (optionColumn == OptionColumn.UNDERLYING_COLUMN) {
                this.loader = new SelectionTask(this, (Contract)value);
                this.loader.start();
            } else {
                super.setValueAt(value, row, column);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "set value in futures table model");
        }

    }

    /**
     * Fixed at one row, the selected underlying; the highlight code and fireTableRowsUpdated
     * address row 0 only.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Returns null instead of throwing when the index is past the last column.
     */
    @Override
    public String getColumnName(int column) {
        String name = null;

        try {
            name = this.columnModel.getColumn(column).getHeaderValue().toString();
        } catch (ArrayIndexOutOfBoundsException ignored) {
            ;
        }

        return name;
    }

    /**
     * Rebuilds every column from a Vector of ItemRef. Each column's model index is its position
     * and its width is the item's getIndex value, and highlights are resized to the new count.
     */
    public void setColumns(Vector columns) {
        synchronized(this.lock) {
            while(this.columnModel.getColumnCount() > 0) {
                this.columnModel.removeColumn(this.columnModel.getColumn(0));
            }

            for(int index = 0; index < columns.size(); ++index) {
                ItemRef item = (ItemRef)columns.elementAt(index);
                TableColumn tableColumn = new TableColumn(index, item.getIndex());
                tableColumn.setHeaderValue(item);
                this.columnModel.addColumn(tableColumn);
            }

            this.highlights.resizeColumns(columns.size());
        }
    }

    /**
     * Copies getIndex of each ItemRef, in order, as the preferred width. When the vector is
     * shorter than the column model, the out-of-range exception from elementAt ends the loop
     * early.
     */
    public void applyColumnWidths(Vector columns) {
        synchronized(this.lock) {
            int index = 0;

            try {
                while(true) {
                    if (index >= this.columnModel.getColumnCount()) {
                        break;
                    }

                    this.columnModel.getColumn(index).setPreferredWidth(((ItemRef)columns.elementAt(index)).getIndex());
                    ++index;
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
                ;
            }
        }
    }

    /**
     * A null contract clears the row. A contract whose cached QuoteModel already is the snapshot
     * returns early, without events or listener notification. Otherwise the listener moves from
     * the old snapshot to the new one, and a contract with no cached QuoteModel leaves the row
     * empty.
     */
    public void setUnderlying(Contract contract) {
        synchronized(this.lock) {
            if (contract != null) {
                QuoteModel quoteModel = this.findSnapshot(contract);
                if (quoteModel == this.snapshot) {
                    return;
                }

                if (this.snapshot != null) {
                    this.snapshot.removeListener(this);
                }

                this.snapshot = quoteModel;
                if (quoteModel != null) {
                    quoteModel.addListener(this);
                    this.lastAskChar = quoteModel.getFormatChar();
                }
            } else {
                if (this.snapshot == null) {
                    return;
                }

                this.snapshot.removeListener(this);
                this.snapshot = null;
            }

            this.fireTableDataChanged();
        }

        // These steps run after the lock is released, so SimpleListeners that call back into the
        // model do not run while it is held.
        if (this.coarseListener != null) {
            this.coarseListener.markClosed();
        }

        this.loader = null;
        this.notifyListeners();
    }

    /**
     * First unregisters the previous underlyings at the current bid/ask level, then collects the
     * distinct underlyings of the selection.
     */
    public void updateSelection(ObjectListView selection) {
        this.snapshotCache.unregisterUnderlyings(this.timer);
        if (selection != null && selection.size() != 0) {
            HashSet underlyings = new HashSet(selection.size());

            for(int index = 0; index < selection.size(); ++index) {
                Contract underlying = UnderlyingResolver.resolveUnderlying((Contract)selection.get(index));
                underlyings.add(underlying);
            }

            boolean structureChanged = false;
            // Mixed means more than one underlying, or one underlying that is not the first
            // selected contract itself. Two selected contracts that resolve to the same other
            // underlying give a set size of 1 and mixed true, so the underlying column is shown.
            boolean mixed = underlyings.size() > 1;
            if (underlyings.size() == 1 && selection.size() > 0) {
                mixed = !underlyings.contains(selection.first());
            }

            // With one underlying that is itself the first selected contract, the first UNDERLYING
            // column found is removed.
            if (underlyings.size() <= 1 && !mixed) {
                synchronized(this.lock) {
                    for(int index = 0; index < this.columnModel.getColumnCount(); ++index) {
                        TableColumn tableColumn = this.columnModel.getColumn(index);
                        if (((ItemRef)tableColumn.getHeaderValue()).getParent() == OptionColumn.UNDERLYING_COLUMN) {
                            this.columnModel.removeColumn(tableColumn);
                            structureChanged = true;
                            break;
                        }
                    }
                }
            } else {
                // Otherwise an UNDERLYING column of width 100 is put in front when none exists:
                // the existing columns are copied, the model is emptied from the end, and all
                // columns are re-added.
                this.symbolSubscriptions.setItems(underlyings.iterator());
                synchronized(this.lock) {
                    boolean hasUnderlyingColumn = false;

                    for(int index = 0; index < this.columnModel.getColumnCount(); ++index) {
                        if (((ItemRef)this.columnModel.getColumn(index).getHeaderValue()).getParent() == OptionColumn.UNDERLYING_COLUMN) {
                            hasUnderlyingColumn = true;
                            break;
                        }
                    }

                    if (!hasUnderlyingColumn) {
                        ObjectList tableColumns = new ObjectList(this.columnModel.getColumnCount() + 1);

                        for(int index = 0; index < this.columnModel.getColumnCount(); ++index) {
                            tableColumns.add(this.columnModel.getColumn(index));
                        }

                        while(this.columnModel.getColumnCount() > 0) {
                            this.columnModel.removeColumn(this.columnModel.getColumn(this.columnModel.getColumnCount() - 1));
                        }

                        ItemRef underlyingItem = new ItemRef(OptionColumn.UNDERLYING_COLUMN, 100);
                        TableColumn underlyingColumn = new TableColumn(0, underlyingItem.getIndex());
                        underlyingColumn.setHeaderValue(underlyingItem);
                        tableColumns.insert(underlyingColumn, 0);

                        for(int index = 0; index < tableColumns.size(); ++index) {
                            TableColumn tableColumn = (TableColumn)tableColumns.get(index);
                            // Renumbering from zero keeps each column's model index equal to its
                            // position, as setColumns does.
                            tableColumn.setModelIndex(index);
                            this.columnModel.addColumn(tableColumn);
                        }

                        structureChanged = true;
                    }
                }
            }

            // Only a structural change resizes the highlight grid and fires a structure event.
            if (structureChanged) {
                this.highlights.resizeColumns(this.columnModel.getColumnCount());
                this.fireTableStructureChanged();
            }

            this.snapshotCache.registerUnderlyings(underlyings.iterator(), this.timer);

            // Shows the first selected contract whose underlying has a cached QuoteModel; if none
            // has one, the current snapshot stays as it is.
            for(int index = 0; index < selection.size(); ++index) {
                Contract underlying = UnderlyingResolver.resolveUnderlying((Contract)selection.get(index));
                QuoteModel quoteModel = this.snapshotCache.getContract(underlying);
                if (quoteModel != null) {
                    this.setUnderlying(underlying);
                    return;
                }
            }

        } else {
            // An empty or null selection clears the row.
            this.setUnderlying((Contract)null);
        }
    }

    /**
     * The row follows the first of the loaded contracts, or its primary underlying when it has
     * one. An empty or null list clears the row.
     */
    public void setContracts(ObjectListView contracts) {
        if (contracts == null || contracts.size() == 0) {
            this.setUnderlying((Contract)null);
            return;
        }
        Contract first = (Contract)contracts.first();
        Contract primary = UnderlyingResolver.getPrimaryAsUnderlying(first);
        this.setUnderlying(primary != null ? primary : first);
    }

    /**
     * A ContractDetails is unwrapped to getContract2 before the cache lookup; a null contract
     * gives null.
     */
    public QuoteModel findSnapshot(Contract contract) {
        if (contract == null) {
            return null;
        } else {
            if (contract instanceof ContractDetails) {
                ContractDetails details = (ContractDetails)contract;
                contract = details.getContract2();
            }

            return this.snapshotCache.getContract(contract);
        }
    }

    /**
     * Highlights age once every ten calls: tickCount starts at 0 and reaches 10 after the tenth
     * call. The eleventh call ages all cells, resets the count and counts itself as 1, so the next
     * aging comes on call 21. Pending keys become highlights on the first tick after they arrive,
     * and row 0 is repainted only in the FORE role.
     */
    final void refreshTick() {
        boolean changed = false;
        synchronized(this.lock) {
            if (this.tickCount == 10) {
                this.highlights.advanceAll();
                changed = true;
                this.tickCount = 0;
            }

            ++this.tickCount;
            if (this.dirty) {
                this.dirty = false;
                this.highlightCells(this.pendingKeys);
                changed = true;
                this.pendingKeys.clear();
            }
        }

        if (changed && this.refresh == ColorRole.FORE) {
            this.fireTableRowsUpdated(0, 0);
        }

    }

    /**
     * The per-field callbacks are ignored; only the batched onUnderlyingUpdated notification leads
     * to repaints.
     */
    @Override
    public void onFieldDeleted(QuoteModel quoteModel, String key, double value, long time, int flags) {
    }

    @Override
    public void onFieldInserted(QuoteModel quoteModel, String key, double value, long time, int flags) {
    }

    @Override
    public void onFieldReplaced(QuoteModel quoteModel, String key, double oldValue, double newValue, long time, int flags) {
    }

    /**
     * Sets dirty even when highlighting is off, so the next tick still repaints; keys are kept
     * only when highlighting is on. The coarse listener is told outside the lock.
     */
    @Override
    public void onUnderlyingUpdated(QuoteModel quoteModel, ObjectListView keys) {
        synchronized(this.lock) {
            this.dirty = true;

            for(int index = 0; index < keys.size(); ++index) {
                String key = (String)keys.get(index);
                if (this.owner.isHighlightEnabled()) {
                    this.pendingKeys.add(key);
                }
            }
        }

        if (this.coarseListener != null) {
            this.coarseListener.removeChange(quoteModel.getUnderlying());
        }

    }

    /**
     * Linear search of the shown columns by the header's parent name; returns -1 when no column
     * matches.
     */
    private int findColumnIndex(String key) {
        for(int index = 0; index < this.columnModel.getColumnCount(); ++index) {
            if (((ItemRef)this.columnModel.getColumn(index).getHeaderValue()).getParentName() == key) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Maps changed keys to column positions: "ls" and "st" also flag the monetary value column,
     * "ls" also flags the percent change column, and each key flags its own column when it is
     * shown. refreshTick calls this with lock held; Java monitors are reentrant, so taking the
     * lock again here does not block.
     */
    private void highlightCells(HashSet keys) {
        synchronized(this.lock) {
            try {
                if (keys == null) {
                    return;
                }

                ArrayList columnIndexes = new ArrayList();
                Object[] keyArray = keys.toArray();

                for(int index = 0; index < keyArray.length; ++index) {
                    String key = (String)keyArray[index];
                    if (key.equals("ls") || key.equals("st")) {
                        Integer valueColumn = this.findColumnIndex(OptionColumn.MONETARY_VALUE_COLUMN.getShortName());

                        try {
                            columnIndexes.add(valueColumn);
                        } catch (IllegalArgumentException ignored) {
                            ;
                        }
                    }

                    if (key.equals("ls")) {
                        Integer percentColumn = this.findColumnIndex(OptionColumn.NET_CHANGE_PERCENT_COLUMN.getShortName());

                        try {
                            columnIndexes.add(percentColumn);
                        } catch (IllegalArgumentException ignored) {
                            ;
                        }
                    }

                    int keyColumn = this.findColumnIndex(key);
                    if (keyColumn != -1) {
                        try {
                            columnIndexes.add(keyColumn);
                        } catch (IllegalArgumentException ignored) {
                            ;
                        }
                    }
                }

                // When highlighting is enabled, the highlight of each listed column's cell in row
                // 0 is reset.
                Object[] indexArray = columnIndexes.toArray();

                for(int index = 0; index < indexArray.length; ++index) {
                    Integer columnIndex = (Integer)indexArray[index];
                    if (this.owner.isHighlightEnabled()) {
                        this.highlights.resetCell(0, columnIndex.intValue());
                    }
                }
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass(), "determine highlighted cells");
            }

        }
    }

    @Override
    public PriceProvider getPriceProvider() {
        return this.underlyingProvider;
    }

    @Override
    public QuoteModel getStrikeData() {
        return this.snapshot;
    }

    public OptionsSettings getOwner() {
        return this.owner;
    }

    public DefaultTableColumnModel getColumnModel() {
        return this.columnModel;
    }

    public byte getHighlight(int row, int column) {
        return this.highlights.getCellState(row, column);
    }

    public void setHighlight(int row, int column) {
        this.highlights.swapCells(row, column);
    }

    /**
     * Under lock it clears the snapshot and highlights, drops the dirty flag and fires a data
     * change; the underlyings are then unregistered at the current bid/ask level outside the lock.
     */
    public void reset() {
        synchronized(this.lock) {
            this.clearSnapshot();
            this.dirty = false;
            this.fireTableDataChanged();
        }

        this.snapshotCache.unregisterUnderlyings(this.timer);
    }

    /**
     * For a perpetual underlying the model stays registered on the QuoteModel; the field is
     * cleared in both cases.
     */
    public void clearSnapshot() {
        this.highlights.resetAll();
        if (this.snapshot != null) {
            if (!this.snapshot.getUnderlying().isPerpetual()) {
                this.snapshot.removeListener(this);
            }

            this.snapshot = null;
        }

    }

    /**
     * Cancels the refresh timer first. The account-related listeners are removed only when
     * coarseListener shows they were created. Then come reset, disposal of the editor and release
     * of the cache.
     */
    public void dispose() {
        this.refreshTimer.cancel();
        if (this.coarseListener != null) {
            this.coarseListener.cancel();
            this.coarseListener.cancelSafely();
            this.underlyingService.removeEventListener(this.fineListener);
            OrderEntryController.getInstance().removeListener(this.fineListener);
            this.selectionContent = null;
        }

        this.reset();
        this.symbolSubscriptions.dispose();
        this.snapshotCache.release();
    }

    public ContractCellEditor getRefresher() {
        return this.symbolSubscriptions;
    }

    public Contract getUnderlyingContract() {
        return this.snapshot == null ? null : this.getStrikeData().getUnderlying();
    }

    public QuoteModel getSnapshotOrNull() {
        return this.snapshot == null ? null : this.getStrikeData();
    }

    /**
     * Needs underlyingService, which the constructor sets only under an active account. Keeps the
     * orders for the current account state, trading mode and underlying that OrderStatusHelper
     * reports as working.
     */
    public ObjectListView getSelectionContent() {
        ObjectList workingOrders = new ObjectList();
        Contract underlying = this.getUnderlyingContract();

        for (CVSOrder order : (Iterable<CVSOrder>) this.underlyingService.getOrdersSorted(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController.getInstance().getTradingMode(), underlying)) {
            if (OrderStatusHelper.isWorking(order)) {
                workingOrders.add(order);
            }
        }

        return workingOrders.getView();
    }

    /**
     * Uses the same query keys as getSelectionContent, but takes the service's loaded orders
     * without filtering.
     */
    private ObjectListView buildDerivedSelection() {
        ObjectList loadedOrders = new ObjectList();
        loadedOrders.addAll(this.underlyingService.getLoadedOrders(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController.getInstance().getTradingMode(), this.getUnderlyingContract()));
        return loadedOrders.getView();
    }

    /**
     * Position of the current account and trading mode in the shown underlying, as
     * underlyingService reports it.
     */
    public NetPosition getFuturesQuote() {
        OrderEntryController controller = OrderEntryController.getInstance();
        MessageView account = controller.getCurrentAccount();
        TradingMode tradingMode = controller.getTradingMode();
        return this.underlyingService.getPositionFor(account, tradingMode, this.getUnderlyingContract());
    }

    /**
     * Every cell gets the same collection, which is null unless an account was active at
     * construction.
     */
    @Override
    public GraphicalItemCollection lookup(int row, int column) {
        return this.selectionContent;
    }

    /**
     * force or any order change rebuilds the collection; any price change only updates the stored
     * profit-loss amount. Nothing happens without an active account.
     */
    final void refreshGreeks(ObjectListView orderChanges, ObjectListView priceChanges, boolean force) {
        GraphicalItemCollection collection = this.selectionContent;
        if (collection != null) {
            boolean rebuild = force || orderChanges.size() > 0;
            boolean reprice = priceChanges.size() > 0;
            if (rebuild) {
                // On rebuild, working and loaded orders merge into one GraphicalOrder, a position
                // adds a GraphicalPosition, and a profit-loss item follows whenever a position
                // exists.
                collection.getItems().clear();
                ObjectList orders = null;
                ObjectListView workingOrders = this.getSelectionContent();
                if (workingOrders != null && workingOrders.size() > 0) {
                    if (orders == null) {
                        orders = new ObjectList();
                    }

                    orders.addAll(workingOrders);
                }

                ObjectListView loadedOrders = this.buildDerivedSelection();
                if (loadedOrders != null && loadedOrders.size() > 0) {
                    if (orders == null) {
                        orders = new ObjectList();
                    }

                    orders.addAll(loadedOrders);
                }

                if (orders != null && orders.size() > 0) {
                    GraphicalOrder graphicalOrder = new GraphicalOrder(this.rowFormatter, this.cellRenderer);
                    graphicalOrder.setOrders(orders.getView());
                    collection.addItem(graphicalOrder);
                }

                this.futuresQuote = this.getFuturesQuote();
                if (this.futuresQuote != null) {
                    GraphicalPosition graphicalPosition = new GraphicalPosition(this.rowFormatter, this.cellRenderer);
                    graphicalPosition.setPosition(this.futuresQuote);
                    collection.addItem(graphicalPosition);
                }

                double price = Double.NaN;
                if (this.futuresQuote != null) {
                    price = this.futuresQuote.getPosition().getContractPL();
                    Contract contract = this.futuresQuote.getInstrument();
                    this.underlyingUnit = contract != null ? contract.getCurrency() : null;
                    // The profit-loss Money uses the currency of underlyingUnit, or USD when that
                    // is null; contracts for which isTasContract holds take the unit from
                    // ContractUtil.getUnderlying instead of their own currency.
                    if (ContractFactory.getInstance().isTasContract(contract)) {
                        this.underlyingUnit = ContractUtil.getUnderlying(contract);
                    }

                    this.currencyAmount = new Money(this.underlyingUnit != null ? this.underlyingUnit.getCurrency() : CurrencyCode.USD);
                    double profitLoss = ContractUtil.profitLossValue(contract, price);
                    this.currencyAmount.setAmount(profitLoss);
                } else {
                    this.currencyAmount = null;
                }

                if (Double.isNaN(price)) {
                    double fallback = 0.0D;
                }

                if (this.currencyAmount != null) {
                    GraphicalProfitLoss graphicalProfitLoss = new GraphicalProfitLoss(this.rowFormatter, this.cellRenderer);
                    graphicalProfitLoss.setProfitLoss(this.currencyAmount);
                    collection.addItem(graphicalProfitLoss);
                }
            }

            double currentPrice = Double.NaN;
            // Repricing reuses the position fetched at the last rebuild and sets the amount to
            // unit amount times its contract P/L: a unit amount of 50 and a P/L of 2.5 give 125,
            // and a null unit gives NaN.
            if (reprice) {
                if (this.futuresQuote != null) {
                    currentPrice = this.futuresQuote.getPosition().getContractPL();
                } else {
                    this.currencyAmount = null;
                }

                if (this.currencyAmount != null) {
                    double unitAmount = this.underlyingUnit != null ? this.underlyingUnit.getAmount() : Double.NaN;
                    this.currencyAmount.setAmount(unitAmount * currentPrice);
                }
            }

            // Table data is refreshed only in the FORE role, whether or not anything was rebuilt
            // or repriced.
            if (this.refresh == ColorRole.FORE) {
                this.fireTableDataChanged();
            }

        }
    }

    /**
     * The ResetLevelTask is built before timer changes, so it receives the previous level as well
     * as the new one. For a perpetual or absent underlying only the new mode is recorded. On the
     * event thread the task is started with start; elsewhere it runs inline through run.
     */
    public void setBidAskMode(BidAskMode mode) {
        QuoteModel quoteModel = this.getStrikeData();
        Contract underlying = quoteModel == null ? null : quoteModel.getUnderlying();
        if (underlying != null && !underlying.isPerpetual()) {
            ResetLevelTask task = new ResetLevelTask(this, underlying, this.snapshotCache, this.timer, mode);
            this.timer = mode;
            if (SwingUtils.isOnEventThread()) {
                task.start();
            } else {
                task.run();
            }
        } else {
            this.timer = mode;
        }

    }

    /**
     * FORE selects top bid/ask and every other role selects no bid/ask; a null or unchanged role
     * does nothing.
     */
    public void setViewMode(ColorRole role) {
        if (role != null && this.refresh != role) {
            this.refresh = role;
            this.setBidAskMode(role == ColorRole.FORE ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK);
        }

    }

    /**
     * Marks the timestamp key as pending, so the next tick repaints and highlights the timestamp
     * column in its new format.
     */
    public void setTimeFormat(TimeBasis format) {
        if (this.timeFormat != format) {
            this.timeFormat = format;
            synchronized(this.lock) {
                this.pendingKeys.add(OptionColumn.TIMESTAMP_COLUMN.getShortName());
                this.dirty = true;
            }
        }

    }

    @Override
    public void addListener(SimpleListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(SimpleListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * An Exception from one listener is reported and the loop goes on, so the remaining listeners
     * are still notified.
     */
    private void notifyListeners() {
        for(int index = 0; index < this.listeners.size(); ++index) {
            SimpleListener listener = (SimpleListener)this.listeners.get(index);

            try {
                listener.onEvent();
            } catch (Exception error) {
                ErrorReporter.report(error, this.getClass(), "Modules/Options/FuturesTableModel - updated");
            }
        }

    }
}
