package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionWrapper;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.q.c.layout.ChartHost;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import qst.trading.bridge.EPositionSide;

/**
 * This class represents the popup shown when the user hovers a mouse
 * over the corresponding label.
 */
class PositionInfoPopup extends LifecycleObject implements Painter {

  /** Actual visible tool-tip delegate. */
  private OrderInfoTooltip label;

  /** The position side. */
  private EPositionSide side;
  
  /** The anchor object. */
  private Rectangle anchor;
  
  /**
   * Creates the new instance.
   */
  public PositionInfoPopup(final ChartHost host, final EPositionSide side, final ObjectListView list) {
    super();
    this.side = side;
    label = new OrderInfoTooltip(host.getDataset().getTooltipSettings());
    final ObjectList targets = new ObjectList(list.size());
    for (PositionWrapper wrapper: (Iterable<PositionWrapper>) list) {
      targets.add(wrapper.getAccount());
    }
    label.buildPositions(targets.getView());
    targets.release();
  }

  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    label.release();
    anchor = null;
    super.release();
  }
  
  /**
   * Defines the anchor location for the popup.
   * @param anchor is the object to attach the popup to
   */
  public void setAnchor(final Rectangle anchor) {
    this.anchor = anchor;
  }

  /**
   * Paints the visible frame of the popup.
   * @param graphics is the target graphics
   */
  @Override
  public void paint(Graphics graphics) {
    final OrderInfoTooltip label = this.label;
    if (label == null) {
      return;
    }
    final Rectangle anchor = this.anchor;
    if (anchor == null) {
      return;
    }
    /* apply the current graphics font */
    final Font stored = graphics.getFont();
    label.setFont(graphics.getFont());
    /* get updated clip rectangle */
    final Rectangle clip = graphics.getClipBounds();
    final Rectangle tooltip = label.getBounds();
    /* shift the label depending on the position side */
    if (side == EPositionSide.SHORT) {
      label.positionWithin(anchor.x, anchor.y - tooltip.height, clip);
      tooltip.setBounds(label.getBounds());
      if (tooltip.contains(anchor.x, anchor.y)) {
        if (anchor.x - tooltip.width >= clip.x) {
          label.positionWithin(anchor.x - tooltip.width, anchor.y - tooltip.height, clip);
        } else {
          label.positionWithin(anchor.x + anchor.width, anchor.y - tooltip.height, clip);
        }
      }
    } else {
      label.positionWithin(anchor.x, anchor.y + anchor.height, clip);
      tooltip.setBounds(label.getBounds());
      if (tooltip.contains(anchor.x, anchor.y)) {
        if (anchor.x - tooltip.width >= clip.x) {
          label.positionWithin(anchor.x - tooltip.width, anchor.y + anchor.height, clip);
        } else {
          label.positionWithin(anchor.x + anchor.width,  anchor.y + anchor.height, clip);
        }
      }
    }

    label.paintContents(graphics);
    graphics.setFont(stored);
  }

}
