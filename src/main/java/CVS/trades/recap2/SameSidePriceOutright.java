/*
 * Aggregates the outright trades of one contract, side and price into a set, summing their amounts
 * into the inherited price field. It renders that total as a single row: a Swing panel,
 * tab-indented debug text with one line per trade, a CSV row or HTML cells. The side label appears
 * only when the inherited modified flag is set. Otherwise a blank of the same width takes its
 * place, so quantity, name and price stay in the same columns. release frees every held trade.
 */
package CVS.trades.recap2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class SameSidePriceOutright
        extends SameContractSideTrades {

  private Color textColor;
  /**
   * The set holds each contributing trade once; a trade already in the set is neither stored nor
   * counted again.
   */
  private HashSet<SingleOutrightTrade> trades = new HashSet<SingleOutrightTrade>(4);

  public SameSidePriceOutright(String contractName, char pfi, Side side, double in_price) {
    super(contractName, pfi, side, in_price);
    textColor = SideStyle.sideColor(this.side);
  }

  /**
   * The amount is added only when the set accepts the trade, so adding the same trade twice leaves
   * the total unchanged. A null trade is ignored.
   */
  public void addTrade(SingleOutrightTrade t) {
    if (t != null) {
      if (trades.add(t))
        price += t.getAmount();
    }
  }


  protected HashSet getTrades() {
    return this.trades;
  }
  
  
  @Override
  public void release() {
    if (!isReleased2()) {
      if (this.trades != null) {
        // This aggregate owns its trades: each one is released, then the set is cleared and
        // nulled, so getTrades returns null afterwards.
        for (SingleOutrightTrade trade : trades) {
          if (trade != null)
            trade.release();
        }
        this.trades.clear();
        this.trades = null;
      }
      this.textColor = null;

      super.release();
    }
  }



  /**
   * Builds '<quantity> <name> @<price>', with the summed amount as the quantity and formatPrice
   * giving the price text.
   */
  private String buildLabel() {
    String ret;
    StringBuilder sb = StringBuilderPool.borrow();
    sb.append(OrderEntryUtilities.representQuantity(price)).append(" ");
    sb.append(name);
    sb.append(" @").append(formatPrice());
    ret = sb.toString();
    StringBuilderPool.recycle(sb);
    return ret;
  }


  @Override
  public void appendText(StringBuilder sb, int depth) {
    try {
      // One tab per depth level. The header line is written at depth, and each trade is written
      // one level deeper, one per line.
      StringBuilder tab = new StringBuilder();
      if (depth > 0) {
        for (int i=0; i<depth; i++)
          tab.append("\t");
      }
      sb.append(tab.toString()).append(getClass().getSimpleName()).append("\t");
      sb.append(OrderTextFormatter.describeSide(side)).append(" ");
      sb.append(OrderEntryUtilities.representQuantity(price)).append(" ");
      sb.append(name);
      sb.append(" @").append(formatPrice());
      sb.append(" PFI=").append(precision);
      sb.append("\n");
      for (SingleOutrightTrade trade : trades) {
        trade.appendText(sb, depth+1);
        sb.append("\n");
      }

    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceOutright.toDebugString() for " + this.name + " " + this.side + " " + this.averagePrice);
    }
  }


  public ComponentPanel buildComponent() {

    ComponentPanel p = new ComponentPanel();
    p.setOpaque(false);
    BoxLayout bl = new BoxLayout(p, BoxLayout.X_AXIS);
    p.setLayout(bl);

    try {
      // side label
      AutoSizeLabel sideLabel = new AutoSizeLabel(OrderTextFormatter.describeSideLabelPast(side));
      sideLabel.setForeground(textColor);
      sideLabel.setFont(font);

      // The fixed width is the widest possible side label in this font plus 10 pixels, so rows
      // line up whichever side they show.
      int wd = SideStyle.maxSideLabelWidth(sideLabel.getFontMetrics(sideLabel.getFont()));
      sideLabel.setFixedWidth(wd + 10);
      // An unmodified row gets an empty label of the same width, which keeps the glue and the
      // right-aligned main label in the same place.
      if (modified) {
        p.add(sideLabel);
      }
      else {
        AutoSizeLabel emptyLabel = new AutoSizeLabel("");
        emptyLabel.setFixedWidth(wd + 10);
        p.add(emptyLabel);
      }

      // glue
      p.add(Box.createHorizontalGlue());

      // quantity & name

      AutoSizeLabel mainLabel = new AutoSizeLabel(buildLabel());
      mainLabel.setForeground(foreground);
      mainLabel.setFont(font);
      mainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      p.add(mainLabel);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "TradesRecap exception creating GUI component for " + this);
    }
    return p;
  }


  @Override
  protected void appendCsv(StringBuilder sb, int depth, char csvSeparator) {
    try {
      // Leading separators, one per depth level, produce empty columns. Every field ends with a
      // separator and no newline is written, so the caller supplies line breaks.
      StringBuilder tab = new StringBuilder();
      if (depth > 0) {
        for (int i=0; i<depth; i++)
          tab.append(csvSeparator);
      }
      sb.append(tab.toString());
      if (modified) {
        sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(csvSeparator);
      }
      else {
        sb.append(csvSeparator);
      }
      sb.append(OrderEntryUtilities.representQuantity(price)).append(csvSeparator);
      sb.append(name).append(csvSeparator);
      sb.append("@").append(formatPrice()).append(csvSeparator);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceOutright.buildCSV() for " + name + " " + side + " " + averagePrice);
    }
  }


  @Override
  protected void appendHtml(StringBuilder sb, int depth, int padding) {
    try {
      // Leading empty cells, one per depth level, come first. No tr tags are written here, so the
      // caller wraps the cells in a row.
      StringBuilder tab = new StringBuilder();
      if (depth > 0) {
        for (int i=0; i<depth; i++)
          tab.append("<td></td>");
      }
      sb.append(tab.toString());
      if (modified) {
        sb.append("<td>").append(OrderTextFormatter.describeSideLabelPast(side)).append("</td>");
      }
      else {
        sb.append("<td></td>");
      }
      sb.append("<td>").append(OrderEntryUtilities.representQuantity(price)).append("</td>");
      sb.append("<td>").append(name).append("</td>");
      sb.append("<td>").append("@").append(formatPrice()).append("</td>");
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SameContractSidePriceOutright.buildHTML() for " + name + " " + side + " " + averagePrice);
    }
  }


}
