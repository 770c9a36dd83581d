/*
 * One row of an ItemList: an order position, its displayed index and a selected flag that starts
 * false and is toggled by the list's mouse handler. The list argument is only checked for null and
 * is not stored.
 */
package CVS.M.pages;

import app.order.text.OrderText;
import CVS.dom.connection.FilledOrder;
import CVS.order.EventType;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.PositionWrapper;

import java.util.Objects;

public class ListItem {
    private PositionWrapper file;
    private boolean selected;
    private final int index;

    ListItem(ItemList list, PositionWrapper file, int index) {
        Objects.requireNonNull(list);
        this.file = file;
        this.selected = false;
        this.index = index;
    }

    public PositionWrapper getFile() {
        return this.file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isPartiallyFillable() {
        // Each check short-circuits. The result is true only for an existing position whose source
        // the settings allow, whose event is a partial or new fill, and whose payload is a
        // FilledOrder that OrderText reports as unreported.
        return this.file != null && OrderEntrySettings.getInstance().isOrderAllowed(this.file.getSource()) && (this.file.getEventType() == EventType.PARTIAL_FILL || this.file.getEventType() == EventType.NEW_FILL) && this.file.getPayload() instanceof FilledOrder && OrderText.isUnreported((FilledOrder)this.file.getPayload());
    }

    public int getIndex() {
        return this.index;
    }
}
