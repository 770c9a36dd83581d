/*
 * A Swing list that tags its events with its name: selection changes reach property listeners as
 * the name and the selected value, and actions reach string action listeners as the name alone.
 * The constructor wires a selection handler, a mouse handler and a keyboard manager, registers an
 * Enter key binding, and builds a popup menu with one "Select all" item. That menu item and the
 * keyboard manager share one SelectAllAction instance. handleMenuAction turns a command string
 * into either a select-all or an action notification. dispose undoes this wiring once; later calls
 * return at once.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.KeyEvent;

public class ActionValueList extends JList {
    private String name;
    private ObjectList valueListeners;
    private ObjectList actionListeners;
    private KeyboardManager keyBindings;
    /**
     * Package-private so classes in this package can reach it; dispose sets it to null, so it must
     * not be used after disposal.
     */
    JPopupMenu popupMenu;
    boolean selectAllEnabled;
    private boolean disposed;
    private ListMouseHandler mouseHandler;
    private SelectAllAction actionHandler;
    private SelectionChangeListener2 selectionHandler;

    public ActionValueList(final String s) {
        this(s, Alignment2.LEFT);
    }

    public ActionValueList(final String name, final Alignment2 alignment2) {
        super();
        this.name = name;
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Wraps the renderer JList installed by default, together with this list and the requested
        // alignment.
        this.setCellRenderer(new AlignedCellRenderer(this, this.getCellRenderer(), alignment2));
        this.valueListeners = new ObjectList(1);
        this.addListSelectionListener(this.selectionHandler = new SelectionChangeListener2(this));
        this.actionListeners = new ObjectList(1);
        this.keyBindings = new KeyboardManager(this);
        this.addMouseListener(this.mouseHandler = new ListMouseHandler(this));
        this.keyBindings.addActionListener(this.actionHandler = new SelectAllAction(this));
        // Registered with the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT condition rather than the
        // focus-only default.
        this.keyBindings.registerAction(new KeyActionDescriptor("Enter", KeyEvent.VK_ENTER), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        this.disposed = false;
        this.popupMenu = new JPopupMenu();
        final JMenuItem item = new JMenuItem("Select all");
        item.addActionListener(this.actionHandler);
        this.popupMenu.add(item);
        this.selectAllEnabled = false;
    }

    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.selectAllEnabled = false;
        this.popupMenu.removeAll();
        this.popupMenu = null;
        this.keyBindings.removeActionListener(this.actionHandler);
        this.actionHandler = null;
        this.keyBindings.release();
        this.actionListeners.release();
        this.removeListSelectionListener(this.selectionHandler);
        this.selectionHandler = null;
        this.valueListeners.release();
    }

    public void addValueListener(final PropertyListener propertyListener) {
        this.valueListeners.add(propertyListener);
    }

    public void removeValueListener(final PropertyListener propertyListener) {
        this.valueListeners.removeIdentity(propertyListener);
    }

    protected void notifyValueListeners() {
        // Each listener gets the name and getSelectedValue, which is the first selected item or
        // null when nothing is selected. An exception from one listener is reported and the loop
        // goes on to the next.
        for (int i = 0; i < this.valueListeners.size(); ++i) {
            final PropertyListener propertyListener = (PropertyListener) this.valueListeners.get(i);
            try {
                propertyListener.onPropertyChanged(this.name, this.getSelectedValue());
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - selectionPerformed" + this.name);
            }
        }
    }

    public void addActionListener(final StringActionListener stringActionListener) {
        this.actionListeners.add(stringActionListener);
    }

    public void removeActionListener(final StringActionListener stringActionListener) {
        this.actionListeners.removeIdentity(stringActionListener);
    }

    protected void notifyActionListeners() {
        for (int i = 0; i < this.actionListeners.size(); ++i) {
            final StringActionListener stringActionListener = (StringActionListener) this.actionListeners.get(i);
            try {
                stringActionListener.actionPerformed(this.name);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSList - actionPerformed" + this.name);
            }
        }
    }

    /**
     * The command must be non-null. "Select all" on a list of five items selects indices 0 to 4
     * and repaints, and on an empty list it does nothing. Every other command notifies the action
     * listeners.
     */
    void handleMenuAction(final String s) {
        if (s.equals("Select all")) {
            if (this.getModel().getSize() > 0) {
                this.setSelectionInterval(0, this.getModel().getSize() - 1);
                this.repaint();
            }
        } else {
            this.notifyActionListeners();
        }
    }
}
