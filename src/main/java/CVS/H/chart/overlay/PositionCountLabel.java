package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.H.order.bridge.PositionWrapper;
import CVS.q.c.layout.ChartHost;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import qst.trading.bridge.EPositionSide;

/**
 * Represents positions group label displayed on the overlay plugin.
 */
class PositionCountLabel extends LifecycleObject {

  private EPositionSide side;
  private GeneralPath path;
  private boolean hovered;
  private PositionInfoPopup popup;
  
  /** Creates a new instance and sets the position side. */
  public PositionCountLabel(EPositionSide side) {
    super();
    this.side = side;
    this.path = new GeneralPath();
    this.hovered = false;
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
   * Paints the label on the chart.
   * @param g is graphics for the output
   * @param x is horizontal center of the label location
   * @param minY is the smallest screen Y of the bar range
   * @param maxY is the largest screen Y of the bar range
   * @param ind is the position indicator plugin
   */
  public void paint(
      final Graphics g, 
      final int x, 
      final int minY, 
      final int maxY, 
      final PositionsIndicator ind, 
      final ChartHost host, 
      final ObjectListView positions) {

    /* calculate total size */
    long totalSize = 0;
    for (int i = 0; i < positions.size(); i++) {
      totalSize += ((PositionWrapper) positions.get(i)).size();
    }
    /* adjust font */
    final Font defaultFont= g.getFont();
    final Font currentFont = ind.getFont();
    g.setFont(currentFont);
    /* prepare the label */
    String label;
    if (side == EPositionSide.LONG) {
      label = "+" + totalSize;
    } else {
      label = "-" + totalSize;
    }
    /* calculate the size of the label */
    final Graphics2D g2 = (Graphics2D) g;
    final Dimension contents = RenderingHintsCache.getInstance().getStringSize(
        g2,
        currentFont,
        label);
    final int labelX = x - (contents.width >> 1);
    final int labelY;
    if (side == EPositionSide.LONG) {
      labelY = maxY + 44 + contents.height;
    } else {
      labelY = minY - 45;
    }

    final int borderMargin = 3;
    final int boxX = labelX - borderMargin;
    final int boxWidth = contents.width + (borderMargin << 1);
    final int boxY = labelY - contents.height - borderMargin;
    final int boxHeight = contents.height + (borderMargin << 1);
    path.reset();
    path.moveTo(boxX + 1, boxY);
    path.lineTo(boxX + boxWidth - 1, boxY);
    path.lineTo(boxX + boxWidth, boxY + 1);
    path.lineTo(boxX + boxWidth, boxY + boxHeight - 1);
    path.lineTo(boxX + boxWidth - 1, boxY + boxHeight);
    path.lineTo(boxX + 1, boxY + boxHeight);
    path.lineTo(boxX, boxY + boxHeight - 1);
    path.lineTo(boxX, boxY + 1);

    path.lineTo(boxX + 1, boxY);
    path.closePath();    

    g2.setPaint(ind.getColor(ColorKey.BOX));
    g2.fill(path);
    g2.setPaint(ind.getColor(ColorKey.TEXT));
    g2.draw(path);
    
    /* draw the label */
    g2.drawString(label, labelX, labelY);
    g.setFont(defaultFont);

    /* show info popup information */
    if (hovered) {
      if (popup == null) {
        popup = new PositionInfoPopup(host, side, positions);
      }
      popup.setAnchor(path.getBounds());
    } else {
      if (popup != null) {
        popup.release();
        popup = null;
      }
    }
  }

  /**
   * Updates the marker status due to the given mouse location.
   * @param x is mouse pointer X location
   * @param y is mouse pointer Y location
   * @return true if the label is hovered now or was hovered before
   */
  public boolean updateHover(final int x, final int y) {
    final boolean oldStatus = hovered;
    hovered = path.contains(x, y);
    return hovered || oldStatus != hovered;
  }
  
  public PositionInfoPopup getPopup() {
    return popup;
  }
}
