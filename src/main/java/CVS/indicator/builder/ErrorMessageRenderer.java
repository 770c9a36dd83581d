/*
 * Renders each Diagnostic in the message list and turns mouse events on a cell into actions.
 * Reportable errors are drawn by errorRenderer2 with a MessageCellRenderer as its delegate, and
 * other diagnostics by the MessageCellRenderer alone, which takes its icon and colour from the
 * static helpers here. MessageListPanel passes mouse events in through handleMouse. A click over a
 * marker asks the dispatcher to fix the message, a double click elsewhere asks it to select the
 * message, and pointer moves change which marker is highlighted. release disposes errorRenderer2
 * and clears the dispatcher and cellRenderer, which both render paths use.
 */
package CVS.indicator.builder;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.Severity;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * <h3>ErrorMessageRenderer</h3>
 * Renderer for error and warning messages in the indicator builder's
 * message panel
 */
class ErrorMessageRenderer extends LifecycleObject
        implements ListCellRenderer {
    //-------------------------------------------------------------------------
    private static final Color BLACK = Color.BLACK;
    private static final Color RED = Color.RED;
    /**
     * Warning text colour; errors use RED and any other severity BLACK.
     */
    private static final Color ORANGE = new Color(240, 120, 0);

    //-------------------------------------------------------------------------
    private MessageCellRenderer cellRenderer;
    private MarkerListRenderer errorRenderer2;
    private MessageActionDispatcher dispatcher;

    //-------------------------------------------------------------------------
    public ErrorMessageRenderer(MessageActionDispatcher a_dispatcher) {
        dispatcher = a_dispatcher;
        cellRenderer = new MessageCellRenderer(this);
        errorRenderer2 = new MarkerListRenderer();
    }

    //-------------------------------------------------------------------------
    public void release() {
        if (isReleased2()) return;

        errorRenderer2.dispose();
        dispatcher = null;
        cellRenderer = null;

        super.release();
    }

    //-------------------------------------------------------------------------
    // helpers

    /**
     * Render a diagnostic message cell
     *
     * @param list  the JList that contains the cell.
     * @param info  the diagnostic object holding all info
     * @param pos   a number indicating the position of the cell
     * @param left  if the item is selected.
     * @param right if the cell has the keyboard focus.
     * @return the cell renderer component for the diagnostic message
     */
    public Component renderMessage(JList list, Diagnostic info, int pos,
                                   boolean left, boolean right) {
        // Stays null when info is null, so a null list element yields no component.
        Component response = null;

        if (info != null) {
            // Only diagnostics that are both ERROR severity and reportable get the marker
            // renderer; a non-reportable error or any warning goes straight to cellRenderer and is
            // drawn without a marker.
            if ((info.getSeverity() == Severity.ERROR) &&
                    (info.isReportable())) {
                // The delegate is set again on every call, so errorRenderer2 always draws the cell
                // content through the current cellRenderer.
                errorRenderer2.setDelegateRenderer(cellRenderer);
                response = errorRenderer2.renderCell(list, info, pos, left, right);
            } else {
                response = cellRenderer.getListCellRendererComponent(list, info,
                        pos, left, right);
            }
        }

        return response;
    }

    /**
     * Maps severity to text colour: ERROR gives red, WARNING gives the orange shade, and any other
     * severity stays black. mi must be non-null because getSeverity is called on it.
     */
    static Color getMessageColor(Diagnostic mi) {
        Color col = BLACK;

        if (mi.getSeverity() == Severity.ERROR) col = RED;
        if (mi.getSeverity() == Severity.WARNING) col = ORANGE;

        return col;
    }

    /**
     * Starts from the plain message icon and swaps in the error or warning icon when the severity
     * matches; other severities keep the plain icon.
     */
    static Icon getMessageIcon(Diagnostic mi) {
        ImageIcon response = IconLoader.loadIcon("ib message");

        if (mi.getSeverity() == Severity.ERROR) {
            response = IconLoader.loadIcon("ib error message");
        }
        if (mi.getSeverity() == Severity.WARNING) {
            response = IconLoader.loadIcon("ib warning message");
        }

        return response;
    }

    /**
     * Handle mouse event, return whether event was handled
     *
     * @param event   the mouse event to handle
     * @param cellRect the rectangle of the cell that the event occurs
     * @param info    the diagnostic object holding all info
     * @return true if event was handled
     */
    public boolean handleMouse(MouseEvent event, Rectangle cellRect,
                               Diagnostic info) {
        // Stays false for a null event and for any event type other than click, move, enter and
        // exit, so presses and drags are left unhandled and MessageListPanel does not repaint for
        // them.
        boolean response = false;

        if (event != null) {
            if (event.getID() == MouseEvent.MOUSE_CLICKED) {
                response = handleMouseClicked(event, cellRect, info);
            } else if ((event.getID() == MouseEvent.MOUSE_MOVED) ||
                    (event.getID() == MouseEvent.MOUSE_ENTERED) ||
                    (event.getID() == MouseEvent.MOUSE_EXITED)) {
                response = handleMouseMoved(event, cellRect, info);
            }
        }

        return response;
    }

    private boolean handleMouseClicked(MouseEvent event, Rectangle cellRect,
                                       Diagnostic info) {
        boolean response = false;

        if (event != null) {
            try {
                // A click over the marker takes precedence; a click outside it selects the message
                // only when the click count is exactly 2, so single and triple clicks do nothing
                // there.
                if (errorRenderer2.isOverMarker(event, cellRect, info)) {
                    if (dispatcher != null) {
                        dispatcher.fixMessage(info);
                        response = true;
                    }
                } else {
                    if (event.getClickCount() == 2) {
                        dispatcher.selectMessage(info);
                        response = true;
                    }
                }
            } catch (Throwable t) {
                // A throw from the dispatcher is reported and leaves response false, because
                // response is set only after the call returns.
                ErrorReporter.report(t, getClass(), "IB - Error Message " +
                        "Renderer Controller - Handle mouse clicked event");
            }
        }

        return response;
    }

    private boolean handleMouseMoved(MouseEvent event, Rectangle cellRect,
                                     Diagnostic info) {
        boolean response = false;

        if (event != null) {
            try {
                if (errorRenderer2.isOverMarker(event, cellRect, info)) {
                    errorRenderer2.selectMarker(info);
                } else {
                    errorRenderer2.deselectAll();
                }

                // Every move, enter or exit reports true even when the marker state did not
                // change, so the panel repaints the list on each of these events.
                response = true;
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "IB - Error Message " +
                        "Renderere Controller - Handle mouse " +
                        "moved event");
            }
        }

        return response;
    }

    //-------------------------------------------------------------------------
    // implement interface ListCellRenderer

    /**
     * Implement {@link ListCellRenderer#getListCellRendererComponent}
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value is cast to Diagnostic, so the list model must hold only Diagnostic objects or
        // nulls.
        return renderMessage(list, (Diagnostic) value, index, isSelected, cellHasFocus);
    }
}
