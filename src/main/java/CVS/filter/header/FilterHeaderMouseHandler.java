/*
 * Tracks the header column under the pointer in the renderer so it can draw a hover highlight,
 * clears the filter on a double click, and passes single clicks inside a filterable column's
 * button area to the header's listeners. Each handler repaints the header after changing the
 * selected column and reports any throwable instead of rethrowing it.
 */
package CVS.filter.header;

import CVS.util.ErrorReporter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.table.JTableHeader;

class FilterHeaderMouseHandler extends MouseAdapter {
  JTableHeader header;
  FilterHeaderRenderer renderer;
  final FilterTableHeader filterTable;

  /**
   * Only filterTable is checked for null, eagerly; header and renderer are stored as given and
   * used by every handler.
   */
  FilterHeaderMouseHandler(final FilterTableHeader filterTable, final JTableHeader header, final
  FilterHeaderRenderer
    renderer) {
    this.filterTable = Objects.requireNonNull(filterTable);
    this.header = header;
    this.renderer = renderer;
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    try {
      // columnAtPoint gives -1 outside any column, so the renderer then highlights no column.
      final int col = this.header.columnAtPoint(e.getPoint());
      this.renderer.setSelectedColumn(col);
      this.header.repaint();
    } catch(final Throwable t) {
      ErrorReporter.report(t, getClass(), "Filter Table Header - mouse released");
    }
  }

  @Override
  public void mouseMoved(final MouseEvent e) {
    try {
      final int col = this.header.columnAtPoint(e.getPoint());
      this.renderer.setSelectedColumn(col);
      this.header.repaint();
    } catch(final Throwable t) {
      ErrorReporter.report(t, getClass(), "Filter Table Header - mouse moved");
    }
  }

  @Override
  public void mouseClicked(final MouseEvent e) {
    try {
      // With buttons disabled, a click only resets the highlight below.
      if(this.filterTable.areButtonsEnabled()) {
        // a double click clears the filter
        if(e.getClickCount() == 2) {
          // The table selection is cleared before the filter text is emptied. A failure in
          // setFilter is reported on its own, so the event is still consumed and the header menu
          // still hidden.
          this.filterTable.table.clearSelection();
          try {
            this.filterTable.filterSource.applyExpression("");
          } catch(final Throwable t) {
            ErrorReporter.report(t, getClass(), "RendererListener - mouseClicked()");
          }
          e.consume();

          if(this.filterTable.headerMenu != null) {
            this.filterTable.headerMenu.setVisible(false);
          }

          return;
        }

        final int col = this.header.columnAtPoint(e.getPoint());
        // Visibility is looked up by model index, so reordered columns still map to their own
        // button. These early returns skip the reset at the end, leaving the highlight as it was.
        if(col < 0 || ! this.filterTable.canBeFiltered(col)) {
          return;
        }
        if(! this.filterTable.isButtonVisible(this.filterTable.convertToModelIndex(col))) {
          return;
        }
        final Rectangle rect = this.header.getHeaderRect(col);
        final Point location = rect.getLocation();
        final int right = (int) (location.getX() + rect.getWidth());
        new Point().setLocation(e.getX() - location.getX(), e.getY());

        // clicks close to the column edges are ignored
        final int x = e.getX();
        // The click must fall more than 5 pixels inside both edges: a header at x=100 with width
        // 80 gives right=180, so only x from 106 to 174 notifies listeners.
        if((x < right - 5) && (x > location.getX() + 5)) {
          this.renderer.setSelectedColumn(col);
          this.filterTable.notifyListeners(col, e);
          this.header.repaint();
        }
      }
      // Reached after every single click that is not returned early, so any highlight set above is
      // cleared.
      this.renderer.setSelectedColumn(- 1);

      this.header.repaint();
    } catch(final Throwable t) {
      ErrorReporter.report(t, getClass(), "Filter Table Header - mouse clicked");
    }
  }

  @Override
  public void mouseExited(final MouseEvent e) {
    try {
      this.renderer.setSelectedColumn(- 1);
      this.header.repaint();
    } catch(final Throwable t) {
      ErrorReporter.report(t, getClass(), "Filter Table Header - mouse exited");
    }
  }
}
