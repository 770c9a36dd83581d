package CVS.ladder.view2;

import CVS.book.proxy.BookEventListener;

/**
 * Services the ladder view exposes to its tables and tasks: panels, listeners, pausing and
 * viewport changes.
 */
public interface LadderHost2 {

  public LogPanel getLogPanel();

  public PriceLadderTable getTable();

  public BookEventListener getBookListener();

  public ValueComparator getComparator();

  public boolean isRecentering();

  public void reset();

  public void setHeight(int height);

  public void pauseTable();

  public void resumeTable();

  public void onViewportChange(ViewportMode oldMode, ViewportMode newMode);

  public Direction getDirection();

}
