/*
 * Wraps a ParamMap of order-event fields as a log entry and derives its icon, timestamp text,
 * source, category and text from specific field tags, with missing fields giving empty strings or
 * 0. The styled document comes from AuditEventBuilder.formatOrderEvent, fed with the params, the
 * current attribute set and a live-format flag taken from OrderEntrySettings. getTitle builds and
 * caches that document, and getDocument reuses it only once it has been cached. Two entries match
 * when their param maps are equal.
 */
package CVS.order.log;

import CVS.IconLoader;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.PatternDateFormat;

import javax.swing.Icon;
import javax.swing.text.SimpleAttributeSet;

public class OrderLogEntry implements LogEntry {

    private static final Icon WARNING_ICON = IconLoader.loadIcon("Warning");
    private static final Icon INFO_ICON = IconLoader.loadIcon("Info");

    /**
     * Shared by every instance and created on the first getMessage call.
     */
    private static PatternDateFormat timeFormatter = null;

    private StyledLogDocument document = null;

    private OrderEntrySettings displaySettings = OrderEntrySettings.getInstance();

    /**
     * Captured once per entry when it is created, so later changes to the settings do not alter
     * this entry's formatting.
     */
    private boolean useLiveFormat = displaySettings.isFullMessages();

    private SimpleAttributeSet attributes = null;

    private ParamMap params = new ParamMap();

    public OrderLogEntry(ParamMap params) {
        this.params = params;        
    }

    @Override
    public boolean isEmpty() {
        // True only when TRADING_TYPE is present and equals "LT" ignoring case; getSource uses
        // this to pick the firm-qualified form.
        if ((params.getValue(FieldTag.TRADING_TYPE) != null) && params.getValue(FieldTag.TRADING_TYPE).equalsIgnoreCase("LT")) return true;
        else return false;
    }

    @Override
    public Icon getIcon() {            
        // Rejected, suspended and busted-fill events show a warning, any other event shows info,
        // and an entry with no event also shows a warning.
        if (params.getValue(FieldTag.EVENT) != null) {
            if (params.getValue(FieldTag.EVENT).equalsIgnoreCase(ReportEventType.ORDER_REJECTED.toString()) || 
                    params.getValue(FieldTag.EVENT).equalsIgnoreCase(ReportEventType.ORDER_SUSPENDED.toString()) ||
                    params.getValue(FieldTag.EVENT).equalsIgnoreCase(ReportEventType.BUSTED_FILL.toString()))
            {
                return WARNING_ICON;
            } else return INFO_ICON;
        } else return WARNING_ICON;
    }

    @Override
    public long getTimestamp() {
        if (params.getValue(FieldTag.TIMESTAMP) != null) {
            // Long.parseLong throws NumberFormatException if the stored timestamp is not a decimal
            // number.
            return Long.parseLong(params.getValue(FieldTag.TIMESTAMP));
        } else return 0L;
    }

    @Override
    public String getMessage() {
        if (timeFormatter == null) {
            timeFormatter = PatternDateFormat.getDateTimeFormat();
        }
        // A timestamp of 0 yields an empty string rather than a formatted epoch time.
        if ((params.getValue(FieldTag.TIMESTAMP) != null) && (getTimestamp() != 0L)) {
            return timeFormatter.format(getTimestamp());
        } else return "";
    }

    @Override
    public String getSource() { 
        if ((params.getValue(FieldTag.ACCOUNT) != null) && (params.getValue(FieldTag.ACCOUNT_NAME) != null)) {
            // For example, account "A1", no firm and name "Main" gives "A1@-Main" here, and
            // "A1-Main" in the other branch.
            if (isEmpty()) return params.getValue(FieldTag.ACCOUNT) + "@" + (params.getValue(FieldTag.FIRM) == null ? "" : params.getValue(FieldTag.FIRM)) + "-" + params.getValue(FieldTag.ACCOUNT_NAME);
            else return params.getValue(FieldTag.ACCOUNT) + "-" + params.getValue(FieldTag.ACCOUNT_NAME);
        } else if (params.getValue(FieldTag.ACCOUNT) != null) {
            return params.getValue(FieldTag.ACCOUNT);
        } else return ""; 
    }

    @Override
    public String getCategory() { 
        if (params.getValue(FieldTag.ORDER_NUMBER) != null) return params.getValue(FieldTag.ORDER_NUMBER);
        else return "";          
    }

    @Override
    public StyledLogDocument getDocument() {
        if (attributes == null) {
            attributes = new SimpleAttributeSet();
        } 
        if (document == null) {
            // Until getTitle has cached a document, every call builds a new one from the current
            // attributes.
            return AuditEventBuilder.formatOrderEvent(params, attributes, useLiveFormat);
        } else {
            return document;
        }
    }

    @Override
    public String getTitle() { 
        if (attributes == null) {
            attributes = new SimpleAttributeSet();
        }
        if (document == null) {
            document = AuditEventBuilder.formatOrderEvent(params, attributes, useLiveFormat);
        }
        return (document == null ? "" : document.toString());          
    }

    @Override
    public ParamMap getSeverity() { return params; }

    @Override
    public void applyStyle(SimpleAttributeSet attributes) {
        if (this.attributes == null) {
            this.attributes = new SimpleAttributeSet();
        }
        // The incoming set is cloned, so later changes by the caller do not reach this entry; the
        // clone is used only by builds that happen after this call.
        this.attributes = (SimpleAttributeSet) attributes.clone();
    }

    @Override
    public boolean matches(LogEntry other) {
        // Equality of the whole param map decides the match, and other.getSeverity() returns that
        // entry's params.
        if (params.equals(other.getSeverity())) return true;
        else return false;
    }

    @Override
    public String getText() {
        if (params.getValue(FieldTag.ENTERED_BY) != null) return params.getValue(FieldTag.ENTERED_BY);
        else return "";          
    }
}
