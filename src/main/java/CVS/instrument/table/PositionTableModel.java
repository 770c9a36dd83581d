/*
 * Backs a Swing table of positions grouped by exchange, category, product and kind, with editable
 * price and volatility overrides. setInstrumentSource builds one PositionRow per contract of a
 * PriceStore, fills in prices, deviations, volatility and net position, and groups every row into
 * alteredGroups. Each refresh then filters the rows through the FilterManager, regroups the
 * survivors into filteredRows and flattens them into displayedRows, the only list the table's row
 * indices refer to. Edits in setValueAt rewrite the row's text and forward the meaning of the edit
 * to a RowEditCallback. Expansion and group overrides are kept in a RowStatus and mirrored by path
 * key onto the unfiltered groups, and listeners are notified on the event dispatch thread.
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.orderentry2.NetPosition;
import CVS.orderentry.watermark.VolumeModel;
import CVS.options.pricing.DeviationCalculator;
import CVS.options.pricing.PriceQuote;
import CVS.options.pricing.PriceStore;
import CVS.options.pricing.VolatilityQuote;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PositionTableModel extends LifecycleObject implements TableModel {

    /**
     * Null until setInstrumentSource is called; while null, the row lookups and quote getters
     * return null and onInstrumentDataChanged does nothing.
     */
    private PriceStore instrumentSource;
    /**
     * Read only by isLocked: when present and disabled, the Price Deviations column becomes
     * editable for every row.
     */
    private VolumeModel lockState;
    private PositionTable columnModel;
    private RowEditCallback callback;

    private FilterManager tableDefinition;
    private ModelChangeListener dataListener;
    private ObjectList tableListeners;

    /**
     * One PositionRow per contract of the current source, in source order, rebuilt on every
     * setInstrumentSource.
     */
    private ObjectList unfilteredRows;
    /**
     * Group rows built from all rows, ignoring filters; setGroupExpanded, restoreExpandState and
     * the group setters look here for a group by its path key.
     */
    private ObjectList alteredGroups;
    /**
     * Grouped rows produced from the rows that pass the filters; rebuilt by every refresh.
     */
    private ObjectList filteredRows;
    /**
     * Flat list of the rows shown; getRowCount, getRow and every row index passed in by the table
     * refer to this list.
     */
    private ObjectList displayedRows;

    /**
     * Remembers expansion and group override values so restoreStatus can reapply them after the
     * group lists are rebuilt.
     */
    private RowStatus expandState;
    private InstrumentValueProvider valueSource;

    /**
     * Registers the Instrument column as a string attribute and Price Modified as a boolean one
     * for filtering, with valueSource supplying the values, and subscribes dataListener so a
     * filter reset triggers refreshAll. The table stays empty until setInstrumentSource is called.
     */
    public PositionTableModel(VolumeModel lockState, PositionTable columnModel, RowEditCallback editCallback) {
        this.lockState = lockState;
        this.callback = editCallback;
        this.columnModel = columnModel;
        this.tableListeners = new ObjectList(1);
        this.valueSource = new InstrumentValueProvider(columnModel);
        this.dataListener = new ModelChangeListener(this);
        this.unfilteredRows = new ObjectList(0);
        this.alteredGroups = new ObjectList(0);
        this.filteredRows = new ObjectList(0);
        this.displayedRows = new ObjectList(0);
        this.expandState = new RowStatus();
        this.tableDefinition = new FilterManager();

        tableDefinition.addAttributeType(columnModel.getHeaderByIdentifier("Instrument"), ValueType.STRING);
        tableDefinition.addAttributeType(columnModel.getHeaderByIdentifier("Price Modified"), ValueType.BOOLEAN);
        tableDefinition.setEvaluator(valueSource);
        tableDefinition.getFilters().addListener(dataListener);
        tableDefinition.addFilters(unfilteredRows);
    }

    @Override
    public void release() {
        // A second release call returns here, so the lists are not released twice.
        if (isReleased2()) {
            return;
        }

        // The filter listener is detached before tableDefinition.reset(), so a reset notification
        // from it cannot reach refreshAll on a model being torn down.
        tableDefinition.getFilters().removeListener(dataListener);
        tableDefinition.reset();
        expandState.release();
        displayedRows.release();
        filteredRows.release();
        alteredGroups.release();
        unfilteredRows.release();
        tableListeners.release();
        // After release, getColumnId catches the resulting exception and returns null, so
        // getValueAt returns null and setValueAt does nothing.
        columnModel = null;
        callback = null;
        lockState = null;
        super.release();
    }

    @Override
    public int getRowCount() {
        return displayedRows.size();
    }

    /**
     * Indexes into displayedRows, so positions follow the visible layout rather than the
     * unfiltered list.
     */
    public PositionRow getRow(int row) {
        return (PositionRow) displayedRows.get(row);
    }

    /**
     * Looks up the live quote for the row's contract and returns null when the row, its contract
     * or the price source is missing. The field is read once into a local, so the null check and
     * the call see the same source.
     */
    public QuoteModel getInstrument(int row) {
        QuoteModel quote = null;
        PositionRow positionRow = getRow(row);
        Contract contract = positionRow != null ? positionRow.getInstrument() : null;
        PriceStore instrumentSource = this.instrumentSource;

        if (instrumentSource != null && contract != null) {
            quote = instrumentSource.getPriceTableRow(contract);
        }

        return quote;
    }

    /**
     * Same lookup as getInstrument, returning the net position of the row's contract from the
     * price source.
     */
    public NetPosition getRowPosition(int row) {
        NetPosition position = null;
        PositionRow positionRow = getRow(row);
        Contract contract = positionRow != null ? positionRow.getInstrument() : null;
        PriceStore instrumentSource = this.instrumentSource;

        if (instrumentSource != null && contract != null) {
            position = instrumentSource.getNetPosition(contract);
        }

        return position;
    }

    @Override
    public int getColumnCount() {
        // Column count and names come from the PositionTable column model, not from the rows.
        return columnModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return columnModel.getColumn(column).getHeaderValue().toString();
    }

    /**
     * Identifiers, not header texts, drive getValueAt and setValueAt. Any exception here is
     * swallowed and yields null, which those callers treat as an unknown column.
     */
    public String getColumnId(int column) {
        String id = null;

        try {
            id = columnModel.getColumn(column).getIdentifier().toString();
        } catch (Throwable ignored) {
        }

        return id;
    }

    @Override
    public Class getColumnClass(int column) {
        return TableColumn.class;
    }

    public PositionTable getColumnModel() {
        return columnModel;
    }

    /**
     * True only when the column is one of the five override columns and that field's state on the
     * row is EDITED. Columns are matched by looking up each identifier's index in the column
     * model.
     */
    public boolean isEdited(int row, int column) {
        boolean edited = false;
        PositionRow positionRow = getRow(row);

        if (positionRow == null) {
            return edited;
        }

        if (columnModel.getColumnIndex("Price Change") == column) {
            OverrideState stat = positionRow.getState(ParameterField.PRICE_PERCENT);
            edited = stat == OverrideState.EDITED;
        } else if (columnModel.getColumnIndex("Price Modified") == column) {
            OverrideState stat = positionRow.getState(ParameterField.PRICE_MODIFIED);
            edited = stat == OverrideState.EDITED;
        } else if (columnModel.getColumnIndex("Price Deviations") == column) {
            OverrideState stat = positionRow.getState(ParameterField.PRICE_DEVIATIONS);
            edited = stat == OverrideState.EDITED;
        } else if (columnModel.getColumnIndex("Vol. Change") == column) {
            OverrideState stat = positionRow.getState(ParameterField.VOLATILITY_PERCENT);
            edited = stat == OverrideState.EDITED;
        } else if (columnModel.getColumnIndex("Vol. Modified") == column) {
            OverrideState stat = positionRow.getState(ParameterField.VOLATILITY_MODIFIED);
            edited = stat == OverrideState.EDITED;
        }

        return edited;
    }

    /**
     * Price Change is editable on any row and Price Modified only on non-group rows. Price
     * Deviations is editable on every row while locked, and otherwise on groups that are not
     * edit-locked and on non-option instruments. Vol. Change is editable on groups and options,
     * Vol. Modified on options only. The volatility rules apply only when the column model has
     * volatility columns; other columns and missing rows are read-only.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        boolean editable = false;
        PositionRow positionRow = getRow(row);

        if (positionRow == null) {
            return editable;
        }

        if (columnModel.getColumnIndex("Price Change") == column) {
            editable = true;
        } else if (columnModel.getColumnIndex("Price Modified") == column) {
            editable = !(positionRow instanceof InstrumentGroup);
        } else if (columnModel.getColumnIndex("Price Deviations") == column) {
            // Locked means lockState exists and is disabled; in that state deviations can be
            // entered on every row regardless of type.
            boolean locked = isLocked();

            if (locked) {
                editable = true;
            } else {
                if (positionRow instanceof InstrumentGroup) {
                    InstrumentGroup group = (InstrumentGroup) positionRow;
                    Instrument demo = Instrument.getInstance();
                    editable = !demo.isEditLocked(group);
                } else {
                    ContractFactory factory = ContractFactory.getInstance();
                    Contract contract = positionRow.getInstrument();
                    editable = !factory.isOption(contract);
                }
            }
        } else if (columnModel.hasVolatilityColumns() && columnModel.getColumnIndex("Vol. Change") == column) {
            if (positionRow instanceof InstrumentGroup) {
                editable = true;
            } else {
                ContractFactory factory = ContractFactory.getInstance();
                Contract contract = positionRow.getInstrument();
                editable = factory.isOption(contract);
            }
        } else if (columnModel.hasVolatilityColumns() && columnModel.getColumnIndex("Vol. Modified") == column) {
            if (positionRow instanceof InstrumentGroup) {
                editable = false;
            } else {
                ContractFactory factory = ContractFactory.getInstance();
                Contract contract = positionRow.getInstrument();
                editable = factory.isOption(contract);
            }
        }

        return editable;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = null;
        PositionRow positionRow = getRow(row);

        if (positionRow == null) {
            return value;
        }

        // The column's identifier picks which field of the row is returned; an unknown identifier
        // or a missing row yields null.
        String columnId = getColumnId(column);

        if (columnId == null) {
            return value;
        }

        if ("Instrument".equals(columnId)) {
            value = positionRow.getInstrumentName();
        } else if ("Net Position".equals(columnId)) {
            value = positionRow.getValue(ParameterField.NET_POSITION);
        } else if ("Price Original".equals(columnId)) {
            value = positionRow.getValue(ParameterField.PRICE_ORIGINAL);
        } else if ("Price Modified".equals(columnId)) {
            value = positionRow.getValue(ParameterField.PRICE_MODIFIED);
        } else if ("Price Change".equals(columnId)) {
            value = positionRow.getValue(ParameterField.PRICE_PERCENT);
        } else if ("Price Deviations".equals(columnId)) {
            value = positionRow.getValue(ParameterField.PRICE_DEVIATIONS);
        } else if ("Vol. Original".equals(columnId)) {
            value = positionRow.getValue(ParameterField.VOLATILITY_ORIGINAL);
        } else if ("Vol. Modified".equals(columnId)) {
            value = positionRow.getValue(ParameterField.VOLATILITY_MODIFIED);
        } else if ("Vol. Change".equals(columnId)) {
            value = positionRow.getValue(ParameterField.VOLATILITY_PERCENT);
        }

        return value;
    }

    /**
     * Parses the edited text, updates the row's stored text and tells the callback what changed.
     * Any exception is reported through ErrorReporter rather than thrown back to the table.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            PositionRow positionRow = getRow(row);

            if (positionRow == null) {
                return;
            }

            String columnId = getColumnId(column);

            if (columnId == null) {
                return;
            }

            Instrument instrument = Instrument.getInstance();

            // Group rows store nothing here: their edits go only to the callback, with zero or
            // empty input meaning reset. Group override text is written separately through
            // setPricePercent, setPriceDeviations and setVolatilityPercent.
            if (positionRow instanceof InstrumentGroup) {
                if ("Price Change".equals(columnId)) {
                    double changePercent = 0;

                    if (value != null) {
                        String text = value.toString();

                        if (!text.isEmpty()) {
                            changePercent = instrument.parsePercent(text);
                        }
                    }

                    RowEditCallback cb = callback;

                    if (cb != null) {
                        // An exact zero, including empty input, resets the price override instead
                        // of applying a 0% change.
                        if (changePercent == 0) {
                            cb.onPriceReset();
                        } else {
                            cb.onPriceChanged(changePercent);
                        }
                    }
                }

                if ("Price Deviations".equals(columnId)) {
                    int deviations = 0;

                    if (value != null) {
                        String text = value.toString();

                        if (!text.isEmpty()) {
                            deviations = instrument.parseCount(text);
                        }
                    }

                    RowEditCallback cb = callback;

                    if (cb != null) {
                        if (deviations == 0) {
                            cb.onPriceReset();
                        } else {
                            cb.onDeviationChanged(deviations);
                        }
                    }

                    return;
                }

                if ("Vol. Change".equals(columnId)) {
                    double changePercent = 0;

                    if (value != null) {
                        String text = value.toString();

                        if (!text.isEmpty()) {
                            changePercent = instrument.parsePercent(text);
                        }
                    }

                    RowEditCallback cb = callback;

                    if (cb != null) {
                        if (changePercent == 0) {
                            cb.onVolatilityReset();
                        } else {
                            cb.onVolatilityChanged(changePercent);
                        }
                    }
                }
            } else {
                // Instrument rows update their own cells as well as calling back. Price overrides
                // exclude each other: each price edit clears the price fields it does not set.
                Contract contract = positionRow.getInstrument();

                if (contract == null) {
                    return;
                }

                if ("Price Modified".equals(columnId)) {
                    double adjustedPrice = Double.NaN;
                    String adjustedText = "";
                    String percentText = "";

                    // Empty or null input leaves adjustedPrice NaN, which clears the modified and
                    // percent cells and leads to onPriceReset.
                    if (value != null && !value.toString().isEmpty()) {
                        String text = value.toString();
                        double preferredTick = PriceCodec.parseValue(contract.getPriceSymbol(), text);
                        // Example: with a tick size of 0.05, an entry of 100.07 gives 100.07 /
                        // 0.05 = 2001.4, rounded to 2001, times 0.05 = 100.05.
                        double resolvedTick = contract.getTickSize();
                        // Snap the entered price to the contract's tick size
                        adjustedPrice = Math.round(preferredTick / resolvedTick) * resolvedTick;
                    }

                    if (!Double.isNaN(adjustedPrice)) {
                        adjustedText = PriceCodec.formatValue(contract.getPriceSymbol(), adjustedPrice);
                        // The percent cell is derived from the snapped price against the source's
                        // original price, so it matches the price passed to onPriceSet.
                        double baselinePrice = instrumentSource.getOriginalPrice(contract);
                        double percentChange = instrumentSource.computeChangePercent(baselinePrice, adjustedPrice);
                        percentText = instrument.formatPercent(percentChange);
                    }

                    positionRow.setValue(ParameterField.PRICE_MODIFIED, adjustedText);
                    positionRow.setValue(ParameterField.PRICE_PERCENT, percentText);
                    positionRow.setValue(ParameterField.PRICE_DEVIATIONS, "");
                    RowEditCallback cb = callback;

                    if (cb != null) {
                        if (adjustedText.isEmpty()) {
                            cb.onPriceReset();
                        } else {
                            cb.onPriceSet(contract, adjustedPrice);
                        }
                    }
                } else if ("Price Change".equals(columnId)) {
                    double changePercent = 0;
                    String adjustedText = "";
                    String percentText = "";

                    if (value != null && !value.toString().isEmpty()) {
                        String text = value.toString();

                        if (!text.isEmpty()) {
                            changePercent = instrument.parsePercent(text);
                        }
                    }

                    // A non-zero percent is applied to the original price through the source,
                    // which also receives the tick size. If that yields NaN, only the percent cell
                    // is filled and Price Modified stays empty.
                    if (changePercent != 0) {
                        percentText = instrument.formatPercent(changePercent);
                        double startingPrice = instrumentSource.getOriginalPrice(contract);
                        double minTick = contract.getTickSize();
                        double snappedPrice = instrumentSource.adjustPrice(startingPrice, minTick, changePercent);

                        if (!Double.isNaN(snappedPrice)) {
                            adjustedText = PriceCodec.formatValue(contract.getPriceSymbol(), snappedPrice);
                            percentText = instrument.formatPercent(changePercent);
                        }
                    }

                    positionRow.setValue(ParameterField.PRICE_MODIFIED, adjustedText);
                    positionRow.setValue(ParameterField.PRICE_PERCENT, percentText);
                    positionRow.setValue(ParameterField.PRICE_DEVIATIONS, "");
                    RowEditCallback cb = callback;

                    if (cb != null) {
                        if (changePercent == 0) {
                            cb.onPriceReset();
                        } else {
                            cb.onPriceChanged(changePercent);
                        }
                    }
                } else if ("Price Deviations".equals(columnId)) {
                    int deviations = 0;

                    if (value != null && !value.toString().isEmpty()) {
                        String text = value.toString();

                        if (!text.isEmpty()) {
                            deviations = instrument.parseCount(text);
                        }
                    }

                    // Zero deviations are still formatted into the cell, while the callback
                    // receives a reset instead of a deviation change.
                    String deviationText = instrument.formatCount(deviations);
                    positionRow.setValue(ParameterField.PRICE_MODIFIED, "");
                    positionRow.setValue(ParameterField.PRICE_PERCENT, "");
                    positionRow.setValue(ParameterField.PRICE_DEVIATIONS, deviationText);
                    RowEditCallback cb = callback;

                    if (cb != null) {
                        if (deviations == 0) {
                            cb.onPriceReset();
                        } else {
                            cb.onDeviationChanged(deviations);
                        }
                    }
                } else if ("Vol. Modified".equals(columnId)) {
                    // Volatility edits apply only to option contracts; on other instruments the
                    // edit leaves the row unchanged and makes no callback.
                    ContractFactory factory = ContractFactory.getInstance();

                    if (factory.isOption(contract)) {
                        ContractDetails option = factory.asOption(contract);
                        double newVolatility = Double.NaN;
                        String newVolatilityText = "";
                        String volChange = "";

                        // Empty input leaves newVolatility NaN, which clears both volatility cells
                        // and still calls onVolatilitySet with NaN; this column uses no reset
                        // callback.
                        if (value != null && !value.toString().isEmpty()) {
                            newVolatility = instrument.parseVolatility(value.toString());
                        }

                        if (!Double.isNaN(newVolatility)) {
                            newVolatilityText = instrument.formatVolatility(newVolatility);
                            double currentVolatility = instrumentSource.getOriginalVolatility(option);
                            double percentChange = instrumentSource.computeChangePercent(currentVolatility, newVolatility);
                            volChange = instrument.formatPercent(percentChange);
                        }

                        positionRow.setValue(ParameterField.VOLATILITY_MODIFIED, newVolatilityText);
                        positionRow.setValue(ParameterField.VOLATILITY_PERCENT, volChange);
                        RowEditCallback cb = callback;

                        if (cb != null) {
                            cb.onVolatilitySet(option, newVolatility);
                        }
                    }
                } else if ("Vol. Change".equals(columnId)) {
                    ContractFactory factory = ContractFactory.getInstance();

                    if (factory.isOption(contract)) {
                        ContractDetails option = factory.asOption(contract);
                        double changePercent = 0;
                        String newVolatilityText = "";
                        String volChange = "";

                        if (value != null && !value.toString().isEmpty()) {
                            String text = value.toString();

                            if (!text.isEmpty()) {
                                changePercent = instrument.parsePercent(text);
                            }
                        }

                        // Example: an original volatility of 20 with a change of 10 gives 20 * 10
                        // / 100 = 2, so the new volatility is 22.
                        if (changePercent != 0) {
                            volChange = instrument.formatPercent(changePercent);
                            double currentVolatility = instrumentSource.getOriginalVolatility(option);
                            double deltaVolatility = currentVolatility * changePercent / 100.0;
                            double newVolatility = currentVolatility + deltaVolatility;

                            if (!Double.isNaN(newVolatility)) {
                                newVolatilityText = instrument.formatVolatility(newVolatility);
                            }
                        }

                        positionRow.setValue(ParameterField.VOLATILITY_MODIFIED, newVolatilityText);
                        positionRow.setValue(ParameterField.VOLATILITY_PERCENT, volChange);
                        RowEditCallback cb = callback;

                        if (cb != null) {
                            if (changePercent == 0) {
                                cb.onVolatilityReset();
                            } else {
                                cb.onVolatilityChanged(changePercent);
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - set value in model");
        }
    }

    public FilterManager getTableDefinition() {
        return tableDefinition;
    }

    /**
     * Re-applies the filters to the existing rows without reloading from the source. The order
     * matters: expansion needs the new filteredRows, the visible list needs the expansion, and
     * listeners are told last.
     */
    final void refreshAll() {
        updateFilteredRows();
        updateExpandedRows();
        updateDisplayedRows();
        updateAlteredGroups();
        updateInstrumentRows();
        fireTableChanged();
    }

    /**
     * Rebuilds every row from the source, then the unfiltered group list. When source is null the
     * list stays empty, so the per-row loop never reaches source.
     */
    private void updateUnfilteredRows(PriceStore source) {
        try {
            // Both lists are locked during the copy; the fill-in loop below runs after the lock is
            // released.
            synchronized (unfilteredRows) {
                unfilteredRows.clear();

                if (source != null) {
                    ObjectListView instruments = source.getInstruments();

                    synchronized (instruments.getList()) {
                        for (Contract instrument : (Iterable<Contract>) instruments) {
                            PositionRow row = new PositionRow(instrument);
                            unfilteredRows.add(row);
                        }
                    }
                }
            }

            Instrument instrument = Instrument.getInstance();

            for (int i = 0; i < unfilteredRows.size(); i++) {
                PositionRow row = (PositionRow) unfilteredRows.get(i);

                if (row != null) {
                    Contract contract = row.getInstrument();
                    // The original price fills its cell only when it is a number.
                    double originalPrice = source.getOriginalPrice(contract);

                    if (!Double.isNaN(originalPrice)) {
                        String priceText = PriceCodec.formatValue(contract.getPriceSymbol(), originalPrice);
                        row.setValue(ParameterField.PRICE_ORIGINAL, priceText);
                    }

                    double modifiedPrice = source.getAdjustedPrice(contract);

                    // Modified price, deviation count and percent are filled only when the
                    // adjusted price is a number that differs from the original. Double.compare
                    // treats a NaN original as different, so an adjusted price with no original
                    // still shows.
                    if (!Double.isNaN(modifiedPrice) && Double.compare(originalPrice, modifiedPrice) != 0) {
                        String modText = PriceCodec.formatValue(contract.getPriceSymbol(), modifiedPrice);
                        row.setValue(ParameterField.PRICE_MODIFIED, modText);
                        int deviationCount = source.getDeviations(contract);
                        String deviationText = instrument.formatCount(deviationCount);
                        row.setValue(ParameterField.PRICE_DEVIATIONS, deviationText);
                        double percentChange = source.getEditedValue(contract);
                        String percentText = instrument.formatPercent(percentChange);
                        row.setValue(ParameterField.PRICE_PERCENT, percentText);
                    }

                    // Volatility cells and net position are filled for every row, whether or not
                    // its price is overridden.
                    instrument.syncRowVolatility(row, source);
                    NetPosition netPosition = source.getNetPosition(contract);
                    String posText = instrument.formatPosition(netPosition);
                    row.setValue(ParameterField.NET_POSITION, posText);
                }
            }

            // Group the rows by exchange, category, product and kind
            ObjectList groupingSequence = new ObjectList(4);
            groupingSequence.add(GroupType.EXCHANGE);
            groupingSequence.add(GroupType.CATEGORY);
            groupingSequence.add(GroupType.PRODUCT);
            groupingSequence.add(GroupType.KIND);
            GroupBuilder groupBuilder = new GroupBuilder(groupingSequence.getView(), unfilteredRows.getView());
            ObjectList groupedRows = groupBuilder.buildGroups();

            // Only the group rows of the result are kept; the grouped list, builder and sequence
            // are released once the groups are copied out.
            synchronized (alteredGroups) {
                alteredGroups.clear();

                for (PositionRow row : (Iterable<PositionRow>) groupedRows.getView()) {
                    if (row instanceof InstrumentGroup) {
                        InstrumentGroup group = (InstrumentGroup) row;
                        alteredGroups.add(group);
                    }
                }
            }

            groupedRows.release();
            groupBuilder.release();
            groupingSequence.release();
            // Reapplies remembered expansion and group values to the newly built unfiltered
            // groups.
            expandState.restoreStatus(alteredGroups.getView());
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update unfiltered rows");
        }
    }

    /**
     * Runs the current filters over all rows and regroups the survivors in the same four-level
     * order as the unfiltered rows.
     */
    private void updateFilteredRows() {
        try {
            ObjectList filtered = tableDefinition.filter(unfilteredRows);
            // Group the filtered rows by exchange, category, product and kind
            ObjectList groupingSequence = new ObjectList(4);
            groupingSequence.add(GroupType.EXCHANGE);
            groupingSequence.add(GroupType.CATEGORY);
            groupingSequence.add(GroupType.PRODUCT);
            groupingSequence.add(GroupType.KIND);
            GroupBuilder groupBuilder = new GroupBuilder(groupingSequence.getView(), filtered.getView());
            ObjectList groupedRows = groupBuilder.buildGroups();

            synchronized (filteredRows) {
                filteredRows.clear();
                filteredRows.addAll(groupedRows.getView());
            }

            groupBuilder.release();
            groupingSequence.release();
            // The intermediate filter result is released after the grouped rows have been copied
            // into filteredRows.
            filtered.release();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update filtered rows");
        }
    }

    /**
     * Only ever marks groups expanded, never collapsed, and restoreStatus then pushes the
     * remembered state onto the filtered groups.
     */
    private void updateExpandedRows() {
        try {
            // Top-level groups and their direct sub-groups are always shown expanded
            if (filteredRows.size() > 0) {
                for (PositionRow row : (Iterable<PositionRow>) filteredRows) {
                    if (row instanceof InstrumentGroup) {
                        InstrumentGroup group = (InstrumentGroup) row;

                        if (!expandState.isExpanded(group)) {
                            expandState.setExpanded(group, true);
                        }

                        for (PositionRow childRow : (Iterable<PositionRow>) group.getChildren()) {
                            if (childRow instanceof InstrumentGroup) {
                                InstrumentGroup childGroup = (InstrumentGroup) childRow;

                                if (!expandState.isExpanded(childGroup)) {
                                    expandState.setExpanded(childGroup, true);
                                }
                            }
                        }
                    }
                }
            }

            expandState.restoreStatus(filteredRows.getView());
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update expanded rows");
        }
    }

    /**
     * Recursively marks the group and every nested sub-group expanded in expandState.
     */
    private void expandGroup(InstrumentGroup group) {
        if (!expandState.isExpanded(group)) {
            expandState.setExpanded(group, true);
        }

        for (PositionRow row : (Iterable<PositionRow>) group.getChildren()) {
            if (row instanceof InstrumentGroup) {
                InstrumentGroup childGroup = (InstrumentGroup) row;
                expandGroup(childGroup);
            }
        }
    }

    /**
     * Mirror of expandGroup: recursively marks the group and every nested sub-group collapsed.
     */
    private void collapseGroup(InstrumentGroup group) {
        if (expandState.isExpanded(group)) {
            expandState.setExpanded(group, false);
        }

        for (PositionRow row : (Iterable<PositionRow>) group.getChildren()) {
            if (row instanceof InstrumentGroup) {
                InstrumentGroup childGroup = (InstrumentGroup) row;
                collapseGroup(childGroup);
            }
        }
    }

    /**
     * Expands groups at every depth, then rebuilds the visible rows. Filtering is not rerun, so
     * only groups already in filteredRows are affected.
     */
    public void expandAllGroups() {
        try {
            if (filteredRows.size() > 0) {
                for (PositionRow row : (Iterable<PositionRow>) filteredRows) {
                    if (row instanceof InstrumentGroup) {
                        InstrumentGroup group = (InstrumentGroup) row;
                        expandGroup(group);
                    }
                }
            }

            expandState.restoreStatus(filteredRows.getView());
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - execute expand all groups");
        }

        updateDisplayedRows();
        updateAlteredGroups();
        fireTableChanged();
    }

    /**
     * Collapses every group, then calls updateExpandedRows, which marks the top-level groups and
     * their direct sub-groups expanded again. The net effect is that only groups two or more
     * levels down stay collapsed.
     */
    public void collapseAllGroups() {
        try {
            if (filteredRows.size() > 0) {
                for (PositionRow row : (Iterable<PositionRow>) filteredRows) {
                    if (row instanceof InstrumentGroup) {
                        InstrumentGroup group = (InstrumentGroup) row;
                        collapseGroup(group);
                    }
                }
            }

            expandState.restoreStatus(filteredRows.getView());
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - execute collapse all groups");
        }

        updateExpandedRows();
        updateDisplayedRows();
        updateAlteredGroups();
        fireTableChanged();
    }

    /**
     * Rebuilds displayedRows from scratch by collecting from the filtered rows, starting at depth
     * 0, while holding the displayed list's lock.
     */
    private void updateDisplayedRows() {
        try {
            synchronized (displayedRows) {
                displayedRows.clear();
                Instrument instrument = Instrument.getInstance();
                ObjectListView filteredView = filteredRows.getView();
                instrument.collectDisplayed(0, filteredView, displayedRows);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update displayed rows");
        }
    }

    /**
     * Refreshes each unfiltered group, then captures state from those groups and applies it to the
     * filtered rows, carrying it across to what the table shows.
     */
    private void updateAlteredGroups() {
        try {
            Instrument instrument = Instrument.getInstance();

            synchronized (alteredGroups) {
                for (InstrumentGroup group : (Iterable<InstrumentGroup>) alteredGroups) {
                    instrument.refreshAlteredGroup(group);
                }
            }

            ObjectListView groupsView = alteredGroups.getView();
            expandState.captureSelection(groupsView);
            ObjectListView filteredView = filteredRows.getView();
            expandState.applySelection(filteredView);
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update altered groups");
        }
    }

    /**
     * Syncs the filtered rows with the current source, which may be null here.
     */
    private void updateInstrumentRows() {
        Instrument instrument = Instrument.getInstance();
        ObjectListView filteredView = filteredRows.getView();
        instrument.syncRowsWithStore(filteredView, instrumentSource);
    }

    /**
     * Forgets all remembered expansion and group values; setInstrumentSource calls it whenever the
     * source object changes.
     */
    public void clearExpandState() {
        expandState.clearStatus();
    }

    /**
     * Always reloads, even when the same source is passed again; only a different source clears
     * the remembered state first. The steps rebuild the rows and unfiltered groups, filter,
     * expand, flatten, carry group state across, sync and notify.
     */
    public void setInstrumentSource(PriceStore source) {
        if (this.instrumentSource != source) {
            this.instrumentSource = source;
            clearExpandState();
        }

        updateUnfilteredRows(source);
        updateFilteredRows();
        updateExpandedRows();
        updateDisplayedRows();
        updateAlteredGroups();
        updateInstrumentRows();
        fireTableChanged();
    }

    /**
     * Refreshes cell values from the source without rebuilding, filtering or regrouping, so row
     * positions stay the same. Contracts added to or removed from the source are not picked up
     * here.
     */
    public void onInstrumentDataChanged() {
        PriceStore source = this.instrumentSource;

        if (source == null) {
            return;
        }

        try {
            synchronized (filteredRows) {
                Instrument instrument = Instrument.getInstance();

                for (PositionRow row : (Iterable<PositionRow>) filteredRows) {
                    instrument.syncRowWithStore(row, source);
                }
            }

            updateAlteredGroups();
            updateInstrumentRows();
            fireTableChanged();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - update based on instrument data");
        }
    }

    /**
     * Reads the flag held on the group object itself, not expandState.
     */
    public boolean isGroupExpanded(InstrumentGroup group) {
        return group.isExpanded();
    }

    /**
     * Returns early when the state already matches. Otherwise it updates the group, expandState
     * and the same-keyed group in alteredGroups, then rebuilds only the visible list; filters and
     * group values are not recomputed.
     */
    public void setGroupExpanded(InstrumentGroup group, boolean expanded) {
        if (group.isExpanded() == expanded) {
            return;
        }

        group.setExpanded(expanded);
        expandState.setExpanded(group, expanded);
        // Mirror the change on the matching group among the unfiltered groups
        Instrument instrument = Instrument.getInstance();
        String pathKey = instrument.groupKey(group);
        ObjectListView groupsView = alteredGroups.getView();
        InstrumentGroup counterpart = instrument.findGroupByKey(pathKey, groupsView);

        if (counterpart != null) {
            counterpart.setExpanded(expanded);
        }

        updateDisplayedRows();
        fireTableChanged();
    }

    /**
     * Writes the value on the group, into expandState and onto the unfiltered counterpart found by
     * path key. It fires no table change, so the view shows the value only after a later refresh
     * or notification.
     */
    public void setPricePercent(InstrumentGroup group, String value) {
        group.setValue(ParameterField.PRICE_PERCENT, value);
        expandState.setPricePercent(group, value);
        Instrument instrument = Instrument.getInstance();
        String pathKey = instrument.groupKey(group);
        ObjectListView groupsView = alteredGroups.getView();
        InstrumentGroup counterpart = instrument.findGroupByKey(pathKey, groupsView);

        if (counterpart != null) {
            counterpart.setValue(ParameterField.PRICE_PERCENT, value);
        }
    }

    /**
     * Same three-way update as setPricePercent, for the deviations field, also without notifying
     * listeners.
     */
    public void setPriceDeviations(InstrumentGroup group, String value) {
        group.setValue(ParameterField.PRICE_DEVIATIONS, value);
        expandState.setPriceDeviations(group, value);
        Instrument instrument = Instrument.getInstance();
        String pathKey = instrument.groupKey(group);
        ObjectListView groupsView = alteredGroups.getView();
        InstrumentGroup counterpart = instrument.findGroupByKey(pathKey, groupsView);

        if (counterpart != null) {
            counterpart.setValue(ParameterField.PRICE_DEVIATIONS, value);
        }
    }

    /**
     * Same three-way update as setPricePercent, for the volatility percent field, also without
     * notifying listeners.
     */
    public void setVolatilityPercent(InstrumentGroup group, String value) {
        group.setValue(ParameterField.VOLATILITY_PERCENT, value);
        expandState.setVolatilityPercent(group, value);
        Instrument instrument = Instrument.getInstance();
        String pathKey = instrument.groupKey(group);
        ObjectListView groupsView = alteredGroups.getView();
        InstrumentGroup counterpart = instrument.findGroupByKey(pathKey, groupsView);

        if (counterpart != null) {
            counterpart.setValue(ParameterField.VOLATILITY_PERCENT, value);
        }
    }

    /**
     * Returns the remembered expansion state in a form that restoreExpandState accepts later.
     */
    public RowHolder getExpandState() {
        return expandState.getExpandedState();
    }

    /**
     * Installs the saved state, then expands each unfiltered group whose path key the holder
     * lists, skipping keys with no matching group. restoreStatus then applies the state to the
     * filtered rows before the visible list is rebuilt.
     */
    public void restoreExpandState(RowHolder holder) {
        try {
            expandState.setExpandedState(holder);
            Instrument instrument = Instrument.getInstance();
            ObjectListView holderRows = holder.getRows();

            for (String pathKey : (Iterable<String>) holderRows) {
                ObjectListView groupsView = alteredGroups.getView();
                InstrumentGroup group = instrument.findGroupByKey(pathKey, groupsView);

                if (group != null) {
                    group.setExpanded(true);
                }
            }

            expandState.restoreStatus(filteredRows.getView());
            updateDisplayedRows();
            fireTableChanged();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - restore the expanded status");
        }
    }

    @Override
    public void addTableModelListener(TableModelListener listener) {
        tableListeners.add(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        // Removal matches the listener by identity, not by equals.
        tableListeners.removeIdentity(listener);
    }

    /**
     * From a thread other than the event dispatch thread, it queues a FireChangeTask, which calls
     * this method again on that thread. One event covering the whole table is sent; a listener
     * that throws stops delivery to the listeners after it, and the error is reported.
     */
    final void fireTableChanged() {
        // Listeners are only notified on the event dispatch thread
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new FireChangeTask(this));
            return;
        }

        try {
            TableModelEvent event = new TableModelEvent(this);

            for (int i = 0; i < tableListeners.size(); i++) {
                TableModelListener listener = (TableModelListener) tableListeners.get(i);
                listener.tableChanged(event);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "WI - notify listeners");
        }
    }

    private boolean isLocked() {
        boolean locked = false;
        VolumeModel lock = lockState;

        if (lock != null) {
            locked = !lock.isEnabled();
        }

        return locked;
    }

    /**
     * Each of these three getters returns null while no price source is set.
     */
    public PriceQuote getPositionFor(ContractDetails contract) {
        return instrumentSource == null ? null : instrumentSource.getPriceQuote(contract);
    }

    public VolatilityQuote getQuoteFor(ContractDetails contract) {
        return instrumentSource == null ? null : instrumentSource.getVolatilityResult(contract);
    }

    public DeviationCalculator getPriceModel() {
        return instrumentSource == null ? null : instrumentSource.getDeviationCalculator();
    }
}
