/*
 * Collects every trade for one contract into at most one buy aggregate and one sell aggregate, and
 * renders them as a Swing panel, debug text, CSV or HTML. Each aggregate is created on the first
 * trade of its side, and its kind depends on whether that trade is a strategy trade. Every
 * renderer writes the title first, then buy, then sell, and adds a separator between the two sides
 * only when both exist. Colors and font are kept for the title and passed on to whichever
 * aggregates exist. release frees both aggregates.
 */
package CVS.trades.recap2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

class ContractRecap
        extends LifecycleObject {

  private String                           contractName;
  /**
   * Each aggregate stays null until a trade of that side arrives, and every reader checks for
   * null, so a one-sided recap renders only that side.
   */
  private PriceAveragedTrades              buyRecap;
  private PriceAveragedTrades              sellRecap;

  /**
   * Title foreground; it starts as the Color.BLACK constant and setColors replaces it. font is the
   * base from which the larger bold title font is derived.
   */
  private Color color;
  private Font font;
  
  public ContractRecap(String contractName) {

    this.contractName = contractName;
    
    this.color = Color.BLACK;
    this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  }


  @Override
  public void release() {
    // The isReleased2 guard makes a repeated call do nothing; each aggregate is released and
    // nulled before the base release runs.
    if (!isReleased2()) {
      if (this.buyRecap != null) {
        this.buyRecap.release();
        this.buyRecap = null;
      }
      if (this.sellRecap != null) {
        this.sellRecap.release();
        this.sellRecap = null;
      }
      super.release();
    }
  }
  
  /**
   * Routes a trade to the aggregate for its side. A trade whose side is neither BUY nor SELL is
   * dropped without notice, and an exception is reported rather than thrown, so that trade is
   * simply left out of the recap.
   */
  public void addTrade(TradeRow t) {
    if (t == null)
      return;
    try {
      Side side = t.getSide();
      if (Side.BUY == side) {
        if (buyRecap == null) {
          // The first trade of a side fixes the aggregate's kind, contract name and precision:
          // strategy trades are averaged per leg, and all others go into an outright price
          // average. Later trades of that side reuse it whatever their precision.
          if (!(t instanceof SingleStrategyTrade)) {

            this.buyRecap = new PriceAveragedTrades2(PriceMode.OUTRIGHT,
                                                     t.getContractName(),
                                                     t.getPrecision(),
                                                     side);
          }
          else {
            this.buyRecap = new LegAveragedTrades(t.getContractName(),
                                                  t.getPrecision(),
                                                  t.getSide());
          }
        }
        buyRecap.addTrade(t);
      }
      else
      if (Side.SELL == side) {
        if (sellRecap == null) {
          if (!(t instanceof SingleStrategyTrade)) {
            this.sellRecap = new PriceAveragedTrades2(PriceMode.OUTRIGHT,
                                                      t.getContractName(),
                                                      t.getPrecision(),
                                                      side);
          }
          else {
            this.sellRecap = new LegAveragedTrades(t.getContractName(),
                                                  t.getPrecision(),
                                                  t.getSide());
          }
        }
        sellRecap.addTrade(t);
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "TradesRecap exception adding trade "
                           + t + " to recap for contract: " + contractName);
    }
  }



  private ComponentPanel buildTitle() {
    AutoSizeLabel lab = new AutoSizeLabel(contractName);

    // Bold, six points above the base size, capped at 36: a 12-point base gives 18, and a 32-point
    // base gives 36 rather than 38.
    Font derivedFont = FontFactory.deriveFontBySizeAndStyle(font, 
                                                            Math.min(36, font.getSize() + 6), 
                                                            FontStyle.STYLE_BOLD);
    lab.setFont(derivedFont);
    
    ImageIcon arrowLarge = CVS.IconLoader.loadIcon(">> large");
    // This compares references, so only the Color.BLACK constant itself leaves the icon untinted;
    // any other Color object gets a colorized copy.
    if (this.color != Color.BLACK)
      arrowLarge = ImageTools.colorizeIcon(arrowLarge, this.color);
    lab.setIcon(arrowLarge);
    lab.setForeground(this.color);

    ComponentPanel p = new ComponentPanel();
    p.setOpaque(false);
    BoxLayout bl = new BoxLayout(p, BoxLayout.X_AXIS);
    p.setLayout(bl);
    p.add(lab);
    p.add(Box.createHorizontalStrut(5));
    p.add(Box.createHorizontalGlue());
    return p;
  }

  public ComponentPanel buildPanel() {
    ComponentPanel p = new ComponentPanel();
    p.setName(contractName);
    BoxLayout bl = new BoxLayout(p, BoxLayout.Y_AXIS);
    p.setLayout(bl);
    
    p.setOpaque(false);

    // Title
    p.add(buildTitle());
    p.add(Box.createVerticalStrut(5));

    // The 20-pixel gap is added only when a sell block follows, so a recap with one side has no
    // trailing gap between blocks.
    if (buyRecap != null) {
      p.add(buyRecap.createPanel());
      if (sellRecap != null) 
        p.add(Box.createVerticalStrut(20));
    }

    if (sellRecap != null) {
      p.add(sellRecap.createPanel());
      p.add(Box.createVerticalStrut(5));
    }

    p.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
    return p;
  }
  
  public String toDebugString() {
    try {
      // The pooled builder goes back to the pool after its text is copied out; on an exception the
      // failure is reported and an empty string is returned.
      StringBuilder sb = StringBuilderPool.borrow();

      sb.append(getClass().getSimpleName()).append(" ");
      sb.append(">>> ").append(contractName).append("\n");
      
      if (buyRecap != null) {
        buyRecap.appendText(sb, 1);
        sb.append("\n");
      }

      if (sellRecap != null) {
        sellRecap.appendText(sb, 1);
        sb.append("\n");
      }

      String str = sb.toString();
      StringBuilderPool.recycle(sb);
      return str;
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "RecapTradesForContract.toDebugString() for " + this.contractName);
      return "";
    }
  }

  
  public String toCsv(char csvSeparator) {
    try {
      StringBuilder sb = StringBuilderPool.borrow();

      sb.append(">>> ").append(contractName).append("\n");
      
      if (buyRecap != null) {
        buyRecap.appendCsv(sb, 1, csvSeparator);
        // The buy and sell blocks are separated by a newline only when both exist, and the sell
        // block always ends with one.
        if (sellRecap != null) 
          sb.append("\n");
      }

      if (sellRecap != null) {
        sellRecap.appendCsv(sb, 1, csvSeparator);
        sb.append("\n");
      }
      String str = sb.toString();
      StringBuilderPool.recycle(sb);
      return str;
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "RecapTradesForContract.buildCSV() for " + this.contractName);
      return "";
    }
  }

  public String toHtml(int padding) {
    try {
      StringBuilder sb = StringBuilderPool.borrow();

      // Each level of padding counts as five table columns. With padding 2 the spacer row has ten
      // empty cells, and the title row has the title cell plus nine empty cells, so both rows are
      // ten cells wide.
      sb.append("<tr>");
      for (int i=0; i<padding * 5; i++)
        sb.append("<td></td>");
      sb.append("</tr>\n");
      sb.append("<tr>");
      sb.append("<td><b>").append(">>> ").append(contractName).append("</b></td>");
      // With zero padding the title cell stands alone in its row.
      if (padding > 0) {
        for (int i=0; i<(padding * 5) - 1; i++)
          sb.append("<td></td>");
      }
      sb.append("</tr>\n");
      
      if (buyRecap != null) {
        buyRecap.appendHtml(sb, 1, padding);
        // A blank spacer row of the same width separates the buy and sell blocks, but only when
        // both exist.
        if (sellRecap != null) {
          sb.append("<tr>");
          for (int i=0; i<padding * 5; i++)
            sb.append("<td></td>");
          sb.append("</tr>\n");
        }
      }
      if (sellRecap != null) {
        sellRecap.appendHtml(sb, 1, padding);
      }
      String str = sb.toString();
      StringBuilderPool.recycle(sb);
      return str;
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "RecapTradesForContract.buildCSV() for " + this.contractName);
      return "";
    }
  }


  public void setIndent(int indent) {
    if (buyRecap != null)
      buyRecap.setPricePrecision(indent);
    if (sellRecap != null)
      sellRecap.setPricePrecision(indent);
  }

  
  /**
   * Only the foreground is kept here, for the title that buildPanel builds later. Both colors go
   * only to aggregates that already exist; one created by a later addTrade does not get them from
   * this call.
   */
  public void setColors(Color foreground, Color background) {
    this.color = foreground;
    if (buyRecap != null)
      buyRecap.setColors(foreground, background);
    if (sellRecap != null)
      sellRecap.setColors(foreground, background);
  }
  
  /**
   * The font is stored as the base for the title and forwarded only to aggregates that exist now.
   */
  public void setFont(Font font) {
    this.font = font;
    if (buyRecap != null)
      buyRecap.setFont(font);
    if (sellRecap != null)
      sellRecap.setFont(font);
  }


}
