package CVS.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse on the quote table of one snapshot row: a press selects the row, a click on the last, bid
 * or ask price places an order, and a right press elsewhere shows the row's alarm menu.
 */
class MouseSelectionHandler extends MouseAdapter
{
   MouseSelectionHandler(SnapshotPanel2 row, SnapshotPane pane)
   {
      super();
      this.row = Objects.requireNonNull(row);
      this.pane = Objects.requireNonNull(pane);
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
      if (row == null)
         return;
      SnapshotPanel panel = pane.findToolBar();
      if (panel != null)
         SnapshotPanel.setSelectedIndex(panel.indexOfRow(row));
      if (e.getButton() != MouseEvent.BUTTON3)
         return;
      int column = row.table.getColumnModel().getColumnIndexAtX(e.getX());
      if (column < 0)
         return;
      String name = row.table.getColumnName(column);
      // Right clicks on the prices place orders, see mouseClicked.
      if (name.equals(QuoteColumn.LAST.toString()) || name.equals(QuoteColumn.BID.toString())
            || name.equals(QuoteColumn.ASK.toString()))
         return;
      row.updateAlarmMenu(true);
      row.alarmMenu.show(e.getComponent(), e.getX(), e.getY());
   }

   @Override
   public void mouseClicked(MouseEvent e)
   {
      if (row != null)
         row.handleMouseClick(e);
   }

   void release()
   {
      row = null;
      pane = null;
   }

   private SnapshotPanel2 row;
   private SnapshotPane pane;
}
