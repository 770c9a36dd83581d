package CVS.ladder.view2;

import CVS.book.proxy.BookEventListener;

/**
 * Services the ladder view exposes to its tables and tasks: panels, listeners, auto-recentering
 * and viewport changes.
 */
public interface LadderHost2 {

  public LogPanel getLog();

  public PriceLadderTable getTable();

  public BookEventListener getBookListener();

  public ValueComparator getComparator();

  public boolean isAutoRecentering();

  public void recenterView();

  public void setOffset(int offset);

  public void disableAutoRecentering();

  public void enableAutoRecentering();

  public void onViewportModeChanged(ViewportMode oldMode, ViewportMode newMode);

  public Direction getDirection();

}
