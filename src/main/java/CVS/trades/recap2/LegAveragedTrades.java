package CVS.trades.recap2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Contains and tracks same-side, outright leg type + price-aggregated strategy trade summary
 */
class LegAveragedTrades extends PriceAveragedTrades {
  
  // strategy groups
  
  private TreeMap<Double, SameSideStrategyTrades> groups; // keyed by trade price (NaN when the trade has no price)
  /**
   * Starts in leg mode. Every addTrade overwrites this flag, so the last trade added decides which
   * view is rendered.
   */
  private boolean legMode = true;
  /**
   * Collects only trades that have leg trades, and is created lazily by the first of them.
   */
  private MergedStrategyLegs legTrades;
  
  /**
   * Constructor
   * 
   * @param contractName String
   * @param precisionLabel 
   * @param side
   */
  LegAveragedTrades(String contractName, char precisionLabel, Side side) {
    super(contractName, precisionLabel, side); 
    groups = new TreeMap<>();
  }

  /**
   * Release resources
   */
  @Override
  protected void release() {
    // Repeated calls return here once the base reports the instance as released.
    if (isReleased2())
      return;
    
    if (groups != null) {
      for (Map.Entry<Double, SameSideStrategyTrades> h : groups.entrySet())
        h.getValue().release();
      groups.clear();
      groups = null;
    }
    
    if (legTrades != null) {
     legTrades.release();
     legTrades = null;
    }
    
    name = null;
    side = null;
    sideColor = null;
    super.release();
  }

  /**
   * Client-side accumulation of totals: sum will accumulate from 0; price will accumulate from NaN or if 1st trade, from new values
   */
  void aggregate() {
    // This is the same weighted average as the outright version. Example: 1 at 2.5 and 3 at 3.0
    // give accum 2.5 + 9.0 = 11.5, sum 4, price 2.875.
    double accumPriceValue = Double.NaN;
    sum = 0.00;
    price = Double.NaN;
    int count = -1;

    try {
      // aggregrate totals
      for (Map.Entry<Double, SameSideStrategyTrades> h : this.groups.entrySet()) {
        ++count;
        SameSideStrategyTrades ssp = h.getValue();
        if (ssp != null) {
          // Assigning on the first group avoids adding to the initial NaN. Any NaN-priced group
          // leaves price NaN.
          if (count == 0)
            accumPriceValue =  ssp.getPrice() * ssp.getQuantity();
          else 
            accumPriceValue += ssp.getPrice() * ssp.getQuantity();
          sum += ssp.getQuantity();
        }
      }
      
      // avg price
      if (sum > 0.00 && Double.isNaN(accumPriceValue) == false) 
        price = accumPriceValue / sum;  
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception at aggregate step for " + this);
    }
    
  }

  /**
   * For trade summary logic this adapts and aggregates SingleStrategyTrade trades
   * Trades are grouped into buckets based on price
   * 
   * @param trade SingleStrategyTrade
   */
  public void addTrade(SingleStrategyTrade trade) {
    if (trade == null)
      return;
    
    // Both views are always updated; this flag only chooses which one is shown and exported.
    legMode = trade.hasTrades();
    
    // update leg data
    if (legMode) {
      try {
        // The first leg-bearing trade seeds the merged legs; later trades are added to it.
        if (legTrades == null)
          legTrades = new MergedStrategyLegs(trade);
        else 
          legTrades.addTrade(trade);
      }
      catch (Throwable th) {
        ErrorReporter.report(th, this.getClass(), "TradesRecap: adding leg trades for:\n" + trade.describeFill() + " to " + this);
      }
    }
    
    // A separate try means a failure in the leg merge does not block the price grouping or the
    // total.
    try {
      double legPrice = trade.getPrice();
      Double p = Double.NaN;
      if (Double.isNaN(legPrice) == false)  
        p = new Double(legPrice);
      
      // update top level price grouping
      SameSideStrategyTrades ssp = groups.get(p);
      if (ssp == null) {
        ssp = new SameSideStrategyTrades(name, trade.getPrecision(), side, trade.getPrice());
        groups.put(p, ssp);
      }
      
      // save trade
      ssp.addTrade(trade);
      
      // aggregate client-side accumulations (total)
      aggregate();
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception adding " + trade.describeFill() + " to " + this);
    }
    
  }

  /**
   * Self Describe
   */
  private String describe() { 
    StringBuilder sb = new StringBuilder();
    sb.append(OrderEntryUtilities.representQuantity(sum)).append(" ");
    sb.append(name).append(" @");
    sb.append(formatPrice());
    return sb.toString();
  }

