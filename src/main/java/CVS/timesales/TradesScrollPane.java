package CVS.timesales;

import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.JScrollPane;

/**
 * Wraps the time and sales table in a scroll pane for either layout. Vertical layout always shows
 * a vertical bar, while horizontal layout shows a horizontal bar and sizes the table to the
 * viewport. scrollToNewTrades moves the view to where new trades appear. It runs on the Swing
 * event thread, re-posting itself there when called from elsewhere.
 */
class TradesScrollPane extends StyledScrollPane {
  private boolean initialized;
  private TimeSalesTable table;

  public TradesScrollPane(TimeSalesTable table, boolean verticalLayout) {
    super(table);
    this.table = table;
    this.applyLayout(verticalLayout);
    this.initialized = false;
  }

  /**
   * Disposes the table; only the first call does so.
   */
  public void initializeOnce() {
    if (this.initialized) {
      return;
    }
    this.table.dispose();
    this.initialized = true;
  }

  public void applyLayout(boolean verticalLayout) {
    // Both branches scroll 20 pixels per unit step. The horizontal branch also copies the
    // viewport's current view size and height into the table.
    if (verticalLayout) {
      this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      this.getVerticalScrollBar().setUnitIncrement(20);
      this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    } else {
      this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      this.getHorizontalScrollBar().setUnitIncrement(20);
      this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      this.table.setPreferredScrollableViewportSize(new Dimension(this.getViewport().getViewSize()));
      this.table.setViewHeight(this.getViewport().getHeight());
    }

  }

  void scrollToNewTrades(boolean verticalLayout, boolean showNewTradesOnTop) {
    if (!SwingUtils.isOnEventThread()) {
      // Off the event thread the same call is passed to DeferredCall with the same arguments, and
      // nothing is scrolled on this thread.
      SwingUtils.invokeNowOrLater(new DeferredCall(this, verticalLayout, showNewTradesOnTop));
    } else {
      try {
        Rectangle visibleRect = this.getVisibleRect();
        if (verticalLayout) {
          // With new trades on top, the view goes back to the origin and keeps its visible size.
          // Otherwise the table scrolls to its end, so the layout flag only matters inside
          // scrollToEnd.
          if (showNewTradesOnTop) {
            this.table.scrollRectToVisible(new Rectangle(0, 0, visibleRect.width, visibleRect.height));
          } else {
            this.table.scrollToEnd(verticalLayout, visibleRect);
          }
        } else if (showNewTradesOnTop) {
          this.table.scrollRectToVisible(new Rectangle(0, 0, visibleRect.width, visibleRect.height));
        } else {
          this.table.scrollToEnd(verticalLayout, visibleRect);
        }
      } catch (Throwable e) {
        // Scrolling failures are reported, not thrown to the caller.
        ErrorReporter.report(e, this.getClass(), "TradesScrollPane - scrol view - verticalLayout: " + verticalLayout + " showNewTradesOnTop: " + showNewTradesOnTop);
      }

    }
  }
}
