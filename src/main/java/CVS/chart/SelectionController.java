package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Color;

/**
 * Bridges the host chart panel and the overlay registries, collecting cursor
 * positions for graphical and textual overlay rows while relaying click
 * activation events to subscribed listeners.
 */
class SelectionController extends LifecycleObject
{
  /** Highlight colour. */
  static final Color HIGHLIGHT_COLOR = new Color(4, 120, 250);

  /** Registry that tracks textual overlay rows. */
  private OverlayRegistry textHandler;

  /** Registry that tracks graphical overlay rows. */
  private OverlayRegistry graphicHandler;

  /** Observers notified on overlay activation. */
  private ObjectList listeners;

  /** Host panel supplying the selection settings. */
  private ChartPanelModel host;

  public SelectionController(ChartPanelModel host)
  {
    this.host = host;
    listeners = new ObjectList();
    textHandler = new OverlayRegistry();
    graphicHandler = new OverlayRegistry();
  }

  @Override
  protected void release()
  {
    // A second call returns here, so the listener list and both registries are released only once.
    if (isReleased2())
    {
      return;
    }
    listeners.release();
    textHandler.release();
    graphicHandler.release();
    host = null;
    super.release();
  }

  public void addListener(SelectionListener2 listener)
  {
    listeners.add(listener);
  }

  public void removeListener(SelectionListener2 listener)
  {
    listeners.removeIdentity(listener);
  }

  private void fireTextEvent(String identifier)
  {
    for (SelectionListener2 listener : (Iterable<SelectionListener2>) listeners)
    {
      listener.onTextSelected(identifier);
    }
  }

  private void fireGraphicEvent(AbstractIndicator target)
  {
    for (SelectionListener2 listener : (Iterable<SelectionListener2>) listeners)
    {
      listener.onGraphicSelected(target);
    }
  }

  boolean hasSelection()
  {
    return textHandler.hasVisible() || graphicHandler.hasVisible();
  }

  /** Updates hover positions across both overlay registries. */
  public void setPosition(int x, int y)
  {
    textHandler.refreshHover(x, y);
    graphicHandler.refreshHover(x, y);
  }

  /** Activates the row under the cursor, prioritizing text entries. */
  public void activateAt(int x, int y)
  {
    // Reads host once; after release() it is null and clicks are ignored.
    ChartPanelModel host = this.host;
    if (host == null)
    {
      return;
    }
    ChartSettings tradeSort = host.getChartSettings();
    // Text rows win: a graphic event fires only when no text row is visible or text selection is
    // switched off in the trade sort.
    if (textHandler.hasVisible() && tradeSort.textSelectable)
    {
      fireTextEvent((String) textHandler.overlayAt(x, y));
    }
    else
    if (graphicHandler.hasVisible() && tradeSort.graphicSelectable)
    {
      fireGraphicEvent((AbstractIndicator) graphicHandler.overlayAt(x, y));
    }
  }

  /**
   * Records the row bounds even when graphic selection is disabled; returns true only if the
   * annotation is visible and selectable.
   */
  public boolean updateGraphicSelection(int xCoord, int yMin, int xMax, int yMax1,
      AbstractIndicator annotation)
  {
    ChartPanelModel host = this.host;
    if (host == null)
    {
      return false;
    }
    ChartSettings tradeSort = host.getChartSettings();
    graphicHandler.setBounds(annotation, xCoord, yMin, xMax, yMax1);
    return graphicHandler.isVisible(annotation) && tradeSort.graphicSelectable;
  }

  /**
   * Same rule as updateGraphicSelection, for text rows keyed by headline.
   */
  public boolean updateTextSelection(int xCoord, int yMin, int xMax, int yMax1, String headline)
  {
    ChartPanelModel host = this.host;
    if (host == null)
    {
      return false;
    }
    ChartSettings tradeSort = host.getChartSettings();
    textHandler.setBounds(headline, xCoord, yMin, xMax, yMax1);
    return textHandler.isVisible(headline) && tradeSort.textSelectable;
  }

  /** Clears both registries. */
  public void clearSelection()
  {
    textHandler.clear();
    graphicHandler.clear();
  }
}