  /**
   * Create GUI tree + subtree panel listing included trades and accumulating into a parent
   * 
   * @return ComponentPanel GUI representation
   */
  @Override
  public ComponentPanel createPanel() {
    ComponentPanel thisPrice = new ComponentPanel();
    thisPrice.setLayout(new BorderLayout());
    thisPrice.setOpaque(false);
      
    try {
      ComponentPanel totalRow = new ComponentPanel();
      thisPrice.add(totalRow, BorderLayout.CENTER);
      totalRow.setOpaque(false);
      totalRow.setLayout(new BorderLayout());      
      // compute max side label width (to enable alignment)
      AutoSizeLabel tmp = new AutoSizeLabel("text");
      FontMetrics fm = tmp.getFontMetrics(tmp.getFont());        
      int mlw = SideStyle.maxSideLabelWidth(fm); 
      
      // add all inner panels; this produces sub forest of trades that comprise the price node total
      ComponentPanel innerTrades = new ComponentPanel();
      innerTrades.setOpaque(false);
      // Leg mode shows the single merged-legs panel laid out horizontally. Otherwise the price
      // groups are stacked vertically.
      if (legMode) {
        innerTrades.setLayout(new BoxLayout(innerTrades, BoxLayout.X_AXIS));
        if (legTrades != null) {
          // Details are switched on before every render, so they show whatever the merged legs
          // held earlier.
          legTrades.setShowDetails(true);
          innerTrades.add(legTrades.createPanel());
        }
      }
      else {
        innerTrades.setLayout(new BoxLayout(innerTrades, BoxLayout.Y_AXIS));
        int count = 0;
        for (Map.Entry<Double, SameSideStrategyTrades> h : this.groups.entrySet()) {
          SameSideStrategyTrades ssst = h.getValue();
          if (ssst != null) {
            // The first non-null group is always highlighted; there is no highlightFirst switch in
            // this class. The highlight is never cleared.
            if (count == 0)
              ssst.setModified(true);
            ++count;
            innerTrades.add(ssst.buildComponent());
          }
        }
      }
      totalRow.add(innerTrades, BorderLayout.WEST);
      
      // This is where we lay out the total row
      ComponentPanel totalPanel = new ComponentPanel();
      totalPanel.setOpaque(false);
      totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.Y_AXIS));
      
      // gap
      ToolsBarSeparator tbSeparator1 = new ToolsBarSeparator();
      tbSeparator1.setBackground(background);
      totalPanel.add(tbSeparator1); 
      
