/*
 * Carries one report from the execution venue: account settings, label, event state, owner,
 * message and an arbitrary payload. It also holds a timestamp that setPayload takes from the
 * payload's own time where the payload type is known. The extra getters return the same fields
 * under other names. equals and hashCode both cover all seven fields, so reports that are equal
 * also hash alike.
 */
package CVS.r.order;

import CVS.order.EventType;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;

import java.util.Objects;

/* Used to store information about feedback from the execution venue, with the time taken from its payload.
 * 
 *
 */
public class ExecutionReport {
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExecutionReport) {
            ExecutionReport another = (ExecutionReport) obj;
            // Object fields are compared null-safely, while the state is compared by identity and
            // the timestamp by exact millisecond value.
            return SwingUtils2.equalsNullSafe(another.source, source) && SwingUtils2.equalsNullSafe(another.label, label)
                   && another.state == state && SwingUtils2.equalsNullSafe(another.owner, owner) && SwingUtils2.equalsNullSafe(another.message, message) &&
                   SwingUtils2.equalsNullSafe(another.payload, payload) && another.timestamp == timestamp;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(payload);
        result = prime * result + Objects.hashCode(label);
        result = prime * result + Objects.hashCode(source);
        result = prime * result + Objects.hashCode(message);
        result = prime * result + Long.hashCode(timestamp);
        result = prime * result + Objects.hashCode(owner);
        result = prime * result + Objects.hashCode(state);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.borrow();
        // The label and a space are prefixed only when the label is set; a null message is
        // appended as the text "null".
        if (label != null) {
            sb.append(label);
            sb.append(' ');
        }
        sb.append(getMessage());
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }

    public void setSource(AccountSettings source) {
        this.source = source;
    }

    public AccountSettings getSource() {
        return source;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setState(EventType state) {
        this.state = state;
    }

    public EventType getState() {
        return state;
    }

    public void setOwner(String id) {
        this.owner = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The payload is stored before the time lookup, so it is kept even when that lookup fails.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
        // extrapolate time values
        try {
            if (payload instanceof OrderPlacedInfo) {
                timestamp = ((OrderPlacedInfo) payload).getOrder().getSourceTime().getMillis();
            } else if (payload instanceof OrderReplacedInfo) {
                timestamp = ((OrderReplacedInfo) payload).getOrder().getSourceTime().getMillis();
            } else if (payload instanceof CVSOrder) {
                // For a CVSOrder, the target time wins over the source time whenever it is set.
                if (((CVSOrder) payload).getTargetTime() != null) {
                    timestamp = ((CVSOrder) payload).getTargetTime().getMillis();
                } else {
                    timestamp = ((CVSOrder) payload).getSourceTime().getMillis();
                }
            } else if (payload instanceof FilledOrder) {
                timestamp = ((FilledOrder) payload).getTimestamp().getMillis();
            }
        } catch (Throwable t) {
            // Any failure, such as a payload whose order or time is null, is only reported, and
            // the timestamp keeps its earlier value.
            ErrorReporter.report(t, getClass(), "exception setting time from " + this.payload);
        }
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * The same values under the names the message windows use.
     */
    public EventType getEventType() {
        return state;
    }

    public AccountSettings getAccountSettings() {
        return source;
    }

    public AccountSettings getSettings() {
        return source;
    }

    public String getTitle() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Defaults to the creation time, and payloads of any other type leave it there.
     */
    private long timestamp = System.currentTimeMillis();
    private AccountSettings source;
    private String label;
    private EventType state;
    private String owner;
    private String message;
    private Object payload;
}
