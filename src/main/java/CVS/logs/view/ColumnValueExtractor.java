/*
 * Supplies filter code with the text of a log entry for a given column, so column filters can
 * match on strategy symbol, account label, order id or action. The column model is held until
 * release drops it; after that every lookup yields null.
 */
package CVS.logs.view;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.G.filter.manager.ValueExtractor;

class ColumnValueExtractor extends LifecycleObject implements ValueExtractor {
    private LogsTableDefaults model;

    public ColumnValueExtractor(LogsTableDefaults model) {
        super();
        this.model = model;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        model = null;
        super.release();
    }

    @Override
    public Object extract(Object object, String columnName) {
        String value = null;
        try {
            // Reading the field once into a local keeps a concurrent release from nulling it
            // between the comparisons below.
            LogsTableDefaults model = this.model;
            if (object != null && columnName != null && model != null) {
                if (object instanceof LogEntry entry) {
                    // The incoming name is matched against header text, not the short identifier;
                    // columns with no branch here (DT, OT, MSG) leave the result null.
                    if (columnName.equals(model.getHeaderByIdentifier("ST"))) {
                        value = entry.getSession().getSymbol();
                    }
                    if (columnName.equals(model.getHeaderByIdentifier("AC"))) {
                        value = entry.getSession().getLabel();
                    }
                    if (columnName.equals(model.getHeaderByIdentifier("ORD"))) {
                        value = entry.getOrderId();
                    }
                    if (columnName.equals(model.getHeaderByIdentifier("ACT"))) {
                        value = entry.getAction();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - filters - extract value");
        }
        return value;
    }
}
