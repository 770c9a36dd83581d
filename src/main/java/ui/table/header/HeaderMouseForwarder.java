/*
 * Passes the header's mouse events to the mouse listeners registered on the header renderer
 * components. The constructor adds it as a mouse and motion listener on the table, and release()
 * removes both; a guard makes a second release do nothing. Click, press, release and exit events
 * go only to the renderer of the column under the pointer. Move events go to the motion listeners
 * of every column's renderer. Enter and drag events are ignored.
 */
package ui.table.header;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// Forwards mouse events on the header to the listeners of the column header renderers.
class HeaderMouseForwarder extends LifecycleObject implements MouseListener, MouseMotionListener {

    private final ColumnHeaderTable table;

    HeaderMouseForwarder(final ColumnHeaderTable table) {
        this.table = table;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    @Override
    protected void release() {
        // Already released: the listeners are gone, and removing them again or releasing the base
        // twice is skipped.
        if (isReleased2()) {
            return;
        }
        table.removeMouseListener(this);
        table.removeMouseMotionListener(this);
        super.release();
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        // A column index of -1 stops forwarding; otherwise the same index selects the column in
        // the header's column model.
        int i = table.getModel().columnAtPoint(e.getPoint());
        if (i == -1)
            return;

        TableCellRenderer renderer = table.getColumnModel().getColumn(i).getHeaderRenderer();
        // Columns without their own renderer are drawn by the default renderer, so its listeners
        // receive the event instead.
        if (renderer == null)
            renderer = table.getDefaultRenderer();
        // Only renderers that are Components can carry listeners; each one receives the original
        // event object unchanged, with header coordinates.
        if (renderer instanceof Component) {
            Component c = (Component) renderer;
            for (MouseListener m : c.getMouseListeners())
                m.mouseExited(e);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {

    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        int i = table.getModel().columnAtPoint(e.getPoint());
        if (i == -1)
            return;

        TableCellRenderer renderer = table.getColumnModel().getColumn(i).getHeaderRenderer();
        if (renderer == null)
            renderer = table.getDefaultRenderer();
        if (renderer instanceof Component) {
            Component c = (Component) renderer;
            for (MouseListener m : c.getMouseListeners())
                m.mouseClicked(e);
        }
    }

    @Override
    public void mouseMoved(final MouseEvent e) {

        // The column lookup only checks that the pointer is over some column; the event then goes
        // to all columns, so renderers of columns not under the pointer also see the move.
        int i = table.getModel().columnAtPoint(e.getPoint());
        if (i == -1)
            return;

        Enumeration columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn col = (TableColumn) columns.nextElement();
            TableCellRenderer renderer = col.getHeaderRenderer();
            if (renderer == null)
                renderer = table.getDefaultRenderer();
            if (renderer instanceof Component) {
                Component c = (Component) renderer;
                for (MouseMotionListener m : c.getMouseMotionListeners())
                    m.mouseMoved(e);

            }

        }
    }

    @Override
    public void mouseDragged(final MouseEvent e) {

    }

    @Override
    public void mouseReleased(final MouseEvent e) {

        int i = table.getModel().columnAtPoint(e.getPoint());
        if (i == -1)
            return;

        TableCellRenderer renderer = table.getColumnModel().getColumn(i).getHeaderRenderer();
        if (renderer == null)
            renderer = table.getDefaultRenderer();
        if (renderer instanceof Component) {
            Component c = (Component) renderer;
            for (MouseListener m : c.getMouseListeners())
                m.mouseReleased(e);
        }

    }

    @Override
    public void mousePressed(final MouseEvent e) {

        int i = table.getModel().columnAtPoint(e.getPoint());
        if (i == -1)
            return;

        TableCellRenderer renderer = table.getColumnModel().getColumn(i).getHeaderRenderer();
        if (renderer == null)
            renderer = table.getDefaultRenderer();
        if (renderer instanceof Component) {
            Component c = (Component) renderer;
            for (MouseListener m : c.getMouseListeners())
                m.mousePressed(e);
        }

    }
}