      AutoSizeLabel t = new AutoSizeLabel("Total:");
      t.setForeground(foreground);
      t.setFont(font);
      AutoSizeLabel s = new AutoSizeLabel(OrderTextFormatter.describeSideLabelPast(side));
      s.setForeground(sideColor);
      s.setFont(font);
      s.setFixedWidth(mlw+10);
      AutoSizeLabel d = new AutoSizeLabel(describe());
      d.setForeground(sideColor);
      d.setFont(font);
      ComponentPanel p = new ComponentPanel();
      p.setOpaque(false);
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      // The Total label width and the west spacer apply only when a usable side-label width was
      // measured.
      if (mlw > 1) {
        t.setFixedWidth(mlw+10);
        ComponentPanel sp = new ComponentPanel();
        sp.setOpaque(false);
        sp.setWidth2(mlw+10);
        thisPrice.add(sp, BorderLayout.WEST);
      }
      p.add(t);
      p.add(s);
      p.add(d);
      p.add(Box.createHorizontalGlue());
      totalPanel.add(p);
      thisPrice.add(totalPanel, BorderLayout.SOUTH);
    }
    catch (Throwable th) {
      // On failure, the partially built panel is still returned.
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating GUI component for " + this);
    }

    return thisPrice;
  }

  /**
   * Recursively append nested legs + subtotals to existing StringBuilder
   * @param sb StringBuilder assumed not null
   * @param indentLevel number of tabs to indent with; values below 1 suppress indent
   */
  @Override
  public void appendText(StringBuilder sb, int indentLevel) {
    // leg details
    try {
      StringBuilder sb1 = new StringBuilder();
      if (indentLevel > 0) {
        for (int i = 0; i < indentLevel; ++i) {
          sb1.append("\t");
        }
      }
      String tabs = sb1.toString();          

      sb.append(tabs).append(this.getClass().getSimpleName()).append(" ");
      sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(" ");
      sb.append(describe()).append(" PFI=").append(precision);
      sb.append("\n");
      
      // Children are indented one level deeper and taken from the view legMode selects.
      if (legMode) {
        if (legTrades != null)
          legTrades.appendText(sb, indentLevel+1);
      }
      else {
        for (Map.Entry<Double, SameSideStrategyTrades> h : this.groups.entrySet())
          h.getValue().appendText(sb, indentLevel+1);
      }

      sb.append(tabs).append(this.getClass().getSimpleName()).append(">>> ------------------------");
      sb.append("Total : ");
      sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(" ");
      sb.append(describe()).append("\n");
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "PriceAveragedSameContractSideTrades.toDebugString() for " + name + " " + side);
    }
  }
  
  /**
   * Create CSV formatted chunk representing these trades
   * 
   * @param sb StringBuilder
   * @param lvl int 
   * @param delim char 
   */
  @Override
  protected void appendCsv(StringBuilder sb, int lvl, char delim) {
    try {
      // Leg mode exports only the merged legs. Otherwise each price group exports in ascending
      // price order.
      if (legMode) {
        if (legTrades != null) {
          legTrades.setShowDetails(true);
          legTrades.appendCsv(sb, lvl, delim);
        }
      }
      else {
        int count = 0;
        
        // add all inner groups; this produces sub forest of trades that comprise the price node total
        for (Map.Entry<Double, SameSideStrategyTrades> h : this.groups.entrySet()) {
          SameSideStrategyTrades trade = h.getValue();
          if (trade != null) {
            if (count == 0)
              trade.setModified(true);
            ++count;
            trade.appendCsv(sb, lvl, delim);
          }
        }
      }
      // The total line always follows, and ends with a trailing delimiter before the newline.
      sb.append("Total:").append(delim);
      sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(delim);
      sb.append(OrderEntryUtilities.representQuantity(sum)).append(delim);
      sb.append(name).append(delim);
      sb.append("@").append(formatPrice()).append(delim);
      sb.append("\n");
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating CSV for " + this);
    }
  }

  /**
   * Create HTML formatted chunk representing these trades
   * 
   * @param sb StringBuilder
   * @param lvl int
   * @param depth int nesting depth
   */
  @Override
  protected void appendHtml(StringBuilder sb, int lvl, int depth) {
    try {
      if (legMode) {
        if (legTrades != null) {
          legTrades.setShowDetails(true);
         legTrades.appendHtml(sb, lvl, depth);
        }
      }
      else {
        int count = 0;
        // add all inner groups; this produces sub forest of trades that comprise the price node total
        for (Map.Entry<Double, SameSideStrategyTrades> h : this.groups.entrySet()) {
          SameSideStrategyTrades trade = h.getValue();
          if (trade != null) {
            if (count == 0)
              trade.setModified(true);
            ++count;
            trade.appendHtml(sb, lvl, depth); 
          }
        }
      } 

      sb.append("<tr>");
      sb.append("<td>").append("Total:").append("</td>");
      String sideFont = SideStyle.sideFontTag(side);
      sb.append("<td>").append(sideFont).append(OrderTextFormatter.describeSideLabelPast(side)).append("</font>").append("</td>");
      sb.append("<td>").append(sideFont).append(OrderEntryUtilities.representQuantity(sum)).append("</font>").append("</td>");
      sb.append("<td>").append(sideFont).append(name).append("</font>").append("</td>");
      sb.append("<td>").append(sideFont).append("@").append(formatPrice()).append("</font>").append("</td>");
      
      // pad columns of deeper levels
      if (depth > 1) {
        for (int i = 0; i < (depth - 1) * 5; ++i)
          sb.append("<td></td>");
      }
      
      sb.append("</tr>\n"); 
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating HTML for " + this);
    }
  }

  /**
   * Apply global colors
   * 
   * @param foreground
   * @param background
   */
  @Override
  public void setColors(Color foreground, Color background) {
    super.setColors(foreground, background);

    // Only the view selected by the current legMode gets the colors. If a later trade flips
    // legMode, the other view keeps its earlier colors.
    if (legMode) {
      if (legTrades != null)
       legTrades.setColors(foreground, background);
    }
    else {
      groups.values().forEach(v->v.setColors(foreground, background));
    }
  }

  /** 
   * Apply font to this and its legs or price groups
   * 
   * @param font
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);

    // The font follows the same rule: only the currently selected view is updated.
    if (legMode) {
      if (legTrades != null)
       legTrades.setFont(font);
    }
    else {
      groups.values().forEach(v->v.setFont(font));
    }
  }

  /**
   * Wrapper for strategy trade
   */
  @Override
  public void addTrade(TradeRow trade) {
    // A trade that is not a SingleStrategyTrade throws ClassCastException here, before any handler
    // in addTrade runs.
    addTrade((SingleStrategyTrade) trade);
  }

}
