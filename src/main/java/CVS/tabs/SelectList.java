/*
 * A JList over a ListItemModel that shares this list's items. A double click on or above the last
 * selected cell, or the space key, copies the selected items, removes them and clears the
 * selection. The copy is then sent with ownerKey through ListEventForwarder to fireEvent and each
 * registered ValueListener, but only while the listeners list is non-empty. A right click shows
 * the popup menu when popupEnabled is set, and the default menu's entries route through
 * PopupActionListener into handleMenuAction.
 */
package CVS.tabs;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * List whose selected items are removed on double click or space and handed
 * to the registered listeners.
 */
public class SelectList extends JList implements KeyListener, MouseListener {
    private JPopupMenu popupMenu;
    private JMenuItem selectAllItem;
    private JMenuItem unselectAllItem;

    private PopupActionListener actionHandler;

    private ListEventForwarder forwarder;
    private String ownerKey;
    private boolean popupEnabled;
    private boolean disposed;

    protected ListItemModel model;
    protected ObjectList items;
    private ObjectList listeners;

    public SelectList(String sourceKey) {
        this(sourceKey, false, null);
    }

    public SelectList(String sourceKey, boolean sortModel, JPopupMenu popupMenu) {
        super();
        ownerKey = sourceKey;
        items = new ObjectList();
        // The model is built after items exists because it reads list.items and may sort them.
        model = new ListItemModel(this, sortModel);

        setModel(model);

        // create the listeners list
        listeners = new ObjectList(1);

        // register necessary listeners
        addMouseListener(this);
        addKeyListener(this);

        forwarder = new ListEventForwarder(this);
        actionHandler = new PopupActionListener(this);

     	// A supplied popup menu is used as given; only the default menu gets select and unselect
     	// entries wired to actionHandler.
     	if (popupMenu == null) {
     		// create the popup menu
    	    this.popupMenu = new JPopupMenu();
    		selectAllItem = new JMenuItem("Select all");
    		selectAllItem.addActionListener(actionHandler);
    		this.popupMenu.add(selectAllItem);
    		unselectAllItem = new JMenuItem("Unselect all");
    		unselectAllItem.addActionListener(actionHandler);
    		this.popupMenu.add(unselectAllItem);
     	}
     	else {
        	this.popupMenu = popupMenu;
     	}
     	popupEnabled = false;

     	// set flag
     	disposed = false;
    }

    public void dispose() {
        // The disposed flag turns every call after the first into a no-op.
        if (disposed)
            return;

        disposed = true;

        removeMouseListener(this);
        removeKeyListener(this);

        // These menu items are null when a popup menu was supplied, so they are unhooked only if
        // they were created here.
        if (selectAllItem != null)
        	selectAllItem.removeActionListener(actionHandler);
        if (unselectAllItem != null)
        	unselectAllItem.removeActionListener(actionHandler);

        listeners.release();
    }

    public void removeSelectedItems() {
        model.removeSelected();

        clearSelection();
    }

    public Object itemAt(int index) {
        return model.itemAt(index);
    }

    public ObjectList getSelectedItems() {
        // Builds a new list in the order returned by getSelectedIndices, reading each entry
        // through the model.
        int[] selection = getSelectedIndices();

        ObjectList items = new ObjectList(selection.length);

        for (int i = 0; i < selection.length; i++) {
            items.add(itemAt(selection[i]));
        }

        return items;
    }


    public final void mouseClicked(MouseEvent e) {
        try{
            // With no selection the index is -1, getCellBounds returns null, and the double-click
            // branch is skipped.
            int index = getMaxSelectionIndex();

            Rectangle cellbounds = this.getCellBounds(index, index);

            if (cellbounds != null) {
                // Clicks below the last selected cell do not count as item double clicks, e.g.
                // y=50 with that cell at y 32 and height 16 fails 50 < 48.
                double height = cellbounds.getY()+cellbounds.getHeight();

                // a double click on an item removes the selection and passes it on
                if ((e.getY() < height) && (e.getClickCount() == 2)) {

                    if (listeners.size() != 0) {
                        // The selection is copied before removeSelectedItems because removal
                        // clears it; listeners receive this copy.
                        ObjectList response = getSelectedItems();

                        removeSelectedItems();

                        forwarder.valueChanged(ownerKey, response.getView());
                    }
                }
            }

            if (e.getButton() == MouseEvent.BUTTON3) { // right click
                if (popupEnabled)
                    popupMenu.show(this, e.getX(), e.getY());
            }
        }
        catch(Throwable e1)
        {
            ErrorReporter.report(e1, this.getClass());
        }
    }

	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {
		try
		{
			handleRelease(e);
		} catch (Throwable de)
		{
			ErrorReporter.report(de, this.getClass());
		}
	}
	public final void mousePressed(MouseEvent e) {}

	/**
	 * Hook for subclasses, called on each mouse release; anything it throws is reported by
	 * mouseReleased.
	 */
	public void handleRelease(MouseEvent e) {}

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {
	    try
	    {
	        int keyCode = e.getKeyCode();

	        if (keyCode == KeyEvent.VK_SPACE)
	        {
	            if (listeners.size() != 0)
	            {
	                // The space key triggers the same copy, remove and forward sequence as the
	                // double click.
	                ObjectList response = getSelectedItems();

	                removeSelectedItems();

	                forwarder.valueChanged(ownerKey, response.getView());
	            }
	        }
	    }
	    catch(Throwable e1)
	    {
	        ErrorReporter.report(e1, this.getClass());
	    }
	}

	/**
	 * Synchronized, so only one caller walks the listener list at a time; a listener that throws
	 * is reported and the next one still runs.
	 */
	private synchronized void notifyListeners(String sourceKey, ObjectListView response) {
		for (int i = 0; i < listeners.size(); i++) {
			ValueListener listener = ( ValueListener )listeners.get(i);

			try	{
				listener.valueChanged(sourceKey, response);
			}
			catch(Exception e) {
				ErrorReporter.report(e, this.getClass(), "Components/CVSList - itemsRemoved");
			}
		}
	}

	final void fireEvent(String key, ObjectListView response) {
		notifyListeners(key, response);
	}

	final void handleMenuAction(String name) {
		// Matches the popup item texts set in the constructor.
		if (name.equals("Select all"))
			selectAllItems();
		else if (name.equals("Unselect all"))
			unselectAllItems();
	}

	protected void selectAllItems() {
		// The size guard avoids an interval of 0 to -1 on an empty list; with 5 items the
		// selection becomes 0..4.
		if (model.getSize() > 0) {
			setSelectionInterval(0, model.getSize() - 1);
			repaint();
		}
	}

	protected void unselectAllItems() {
		if (model.getSize() > 0) {
			clearSelection();
			repaint();
		}
	}
}
