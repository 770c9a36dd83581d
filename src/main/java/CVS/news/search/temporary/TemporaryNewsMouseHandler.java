package CVS.news.search.temporary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes clicks on a TemporaryNewsTable to the table, which marks the row read and opens the news
 * on a double click. release detaches it from the table.
 */
class TemporaryNewsMouseHandler extends MouseAdapter
{
  final TemporaryNewsTable table;

  TemporaryNewsMouseHandler(TemporaryNewsTable table)
  {
    this.table = Objects.requireNonNull(table);
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    table.handleMouseClicked(e);
  }

  void release()
  {
    table.removeMouseListener(this);
    table.removeMouseMotionListener(this);
  }
}
