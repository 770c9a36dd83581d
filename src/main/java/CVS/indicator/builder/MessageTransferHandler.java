/*
 * Lets a JList of Indicator objects be dragged as a copy, exporting the selected indicator's name
 * as a string. Once an export ends, it advances the indicator popup sequence if its current step
 * is the drag-and-drop step.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.dnd.StringTransferable;

import java.awt.datatransfer.Transferable;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

class MessageTransferHandler extends TransferHandler {
    //-------------------------------------------------------------------------
    final IndicatorBuilderPanel panel;

    //-------------------------------------------------------------------------
    MessageTransferHandler(IndicatorBuilderPanel owner) {
        panel = Objects.requireNonNull(owner);
    }

    //-------------------------------------------------------------------------
    // override parent class methods

    public int getSourceActions(JComponent c) {
        // Only COPY is offered, so a drop target cannot move the item out of the list.
        return COPY;
    }

    protected Transferable createTransferable(JComponent c) {
        JList list = (JList) c;
        Indicator ind = (Indicator) list.getSelectedValue();
        return new StringTransferable(ind.getName());
    }

    protected void exportDone(JComponent c, Transferable t, int a) {
        // Runs after every export whatever its action or outcome, since a is not checked.
        if (panel.indicatorPopupMenu.isPopupSelected(
                "id_popup_drag_drop_indicator_on_chart")) {
            panel.indicatorPopupMenu.next();
        }
    }
}
