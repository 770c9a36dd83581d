/*
 * Shows Diagnostics in a scrolling JList backed by the messages vector. Adding, removing by text,
 * loading views and clearing are each queued as tasks through ThreadSupport.invokeLater, and those
 * tasks edit the vector and call refreshList to push it into the list. Mouse and motion events on
 * the list go to AlgoIdRegistry, and handleMouseEvent finds the cell under the pointer and lets
 * ErrorMessageRenderer act on it. The constructor registers the panel with the dispatcher, so fix
 * actions read and change the same messages.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.DisposablePanel;
import CVS.formula.validation.Diagnostic;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * <h3>MessageListPanel</h3>
 * Basic panel to display error and warning messages
 */
class MessageListPanel extends DisposablePanel {
    //-------------------------------------------------------------------------
    private JList list;
    /**
     * Package-visible so the queued tasks can edit it directly; the list is not told of changes
     * until refreshList hands it the vector again.
     */
    Vector messages = new Vector();

    private ErrorMessageRenderer cellRenderer;
    private AlgoIdRegistry mouseHandler = new AlgoIdRegistry(this);

    //-------------------------------------------------------------------------
    public MessageListPanel(MessageActionDispatcher a_dispatcher) {
        // setup message cell renderer with action dispatcher
        if (a_dispatcher != null) {
            a_dispatcher.setView(this);
        }

        cellRenderer = new ErrorMessageRenderer(a_dispatcher);

        list = new JList();
        list.addMouseListener(mouseHandler);
        list.addMouseMotionListener(mouseHandler);
        list.setCellRenderer(cellRenderer);

        buildLayout();
    }

    //-------------------------------------------------------------------------
    public void dispose() {
        // Returns without clearing messages when canClose() reports true.
        if (canClose()) {
            return;
        }

        // remove all messages
        messages.removeAllElements();

        super.dispose();
    }

    //-------------------------------------------------------------------------
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    //-------------------------------------------------------------------------
    // delegate methods

    public void addMessage(Diagnostic mi) {
        // Queued rather than applied at once, so the message is not yet in getMessages() when this
        // returns.
        ThreadSupport.invokeLater(new AddMessageAction(this, mi));
    }

    public void removeMessagesNamed(String nm) {
        ThreadSupport.invokeLater(new RemoveMessagesAction(this, nm));
    }

    /**
     * Scans in list order and returns the first entry with the same text and a smaller offset than
     * mi, otherwise mi itself. For example, with "x" at offsets 30, 10 and 20 and mi at 25, the
     * entry at 30 is skipped and the one at 10 is returned. Errors are reported and the current
     * response is returned.
     */
    public Diagnostic findFirstSameMessage(Diagnostic mi) {
        Diagnostic response = mi;
        try {
            if (messages != null) {
                int num = messages.size();

                for (int s = 0; s < num; s++) {
                    Diagnostic mti = (Diagnostic) messages.elementAt(s);
                    if (mti == null) {
                        continue;
                    }

                    String mts = mti.getMessage();
                    int mt = mti.getLocation().getOffset();

                    if ((mts.equals(mi.getMessage())) &&
                            (mt < mi.getLocation().getOffset())) {
                        response = mti;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "IB - Message Action " +
                    "Dispatcher - Find first same message");
        }
        return response;
    }

    public void addView(ObjectListView ns) {
        ThreadSupport.invokeLater(new AddMethodsTask(this, ns));
    }

    public void clearMessages() {
        ThreadSupport.invokeLater(new ClearMethodsTask(this));
    }

    final void refreshList() {
        list.setListData(messages);
    }

    public Vector getMessages() {
        return messages;
    }

    boolean handleMouseEvent(MouseEvent m) {
        // JList.locationToIndex returns the nearest cell even for a point below the last one, and
        // -1 only when the list is empty.
        int pos = list.locationToIndex(m.getPoint());
        if (pos == -1) return false;

        Diagnostic info = (Diagnostic) list.getModel().getElementAt(pos);
        Rectangle cellRect = list.getCellBounds(pos, pos);
        boolean repaintable = cellRenderer.handleMouse(m, cellRect, info);

        if (repaintable) {
            // updateUI reinstalls the list's UI delegate, which makes it redraw cells whose marker
            // state changed in the renderer.
            list.updateUI();
        }

        return repaintable;
    }

    public void setListFont(Font newFont) {
        list.setFont(newFont);
    }
}
