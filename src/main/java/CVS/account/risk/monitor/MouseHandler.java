package CVS.account.risk.monitor;

import CVS.util.ErrorReporter;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the hand cursor over the expand/collapse icon of a group row in the account column, the
 * spot where AccountTreeRenderer.handleClick toggles the group on a single click.
 */
class MouseHandler extends MouseAdapter
{
    private final AccountTable table;

    MouseHandler(AccountTable table)
    {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        try {
            table.setCursor(isOverExpander(e) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM - table mouse moved");
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        table.setCursor(Cursor.getDefaultCursor());
    }

    // the icon is drawn within 20 pixels of the left edge of the account cell of a group row
    private boolean isOverExpander(MouseEvent e)
    {
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());
        if (row < 0 || col < 0 || table.model == null)
            return false;
        if (col != table.model.getColumnModel().getColumnIndex("Account"))
            return false;
        if (table.model.getRowSource().getGroupAt(row) == null)
            return false;
        Rectangle rc = table.getCellRect(row, col, false);
        return e.getX() - rc.x < 20;
    }
}
