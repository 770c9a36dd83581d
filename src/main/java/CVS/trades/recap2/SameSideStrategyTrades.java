/*
 * Aggregates strategy trades of one contract and side into groups of merged strategy legs. Each
 * trade's amount goes into the inherited price total, and the trade joins the first existing group
 * that can merge it; otherwise it starts a new group. Panel, CSV and HTML output is delegated to
 * the groups in creation order. In all three, only the first group gets the modified flag as its
 * show-details setting, so the side detail appears once at the top of the block. Colors and font
 * are passed on to the groups, and release frees them all.
 */
package CVS.trades.recap2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;

class SameSideStrategyTrades
        extends SameContractSideTrades {

  /**
   * Raw list of MergedStrategyLegs groups in creation order; every reader casts its elements.
   */
  private List legs;

  SameSideStrategyTrades(String contractName, char pfi, Side side, double in_price) {
    super(contractName, pfi, side, in_price);
    // The total starts at zero whatever value the constructor received, and each added trade's
    // amount is added to it.
    this.price = 0.0d;
    legs = new ArrayList();
  }

  @Override
  public void release() {
    if (!isReleased2()) {
      if (this.legs != null) {
        for (Object o : legs) {
          MergedStrategyLegs leg = (MergedStrategyLegs)o;
          leg.release();
        }
        legs.clear();
        legs = null;
      }
      super.release();
    }
  }

  public void addTrade(SingleStrategyTrade trade) {
    if (trade == null)
      return;
    try {
      // The amount is counted before grouping, so it stays in the total even if grouping later
      // fails.
      this.price += trade.getAmount();

      if (legs.size() == 0) {
        MergedStrategyLegs leg = new MergedStrategyLegs(trade);
        legs.add(leg);
      }
      else {
        // check for same legs
        boolean added = false;
        // A trade joins the first group that accepts it. If adding to that group throws, the
        // search continues with later groups, and a new group is created if none takes the trade.
        for (Object o : legs) {
          MergedStrategyLegs existingLeg = (MergedStrategyLegs)o;
          if ( (existingLeg != null) && existingLeg.canBeMergedWith(trade)) {
            try {
              existingLeg.addTrade(trade);
              added = true;
              break;
            }
            catch (Throwable t) {
              ErrorReporter.report(t, getClass(), "TradesRecap - exception addind " + trade + " to MergedStrategyLegs");
              added = false;
            }
          }
        }
        if (!added) {
          legs.add(new MergedStrategyLegs(trade));
        }
      }

    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "TradesRecap exception adding " + trade.describeFill() + " to " + this.toString());
    }
  }

  public ComponentPanel buildComponent() {
    ComponentPanel panel = new ComponentPanel();
    panel.setOpaque(false);
    BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(boxLayout);

    try {
      // Only the first group's details flag is set; later groups keep whatever setting they
      // already had.
      int count = 0;
      for (Object o : legs) {
        MergedStrategyLegs leg = (MergedStrategyLegs)o;
        if (count == 0) {
          leg.setShowDetails(modified);
        }
        count++;
        panel.add(leg.createPanel());
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "TradesRecap exception creating GUI component for " + this);
    }
    return panel;
  }


  @Override
  public void appendText(StringBuilder sb, int depth) {
    try {
      StringBuilder tab = new StringBuilder();
      if (depth > 0) {
        for (int i=0; i<depth; i++)
          tab.append("\t");
      }
      sb.append(tab.toString()).append(getClass().getSimpleName()).append("\t");
      sb.append(OrderTextFormatter.describeSide(side)).append(" ");
      sb.append(OrderEntryUtilities.representQuantity(price)).append(" ");
      sb.append(name).append(" ");
      sb.append(" @").append(formatPrice());
      sb.append(" PFI=").append(precision);
      sb.append("\n");
      for (Object o : legs) {
        MergedStrategyLegs leg = (MergedStrategyLegs)o;
        // Groups are written at the same depth as this header line, not one level deeper, and a
        // blank line ends the block.
        leg.appendText(sb, depth);
        sb.append("\n");
      }
      sb.append("\n");
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceStrategyTrades.toDebugString() for " + this.name + " " + this.side + " " + this.averagePrice);
    }
  }


  @Override
  protected void appendCsv(StringBuilder sb, int depth, char csvSeparator) {
    try {
      int count = 0;
      for (Object o : legs) {
        MergedStrategyLegs leg = (MergedStrategyLegs)o;
        // The first group's flag is set just before it writes, so the CSV reflects the current
        // modified state.
        if (count == 0) {
          leg.setShowDetails(modified);
        }
        count++;
        leg.appendCsv(sb, depth, csvSeparator);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceStrategyTrades.buildCSV() for " + name + " " + side + " " + averagePrice);
    }
  }


  @Override
  protected void appendHtml(StringBuilder sb, int depth, int padding) {
    try {
      int count = 0;
      for (Object o : legs) {
        MergedStrategyLegs leg = (MergedStrategyLegs)o;
        if (count == 0) {
          leg.setShowDetails(modified);
        }
        count++;
        leg.appendHtml(sb, depth, padding);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceStrategyTrades.buildHTML() for " + name + " " + side + " " + averagePrice);
    }
  }

  @Override
  public void setColors(Color foreground, Color background) {
    super.setColors(foreground, background);
    // Styling reaches only the groups that exist now; a group created by a later addTrade does not
    // get it from this call.
    this.legs.forEach(l -> {
      ((MergedStrategyLegs)l).setColors(foreground, background);
    });
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    this.legs.forEach(l -> {
      ((MergedStrategyLegs)l).setFont(font);
    });
  }
}
