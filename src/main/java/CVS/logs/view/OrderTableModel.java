/*
 * Shows log entries from a FilteredLogModel as Swing table rows, newest first, by mapping row r to
 * entry count - 1 - r. The constructor builds the column set, registers four columns as string
 * attributes of a FilterManager that reads values through ColumnValueExtractor, and hands the
 * manager to the feed with this model as entry listener. Feed callbacks become table events run
 * through SwingUtils.invokeNowOrLater, either a full data change or a single inserted row.
 */
package CVS.logs.view;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;

import java.util.function.Predicate;

import javax.swing.table.TableColumn;

/**
 * Provides table model of scrollable activity pane
 * <p>
 * Responds to user required activity columns
 * Communicates activity information to Model and View
 * where rows are listed in descending time
 *
 */
class OrderTableModel extends BaseTableModel implements EntryListener {
    /**
     * Column set whose identifiers drive getValueAt and whose headers name the filter attributes.
     */
    private LogsTableDefaults columnModel;
    private FilteredLogModel feed;
    /**
     * Evaluator the filter manager uses to read column values from entries.
     */
    private ColumnValueExtractor eventSource;
    private FilterManager columnDefinitions;

    /**
     * constructor for generic order table model
     *
     * @param predicate filter applied to the log entries
     */
    public OrderTableModel(Predicate predicate) {
        columnModel = new LogsTableDefaults();

        eventSource = new ColumnValueExtractor(columnModel);
        columnDefinitions = new FilterManager();
        columnDefinitions.setEvaluator(eventSource);

        // Filter attributes are keyed by each column's header text, looked up from its identifier.
        String STATUS = columnModel.getHeaderByIdentifier("ST");
        String ACCOUNT = columnModel.getHeaderByIdentifier("AC");
        String ORDERID = columnModel.getHeaderByIdentifier("ORD");
        String ACTION = columnModel.getHeaderByIdentifier("ACT");

        columnDefinitions.addAttributeType(STATUS, ValueType.STRING);
        columnDefinitions.addAttributeType(ACCOUNT, ValueType.STRING);
        columnDefinitions.addAttributeType(ORDERID, ValueType.STRING);
        columnDefinitions.addAttributeType(ACTION, ValueType.STRING);

        // Drops any filter held for the status header before the feed starts using the manager.
        columnDefinitions.removeFilter(STATUS);
        // Created last so the feed gets a fully set up filter manager; this model is passed as its
        // listener.
        feed = new FilteredLogModel(this, columnDefinitions,predicate);
    } // OrderTableModel

    public void release() {
        // The feed is released before the filter manager and extractor it uses are reset, and the
        // columns are reinitialized last.
        feed.release();
        columnDefinitions.reset();
        eventSource.release();
        columnModel.initialize();
    } // release

    public LogsTableDefaults getColumns() {
        return columnModel;
    }

    @Override
    public int getRowCount() {
        // Row count equals the feed's entry count; zero without a feed.
        return (feed == null) ? 0 : feed.entryCount();

    } // getRowCount

    public LogEntry getEvent(int row) {
        // Maps the view row back to a feed index; an out-of-range row becomes -1, and that is what
        // entryAt receives.
        return (feed == null) ? null : feed.entryAt(toViewRowChecked(row));
    } // getEvent

    /**
     * @param column column index
     * @return identifierString of column
     */
    public String getColumnIdentifier(int column) {
        // Returns null when there is no column model or no column at that index.
        String name = null;
        LogsTableDefaults model = columnModel;
        if (model != null) {
            TableColumn col = model.getColumn(column);
            if (col != null) {
                name = col.getIdentifier().toString();
            }
        }
        return name;
    } // getColumnIdentifier

    /**
     * Gets table cell value at specified coordinate
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Any failure is reported and gives a null cell instead of an exception in the table.
        Object value = null;
        try {
            LogsTableDefaults model = columnModel;
            if (model != null) {
                LogEntry evt = getEvent(row);
                if (evt != null) {
                    TableColumn pane = model.getColumn(col);
                    if (pane != null) {
                        value = getCellValue(evt, pane.getIdentifier().toString());
                    }
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - table model - get value");
        }
        return value;
    } // getValueAt

    /**
     * internal use
     *
     * @param evt activity source
     * @param id  identifier string of column
     * @return corresponding cell identifier value from activity
     */
    private Object getCellValue(LogEntry evt, String id) {
        String value = null;
        try {
            // Identifiers with no branch give a null cell; ST and AC are read from the entry's
            // session.
            if (id == "ST") {
                value = evt.getSession().getSymbol();
            } else if (id == "AC") {
                value = evt.getSession().getLabel();
            } else if (id == "DT") {
                value = formatTime(evt.getTimestamp());
            } else if (id == "ORD") {
                value = evt.getOrderId();
            } else if (id == "ACT") {
                value = evt.getAction();
            } else if (id == "MSG") {
                value = evt.getExtra();
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - table model - get value");
        }
        return value;
    } // getCellValue

    @Override
    public void onRebuilt() {
        // A rebuild can change every row, so the whole table is refreshed.
        SwingUtils.invokeNowOrLater(new DataChangedTask(this));
    }

    @Override
    public void onEntryAdded(LogEntry entry) {
        if (feed != null) {
            // Converts the new entry's feed index to its view row: with 5 entries, index 4 (the
            // newest) is row 0. An index outside 0..4, such as -1, sends no insert event.
            int index = feed.indexOf(entry);
            int row = toViewRow(index);
            if (row >= 0) {
                SwingUtils.invokeNowOrLater(new RowInsertedTask(this, row));
            }
        }
    } // onEntryAdded

    private int toViewRow(int originalId) {
        int result = -1;
        if (feed != null) {
            int count = feed.entryCount();
            if ((originalId >= 0) && (originalId < count)) {
                // Reverses the order: row = count - index - 1, and -1 when the index is out of
                // range.
                result = (count - originalId - 1);
            }
        }
        return result;
    } // toViewRow

    private int toViewRowChecked(int viewId) {
        int result = -1;
        if (feed != null) {
            int count = feed.entryCount();
            if ((viewId >= 0) && (viewId < count)) {
                // Same formula, used from view row to feed index; it is its own inverse, so with
                // count 5, row 1 gives index 3.
                result = (count - viewId - 1);
            }
        }
        return result;
    } // toViewRowChecked

    /**
     * @param epochtime activity time
     * @return formatted pattern date string
     */
    public String formatTime(long epochtime) {
        PatternDateFormat format = PatternDateFormat.getDateTimeFormat();
        // A zero time means unset and shows as an empty string.
        if (epochtime != 0L) {
            return format.format(epochtime);
        }
        return "";
    } // formatTime

    public FilterManager getColumnDefinitions() {
        return this.columnDefinitions;
    } // getColumnDefinitions

    public FilterApplyListener getFilterModel() {
        // Exposes the feed's filter-apply listener; this requires a feed.
        return feed.getListener();
    }
} // OrderTableModel
