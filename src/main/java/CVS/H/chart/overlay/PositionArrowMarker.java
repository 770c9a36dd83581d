package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionWrapper;
import CVS.q.c.layout.ChartHost;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

import qst.trading.bridge.EPositionSide;

/**
 * The arrow marker that is displayed near the position start bar.
 */
class PositionArrowMarker extends LifecycleObject {

  private EPositionSide side;
  private Rectangle bounds;
  private GeneralPath path;
  private boolean hovered;
  private PositionInfoPopup popup;
  
  /**
   * Creates a new instance and set the position side.
   * @param side is the position side
   */
  public PositionArrowMarker(final EPositionSide side) {
    super();
    this.side = side;
    bounds = new Rectangle();
    path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
  }

  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    if (popup != null) {
      popup.release();
      popup = null;
    }
    path.reset();
    super.release();
  }
  
  /**
   * Paints the marker on the chart.
   * @param g is graphics for the output
   * @param x is horizontal center of the label location
   * @param sizes is sizes control
   * @param ind is the position indicator plugin
   */
  public void paint(
      final Graphics g, 
      final int x, 
      final SizeProvider sizes, 
      final PositionsIndicator ind, 
      final ChartHost host, 
      final ObjectListView positions) {

    for (int i = 0; i < positions.size(); i++) {
      final PositionWrapper pair = (PositionWrapper) positions.get(i);
      if (pair != null) {
        /* draw position markers */
        final int y = sizes.toScreenY(pair.price());
        drawArrow(g, x, y, ind, host);
        if (i == 0) {
          bounds.setBounds(path.getBounds());
        } else {
          bounds.add(path.getBounds());
        }
      }
    }

    /* show info popup information */
    if (hovered) {
      if (popup == null) {
        popup = new PositionInfoPopup(host, side, positions);
      }
      popup.setAnchor(bounds);
    } else {
      if (popup != null) {
        popup.release();
        popup = null;
      }
    }
  }

  /**
   * Paints the arrow on the chart.
   * @param g is graphics for the output
   * @param x is horizontal center of the shape location
   * @param y is specific Y location of the shape
   * @param ind is the position indicator plugin
   */
  private void drawArrow(
      final Graphics g, 
      int x, 
      final int y, 
      final PositionsIndicator ind, 
      final ChartHost host) {
    final Graphics2D g2 = (Graphics2D) g;
    final int size = 10;
    final int half = size / 2;
    final int b = 1;
    final int bb = 2 * b;
    if (side == EPositionSide.LONG) {
      x -= bb;
      /* draw the border */
      path.reset();
      path.moveTo(x + bb, y);
      path.lineTo(x - size - b, y - half - bb);
      path.lineTo(x - size - b, y + half + bb);
      path.lineTo(x + bb, y);
      path.closePath();
      g2.setPaint(ind.getColor(ColorKey.BORDER));
      g2.fill(path);
      /* draw the arrow itself */
      path.reset();
      path.moveTo(x, y);
      path.lineTo(x - size, y - half);
      path.lineTo(x - size, y + half);
      path.lineTo(x, y);
      path.closePath();
      g2.setPaint(ind.getColor(ColorKey.LONG));
      g2.fill(path);
    } else {
      x += bb;
      /* draw the border */
      path.reset();
      path.moveTo(x - bb, y);
      path.lineTo(x + size + b, y - half - bb);
      path.lineTo(x + size + b, y + half + bb);
      path.lineTo(x - bb, y);
      path.closePath();
      g2.setPaint(ind.getColor(ColorKey.BORDER));
      g2.fill(path);
      /* draw the arrow itself */
      path.reset();
      path.moveTo(x, y);
      path.lineTo(x + size, y - half);
      path.lineTo(x + size, y + half);
      path.lineTo(x, y);
      path.closePath();
      g2.setPaint(ind.getColor(ColorKey.SHORT));
      g2.fill(path);
    }
  }

  /**
   * Updates the marker status due to the given mouse location.
   * @param x is mouse pointer X location
   * @param y is mouse pointer Y location
   * @return true if the marker is hovered now or was hovered before
   */
  public boolean updateHover(final int x, final int y) {
    final boolean oldStatus = hovered;
    hovered = bounds.contains(x, y);
    return hovered || oldStatus != hovered;
  }
  
  public PositionInfoPopup getPopup() {
    return popup;
  }
  
}
