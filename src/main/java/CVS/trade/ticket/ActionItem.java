/*
 * Wraps an OrderSubmitAction with its display label so it can be an item in a combo box. toString
 * supplies the shown text, and equality and hash depend only on the action, so two items with the
 * same action but different labels are equal.
 */
package CVS.trade.ticket;

import java.util.Objects;

class ActionItem {

    public OrderSubmitAction action;
    public String label;

    public ActionItem(OrderSubmitActionPane pane, OrderSubmitAction action, String label) {        
        super();
        // The pane is only checked for null and is not kept; a null pane throws
        // NullPointerException.
        Objects.requireNonNull(pane);
        this.action = action;
        this.label = label;
    }

    public OrderSubmitAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(action);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        try {
            ActionItem item = (ActionItem)o;
            return action == item.action;
        } catch (Throwable e) {
            return false;
        }
    }
}
