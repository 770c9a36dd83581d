package CVS.forwardcurve;

import java.awt.Cursor;

/**
 * Services a PriceAxis needs from the component containing it.
 */
public interface PriceAxisHost {

  public GridPainter getGrid(); //to sync the grid with the Y scale
  public void setCursor(Cursor cursor);
  public void requestRepaint();

  // ================================ END OF INTERFACE
}
